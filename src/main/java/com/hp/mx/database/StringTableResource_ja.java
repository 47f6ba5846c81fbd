package com.hp.mx.database;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Japanese text of the database string table, by string id, from the bundle
 * com.hp.mx.database.StringTableResource_ja_strings (id=text) when one is installed.
 */
public class StringTableResource_ja
{
    private static ResourceBundle ourBundle;
    private static boolean ourLoaded;

    /**
     * @return the Japanese text of the id, or null when there is none
     */
    public static synchronized String handleGetStringResource(String id)
    {
        if (!ourLoaded) {
            // Set before the attempt, so a missing bundle is looked for only once and every later
            // call returns null.
            ourLoaded = true;
            try {
                ourBundle = ResourceBundle.getBundle("com.hp.mx.database.StringTableResource_ja_strings");
            }
            catch (MissingResourceException e) {
                ourBundle = null;
            }
        }
        // Checking the key first returns null for an unknown id instead of letting getString
        // throw.
        if (ourBundle == null || !ourBundle.containsKey(id)) {
            return null;
        }
        return ourBundle.getString(id);
    }
}
