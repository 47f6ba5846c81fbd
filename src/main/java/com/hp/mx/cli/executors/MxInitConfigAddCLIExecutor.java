package com.hp.mx.cli.executors;

import com.hp.mx.config.MxConfigException;
import com.hp.mx.config.MxInitConfig;

/**
 * The executor that configures the CMS (mxinitconfig -a).
 */
public class MxInitConfigAddCLIExecutor extends MxInitConfigCLIExecutor {
    protected void run(MxInitConfig config) throws MxConfigException {
        // A failure surfaces as MxConfigException and exits with code 2.
        config.configure();
    }
}
