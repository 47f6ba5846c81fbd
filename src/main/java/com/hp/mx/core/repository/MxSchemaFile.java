package com.hp.mx.core.repository;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a schema file: SQL statements, each ended by a ';' at the end of a line; lines starting
 * with "--" are comments. A "create [unique] table|view|index|sequence|function &lt;name&gt;" statement
 * becomes an object of that type and name; any other statement is an untyped object named
 * none_table&lt;n&gt;, which is run but never dropped.
 */
public class MxSchemaFile
{
    /**
     * Group 1 is the type and group 2 the name, which may be schema-qualified. "create unique
     * index ix_a on t" gives type index, name ix_a.
     */
    private static final Pattern CREATE = Pattern.compile(
        "^\\s*create\\s+(?:or\\s+replace\\s+)?(?:unique\\s+)?(table|view|index|sequence|function)\\s+([\\w.]+)",
        Pattern.CASE_INSENSITIVE);

    public static Vector readScripts(String fileName) throws IOException
    {
        Vector objects = new Vector();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
        try {
            StringBuffer statement = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                String trimmed = line.trim();
                // Blank lines are kept inside a statement but skipped between statements; "--"
                // lines are skipped anywhere.
                if (trimmed.startsWith("--") || (trimmed.length() == 0 && statement.length() == 0)) {
                    continue;
                }
                statement.append(line).append('\n');
                // Only a ';' at the end of a trimmed line ends a statement.
                if (trimmed.endsWith(";")) {
                    String sql = statement.toString().trim();
                    // The closing ';' is not part of the stored statement.
                    sql = sql.substring(0, sql.length() - 1).trim();
                    statement.setLength(0);
                    Matcher m = CREATE.matcher(sql);
                    if (m.find()) {
                        objects.add(new MxSchemaObj(m.group(2), m.group(1).toLowerCase(), sql));
                    }
                    else {
                        // Named by the count of objects read so far: an untyped first statement is
                        // none_table0, an untyped third one none_table2.
                        objects.add(new MxSchemaObj("none_table" + objects.size(), null, sql));
                    }
                }
            }
            // Text after the last ';' is reported rather than dropped.
            if (statement.toString().trim().length() > 0) {
                throw new IOException(fileName + ": the last statement has no closing ';'");
            }
        }
        finally {
            in.close();
        }
        return objects;
    }
}
