package com.hp.mx.utilities;

import com.hp.mx.utilities.enum_.MxBasicEnum;
import com.hp.mx.utilities.osinterfaces.MxFileOwnerAndModeIfc;

/**
 * The access levels given to files the server creates: the owner and mode of the file, of its
 * directory, and whether the directory's access list passes to new files (Windows).
 */
public final class MxFileSecurity extends MxBasicEnum {

    private final MxFileOwnerAndModeIfc myFileSecurity;
    private final MxFileOwnerAndModeIfc myDirSecurity;
    private final boolean myInheritable;

    /**
     * Private, so the only levels are the constants of this class.
     */
    private MxFileSecurity(String label, MxFileOwnerAndModeIfc file, MxFileOwnerAndModeIfc dir, boolean inheritable) {
        super(label);
        myFileSecurity = file;
        myDirSecurity = dir;
        myInheritable = inheritable;
    }

    /**
     * Applied to the file itself; getDirSecurity() is applied to its directory.
     */
    public MxFileOwnerAndModeIfc getFileSecurity() { return myFileSecurity; }

    public MxFileOwnerAndModeIfc getDirSecurity() { return myDirSecurity; }

    /**
     * False for both levels here, so neither passes the directory's access list on.
     */
    public boolean getInheritable() { return myInheritable; }

    /** file and its directory: root only (0700) */
    public static final MxFileSecurity ROOTONLY_FILE_DIR =
        new MxFileSecurity("rootOnlyFileDir", MxFileOwnerAndModeIfc.ROOTONLY, MxFileOwnerAndModeIfc.ROOTONLY, false);

    /** ssh key files: root's, readable by all (0644); the directory keeps its owner, 0755 */
    public static final MxFileSecurity SSH_FILE =
        new MxFileSecurity("sshFile", MxFileOwnerAndModeIfc.SSH, MxFileOwnerAndModeIfc.OWNERCOMMON, false);
}
