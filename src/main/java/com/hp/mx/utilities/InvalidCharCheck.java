package com.hp.mx.utilities;

import java.util.StringTokenizer;

public class InvalidCharCheck {
  static final String STR_BACKSLASH = "\\";
  static final char CHAR_BACKSLASH = '\\';

  // Escaping is done by looping through the invalidChars list and converting them to convert[] strings.
  final static char[] invalidChars = { '<','>','"','&','\'','_','#','+','|','%',';','/','\\'};
  /**
   * Each entry lines up by index with invalidChars; only the first five entries change the
   * character, and a quote becomes two quotes.
   */
  final static String[] convert  = { "&lt;","&gt;", "&quot;", "&amp;", "''", "_", "#","+" , "|" ,"%", ";", "/","\\"};
  // HTML Ready Strings.
  final static String[] htmlChars = {"&lt;","&gt;", "&quot;", "&amp;", "&acute;", "_", "#","+" , "|" ,"%", ";", "/","\\"};

	public static boolean checkString (String st) {
		for (int i = 0; i < invalidChars.length; i++) {
			char c = invalidChars[i];
			// Rejects a string holding any listed character anywhere; the first-character test
			// below can never add a rejection.
			if (st.indexOf(c) >= 0) {
				return false;
			}
			if (st.length() > 0 && st.charAt(0)==invalidChars[i])
					return false;
		}
		return true;
	}

	public static String getInvalidCharsHtmlReady() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < htmlChars.length; i++) {
			sb.append(htmlChars[i]);
		}
		return sb.toString();
	}

	public static String getInvalidCharsNonHtml() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < invalidChars.length; i++) {
			sb.append(invalidChars[i]);
		}
		return sb.toString();
	}

	/**
	 * Get a comma delimited list of non HTML escaped invalid chars
	 * @return String
	 */
	public static String getInvalidCharsNonHtmlCommaList() {
		StringBuffer sb = new StringBuffer();
		int len = invalidChars.length;
		for (int i = 0; i < len; i++) {
			sb.append(invalidChars[i]);
			if (i != (len -1))
				sb.append(",  ");
		}
		return sb.toString();
	}

	public static String transformIn(String st) {
		StringBuffer work = new StringBuffer();
		for (int j = 0; j < st.length(); j++) {		// each char of the string !!
			boolean replaceFlag = false;
			char cStr = st.charAt(j);
			for (int i = 0; i < invalidChars.length; i++) {  // each filterCharacter
				char c = invalidChars[i];
				if (c ==cStr){	// if should be replaced at this offset in the target Str
					replaceFlag = true;
					String replace = convert[i];
					work.append(replace);
					break;
				}
			}
			if (!replaceFlag) {
				work.append(cStr);		// always append the original char if not modified
			}
		}
		return work.toString();
	}

	// turns the convert[] strings back into their invalid chars
	public static String transformOut(String st) {
		StringBuffer work = new StringBuffer();
		int start = 0;
		String transformedStr = st;
		// Each mapping is undone in a separate pass in array order, so "&amp;lt;" becomes "&lt;"
		// and not "<", since "&lt;" is looked for before "&amp;".
		for (int i = 0; i < invalidChars.length; i++) {
			char c = invalidChars[i];
			String replace = convert[i];
			boolean transformedFlag = false;
			start = 0;
			while (true) {
				int loc = transformedStr.indexOf(replace, start);
				if (loc == -1) {
					break;
				}
				transformedFlag = true;
				String s = transformedStr.substring(start, loc);
				work.append(s);
				work.append(c);
				start = loc + replace.length();
			}
			if (transformedFlag) {
				transformedFlag = false;
				if (start < transformedStr.length()) {
					work.append(transformedStr.substring(start));
				}
				transformedStr = work.toString();
				work.setLength(0);
			}
		}
		return transformedStr;
	}

	public static String transformHTML(String st) {
		StringBuffer work = new StringBuffer();
		for (int j = 0; j < st.length(); j++) {		// each char of the string !!
			boolean replaceFlag = false;
			char cStr = st.charAt(j);
			for (int i = 0; i < invalidChars.length; i++) {  // each filterCharacter
				char c = invalidChars[i];
				if (c ==cStr){	// if should be replaced at this offset in the target Str
					replaceFlag = true;
					String replace = htmlChars[i];
					work.append(replace);
					break;
				}
			}
			if (!replaceFlag) {
				work.append(cStr);		// always append the original char if not modified
			}
		}
		return work.toString();
	}



  public static String sqlSafeThis(String s, int maxLen) {
     String retS = sqlSafeThis(s);
     // The limit is applied after escaping; a quote left unpaired by the cut is dropped.
     if (retS != null && retS.length() > maxLen) {
        try {
           retS = retS.substring(0,maxLen);
           int q = 0;
           while (q < retS.length() && retS.charAt(retS.length() - 1 - q) == '\'') {
              q++;
           }
           if (q % 2 != 0) {
              retS = retS.substring(0, retS.length() - 1);
           }
        }catch (StringIndexOutOfBoundsException ex) {
        }
     }
     return retS;
   }
	public static String sqlSafeThis(String s) {
    if (s==null) {return s;}

    // String escaping for Postgres differs from other SQL implementations!
    // Postgres string constants that are escape by a single quote.
    // For example: select 'D''Angelo' will yeild D'Angelo.
    // The standard string constant D'Angelo however will fail the select 'D'Angelo'.
    // The other SQL implementations allow the first format.
    // Postgres recommends the newer syntax which allows string escaping by a using
    // the backslash in the string.
    // E.g. The following: select 'D\'Angelo' is identical to the above oracle escaping.
    // Be sure to ALWAYS escape single quotes and backslashes.

    boolean isPostGres = MxCMS.isPostgreSQL();

    StringTokenizer sTok;
    if (isPostGres) {
       // Backslashes are returned as tokens only for PostgreSQL, so only there are they doubled.
       sTok = new StringTokenizer(s, "'\\", true);  // need this for postgres since their naming string constants needs to have \'
    }
    else {
       sTok = new StringTokenizer(s, "'", true);
    }
    int nNumberOfTokens = sTok.countTokens();


   if (nNumberOfTokens>0) {  // it is not empty, do the work
    StringBuffer wrkStr = new StringBuffer(s.length()+2);  // add 1 for our escape character.
    boolean quoteFlag = false;
    boolean backSlashFlag=false;

    for (int i = 0; i < nNumberOfTokens; i++) {
       String tokenStr = sTok.nextToken();
       // need to change an unescaped (not already preceeded by a ') to a escaped quote on the way out !!

       // If it is a single quote then we need to alert the datamodel user of the
       // quoting (flag if needed) and make sure the next loops of non-quote chars are properly dealt with.

       if (backSlashFlag && !tokenStr.equals("\\")) {  // a lone backslash gets doubled before anything else
          backSlashFlag = false;
          wrkStr.append("\\");
       }
       if (tokenStr.equals("'")) {	// handle quotes
         // A quote already followed by a second quote is left as a pair, so "D''Angelo" stays as
         // it is while "D'Angelo" becomes "D''Angelo".
         if (quoteFlag) {
            quoteFlag = false;
         }

         else {  // not quote
            quoteFlag = true;  // we now need to watch for unquoted string chars, ie. looking for a non-quote.
            wrkStr.append(tokenStr);
            continue;  // need to go back to outer loop, since we hit a single quote
         }
       }
       if (quoteFlag) {  // in case we hit more than one unquoted quote, we eat it.
         quoteFlag = false;
         wrkStr.append("'");
       }

       if ((isPostGres) && tokenStr.equals("\\")) {	// handle backslashes the same way as single quotes
            if (backSlashFlag) {
               backSlashFlag = false;
            }
            else {
               backSlashFlag = true;
               wrkStr.append(tokenStr);
               continue;
           }
       }
       if (backSlashFlag) {  // a lone backslash gets doubled
          backSlashFlag = false;
          wrkStr.append("\\");
       }
       wrkStr.append(tokenStr);
     }
      // a trailing lone quote or backslash still needs doubling
      if (quoteFlag){
         wrkStr.append("'");
      }
      if (backSlashFlag){
         wrkStr.append("\\");
      }
    return wrkStr.toString();
    }
    else {  // it was empty, return it unchanged
      // An empty string has no tokens and comes back as it was.
      return s;
    }
	}

 /**
 * add a backslash to each backslash that is not already doubled in the str
 * @param s
 * @return String
 */
  public static String bsEscape(String s){
    StringBuffer escape = new StringBuffer();
    int bs = s.indexOf("\\");
    if (bs >= 0){
      int restOfString = bs+1;
      escape.append(s.substring(0,restOfString));
      escape.append('\\');
      // A backslash already followed by another is kept as three in total, "a\\b" stays "a\\\b"
      // once escaped; the check skips the second before recursing.
      if (s.length() > restOfString){
        char nextChar = s.charAt(restOfString);
        if (nextChar == '\\'){
          restOfString++;
        }
        if (s.length() > restOfString) {
          escape.append(bsEscape(s.substring(restOfString)));
        }
      }
    }
    else {
      escape.append(s);
    }

    return escape.toString();
  }

	public static boolean checkStringToo (String st) {
		char c = '!';
		for (int i = 0; i < invalidChars.length; i++) {
			if (st.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

}
