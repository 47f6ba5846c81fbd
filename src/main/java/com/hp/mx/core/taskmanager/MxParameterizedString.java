/*
 * Expands a tool string in a single left-to-right pass by a recursive parser. The parser copies
 * plain characters and replaces each %-token with a value taken from the facade. The four public
 * methods differ only in two flags: preview keeps target tokens that lack a target as text, and
 * encode URL-encodes each substituted value. All per-call state lives in a new Context, so one
 * instance can be expanded again and again. Sections opened by %( and %| recurse into parse with
 * their closing token and resume after it.
 */
package com.hp.mx.core.taskmanager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A tool string with %-tokens (command lines, URLs) expanded through a facade:
 * <ul>
 * <li>%a %b %c %f %g %i %l %n %p: IP address, type, subtype, name, GUID, index (from 1),
 *     link name, host name and WMI proxy address of the current target; %z moves to the
 *     next target; %x (before any target token, once) switches to the raw targets;</li>
 * <li>%e run-as user, %u user who ran the tool, %s CMS host name, %t task id, %y SOAP
 *     logon token, %0 tool name, %1-%9 and %# task parameters 1-10, %% a percent sign;</li>
 * <li>%( ... %) repeats its text for each target from the current one; %| ... %| keeps its
 *     text only when the parameter inside it is not empty; %{name%} is a node attribute of
 *     the current target, %[name%] a tool property.</li>
 * </ul>
 * A preview leaves target tokens without a target as they are instead of failing.
 */
public class MxParameterizedString {

    private String myString;

    /**
     * Holds the state of one expansion. target is the 0-based index of the current target.
     * sawTargetRef and sawRaw make %x come first and only once. paramSeen and paramNonEmpty record
     * the parameter tokens met since the innermost %| section began.
     */
    private static final class Context {
        MxParamStringFacade facade;
        boolean preview;
        boolean encode;
        int target = 0;
        boolean sawTargetRef = false;
        boolean sawRaw = false;
        boolean paramSeen = false;
        boolean paramNonEmpty = false;
    }

    public void setString(String s) {
        myString = s;
    }

    public String getString() {
        return myString;
    }

    public String getExpandedValue(MxParamStringFacade facade) throws MxInvalidParamStringException {
        return expand(facade, false, false);
    }

    public String getExpandedAndEncodedValue(MxParamStringFacade facade) throws MxInvalidParamStringException {
        return expand(facade, false, true);
    }

    public String previewExpandedValue(MxParamStringFacade facade) throws MxInvalidParamStringException {
        return expand(facade, true, false);
    }

    public String previewExpandedAndEncodedValue(MxParamStringFacade facade) throws MxInvalidParamStringException {
        return expand(facade, true, true);
    }

    private String expand(MxParamStringFacade facade, boolean preview, boolean encode) throws MxInvalidParamStringException {
        // A null or empty string is rejected before the facade is touched.
        if (myString == null || myString.length() == 0) {
            throw new MxInvalidParamStringException(MxInvalidParamStringException.STRING_EMPTY);
        }
        Context c = new Context();
        c.facade = facade;
        c.preview = preview;
        c.encode = encode;
        facade.reset();
        StringBuffer out = new StringBuffer();
        // An end token of 0 never matches, so this top-level call runs to the end of the string.
        parse(0, (char) 0, out, c);
        return out.toString();
    }

    private void value(StringBuffer out, String v, Context c) {
        // A null value adds nothing, so a missing argument simply disappears from the output.
        if (v == null) {
            return;
        }
        if (c.encode) {
            try {
                // Only substituted values are encoded; literal text and %% are not. For example,
                // "a b" becomes "a+b".
                v = URLEncoder.encode(v, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch does not occur in
                // practice.
                throw new IllegalStateException(e.toString());
            }
        }
        out.append(v);
    }

    /** Expands from i until the end token (0 for the end of the string); returns the index after it. */
    private int parse(int i, char end, StringBuffer out, Context c) throws MxInvalidParamStringException {
        String s = myString;
        int len = s.length();
        while (i < len) {
            char ch = s.charAt(i);
            if (ch != '%') {
                out.append(ch);
                i++;
                continue;
            }
            // col is the index of the character after '%', and it is the position reported in
            // errors.
            int col = i + 1;
            // A '%' at the very end of the string is an invalid token with empty token text.
            if (i + 1 >= len) {
                throw new MxInvalidParamStringException(MxInvalidParamStringException.INVALID_TOKEN, col, "");
            }
            char t = s.charAt(i + 1);
            i += 2;
            MxParamStringFacade f = c.facade;
            switch (t) {
                case '%':
                    out.append('%');
                    break;
                case 'x':
                    // Every target token, as well as %z and %(, sets sawTargetRef, so "%x%n" is
                    // accepted while "%n%x" and "%x%x" fail.
                    if (c.sawTargetRef || c.sawRaw) {
                        throw new MxInvalidParamStringException(MxInvalidParamStringException.MISPLACED_RAW_TARGETS_TOKEN, col);
                    }
                    c.sawRaw = true;
                    f.useRawTargets();
                    break;
                case 'a': case 'b': case 'c': case 'f': case 'g': case 'i': case 'l': case 'n': case 'p':
                    c.sawTargetRef = true;
                    // Without a target at the current index, a real expansion fails, while a
                    // preview writes the token back unchanged, such as "%n".
                    if (!f.hasTarget(c.target)) {
                        if (!c.preview) {
                            throw new MxInvalidParamStringException(MxInvalidParamStringException.MISSING_TARGET, col, String.valueOf(t));
                        }
                        out.append('%').append(t);
                    } else {
                        value(out, targetValue(t, c), c);
                    }
                    break;
                case 'z':
                    c.sawTargetRef = true;
                    // %z writes nothing; "%n %z%n" gives the host names of targets 0 and 1.
                    c.target++;
                    break;
                case 'e':
                    value(out, f.getRunAsUser(), c);
                    break;
                case 'u':
                    value(out, f.getToolExecutedBy(), c);
                    break;
                case 's':
                    value(out, f.getCMSHostname(), c);
                    break;
                case 't':
                    value(out, f.getTaskID(), c);
                    break;
                case 'y':
                    value(out, f.getToolPropertyValue("SoapLogonToken"), c);
                    break;
                case '0':
                    value(out, f.getToolPropertyValue("ToolName"), c);
                    break;
                case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': case '#': {
                    // Digits map through t - '0', so '3' reads argument 3 and '#' reads argument
                    // 10.
                    String v = f.getArgumentValue(t == '#' ? 10 : t - '0');
                    // The token counts as seen even when its value is null or empty.
                    c.paramSeen = true;
                    if (v != null && v.length() > 0) {
                        c.paramNonEmpty = true;
                    }
                    value(out, v, c);
                    break;
                }
                case '|': {
                    // Inside a %| section the next %| closes it, and parse returns the index just
                    // after that token.
                    if (end == '|') {
                        return i;
                    }
                    // The outer flags are saved and cleared so that the section's fate depends
                    // only on its own parameter tokens. They are merged back afterwards, so the
                    // parameters count for any enclosing section.
                    boolean seen = c.paramSeen, nonEmpty = c.paramNonEmpty;
                    c.paramSeen = false;
                    c.paramNonEmpty = false;
                    StringBuffer sub = new StringBuffer();
                    // The section's text goes to a side buffer. "%|-p %1%|" yields "-p x" when
                    // argument 1 is "x" and nothing when it is empty or missing.
                    i = parse(i, '|', sub, c);
                    if (!c.paramSeen) {
                        // A section without any %1-%9 or %# fails, reported at the closing bar, i
                        // - 1.
                        throw new MxInvalidParamStringException(MxInvalidParamStringException.MISSING_PARAMETER_TOKEN, i - 1);
                    }
                    if (c.paramNonEmpty) {
                        out.append(sub);
                    }
                    c.paramSeen = seen || c.paramSeen;
                    c.paramNonEmpty = nonEmpty || c.paramNonEmpty;
                    break;
                }
                case '(': {
                    int bodyStart = i;
                    int k = c.target;
                    c.sawTargetRef = true;
                    // With no target left, the body is still parsed into a discarded buffer to
                    // find its end and check its syntax. A target token inside it then fails
                    // unless this is a preview.
                    if (!f.hasTarget(k)) {
                        i = parse(bodyStart, ')', new StringBuffer(), c);
                    }
                    // The body is parsed again from bodyStart once per remaining target, and each
                    // pass resets c.target, which undoes any %z inside. With targets 0 to 2 and
                    // current target 1, it runs for targets 1 and 2 and then leaves the current
                    // target at 3.
                    while (f.hasTarget(k)) {
                        c.target = k++;
                        i = parse(bodyStart, ')', out, c);
                    }
                    c.target = k;
                    break;
                }
                case ')':
                    // ')' only closes a %( body; anywhere else it has no matching start token.
                    if (end == ')') {
                        return i;
                    }
                    throw new MxInvalidParamStringException(MxInvalidParamStringException.MISSING_MATCHING_BEGIN_TOKEN, col, ")");
                case '{':
                case '[': {
                    char close = t == '{' ? '}' : ']';
                    // The name runs up to the matching close token, so "%{OS%}" reads attribute
                    // OS.
                    int stop = s.indexOf("%" + close, i);
                    int other = s.indexOf('%', i);
                    if (stop < 0) {
                        throw new MxInvalidParamStringException(t == '{' ? MxInvalidParamStringException.MISSING_ATTRIBUTE_END_TOKEN
                            : MxInvalidParamStringException.MISSING_PROPERTY_END_TOKEN);
                    }
                    // other finds the first '%' after the opener; when it comes before the close
                    // token, the name holds another token, which is not allowed.
                    if (other < stop) {
                        throw new MxInvalidParamStringException(MxInvalidParamStringException.TOKEN_UNALLOWED_IN_CONTEXT, other + 1,
                            other + 1 < len ? String.valueOf(s.charAt(other + 1)) : "");
                    }
                    String name = s.substring(i, stop);
                    // The index moves past the two-character close token.
                    i = stop + 2;
                    if (t == '[') {
                        value(out, f.getToolPropertyValue(name), c);
                    } else {
                        c.sawTargetRef = true;
                        if (!f.hasTarget(c.target)) {
                            if (!c.preview) {
                                throw new MxInvalidParamStringException(MxInvalidParamStringException.MISSING_TARGET, col, "{");
                            }
                            // A preview keeps the whole token, name included, when there is no
                            // target.
                            out.append("%{").append(name).append("%}");
                        } else {
                            value(out, f.getNodeAttributeValue(c.target, name), c);
                        }
                    }
                    break;
                }
                case '}':
                case ']':
                    // A close token reached outside its own scan was never opened.
                    throw new MxInvalidParamStringException(MxInvalidParamStringException.MISSING_MATCHING_BEGIN_TOKEN, col, String.valueOf(t));
                default:
                    throw new MxInvalidParamStringException(MxInvalidParamStringException.INVALID_TOKEN, col, String.valueOf(t));
            }
        }
        // Reaching the end of the string while still inside a %( or %| section is an error.
        if (end == ')') {
            throw new MxInvalidParamStringException(MxInvalidParamStringException.MISSING_REPEAT_END_TOKEN);
        }
        if (end == '|') {
            throw new MxInvalidParamStringException(MxInvalidParamStringException.MISSING_PARAM_END_TOKEN);
        }
        return i;
    }

    private String targetValue(char t, Context c) {
        MxParamStringFacade f = c.facade;
        int w = c.target;
        switch (t) {
            case 'a': return f.getIPAddress(w);
            case 'b': return f.getType(w);
            case 'c': return f.getSubtype(w);
            case 'f': return f.getTargetName(w);
            case 'g': return f.getGUID(w);
            // w is 0-based, and %i reports it 1-based, so the first target gives "1".
            case 'i': return String.valueOf(w + 1);
            case 'l': return f.getLinkname(w);
            case 'n': return f.getHostname(w);
            // Only 'p' reaches the default case, because parse passes only the target letters
            // listed in its case.
            default: return f.getWmiProxyIPAddress(w);
        }
    }
}
