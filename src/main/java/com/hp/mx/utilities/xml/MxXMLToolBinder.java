/*
 * Converts tools of five kinds to and from tool elements under a tool-list root, with
 * MxXMLObjectBinder looping over the list or the root's children. On writing, the tool's type
 * number selects the type attribute, and instanceof checks decide which kind-specific children to
 * add. On reading, the type attribute decides which tool subclass to build, and the same
 * instanceof checks then decide which children to read. Common attributes, parameters, toolbox
 * names and client attributes are handled the same way for every kind. MxXMLFormat maps the
 * tool-list root to this binder.
 */
package com.hp.mx.utilities.xml;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.toolmanager.MxAppLaunchTool;
import com.hp.mx.core.toolmanager.MxAutomationTool;
import com.hp.mx.core.toolmanager.MxCommandTool;
import com.hp.mx.core.toolmanager.MxEnvironmentVariable;
import com.hp.mx.core.toolmanager.MxFileCopyPair;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.core.toolmanager.MxParameter;
import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Marshalling of MxTool objects (the tool files of mxtool -f and of the setup), after
 * tool-list.dtd:
 * <pre>
 * &lt;tool name= guid= type="ssa|msa|web-launch|app-launch|automation" visible= schedulable= max-targets=&gt;
 *   &lt;description/&gt; &lt;display-handler/&gt; &lt;default-target/&gt;
 *   &lt;command type= shell= log-output=&gt;command line&lt;/command&gt;   (ssa, msa, app-launch)
 *   &lt;env-var name=&gt;value&lt;/env-var&gt;...   &lt;run-as-user/&gt; &lt;file-copy source= destination= mode=/&gt;... (ssa)
 *   &lt;msa-manager-node/&gt; (msa)   &lt;app-parameters/&gt; (app-launch)   &lt;message-id/&gt; (automation)
 *   &lt;url main= current= small= status= target-format= accepts-targets=/&gt; (web-launch)
 *   &lt;parameter index= name= default= required=/&gt;...   &lt;toolbox name=/&gt;...   client attributes
 * &lt;/tool&gt;
 * </pre>
 */
public class MxXMLToolBinder extends MxXMLObjectBinder {

    private static final MxTracer DEBUG = new MxTracer("MxXMLToolBinder");

    static final String DTD_FILE_NAME = "tool-list.dtd";
    static final String ROOT_ELEMENT_TAG = "tool-list";
    /**
     * Tag of each tool element; the root holds one such element per tool.
     */
    static final String TOOL_ELEMENT_TAG = "tool";

    /**
     * Indexed by the tool's type number when writing, so type number 2 writes web-launch; reading
     * compares the type attribute against these same words.
     */
    private static final String[] TYPES = { "ssa", "msa", "web-launch", "app-launch", "automation" };

    public MxXMLToolBinder() {
        super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
    }

    /**
     * Skips null and empty text, so an empty value writes no element and reads back as null
     * through getChildText.
     */
    private static void addText(Element parent, String tag, String text) {
        if (text != null && text.length() > 0) {
            Element e = new Element(tag);
            e.setText(text);
            parent.addContent(e);
        }
    }

    /**
     * Skips only null values, so an empty string is still written as an empty attribute.
     */
    private static void setAttr(Element e, String name, String value) {
        if (value != null) e.setAttribute(name, value);
    }

    protected Element createObjectElement(Object object) {
        DEBUG.enter("createObjectElement(Object)");
        MxTool tool = (MxTool) object;
        Element element = new Element(TOOL_ELEMENT_TAG);
        if (tool.getName() != null) element.setAttribute("name", tool.getName().toString());
        if (tool.getGUID() != null) element.setAttribute("guid", tool.getGUID().toString());
        // getToolType must lie in the range 0 to 4, the indexes of TYPES, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        element.setAttribute("type", TYPES[tool.getToolType()]);
        // The flags and the target limit are always written, so a file written here never depends
        // on the defaults used when reading.
        element.setAttribute("visible", String.valueOf(tool.getVisible()));
        element.setAttribute("schedulable", String.valueOf(tool.isSchedulable()));
        element.setAttribute("max-targets", String.valueOf(tool.getMaxTargets()));
        addText(element, "description", tool.getDescription());
        addText(element, "display-handler", tool.getDisplayHandler());
        addText(element, "default-target", tool.getDefaultTarget());

        // This is a separate if rather than part of the chain below, so any command tool gets its
        // command and env-var children in addition to its kind-specific ones.
        if (tool instanceof MxCommandTool) {
            MxCommandTool cmd = (MxCommandTool) tool;
            Element c = new Element("command");
            setAttr(c, "type", cmd.getCommandType());
            setAttr(c, "shell", cmd.getExecutedShell());
            c.setAttribute("log-output", String.valueOf(cmd.getSaveOutputToLog()));
            c.setText(cmd.getCommandLine());
            element.addContent(c);
            MxEnvironmentVariable[] vars = cmd.getEnvVarsArray();
            for (int i = 0; vars != null && i < vars.length; i++) {
                Element v = new Element("env-var");
                v.setAttribute("name", vars[i].getName());
                v.setText(vars[i].getValue());
                element.addContent(v);
            }
        }
        // Only the first matching branch of this chain runs, so each tool gets at most one
        // kind-specific block.
        if (tool instanceof MxSSACommandTool) {
            MxSSACommandTool ssa = (MxSSACommandTool) tool;
            addText(element, "run-as-user", ssa.getRunAsUser());
            // The file-copy list is iterated without a null check, so getFileCopyPairs must return
            // a list, which may be empty.
            for (Iterator it = ssa.getFileCopyPairs().iterator(); it.hasNext();) {
                MxFileCopyPair pair = (MxFileCopyPair) it.next();
                Element f = new Element("file-copy");
                f.setAttribute("source", pair.getSourcePath());
                f.setAttribute("destination", pair.getDestinationPath());
                f.setAttribute("mode", String.valueOf(pair.getMode()));
                element.addContent(f);
            }
        } else if (tool instanceof MxMSACommandTool) {
            addText(element, "msa-manager-node", ((MxMSACommandTool) tool).getMsaManagerNode());
        } else if (tool instanceof MxAppLaunchTool) {
            addText(element, "app-parameters", ((MxAppLaunchTool) tool).getAppParameters());
        } else if (tool instanceof MxAutomationTool) {
            addText(element, "message-id", ((MxAutomationTool) tool).getMessageId());
        } else if (tool instanceof MxWebLaunchTool) {
            MxWebLaunchTool web = (MxWebLaunchTool) tool;
            Element u = new Element("url");
            setAttr(u, "main", web.getMainURL());
            setAttr(u, "current", web.getCurrentURL());
            setAttr(u, "small", web.getSmallURL());
            setAttr(u, "status", web.getStatusURL());
            setAttr(u, "target-format", web.getTargetFormat());
            // accepts-targets is always written, while each URL attribute is written only when it
            // is set.
            u.setAttribute("accepts-targets", String.valueOf(web.getAcceptsTargets()));
            element.addContent(u);
        }

        MxParameter[] params = tool.getParameters();
        for (int i = 0; params != null && i < params.length; i++) {
            Element p = new Element("parameter");
            // The index is always written, so reading uses it rather than falling back to the
            // element's position.
            p.setAttribute("index", String.valueOf(params[i].getIndex()));
            setAttr(p, "name", params[i].getName());
            setAttr(p, "default", params[i].getDefaultValue());
            p.setAttribute("required", String.valueOf(params[i].getRequired()));
            element.addContent(p);
        }
        String[] boxes = tool.getToolBoxes();
        for (int i = 0; boxes != null && i < boxes.length; i++) {
            Element b = new Element("toolbox");
            b.setAttribute("name", boxes[i]);
            element.addContent(b);
        }
        element = createClientAttributeElements(tool, element);
        DEBUG.exit("createObjectElement(Object)");
        return element;
    }

    /**
     * Trims the text before Boolean.valueOf, which ignores case: " TRUE " gives true and "yes"
     * gives false, and only a missing attribute gets the default.
     */
    private static boolean bool(String value, boolean dflt) {
        return (value == null) ? dflt : Boolean.valueOf(value.trim()).booleanValue();
    }

    protected Object unmarshalObject(Element e) throws MxException {
        DEBUG.enter("unmarshalObject(Element)");
        String name = e.getAttributeValue("name");
        // A missing name is passed to the tool constructor as null rather than being rejected
        // here.
        MxToolName toolName = (name == null) ? null : new MxToolName(name);
        String type = e.getAttributeValue("type");
        MxTool tool;
        // A missing type defaults to an SSA command tool, and any word that is not in TYPES is
        // rejected.
        if (type == null || type.equals("ssa")) {
            tool = new MxSSACommandTool(toolName, null);
        } else if (type.equals("msa")) {
            tool = new MxMSACommandTool(toolName, null);
        } else if (type.equals("web-launch")) {
            tool = new MxWebLaunchTool(toolName, null);
        } else if (type.equals("app-launch")) {
            tool = new MxAppLaunchTool(toolName, null);
        } else if (type.equals("automation")) {
            tool = new MxAutomationTool(toolName, null);
        } else {
            throw new MxXMLFileProcessingException("unknown tool type \"" + type + "\"");
        }
        String guid = e.getAttributeValue("guid");
        // parseGUID removes separators and throws MxXMLFileProcessingException when the result is
        // not a GUID.
        if (guid != null) tool.setGUID(new MxGUID(parseGUID(guid)));
        // Visible and schedulable default to true when absent, while log-output, accepts-targets
        // and required default to false.
        tool.setVisible(bool(e.getAttributeValue("visible"), true));
        tool.setSchedulable(bool(e.getAttributeValue("schedulable"), true));
        String max = e.getAttributeValue("max-targets");
        try {
            // The value is trimmed before parsing; a missing value keeps the constructor's limit,
            // and a non-number is rejected with the NumberFormatException as its cause.
            if (max != null) tool.setMaxTargets(Integer.parseInt(max.trim()));
        } catch (NumberFormatException ex) {
            throw new MxXMLFileProcessingException("invalid max-targets \"" + max + "\"", ex);
        }
        // getChildText returns null for a missing child, so these setters receive null rather than
        // an empty string.
        tool.setDescription(e.getChildText("description"));
        tool.setDisplayHandler(e.getChildText("display-handler"));
        tool.setDefaultTarget(e.getChildText("default-target"));

        if (tool instanceof MxCommandTool) {
            MxCommandTool cmd = (MxCommandTool) tool;
            Element c = e.getChild("command");
            // Without a command element the command fields keep their constructor values, and type
            // and shell also keep them when their attribute is missing.
            if (c != null) {
                // getText is not trimmed, so any whitespace around the command line in the file
                // becomes part of the command.
                cmd.setCommandLine(c.getText());
                if (c.getAttributeValue("type") != null) cmd.setCommandType(c.getAttributeValue("type"));
                if (c.getAttributeValue("shell") != null) cmd.setExecutedShell(c.getAttributeValue("shell"));
                cmd.setSaveOutputToLog(bool(c.getAttributeValue("log-output"), false));
            }
            // The env-var list is always set, so a tool element without env-var children gives the
            // tool an empty list.
            List vars = new ArrayList();
            for (Iterator it = e.getChildren("env-var").iterator(); it.hasNext();) {
                Element v = (Element) it.next();
                vars.add(new MxEnvironmentVariable(v.getAttributeValue("name"), v.getText()));
            }
            cmd.setEnvVars(vars);
        }
        if (tool instanceof MxSSACommandTool) {
            MxSSACommandTool ssa = (MxSSACommandTool) tool;
            ssa.setRunAsUser(e.getChildText("run-as-user"));
            List pairs = new ArrayList();
            for (Iterator it = e.getChildren("file-copy").iterator(); it.hasNext();) {
                Element f = (Element) it.next();
                String mode = f.getAttributeValue("mode");
                // A missing mode becomes 0, and any other mode is trimmed and parsed as a decimal
                // integer.
                pairs.add(new MxFileCopyPair(f.getAttributeValue("source"), f.getAttributeValue("destination"),
                                             mode == null ? 0 : Integer.parseInt(mode.trim())));
            }
            // setFileCopyPairs always receives a list, which is empty when there are no file-copy
            // children.
            ssa.setFileCopyPairs(pairs);
        } else if (tool instanceof MxMSACommandTool) {
            ((MxMSACommandTool) tool).setMsaManagerNode(e.getChildText("msa-manager-node"));
        } else if (tool instanceof MxAppLaunchTool) {
            ((MxAppLaunchTool) tool).setAppParameters(e.getChildText("app-parameters"));
        } else if (tool instanceof MxAutomationTool) {
            ((MxAutomationTool) tool).setMessageId(e.getChildText("message-id"));
        } else if (tool instanceof MxWebLaunchTool) {
            MxWebLaunchTool web = (MxWebLaunchTool) tool;
            Element u = e.getChild("url");
            // Without a url element, the web tool keeps its constructor URLs and its target
            // setting.
            if (u != null) {
                web.setMainURL(u.getAttributeValue("main"));
                web.setCurrentURL(u.getAttributeValue("current"));
                web.setSmallURL(u.getAttributeValue("small"));
                web.setStatusURL(u.getAttributeValue("status"));
                web.setTargetFormat(u.getAttributeValue("target-format"));
                web.setAcceptsTargets(bool(u.getAttributeValue("accepts-targets"), false));
            }
        }

        // Parameters are read in document order into an array of the same length.
        List params = e.getChildren("parameter");
        MxParameter[] paramArray = new MxParameter[params.size()];
        for (int i = 0; i < paramArray.length; i++) {
            Element p = (Element) params.get(i);
            String index = p.getAttributeValue("index");
            paramArray[i] = new MxParameter();
            // A missing index falls back to the 1-based position, so a third parameter element
            // without an index gets 3.
            paramArray[i].setIndex(index == null ? i + 1 : Integer.parseInt(index.trim()));
            paramArray[i].setName(p.getAttributeValue("name"));
            paramArray[i].setDefaultValue(p.getAttributeValue("default"));
            paramArray[i].setRequired(bool(p.getAttributeValue("required"), false));
        }
        tool.setParameters(paramArray);
        // Toolbox names are collected by position, and a toolbox element without a name leaves a
        // null entry.
        List boxes = e.getChildren("toolbox");
        String[] boxNames = new String[boxes.size()];
        for (int i = 0; i < boxNames.length; i++) {
            boxNames[i] = ((Element) boxes.get(i)).getAttributeValue("name");
        }
        tool.setToolBoxes(boxNames);
        // The base class adds each client-attribute child to the tool and returns the same object.
        tool = (MxTool) unmarshalClientAttributeElements(e, tool);
        DEBUG.exit("unmarshalObject(Element)");
        return tool;
    }
}
