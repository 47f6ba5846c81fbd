/*
 * Reads a pipe-delimited alert type file found under the CONFIG path property and registers with
 * the default alert controller each type it does not already know, returning how many were added.
 * For each line the type id is looked up first, and only an UndefinedAlertTypeException lets the
 * line go on to build and add a new type.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.utilities.MxPathProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Registers the alert types (noticeType) listed in a data file of the CONFIG directory, one a
 * line: TypeIdStr|HandlerClassName|ShortDescription|LongDescription|FormattingString. Lines
 * starting with '#' are comments; types already registered are kept as they are.
 */
public class RegisterDatNotices
{
    public int buildNotices(String fileName)
    {
        File file = MxPathProperty.getExpandedFilePath("CONFIG", fileName);
        int added = 0;
        try {
            AlertController ctl = AlertController.getDefaultController();
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    // Appending five pipes guarantees at least five fields on a short line, so
                    // f[0] to f[4] are always in range; e.g. "X|H" becomes "X|H|||||", which
                    // splits into seven fields, the missing ones empty.
                    String[] f = (line + "|||||").split("\\|", -1);
                    try {
                        // A found type skips the line, so the add below is reached only when this
                        // lookup throws.
                        ctl.getAlertType(f[0].trim());
                        continue;
                    } catch (UndefinedAlertTypeException e) { // new type
                    }
                    AlertTypeObject type = new AlertTypeObject();
                    type.setTypeIdStr(f[0].trim());
                    type.setHandlerClassName(f[1].trim());
                    type.setShortDescription(f[2].trim());
                    type.setLongDescription(f[3].trim());
                    type.setFormattingString(f[4].trim());
                    ctl.addAlertType(type);
                    added++;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure stops the loop, whether from reading the file or from an add; the types
            // added before it are still counted and returned.
            System.out.println("Error adding alert types from " + file + ": " + e);
        }
        System.out.println("  " + added + " alert types added from " + file.getName());
        return added;
    }
}
