package com.hp.mx.core.toolmanager.filter;

import java.util.Comparator;

/**
 * Compares dotted version strings ("4.1.2") part by part, numerically where both parts
 * are numbers: negative, zero or positive as the first is older, equal or newer.
 */
public class MxVersionComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        // Dots, dashes, underscores and spaces all separate parts, so "4.1-2" equals "4.1.2".
        String[] a = String.valueOf(o1).trim().split("[.\\-_ ]");
        String[] b = String.valueOf(o2).trim().split("[.\\-_ ]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as "0", so "4.1" equals "4.1.0".
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // Parts compare as text, ignoring case, when either is not a number or does not
                // fit in a long. For example, "10" against "9a" is older, because "1" sorts before
                // "9".
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
