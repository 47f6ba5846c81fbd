package com.hp.mx.cli.executors;

import com.hp.mx.config.MxConfigException;
import com.hp.mx.config.MxInitConfig;

/**
 * The executor that unconfigures the CMS, the tasks in reverse order (mxinitconfig -r).
 */
public class MxInitConfigRemoveCLIExecutor extends MxInitConfigCLIExecutor {
    protected void run(MxInitConfig config) throws MxConfigException {
        // A failure surfaces as MxConfigException and exits with code 2, as it does for configure.
        config.unconfigure();
    }
}
