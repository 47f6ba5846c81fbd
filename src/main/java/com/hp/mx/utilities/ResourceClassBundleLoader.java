/*
 * Loads every localized string of one resource class from the stringResource and stringTableLarge
 * tables and wraps them in a UIBundle, acting as a cache item loader whose key is the class name
 * and the language joined by the last underscore. get splits the key and runs one joined query for
 * the requested language plus English. It fills a Hashtable keyed by class, subclass and resource
 * name, where the requested language's row replaces the English one. Japanese rows may have their
 * text replaced through StringTableResource_ja. An empty result or a database error yields null,
 * and any connection obtained is handed back to DatabaseManager in the finally block.
 */
package com.hp.mx.utilities;

import com.hp.mx.core.utilities.ErrorLogger;
import com.hp.mx.core.utilities.cache.CachedItemLoader;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.StringTableResource_ja;
import com.hp.mx.portal.applet.utilities.resources.UIBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

class ResourceClassBundleLoader implements CachedItemLoader {

    public ResourceClassBundleLoader() { }

    // Use the cache to get the same Bundle everywhere...
    
    public Object get(Object obj) {

        // The key must be a String holding at least one underscore; with none, lastIndexOf gives
        // -1 and substring throws before any database work starts.
        String Strkey = (String)obj;

        // key format: <resourceClass>_<language>
        int pos =  Strkey.lastIndexOf("_");
        // Splitting at the last underscore lets the class name itself hold underscores, so
        // "my_alerts_JA" gives class "my_alerts" and language "ja". The class is lower-cased to
        // match the LOWER(ResourceClassName) comparison in the query.
        String resourceClass = Strkey.substring(0, pos).trim().toLowerCase();
        String language = Strkey.substring(pos+1).trim().toLowerCase();

        
        Connection c = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            c = DatabaseManager.getDefaultDatabase().getConnection("api.ApiUtility:623");

            // the resource of the bundle is from a prefered language 
            // or from the default 

            StringBuffer key = new StringBuffer(64);
            String ValueTranslation = null;
            
            StringBuffer tmpStr = new StringBuffer();
            tmpStr.append("select LOWER(RTRIM(subclass)), LOWER(RTRIM(resourceName)), RTRIM(LargeValue), stringTableLarge.id, LOWER(RTRIM(language)) ");
            tmpStr.append("from stringResource, stringTableLarge where ");
            tmpStr.append( "LOWER(ResourceClassName)=?" );
            tmpStr.append(" and ");
            // Rows come back for both the requested language and English; English rows come first,
            // so for the same key the requested language is put last and kept.
            tmpStr.append( "( language=?" );
            tmpStr.append(" or language='en' )" );
            tmpStr.append(" and stringResource.id = stringTableLarge.id");
            tmpStr.append(" order by case when language='en' then 0 else 1 end");

            stmt = c.prepareStatement(tmpStr.toString());
            stmt.setString(1, resourceClass);
            stmt.setString(2, language);
            rs = stmt.executeQuery();

            // Timing starts after executeQuery returns, so the logged figure covers only reading
            // the rows and building the table.
            long st = System.currentTimeMillis();

            // Keys are "<resourceClass>_<subClass>_<resourceName>", e.g. "alerts_main_title"; a
            // later row with the same key (the requested language's) overwrites the earlier one.
            Hashtable data = new Hashtable();

            while( rs.next() ) {

                // no trims are needed since we have LOWER and RTRIM from sql query...
            
                String subClass = rs.getString(1);
                String resourceName = rs.getString(2);

                // One buffer is cleared and rebuilt for each row; toString copies its content, so
                // rebuilding it for later rows leaves keys already stored unchanged.
                key.setLength(0);
                key.append(resourceClass);
                key.append("_");
                key.append(subClass);
                key.append("_");
                key.append(resourceName);

                String value = rs.getString(3);
                // The numeric id is turned into its decimal text, e.g. 1207 becomes "1207", which
                // is the form passed to the Japanese lookup.
                String id = ""  + rs.getInt(4);
                String dbLang = rs.getString(5).trim();
                
                ValueTranslation = null;
                // The alternative text is consulted only when Japanese was asked for and the row
                // itself is Japanese; a null from the lookup keeps the database value.
                if ( language.equals("ja") && dbLang.equals("ja") ) {
                    ValueTranslation = StringTableResource_ja.handleGetStringResource(id);
                    
                }
                if (ValueTranslation != null ){
                    value = ValueTranslation;
                }
                
                data.put(key.toString(), value);

            }

            if (ApiUtility.myDebug.check(10)) {
                DebugOutput.log(ApiUtility.myDebug, 10,"got bundle data loaded for "+resourceClass+" in msec "+(System.currentTimeMillis()-st));
            }

            // A bundle is built only from a non-empty table, so a class with no rows in either
            // language returns null to the cache.
            UIBundle bundle = null;
            if( data.size() > 0 ) {
                bundle = new UIBundle(data, language);
            }
            if( data.size() <= 0 ) {
                DebugOutput.log(ApiUtility.myDebug, 10,"NOTE Bundle empty for "+Strkey);
            }
            return bundle;
        }
        catch (SQLException e) {
            System.out.println("SAKA ResourceClassBundleLoader"+e.toString() );
            ErrorLogger.logError("APIUTILITY", "getResourceClassBundle", "could not get it, db error");
            return null;
        }
        finally {
            // The result set is closed before its statement and close errors are ignored; the
            // connection release sits in its own try so a failed close never skips it.
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (SQLException s) { }
            
            try { 
                if (c != null) 
                    DatabaseManager.getDefaultDatabase().releaseConnection(c);
            
            } catch (SQLException s) { }
        }

    }
}
