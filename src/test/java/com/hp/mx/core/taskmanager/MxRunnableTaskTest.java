/*
 * Builds runnable tasks from tools through MxRunnableTaskFactory and expands parameterized strings
 * with MxParameterizedString against MxNullParamStringFacade, which supplies fixed targets,
 * addresses and argument values. The expected strings show the token rules: %f is the current
 * target, %z moves to the next target, %x switches to the raw targets, %( %) repeats over the
 * targets, %| %| encloses an optional section and %% is a literal percent. Malformed strings are
 * refused with MxInvalidParamStringException codes.
 */
package com.hp.mx.core.taskmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.toolmanager.MxAutomationTool;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;
import com.hp.mx.core.toolmanager.filter.MxFilterOperator_t;
import com.hp.mx.core.toolmanager.filter.MxNameValueOperator;
import com.hp.mx.core.toolmanager.filter.MxToolFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Building a runnable task from a tool and expanding the %-tokens of its strings against
 * the sample targets of the null facade (ANode, CNode, DNode; raw targets ANode, BGroup).
 */
class MxRunnableTaskTest {

    @BeforeAll
    static void macAddress() {
        // GUIDs are made from the server's MAC address (mx.properties, else this property)
        System.setProperty("MX_MAC_ADDRESS", "00163E000001");
    }

    /**
     * setString must be called before the string is expanded.
     */
    private static String expand(String s) throws MxInvalidParamStringException {
        MxParameterizedString p = new MxParameterizedString();
        p.setString(s);
        return p.getExpandedValue(new MxNullParamStringFacade());
    }

    /**
     * The expansion must throw; this returns the exception's code.
     */
    private static int errorOf(String s) {
        return assertThrows(MxInvalidParamStringException.class, () -> expand(s)).getErrorCode();
    }

    @Test
    void commandToolTaskExpandsItsCommandLine() throws Exception {
        MxSSACommandTool tool = new MxSSACommandTool(new MxToolName("Ping"), null);
        // %1 and %n expand to placeholders, the repeat gives " %f" once per target, the section
        // around %2 drops out, the section around %3 stays, and %% gives a single %.
        tool.setCommandLine("ping -c %1 %n%( %f%)%| -v %2%|%| -w %3%| 100%%");
        // A command-line SSA tool yields the SSA command task.
        MxRunnableTask task = MxRunnableTaskFactory.getInstance(tool);
        assertTrue(task instanceof MxRunnableSSACommandTask);
        ((MxRunnableCommandTask) task).previewStrings(new MxNullParamStringFacade());
        assertEquals("ping -c <Argument Value 1> <a.node.example> ANode CNode DNode -w <Argument Value 3> 100%",
            ((MxRunnableCommandTask) task).getCommandLine());
    }

    @Test
    void factoryPicksTheRunnableKindOfTheTool() throws Exception {
        MxMSACommandTool msa = new MxMSACommandTool(new MxToolName("Windows MSA"), null);
        MxToolFilter winnt = new MxToolFilter();
        winnt.addTerm(new MxNameValueOperator("OSName", MxFilterOperator_t.OPERATOR_INCLUDES, "WinNT"));
        msa.setIncludeOSFilter(winnt);
        // With a WinNT include filter on OSName, the factory picks the Windows MSA task.
        assertTrue(MxRunnableTaskFactory.getInstance(msa) instanceof MxRunnableMSAWindowsCommandTask);
        msa.setIncludeOSFilter(null);
        // An exact class check, because instanceof would also accept subclasses.
        assertEquals(MxRunnableMSACommandTask.class, MxRunnableTaskFactory.getInstance(msa).getClass());
        assertTrue(MxRunnableTaskFactory.getInstance(new MxAutomationTool()) instanceof MxRunnableAutomationTask);
        assertTrue(MxRunnableTaskFactory.getInstance(new MxWebLaunchTool()) instanceof MxRunnableWebLaunchTask);
    }

    @Test
    void includesFilterStillMatchesOnceStored() throws Exception {
        MxToolFilter winnt = new MxToolFilter();
        winnt.addTerm(new MxNameValueOperator("OSName", MxFilterOperator_t.OPERATOR_INCLUDES, "WinNT"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization, which the includes term must survive.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(winnt);
        }
        MxToolFilter stored = (MxToolFilter) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Includes matches a substring, here WinNT inside a longer OS name.
        assertTrue(stored.passes(Collections.singletonMap("OSName", "Microsoft WinNT 4.0")));
    }

    @Test
    void targetTokensFollowTheCurrentTarget() throws Exception {
        // %f is ANode and %a gives its address; after %z the current target is CNode, the second
        // of the three, where %b gives <Unknown>.
        assertEquals("ANode <203.0.113.1>,CNode <Unknown>", expand("%f %a,%z%f %b"));
        // %x switches to the raw targets, where %z moves from ANode to BGroup.
        assertEquals("ANode BGroup", expand("%x%f %z%f"));
        // The repeat runs once per target, with %i counting 1, 2, 3; the attribute has a value on
        // the first target only.
        assertEquals("[1:<SW Value>][2:][3:]", expand("%([%i:%{SW Attr%}]%)"));
        // getExpandedAndEncodedValue URL-encodes the expansion, so characters reserved in URLs
        // come out as %XX escapes.
        assertEquals("%3C+%26%3D%23%2B%250123%3E", new MxParameterizedString() {{ setString("%[Bizarre%]"); }}
            .getExpandedAndEncodedValue(new MxNullParamStringFacade()));
    }

    @Test
    void malformedStringsAreRefused() throws Exception {
        // %q is no token; %( needs %), %) needs an earlier %(, a %| section needs its closing %|
        // and a parameter inside, %{ needs %}, %x may not follow %f, and the string must not be
        // empty.
        assertEquals(MxInvalidParamStringException.INVALID_TOKEN, errorOf("a %q"));
        assertEquals(MxInvalidParamStringException.MISSING_REPEAT_END_TOKEN, errorOf("%( %f"));
        assertEquals(MxInvalidParamStringException.MISSING_MATCHING_BEGIN_TOKEN, errorOf("%f%)"));
        assertEquals(MxInvalidParamStringException.MISSING_PARAM_END_TOKEN, errorOf("%|-v %1"));
        assertEquals(MxInvalidParamStringException.MISSING_PARAMETER_TOKEN, errorOf("%|-v%|"));
        assertEquals(MxInvalidParamStringException.MISSING_ATTRIBUTE_END_TOKEN, errorOf("%{SW Attr"));
        assertEquals(MxInvalidParamStringException.MISPLACED_RAW_TARGETS_TOKEN, errorOf("%f %x"));
        // Three %z calls move past the last of the three targets, so %f has no target.
        assertEquals(MxInvalidParamStringException.MISSING_TARGET, errorOf("%z%z%z%f"));
        assertEquals(MxInvalidParamStringException.STRING_EMPTY, errorOf(""));
        MxParameterizedString p = new MxParameterizedString();
        p.setString("%z%z%z%f");
        // Preview does not throw for the missing target; it leaves %f unexpanded.
        assertEquals("%f", p.previewExpandedValue(new MxNullParamStringFacade()));
    }
}
