/*
 * Renders Cluster Monitor notices for the alert portal's HTML page, e-mail and pager output,
 * adding a localized event-detail text to what the generic handler writes. The text for a notice
 * comes from findCmxText. It reads every CmEventText row stored for the notice id and formats each
 * one through a pattern taken from the CMNoticeLabels bundle. getCmxDetails wraps that text in a
 * table row for getHTML, and CmxDisplayObject supplies it to getEmailText. The formatter and
 * argument array are instance fields that every call reuses, and deleteNotices removes the stored
 * rows for a notice.
 */
package com.hp.clustermonitor.mam.cmxmanager.automation;

import com.hp.clustermonitor.database.CmEventText;
import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.portal.alerts.handlers.GenericNoticeHandler;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

public final class CmxNoticeHandler extends GenericNoticeHandler {

    static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("CmCmxManager");
    /**
     * Shared by every findCmxText call; the locale and pattern are set again for each row before
     * formatting, so one row's pattern is never applied to the next.
     */
    MessageFormat formatter = new MessageFormat("");
    /**
     * Holds the five row parameters as positional arguments {0} to {4}. Each row overwrites all
     * five slots, so a pattern only sees its own row's values.
     */
    Object[] msgArguments = {null, null, null, null, null};
	
	/**
	 * Builds a Locale from the language code alone, with no country, and delegates to the Locale
	 * overload.
	 */
	public String findCmxText(int notice_id, String language) throws SQLException {
		Locale curLocale =  new Locale(language);
		return findCmxText(notice_id,curLocale);
	}

	/**
	 * Concatenates one formatted message per stored row, in the order getAllForId returns them,
	 * each followed by two spaces; with no rows the result is an empty string. For example, if a
	 * label maps to the pattern "Node {0} is {1}" and the row's first two parameters are "n1" and
	 * "down", that row contributes "Node n1 is down  ".
	 */
	public String findCmxText(int notice_id, Locale curLocale) throws SQLException {
		StringBuffer cmxText = new StringBuffer("");
		Vector v = null;
		// The bundle is resolved on each call for the requested locale, and each row's property
		// label is used as a key into it.
		ResourceBundle noticeLabels = ResourceBundle.getBundle("com.hp.clustermonitor.mam.cmxmanager.automation.CMNoticeLabels", curLocale);
		
		try {
			try {
				v = CmEventText.getAllForId(notice_id);
				if (null != v && !v.isEmpty()) {
					Iterator iter = v.iterator();
					while (iter.hasNext()) {
						CmEventText cet = (CmEventText) iter.next();
						msgArguments[0] = cet.getParam1();
						msgArguments[1] = cet.getParam2();
						msgArguments[2] = cet.getParam3();
						msgArguments[3] = cet.getParam4();
						msgArguments[4] = cet.getParam5();
						formatter.setLocale(curLocale);
						formatter.applyPattern(noticeLabels.getString(cet.getPropertyLabel()));
						String text = formatter.format(msgArguments) + "  ";
						cmxText.append(text);
					}
				}
                        } catch (SQLException e) {
				e.printStackTrace();
				throw e;
                        }
		}
        finally {
			if (null == cmxText )
				return (String)null; 
			return cmxText.toString();
		}
	}

    /**
     * Returns the notice text for the e-mail body, or null when reading it fails before a value is
     * assigned; exceptions are logged or printed, not passed on.
     */
    String CmxDisplayObject(AlertObject notice, String language) {		
		String cmxText = null;
		try {
			int notice_id = notice.getId();
			myDebug.log(10, "CmxNoticeHandler.CmxDisplayObject: noticeid "+notice_id + "read");
			try {
				cmxText = findCmxText(notice_id, language);
			} catch (SQLException e) {
				e.printStackTrace();
		} catch( Exception e) {
			myDebug.log(0, "CmxNoticeHandler.CmxDisplayObject: noticeid" + e.getMessage());
		}
		return cmxText;
		}
		finally {
			return cmxText;
		}
    } 

    /**
     * Wraps the notice text in a single table row and cell for the nested table that getHTML
     * builds. On SQLException the message is logged at level 10, and only the markup appended
     * before the failing call is returned.
     */
    public String getCmxDetails (AlertObject notice, Locale locale) {
        StringBuffer cmxDetails = new StringBuffer();
        try {
            cmxDetails.append("<tr>");
            cmxDetails.append("    <td valign='TOP'>");
            cmxDetails.append("        " + findCmxText(notice.getId(), locale));
            cmxDetails.append("    </td>");
            cmxDetails.append("</tr>");
        } catch (SQLException sqle) {
            myDebug.log(10, "CmxNoticeHandler.getCmxDetails: " + sqle.getMessage());
        }
        return cmxDetails.toString();
    }

    public String getSource(AlertObject notice, String language) {
        return "Cluster Monitor";
    }
	
	public void getHTML (AlertObject notice, Writer output, Locale locale, 
			TimeZone tz, com.hp.mx.core.subjects.usermanager.MxUser user, 
			int msgNumber) 
	{
		// The generic notice HTML is written first, through the superclass, so the Event Details
		// box built below follows it in the output.
		super.getHTML(notice, output, locale, tz, user, msgNumber);
		myDebug.log(20, "CmxNoticeHandler.generateHTML");
		StringBuffer sCmxText = new StringBuffer();
		
        sCmxText.append("      <br>\n");
        sCmxText.append("      <table width=\"100%\" border=1 cellspacing=0 cellpadding=0 bordercolor='#000000'>\n");
        sCmxText.append("      <tr class=groupBoxHeader>\n");
        sCmxText.append("          <td valign=\"TOP\" style=\"padding:6\"><SPAN class=groupBoxHeader>Event Details</SPAN></td>\n");
        sCmxText.append("      </tr>\n");
        sCmxText.append("      <tr class=groupBoxData>\n");
        sCmxText.append("          <td valign=top>\n");
        sCmxText.append("              <table border=\"0\" cellspacing=\"0\" cellpadding=\"4\" width=\"100%\" >");
        sCmxText.append("                " + getCmxDetails(notice, locale));
        sCmxText.append("              </table>\n");
        sCmxText.append("          </td>\n");
        sCmxText.append("      </tr>\n");
        sCmxText.append("      </table>\n  \n");
        
        // A write failure is only printed, and the method returns normally.
        try {
				output.write(sCmxText.toString());
		} 
        catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void getEmailText (AlertObject notice, Writer output, String language, 
			com.hp.mx.core.subjects.usermanager.MxUser user) 
	{	String cmxText = null;
		// The superclass text is written before the event details, so they follow it in the
		// message. A null notice text is written as the word null by string concatenation.
		super.getEmailText(notice, output, language, user);
		notice.getDevice();
		String sEventText = "\nEvent Details:\n";
		cmxText = CmxDisplayObject(notice, language);
		sEventText += "\n CMX TEXT: "+cmxText+"\n";
		try {
			output.write(sEventText);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	public void getPagingText (AlertObject notice, Writer output, int maxMessageLength, 
			String language, 
			com.hp.mx.core.subjects.usermanager.MxUser user) 
	{
		// The label is set before delegating, so it is already in place when the superclass paging
		// call runs.
		setTrapEventText("Device Event");
		super.getPagingText(notice, output, maxMessageLength, language, user);
	}

        /**
         * Deletes stored event-text rows by building a CmEventText that carries only the notice id
         * and calling delete on it; any exception is printed, not rethrown.
         */
        public void deleteNotices(int noticeId) {
	    CmEventText cmText = null;
	    try {
	   	cmText = new CmEventText();
	   	cmText.setNoticeId(noticeId);
	        cmText.delete();
	    } catch(SQLException e ) {
		e.printStackTrace();
	    } catch(Exception e ) {
		e.printStackTrace();
	    }
        }
}
