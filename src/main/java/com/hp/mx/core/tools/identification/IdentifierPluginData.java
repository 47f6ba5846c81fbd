package com.hp.mx.core.tools.identification;

import java.util.ArrayList;
import java.util.List;

/**
 * One identifier plug-in of IDENTIFICATION/identifiers/*.xml: its id, its identifier class, the
 * id of the plug-in that must run before it, and the class path URLs and library jars named for it.
 */
public class IdentifierPluginData
{
    private String myPluginId;
    private String myPluginClassName;
    private String myPredicessor;
    /**
     * Both lists keep entries in the order they were added.
     */
    private List myClassPathUrls = new ArrayList();
    private List myJarFiles = new ArrayList();

    public IdentifierPluginData(String pluginId, String className, String predecessorId)
    {
        myPluginId = pluginId;
        myPluginClassName = className;
        // A missing predecessor is stored as "", so getPredicessor never returns null and a plain
        // string comparison is enough.
        myPredicessor = predecessorId == null ? "" : predecessorId;
    }

    public String getMyPluginId() { return myPluginId; }
    public String getPluginClassName() { return myPluginClassName; }
    public String getPredicessor() { return myPredicessor; }
    public void addClassPathUrl(String url) { myClassPathUrls.add(url); }
    public void addJarFile(String jar) { myJarFiles.add(jar); }

    public String toString() { return myPluginId + "(" + myPluginClassName + ")"; }
}
