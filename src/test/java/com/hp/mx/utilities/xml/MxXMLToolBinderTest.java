/*
 * Parses a two-tool list through MxXMLFileHandler and MxXMLToolBinder and checks the parsed
 * fields. It then writes the list back as UTF-8, reads it again and compares. The second test
 * feeds a wrong root element, truncated XML and an unknown tool type, and each must throw
 * MxXMLFileProcessingException.
 */
package com.hp.mx.utilities.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tool file format of mxtool -f: read, written back and read again.
 */
class MxXMLToolBinderTest {

    /**
     * One ssa tool uses most of the child elements, and one web-launch tool uses only a url. Their
     * order fixes the indexes 0 and 1 used below.
     */
    private static final String TOOLS =
        "<?xml version=\"1.0\"?>\n<!DOCTYPE tool-list SYSTEM \"tool-list.dtd\">\n<tool-list>\n"
        + " <tool name=\"Disk Usage\" type=\"ssa\" max-targets=\"5\">\n"
        + "  <description>Shows disk usage</description>\n"
        + "  <command type=\"stdout\" log-output=\"true\">df -k %1</command>\n"
        + "  <env-var name=\"LANG\">C</env-var>\n"
        + "  <run-as-user>root</run-as-user>\n"
        + "  <parameter name=\"dir\" default=\"/\" required=\"true\"/>\n"
        + "  <toolbox name=\"All Tools\"/>\n"
        + "  <client-attribute name=\"resourceFile\">disk</client-attribute>\n"
        + " </tool>\n"
        + " <tool name=\"Home Page\" type=\"web-launch\"><url main=\"http://%n/\" accepts-targets=\"true\"/></tool>\n"
        + "</tool-list>\n";

    /**
     * Builds a new handler for each call and encodes the text as UTF-8 so the parser sees the same
     * bytes every time.
     */
    private List read(String xml) throws Exception {
        return new MxXMLFileHandler(new MxXMLToolBinder())
            .read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void toolFileRoundTrips() throws Exception {
        List tools = read(TOOLS);
        assertEquals(2, tools.size());
        MxSSACommandTool ssa = (MxSSACommandTool) tools.get(0);
        assertEquals("Disk Usage", ssa.getNameString());
        assertEquals("df -k %1", ssa.getCommandLine());
        assertEquals("root", ssa.getRunAsUser());
        assertEquals(5, ssa.getMaxTargets());
        assertEquals("/", ssa.getParameters()[0].getDefaultValue());
        assertEquals("All Tools", ssa.getToolBoxes()[0]);
        assertEquals("disk", ssa.getClientAttribute("resourceFile"));
        assertEquals("http://%n/", ((MxWebLaunchTool) tools.get(1)).getMainURL());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The encoding passed here must match the out.toString("UTF-8") call that decodes the
        // result below.
        new MxXMLFileHandler(new MxXMLToolBinder()).write(tools, out, "UTF-8");
        List again = read(out.toString("UTF-8"));
        MxSSACommandTool ssa2 = (MxSSACommandTool) again.get(0);
        assertEquals(ssa.getCommandLine(), ssa2.getCommandLine());
        // The environment variable, the required flag and the command type are checked only on the
        // re-read copy, so these checks also cover the writer.
        assertEquals("LANG", ssa2.getEnvVarsArray()[0].getName());
        assertTrue(ssa2.getParameters()[0].getRequired());
        assertEquals("stdout", ssa2.getCommandType());
    }

    @Test
    void otherFormatsAndBadFilesAreRefused() {
        // The root element is not tool-list.
        assertThrows(MxXMLFileProcessingException.class, () -> read("<node-list/>"));
        // The document is cut off inside a tag.
        assertThrows(MxXMLFileProcessingException.class, () -> read("<tool-list><tool"));
        // teleport is not a known tool type.
        assertThrows(MxXMLFileProcessingException.class,
                     () -> read("<tool-list><tool name=\"x\" type=\"teleport\"/></tool-list>"));
    }
}
