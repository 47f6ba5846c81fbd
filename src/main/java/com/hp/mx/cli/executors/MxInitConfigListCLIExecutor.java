package com.hp.mx.cli.executors;

import com.hp.mx.config.MxConfigException;
import com.hp.mx.config.MxInitConfig;

/**
 * The executor that lists each configuration task's prerequisites and status (mxinitconfig, mxinitconfig -l).
 */
public class MxInitConfigListCLIExecutor extends MxInitConfigCLIExecutor {
    protected void run(MxInitConfig config) throws MxConfigException {
        // A failure here also exits with code 2, as it does for -a and -r.
        config.list();
    }
}
