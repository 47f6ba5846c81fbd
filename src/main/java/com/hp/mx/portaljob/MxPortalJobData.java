package com.hp.mx.portaljob;

import com.hp.mx.core.subjects.usermanager.MxUserName;

import java.io.Serializable;

/**
 * What the portal keeps of a launched web job: the main URL it may open, the user who
 * launched it and when it was last used; it expires after an hour unused.
 */
public class MxPortalJobData implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour; the long literal keeps the product a long.
     */
    public static final long EXPIRE_MS = 60L * 60 * 1000;

    private final String myUrlMain;
    private final MxUserName myUser;
    private long myLastTouched;

    public MxPortalJobData(String urlMain, MxUserName user) {
        myUrlMain = urlMain;
        myUser = user;
        touch();
    }

    public String getUrlMain() {
        return myUrlMain;
    }

    public MxUserName getUser() {
        return myUser;
    }

    public void touch() {
        myLastTouched = System.currentTimeMillis();
    }

    public boolean isExpired() {
        // Exactly one hour after the last touch the data is still valid; only beyond that has it
        // expired.
        return System.currentTimeMillis() - myLastTouched > EXPIRE_MS;
    }
}
