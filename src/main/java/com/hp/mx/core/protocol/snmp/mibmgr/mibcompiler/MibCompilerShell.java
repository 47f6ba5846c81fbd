/*
 * Compiles MIB text files into database rows. compile reads a file, cuts off "--" comments and
 * turns the severity and handler hints into inline SEVERITY_HINT and HANDLER_HINT tokens. It
 * records the file and module, then resolves every object assignment against the shared
 * name-to-OID map, writing an OBJECT-TYPE row once its parent is known. SMIv1 TRAP-TYPE macros and
 * the NOTIFICATION-TYPE entries collected along the way are then written as traps, each replacing
 * any stored trap with the same enterprise, generic and specific ids. The name map is static and
 * grows across files, so the order in which files are compiled matters.
 */
package com.hp.mx.core.protocol.snmp.mibmgr.mibcompiler;

import com.hp.mx.core.protocol.snmp.mibmgr.db.DbSql;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxPathProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MIB compiler: reads SMI MIB modules and registers their objects in mibItems (with
 * enumerations, ranges and table indexes) and their traps (TRAP-TYPE and NOTIFICATION-TYPE, with
 * the "--#SEVERITY" hint and the trap rule handler of the "--#HANDLER" hint) in trapItems and
 * trapVarbinds, where the trap listener finds them.
 * <pre>
 * MibCompilerShell -a -I            empties the MIB, trap, device and notice tables first
 * MibCompilerShell -a -f list       compiles the MIB files named in list, one a line
 * MibCompilerShell -a file...       compiles the named MIB files
 * </pre>
 * Relative names are looked up in MX_BASE_DIR/mibs, then in the working directory. Object names
 * are resolved through the standard roots and the modules compiled before, so a list names a
 * module after the modules it imports.
 */
public class MibCompilerShell
{
    /**
     * Name to dotted OID for every name resolved so far, seeded with the standard roots and never
     * cleared during a run.
     */
    private static final HashMap ourOids = new HashMap();
    static
    {
        // Read as name/OID pairs two entries at a time, so the array length must stay even.
        String[] roots = { "ccitt", "0", "iso", "1", "joint-iso-ccitt", "2", "org", "1.3", "dod", "1.3.6",
            "internet", "1.3.6.1", "directory", "1.3.6.1.1", "mgmt", "1.3.6.1.2", "mib-2", "1.3.6.1.2.1",
            "system", "1.3.6.1.2.1.1", "interfaces", "1.3.6.1.2.1.2", "transmission", "1.3.6.1.2.1.10",
            "snmp", "1.3.6.1.2.1.11", "experimental", "1.3.6.1.3", "private", "1.3.6.1.4",
            "enterprises", "1.3.6.1.4.1", "security", "1.3.6.1.5", "snmpV2", "1.3.6.1.6",
            "snmpDomains", "1.3.6.1.6.1", "snmpProxys", "1.3.6.1.6.2", "snmpModules", "1.3.6.1.6.3",
            "snmpMIB", "1.3.6.1.6.3.1", "snmpMIBObjects", "1.3.6.1.6.3.1.1", "snmpTraps", "1.3.6.1.6.3.1.1.5",
            "zeroDotZero", "0.0" };
        for (int i = 0; i < roots.length; i += 2)
            ourOids.put(roots[i], roots[i + 1]);
    }

    private static final Pattern MODULE = Pattern.compile("([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*::=\\s*BEGIN");
    /**
     * Group 1 is the descriptor, 2 the macro kind, 3 the body up to the OID clause, 4 the text
     * inside the braces; DOTALL lets the lazy body span lines, ending at the first "::=" after the
     * keyword.
     */
    private static final Pattern ASSIGN = Pattern.compile("(?m)^\\s*([a-z][\\w-]*)\\s+(OBJECT\\s+IDENTIFIER|OBJECT-TYPE|MODULE-IDENTITY|"
        + "OBJECT-IDENTITY|NOTIFICATION-TYPE|OBJECT-GROUP|NOTIFICATION-GROUP|MODULE-COMPLIANCE|AGENT-CAPABILITIES)\\b(.*?)::=\\s*\\{([^}]*)\\}",
        Pattern.DOTALL);
    /**
     * An SMIv1 trap ends in "::= n" with a bare number, which becomes the specific id; group 2 is
     * the ENTERPRISE name.
     */
    private static final Pattern TRAP = Pattern.compile("(?m)^\\s*([a-z][\\w-]*)\\s+TRAP-TYPE\\s+ENTERPRISE\\s+([\\w-]+)(.*?)::=\\s*(\\d+)",
        Pattern.DOTALL);

    public static void main(String[] args)
    {
        boolean init = false;
        Vector files = new Vector();
        for (int i = 0; i < args.length; i++)
        {
            // "-a" is accepted and ignored; any other word, even one starting with "-", becomes a
            // file name, including a final "-f" that has no argument after it.
            if (args[i].equals("-a"))
                continue;
            if (args[i].equals("-I"))
                init = true;
            else if (args[i].equals("-f") && i + 1 < args.length)
                files.addAll(readList(locate(args[++i])));
            else
                files.add(args[i]);
        }
        AdventImxeCore core = new AdventImxeCore();
        if (init)
        {
            core.DoInitialization();
            core.getMaxMib_Id();
        }
        for (int i = 0; i < files.size(); i++)
        {
            try
            {
                // A fresh compiler is made for each file, but the OID map is static, so names from
                // earlier files stay resolvable; an IOException skips only that one file.
                new MibCompilerShell().compile(core, locate((String)files.elementAt(i)));
            }
            catch (IOException e)
            {
                DebugOutput.log(DbSql.mibDebug, 2, "MIB " + files.elementAt(i) + " not compiled: " + e);
            }
        }
    }

    static File locate(String name)
    {
        File f = new File(name);
        if (f.isAbsolute())
            return f;
        File inMibs = new File(MxPathProperty.getExpandedFilePath("MX_BASE_DIR", "mibs"), name);
        // When the name exists in neither place, the working-directory file is still returned, so
        // the failure shows up later as a FileNotFoundException, which main or readList logs.
        return inMibs.exists() ? inMibs : new File(System.getProperty("user.dir"), name);
    }

    static Vector readList(File list)
    {
        Vector v = new Vector();
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(list));
            for (String line; (line = in.readLine()) != null; )
            {
                line = line.trim();
                // Lines are trimmed first, so an indented "#" line also counts as a comment.
                if (line.length() > 0 && !line.startsWith("#"))
                    v.add(line);
            }
            in.close();
        }
        catch (IOException e)
        {
            // An unreadable list yields an empty Vector, so main compiles nothing from it but goes
            // on with its other arguments.
            DebugOutput.log(DbSql.mibDebug, 2, "MIB list " + list + " not read: " + e);
        }
        return v;
    }

    /** Compiles one MIB file; returns the number of traps registered. */
    public int compile(AdventImxeCore core, File mibFile) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        BufferedReader in = new BufferedReader(new FileReader(mibFile));
        for (String line; (line = in.readLine()) != null; )
        {
            // The hints are taken from the raw line before its comment is cut, so the later trap
            // patterns can find them in the body; e.g. "--#SEVERITY MAJOR" becomes " SEVERITY_HINT
            // MAJOR ".
            Matcher sev = Pattern.compile("--#SEVERITY\\s+(\\w+)").matcher(line);
            if (sev.find())
                sb.append(" SEVERITY_HINT ").append(sev.group(1)).append(' ');
            Matcher handler = Pattern.compile("--#HANDLER\\s+([\\w.]+)").matcher(line);
            if (handler.find())
                sb.append(" HANDLER_HINT ").append(handler.group(1)).append(' ');
            int c = line.indexOf("--");
            // The newline is kept so the "^" anchors of ASSIGN and TRAP still match at each line
            // start.
            sb.append(c >= 0 ? line.substring(0, c) : line).append('\n');
        }
        in.close();
        String text = sb.toString();
        core.setCurrentFile(mibFile.getName());
        Matcher mm = MODULE.matcher(text);
        // Without a DEFINITIONS header the file name is used as the module name.
        String module = mm.find() ? mm.group(1) : mibFile.getName();
        Vector p = new Vector();
        p.add(mibFile.getName());
        p.add(module);
        core.performQuery("sqlMibFiles_addRecord", p, 0);

        // object assignments, repeated until no more names resolve (definitions may come in any order)
        Vector pending = new Vector();
        Matcher m = ASSIGN.matcher(text);
        while (m.find())
            pending.add(new String[] { m.group(1), m.group(2).replaceAll("\\s+", " "), m.group(3), m.group(4) });
        HashMap notifications = new HashMap();
        // Sweeps repeat until one resolves nothing. If "fooEntry ::= { fooTable 1 }" comes before
        // "fooTable ::= { fooMIB 2 }", the first sweep resolves only fooTable and the second
        // resolves fooEntry.
        for (boolean progress = true; progress && !pending.isEmpty(); )
        {
            progress = false;
            for (int i = 0; i < pending.size(); i++)
            {
                String[] a = (String[])pending.elementAt(i);
                String oid = resolve(a[3]);
                if (oid == null)
                    continue;
                // The decrement keeps the index on the element that moved into the removed slot.
                pending.removeElementAt(i--);
                progress = true;
                // Every kind is entered in the map so its children can resolve, but only
                // OBJECT-TYPE rows are written; notifications wait for the trap pass.
                ourOids.put(a[0], oid);
                if (a[1].equals("NOTIFICATION-TYPE"))
                    notifications.put(a[0], new String[] { oid, a[2] });
                else if (a[1].equals("OBJECT-TYPE"))
                    addObject(core, module, a[0], oid, a[2]);
            }
        }
        // Whatever is left has a parent found neither in this file, in an earlier file nor among
        // the roots; it is only logged.
        for (int i = 0; i < pending.size(); i++)
            DebugOutput.log(DbSql.mibDebug, 5, "MIB " + module + ": cannot resolve " + ((String[])pending.elementAt(i))[0]);

        int traps = 0;
        Matcher t = TRAP.matcher(text);
        while (t.find())
        {
            // The enterprise is looked up by name; a value made only of digits and dots is used as
            // it is.
            String ent = (String)ourOids.get(t.group(2));
            if (ent == null)
                ent = t.group(2).matches("[\\d.]+") ? t.group(2) : null;
            if (ent == null)
            {
                DebugOutput.log(DbSql.mibDebug, 5, "MIB " + module + ": unknown enterprise of trap " + t.group(1));
                continue;
            }
            // TRAP-TYPE traps get generic 6 and the macro number as specific id, and take their
            // varbinds from VARIABLES.
            addTrap(core, t.group(1), ent, 6, Integer.parseInt(t.group(4)), t.group(3), "VARIABLES");
            traps++;
        }
        // HashMap order, so notification traps are written in no fixed order, which decides the
        // trap ids they receive.
        for (java.util.Iterator it = notifications.keySet().iterator(); it.hasNext(); )
        {
            String name = (String)it.next();
            String[] n = (String[])notifications.get(name);
            // E.g. 1.3.6.1.6.3.1.1.5.3 is under snmpTraps, giving generic 3-1=2 and specific 0;
            // 1.3.6.1.4.1.9.0.5 gives enterprise 1.3.6.1.4.1.9 once ".0" is dropped, with generic
            // 6 and specific 5.
            int last = n[0].lastIndexOf('.');
            String ent = n[0].substring(0, last);
            int specific = Integer.parseInt(n[0].substring(last + 1));
            int generic = 6;
            if (ent.equals("1.3.6.1.6.3.1.1.5"))
                generic = specific - 1;
            else if (ent.endsWith(".0"))
                ent = ent.substring(0, ent.length() - 2);
            addTrap(core, name, ent, generic, generic == 6 ? specific : 0, n[1], "OBJECTS");
            traps++;
        }
        DebugOutput.log(DbSql.mibDebug, 5, "MIB " + module + " compiled: " + traps + " traps");
        return traps;
    }

    /** The dotted OID of "{ parent n }" (or "{ iso org(3) dod(6) 1 }"), or null while the parent is unknown. */
    static String resolve(String braces)
    {
        // Tokens are split on whitespace, so a "name(n)" token must not contain spaces.
        String[] tok = braces.trim().split("\\s+");
        if (tok.length == 0 || tok[0].length() == 0)
            return null;
        String oid;
        Matcher nm = Pattern.compile("([\\w-]*)\\((\\d+)\\)").matcher(tok[0]);
        if (tok[0].matches("\\d+"))
            oid = tok[0];
        else if (nm.matches() && !ourOids.containsKey(nm.group(1)))
            oid = nm.group(2);
        else
            oid = (String)ourOids.get(nm.matches() ? nm.group(1) : tok[0]);
        if (oid == null)
            return null;
        for (int i = 1; i < tok.length; i++)
        {
            // Later tokens contribute only their number; a bare name in those positions makes the
            // whole call return null.
            Matcher sub = Pattern.compile("(?:[\\w-]*\\()?(\\d+)\\)?").matcher(tok[i]);
            if (!sub.matches())
                return null;
            oid = oid + "." + sub.group(1);
        }
        return oid;
    }

    private static String quoted(String body, String keyword)
    {
        // The first quoted string after the keyword, with whitespace runs collapsed to one space;
        // "" when there is none.
        Matcher m = Pattern.compile(keyword + "\\s+\"([^\"]*)\"", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).replaceAll("\\s+", " ").trim() : "";
    }

    private void addObject(AdventImxeCore core, String module, String name, String oid, String body)
    {
        // Ids come from the static counter on core, incremented before use, so each object takes
        // the next value.
        int id = ++AdventImxeCore.mib_id;
        // The syntax is the text between SYNTAX and the next UNITS, MAX-ACCESS or ACCESS keyword.
        Matcher syn = Pattern.compile("SYNTAX\\s+(.*?)\\s+(UNITS|MAX-ACCESS|ACCESS)\\b", Pattern.DOTALL).matcher(body);
        String syntax = syn.find() ? syn.group(1).replaceAll("\\s+", " ").trim() : "";
        Matcher acc = Pattern.compile("(?:MAX-)?ACCESS\\s+([\\w-]+)").matcher(body);
        Vector p = new Vector();
        p.add("" + id);
        p.add(name);
        p.add(oid);
        p.add(module);
        p.add(syntax.length() > 255 ? syntax.substring(0, 255) : syntax);
        p.add(acc.find() ? acc.group(1) : "");
        String desc = quoted(body, "DESCRIPTION");
        p.add(desc.length() > 1000 ? desc.substring(0, 1000) : desc);
        core.performQuery("sqlMibItems_addRecord", p, 0);
        // Labels are numbered by their position in the list; "INTEGER { up(1), down(2) }" writes
        // (id, 0, 1, "up") and (id, 1, 2, "down").
        int b = syntax.indexOf('{');
        if (b >= 0)
        {
            Matcher e = Pattern.compile("([\\w-]+)\\s*\\(\\s*(-?\\d+)\\s*\\)").matcher(syntax.substring(b));
            for (int i = 0; e.find(); i++)
                core.writeEnumXrefRecord(id, i, Integer.parseInt(e.group(2)), e.group(1));
        }
        // Only the first range is kept: "OCTET STRING (SIZE (0..255))" gives 0 and 255, and
        // "(1..10 | 20..30)" gives only 1 and 10.
        Matcher r = Pattern.compile("\\(\\s*(?:SIZE\\s*\\(\\s*)?(-?\\d+)\\s*\\.\\.\\s*(-?\\d+)").matcher(syntax);
        if (r.find())
            core.saveSyntaxRange(id, Long.parseLong(r.group(1)), Long.parseLong(r.group(2)));
        Matcher idx = Pattern.compile("INDEX\\s*\\{([^}]*)\\}").matcher(body);
        if (idx.find())
        {
            // INDEX columns are numbered from 1 with IMPLIED removed; a column with no stored row
            // at this moment is skipped.
            String[] cols = idx.group(1).split(",");
            for (int i = 0; i < cols.length; i++)
            {
                String col = cols[i].replace("IMPLIED", "").trim();
                int colId = core.getMibIdFromDb(col);
                if (colId != -1)
                    core.writeMibIndexRecord(id, i + 1, colId);
            }
        }
    }

    private void addTrap(AdventImxeCore core, String name, String enterprise, int generic, int specific, String body, String varKeyword)
    {
        // Severity defaults to 1; a hint maps by prefix to CRIT 6, MAJ 5, MIN 4, WARN 3, NORM or
        // OK 2, and any other word to 1.
        int severity = 1;
        Matcher s = Pattern.compile("SEVERITY_HINT\\s+(\\w+)").matcher(body);
        if (s.find())
        {
            String sv = s.group(1).toUpperCase();
            severity = sv.startsWith("CRIT") ? 6 : sv.startsWith("MAJ") ? 5 : sv.startsWith("MIN") ? 4
                : sv.startsWith("WARN") ? 3 : sv.startsWith("NORM") || sv.equals("OK") ? 2 : 1;
        }
        Vector p = new Vector();
        p.add(enterprise);
        p.add("" + generic);
        p.add("" + specific);
        // Deleting by enterprise, generic and specific id first means recompiling a MIB replaces
        // its traps instead of adding duplicates.
        core.performQuery("sqlTrapItems_delete", p, 0);
        int trapId = core.performIntQuery("sqlTrapItems_maxTrapId", null, "trap_id");
        // The new id is max + 1, or 1 when the table is empty or the query fails.
        trapId = trapId < 0 ? 1 : trapId + 1;
        p = new Vector();
        p.add("" + trapId);
        p.add(name);
        p.add(enterprise);
        p.add("" + generic);
        p.add("" + specific);
        p.add("" + severity);
        Matcher h = Pattern.compile("HANDLER_HINT\\s+([\\w.]+)").matcher(body);
        p.add(h.find() ? h.group(1) : null);
        String desc = quoted(body, "DESCRIPTION");
        p.add(desc.length() > 1000 ? desc.substring(0, 1000) : desc);
        core.performQuery("sqlTrapItems_addRecord", p, 0);
        // Varbind positions start at 0, unlike index numbers; an object not found is stored with
        // mib id -1.
        Matcher v = Pattern.compile(varKeyword + "\\s*\\{([^}]*)\\}").matcher(body);
        if (v.find())
        {
            String[] vars = v.group(1).split(",");
            for (int i = 0; i < vars.length; i++)
            {
                int mibId = core.getMibIdFromDb(vars[i].trim());
                Vector vp = new Vector();
                vp.add("" + trapId);
                vp.add("" + i);
                vp.add("" + mibId);
                core.performQuery("sqlTrapVarbinds_addRecord", vp, 0);
            }
        }
    }
}
