/*
 * Applies each record of a pipe-delimited file as a delete followed by an insert on one connection
 * from the default database, choosing both statements by the record's first field. The SQL table
 * drives the work: per record kind it holds the delete, the insert and a type string whose
 * characters, 'i' for int and 's' for string, bind fields 1 to n in order. Lines are counted only
 * so a bad record can be reported with its position.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.database.DatabaseManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Loads the data collection definitions of DATACOL/dcdata.dat into DC_Categories,
 * DC_PolledItems, DC_CategoryItems and DC_EnumMap. One record a line, fields separated by '|':
 * CATEGORY|ClassId|ClassName, ITEM|PollId|Description|SNMPOid|MIFFids|IndexInfo|PreferredProto|
 * HistState|KeyDataFlag|KeyDataId|HandlerClass|HandlerInfo|CimHandlerInfo, MEMBER|ClassId|PollId,
 * ENUM|EnumName|EnumKey|EnumValue. A record replaces the stored one of the same key.
 */
public class RegisterDataCollectionIds
{
    /**
     * In every row the delete's parameters are a prefix of the insert's, so the delete binds the
     * first k types, where k is its count of '?'.
     */
    private static final String[][] SQL = {
        {"CATEGORY", "delete from DC_Categories where ClassId = ?",
         "insert into DC_Categories (ClassId, ClassName) values (?, ?)", "is"},
        {"ITEM", "delete from DC_PolledItems where PollId = ?",
         "insert into DC_PolledItems (PollId, Description, SNMPOid, MIFFids, IndexInfo, PreferredProto, HistState,"
         + " KeyDataFlag, KeyDataId, HandlerClass, HandlerInfo, CimHandlerInfo) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
         "isssiiiiisss"},
        {"MEMBER", "delete from DC_CategoryItems where ClassId = ? and PollId = ?",
         "insert into DC_CategoryItems (ClassId, PollId) values (?, ?)", "ii"},
        {"ENUM", "delete from DC_EnumMap where EnumName = ? and EnumKey = ?",
         "insert into DC_EnumMap (EnumName, EnumKey, EnumValue) values (?, ?, ?)", "sss"} };

    /** Loads the file; returns the number of records stored. */
    public int loadData(String fileName) throws IOException, SQLException
    {
        int count = 0;
        Connection c = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("RegisterDataCollectionIds.loadData()");
            int lineNo = 0;
            for (String line; (line = in.readLine()) != null; ) {
                lineNo++;
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                String[] sql = null;
                for (int i = 0; i < SQL.length && sql == null; i++) {
                    if (SQL[i][0].equals(f[0].trim())) {
                        sql = SQL[i];
                    }
                }
                String types = (sql == null) ? "" : sql[3];
                // A record needs at least as many fields after its tag as its type string has
                // characters; e.g. "MEMBER|a|b" splits into 3 fields, and 3 - 1 = 2 =
                // "ii".length(). Extra fields are ignored.
                if (sql == null || f.length - 1 < types.length()) {
                    throw new IOException(fileName + ":" + lineNo + ": bad record: " + line);
                }
                // Splitting the delete SQL on '?' with limit -1 gives one more piece than it has
                // placeholders; the MEMBER delete has two '?', yields three pieces, and so binds
                // types.substring(0, 2).
                PreparedStatement del = c.prepareStatement(sql[1]);
                set(del, f, types.substring(0, sql[1].split("\\?", -1).length - 1));
                del.executeUpdate();
                del.close();
                PreparedStatement ins = c.prepareStatement(sql[2]);
                set(ins, f, types);
                ins.executeUpdate();
                ins.close();
                count++;
            }
        } catch (NumberFormatException e) {
            // A non-numeric 'i' field from set is rethrown as an IOException, without the line
            // number.
            throw new IOException(fileName + ": bad number: " + e.getMessage());
        } finally {
            in.close();
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
        }
        System.out.println("  " + count + " data collection records loaded from " + fileName);
        return count;
    }

    /**
     * Binds f[1..n] to parameters 1..n by the type string; an 'i' field blank after trimming binds
     * 0, so an empty HistState stores 0, while any other 'i' value must parse as an int.
     */
    private static void set(PreparedStatement ps, String[] f, String types) throws SQLException
    {
        for (int i = 0; i < types.length(); i++) {
            String v = f[i + 1].trim();
            if (types.charAt(i) == 'i') {
                ps.setInt(i + 1, v.length() == 0 ? 0 : Integer.parseInt(v));
            } else {
                ps.setString(i + 1, v);
            }
        }
    }
}
