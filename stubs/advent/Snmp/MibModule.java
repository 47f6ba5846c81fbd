// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A MIB module being read: its name, its nodes (keyed "module::=label"; "INIT::=label" for the predefined ones)
 * and its syntaxes (keyed by name), and the token helpers the macro parsers use. A range a..b reads as the
 * two tokens "a" and "0.b"; "--" starts a comment to the end of the line, except "--#WORD", which reads as "#WORD".
 */
public class MibModule {
    public String name;
    public Hashtable nodeList = new Hashtable();
    public Hashtable syntaxList = new Hashtable();
    private final LinkedList pending = new LinkedList();

    public MibModule(String name) { this.name = name; }

    /** A tokenizer of MIB text for getToken; quoted strings may span lines. */
    public static StreamTokenizer tokenizer(Reader in) throws IOException {
        StringBuilder s = new StringBuilder();
        boolean quoted = false;
        for (int c; (c = in.read()) >= 0;) {
            if (c == '"') quoted = !quoted;
            s.append(quoted && c == '\n' ? '\u0001' : (char)c);
        }
        StreamTokenizer t = new StreamTokenizer(new StringReader(s.toString()));
        t.resetSyntax();
        t.whitespaceChars(0, ' ');
        t.wordChars('a', 'z');
        t.wordChars('A', 'Z');
        t.wordChars('0', '9');
        t.wordChars('-', '.');
        t.wordChars(':', ':');
        t.wordChars('=', '=');
        t.wordChars('_', '_');
        t.wordChars('#', '#');
        t.wordChars(128, 255);
        t.quoteChar('"');
        return t;
    }

    /** the next token, or null at the end of the data */
    public String getToken(StreamTokenizer tok) throws IOException {
        if (!pending.isEmpty()) return (String)pending.removeFirst();
        for (;;) {
            int t = tok.nextToken();
            if (t == StreamTokenizer.TT_EOF) return null;
            if (t == StreamTokenizer.TT_EOL) continue;
            if (t == StreamTokenizer.TT_NUMBER) return tok.nval == (long)tok.nval ? String.valueOf((long)tok.nval) : String.valueOf(tok.nval);
            if (t == '"') return tok.sval.replace('\u0001', '\n');
            if (t != StreamTokenizer.TT_WORD) return String.valueOf((char)t);
            String w = tok.sval;
            if (w.startsWith("--#")) return w.substring(2);
            if (w.startsWith("--")) {
                tok.eolIsSignificant(true);
                while ((t = tok.nextToken()) != StreamTokenizer.TT_EOL && t != StreamTokenizer.TT_EOF);
                tok.eolIsSignificant(false);
                continue;
            }
            int range = w.indexOf("..");
            if (range > 0) {
                pending.addFirst("0." + w.substring(range + 2));
                return w.substring(0, range);
            }
            return w;
        }
    }

    public void errorToken(String message, StreamTokenizer tok) throws MibException {
        throw new MibException(message + " (module " + name + ", line " + tok.lineno() + ")");
    }

    /** Reads "{ a b(2) 3 }" into its components ["a", "2", "3"]; null when no "{" comes. */
    public Vector parseOID(StreamTokenizer tok) throws IOException, MibException {
        String t = getToken(tok);
        if (t == null || !t.equals("{")) return null;
        Vector oid = new Vector();
        while ((t = getToken(tok)) != null && !t.equals("}")) {
            if (t.equals("(")) {
                String n = getToken(tok);
                getToken(tok);
                if (oid.isEmpty()) oid.addElement(n);
                else oid.setElementAt(n, oid.size() - 1);
            } else oid.addElement(t);
        }
        if (t == null) errorToken("OID: Unexpected end of data", tok);
        return oid;
    }

    /**
     * Reads a SYNTAX clause: the type name ("SEQUENCE OF", "OCTET STRING" and "OBJECT IDENTIFIER" as one token),
     * then the tokens of a following (...) or {...} refinement, brackets included.
     */
    public Vector parseSyntax(StreamTokenizer tok) throws IOException, MibException {
        Vector toks = new Vector();
        String t = getToken(tok);
        if (t == null) errorToken("SYNTAX: Unexpected end of data", tok);
        if (t.equals("SEQUENCE") || t.equals("OCTET") || t.equals("OBJECT")) {
            String n = getToken(tok);
            if (n == null) errorToken("SYNTAX: Unexpected end of data", tok);
            t = t + " " + n;
        }
        toks.addElement(t);
        if (t.equals("SEQUENCE OF")) return toks;
        String n = getToken(tok);
        if (n != null && (n.equals("(") || n.equals("{"))) {
            int depth = 0;
            do {
                if (n.equals("(") || n.equals("{")) depth++;
                if (n.equals(")") || n.equals("}")) depth--;
                toks.addElement(n);
            } while (depth > 0 && (n = getToken(tok)) != null);
            if (n == null) errorToken("SYNTAX: Unexpected end of data", tok);
        } else if (n != null) pending.addFirst(n);
        return toks;
    }

    /** The node an OID component list names: the first component a label or a root number, the rest labels or numbers. */
    public MibNode getNode(Vector oid) {
        if (oid == null || oid.isEmpty()) return null;
        String first = (String)oid.firstElement();
        MibNode node = (MibNode)nodeList.get(name + "::=" + first);
        if (node == null) node = (MibNode)nodeList.get("INIT::=" + first);
        for (Enumeration e = nodeList.elements(); node == null && e.hasMoreElements();) {
            MibNode root = (MibNode)e.nextElement();
            if (root.parent == null && first.equals(String.valueOf(root.subid))) node = root;
        }
        for (int i = 1; node != null && i < oid.size(); i++) {
            String c = (String)oid.elementAt(i);
            MibNode found = null;
            for (Enumeration e = node.childList.elements(); found == null && e.hasMoreElements();) {
                MibNode child = (MibNode)e.nextElement();
                if (c.equals(child.label) || c.equals(String.valueOf(child.subid))) found = child;
            }
            node = found;
        }
        return node;
    }
}
