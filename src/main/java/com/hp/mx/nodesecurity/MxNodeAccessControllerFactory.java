package com.hp.mx.nodesecurity;

/**
 * Hands out the one node access controller of this process.
 */
public class MxNodeAccessControllerFactory {

    private static MxNodeAccessController ourController;

    public static synchronized MxNodeAccessController getNodeAccessController()
        throws MxProtocolException {
        // Built on the first call and then kept. If the file cannot be read, the call throws and
        // the next call tries again.
        if (ourController == null) {
            ourController = new MxNodeAccessController(MxNodeSecurityUtils.NODE_FILESPEC);
        }
        return ourController;
    }
}
