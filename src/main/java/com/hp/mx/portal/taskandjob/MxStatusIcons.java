package com.hp.mx.portal.taskandjob;

/**
 * The status images of job and target states: 0 critical (failed), 1 major (killed, some
 * failures), 2 minor (cancelled), 3 warning, 4 unknown (pending), 5 informational, 6 normal
 * (launched, running, complete).
 */
public class MxStatusIcons
{
    private static final String[] NAMES = { "critical", "major", "minor", "warning", "unknown", "info", "normal" };

    /** @return the URL of the image of the status in the size (11 or 15 pixels) */
    public String getIcon(int status, int size)
    {
        // Any out-of-range status gives the unknown image. The size is not checked. Example:
        // getIcon(6, 15) gives /mxportal/images/normal_15.gif.
        String name = (status < 0 || status >= NAMES.length) ? "unknown" : NAMES[status];
        return "/mxportal/images/" + name + "_" + size + ".gif";
    }
}
