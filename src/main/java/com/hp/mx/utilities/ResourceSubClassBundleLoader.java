/*
 * Loads the localized strings of one subclass within a resource class into a UIBundle, serving as
 * a cache item loader whose key is class, subclass and language separated by underscores. get
 * parses the key and runs one joined query for the requested language plus English. Each value is
 * stored under "class_subclass_name", and the requested language is preferred when both languages
 * hold the same name. Japanese rows may take their text from StringTableResource_ja. An empty
 * result or a database error yields null, and any connection obtained is released in the finally
 * block.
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
import java.util.StringTokenizer;

class ResourceSubClassBundleLoader implements CachedItemLoader {

    public ResourceSubClassBundleLoader() { }

    // Use the cache to get the same Bundle everywhere...
    
    public Object get(Object obj) {

        String Strkey = (String)obj;

        // key format: <resourceClass>_<subClass>_<language>
        String resourceClass = null;
        String subClass = null;
        String language = null;
        try {
            
            // The key is split on every underscore and only the first three tokens are read, so
            // "alerts_main_ja" gives class "alerts", subclass "main" and language "ja"; a name
            // that itself holds an underscore would shift the later fields.
            StringTokenizer st = new StringTokenizer(Strkey,"_");
            resourceClass =  st.nextToken().toLowerCase();
            subClass = st.nextToken().toLowerCase();
            language = st.nextToken().toLowerCase();

        }
        catch (Exception e) { }

        
        Connection c = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            
            c = DatabaseManager.getDefaultDatabase().getConnection("api.ApiUtility:785");

            Hashtable data = new Hashtable();
            String ValueTranslation = null;

            StringBuffer sb1 = new StringBuffer(150);

            // Unlike the whole-class query, no ORDER BY is given, so English and
            // requested-language rows may arrive in either order; the check before put deals with
            // both orders.
            sb1.append("select LOWER(RTRIM(resourceName)), RTRIM(LargeValue), stringTableLarge.id, LOWER(RTRIM(language)) ");
            sb1.append("from stringResource, stringTableLarge where ");
            sb1.append("LOWER(subClass)=?");
            sb1.append(" and ");
            sb1.append("LOWER(ResourceClassName)= ?");
            sb1.append(" and ");
            // Rows for both the requested language and English are returned; for a duplicate
            // resource name the requested language is kept over English.
            sb1.append("( LOWER(language)=?" ); 
            sb1.append(" or language='en' )" ); 
            sb1.append(" and stringResource.id = stringTableLarge.id");

            stmt = c.prepareStatement(sb1.toString());
            stmt.setString(1, subClass);
            stmt.setString(2, resourceClass);
            stmt.setString(3, language);
            rs = stmt.executeQuery();


            // The "class_subclass_" prefix is the same for every row, so it is built once and
            // copied back into the buffer at the start of each row.
            StringBuffer sb = new StringBuffer(64);
            sb.append(resourceClass);
            sb.append("_");
            sb.append(subClass);
            sb.append("_");
            String keyPart1 = sb.toString();

            while( rs.next() ) {

                sb.setLength(0);
                sb.append(keyPart1);

                String resourceName = rs.getString(1).trim();
                String value = rs.getString(2).trim();
                ValueTranslation = null;
                String Id = ""  + rs.getInt(3);
                String dbLang = rs.getString(4);

                if ( language.equals("ja") && dbLang.equals("ja") ) {
                    ValueTranslation = StringTableResource_ja.handleGetStringResource(Id);
                }
                if (ValueTranslation != null )
                    value = ValueTranslation;

                sb.append(resourceName);

                // If an English row arrives after the requested one for the same name, it is
                // skipped. If the English row arrives first, it is stored and then overwritten.
                // When English itself is requested, nothing is skipped and the last row wins.
                if ("en".equals(dbLang) && !"en".equals(language) && data.containsKey(sb.toString()))
                    continue;
                data.put(sb.toString(), value);            
            }

            // No rows in either language means no bundle is built, and the cache gets null.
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
            // SQL errors are traced and logged, and the caller receives null instead of an
            // exception.
            ApiUtility.myDebug.log(5,"ResourceSubClassBundleLoader"+e.toString() );
            ErrorLogger.logError("APIUTILITY", "ResourceSubClassBundleLoader", "could not get it, db error");
            return null;
        }
        finally {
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
