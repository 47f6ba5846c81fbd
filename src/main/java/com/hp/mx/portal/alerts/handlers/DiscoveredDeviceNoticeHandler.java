package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.utilities.XeDateAndTime;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * Renders discovered-device notices by extending the generic notice output with discovery details
 * and current status.
 */
public class DiscoveredDeviceNoticeHandler extends GenericNoticeHandler
{
	private ResourceBundle rb = null;

    /**
     * Returns false indicating that Discovered Node alerts should never be removed.
     * @param theAlert  AlertObject   	   The Alert that may or may not be removed.
     *	@return  boolean      False.
	**/
    public boolean canAlertBeRemoved(AlertObject theAlert)
    {
        // Discovered device notices are never removable through this handler.
        return false;
    }

    private void setRB() {
	try {
	    rb = ResourceBundle.getBundle(
			    "com.hp.mx.portal.alerts.handlers.DiscoveredDeviceNoticeHandler",									        Locale.getDefault());
        } catch ( MissingResourceException mre ) {
            System.out.println("\nERROR In DiscoveredDeviceNoticeHandler - Could not get ResourceBundle containing translated text! \n"+mre);
        }
    }

   /******************************************************************************
    *  Asks the AlertObject to output itself in HTML format.
    *  @param  notice    AlertObject         The AlertObject to transform and display.
    *  @param  output    Writer              The Writer that will output the information to the client.
    *  @param  locale    Locale              The user's locale.
    *  @param  tz        TimeZone            The user's time zone.
    *  @param  user      MxUser              The user who is making the request.
    *  @param  msgType   int                 Type of notice.
    *  @return   none.
    *******************************************************************************/
    public void getHTML( AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType )  throws NullPointerException
    {
        setRB();
 		// The generic notice is written before the discovery details table is appended.
 		super.getHTML(notice,output,locale,tz,user, msgType);
        StringBuffer sDiscoveredDeviceText = new StringBuffer();
        sDiscoveredDeviceText.append("<BR>");
		sDiscoveredDeviceText.append("");
	    sDiscoveredDeviceText.append("<table width=\"100%\" border=0 cellspacing=0 cellpadding=6 bordercolor='#000000'>");
		sDiscoveredDeviceText.append("<tr class=groupBoxHeader>");
		sDiscoveredDeviceText.append("  <td valign=\"TOP\"><SPAN class=groupBoxHeader >"+rb.getString("DiscoveredDeviceDetails")+"</SPAN></td>");
		sDiscoveredDeviceText.append("</tr>");
		sDiscoveredDeviceText.append("<tr>");
		sDiscoveredDeviceText.append("  <td valign=top>");
		sDiscoveredDeviceText.append("      <table border=\"1\" cellspacing=\"0\" cellpadding=\"0\"> ");
		sDiscoveredDeviceText.append("      <tr>");
		sDiscoveredDeviceText.append("      \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"+rb.getString("DiscoveredDate")+"</b>&nbsp;</td>" );
		// Needs the notice's device and its discovered date to be non-null, otherwise this throws
		// NullPointerException.
		sDiscoveredDeviceText.append("      \t<td>"+XeDateAndTime.getXeDateAndTime(notice.getDevice().getDiscoveredDateAndTime().getTime(),true)+"</td>");
		sDiscoveredDeviceText.append("      </tr>");
		sDiscoveredDeviceText.append("      </table>");
		sDiscoveredDeviceText.append("  </td>");
		sDiscoveredDeviceText.append("</tr>");
		sDiscoveredDeviceText.append("</table>");
        try { output.write( sDiscoveredDeviceText.toString() ); } catch ( IOException e ) { e.printStackTrace(); }
    }

  /**
     *  Returns the source name shown for discovered device notices.
     *  @return   the product name.
     *******************************************************************************/
    public String getSource(AlertObject notice,String language){
        return "HP Systems Insight Manager";
    }


   /******************************************************************************
    *  Asks the AlertObject to output itself in email format.
    *  @param  notice    AlertObject         The AlertObject to transform and display.
    *  @param  output    Writer              The Writer that will output the information to the client.
    *  @param  language  String              The user's language.
    *  @param  user      MxUser              The user who is making the request.
    *  @return   none.
    *******************************************************************************/
    public void getEmailText( AlertObject notice, Writer output, String language, MxUser user )
    {
        // Generic text is written first, so if the status lookup fails only the generic part
        // reaches the output.
        super.getEmailText(notice, output, language, user);
      	StringBuffer sb = new StringBuffer(512);
        sb.append("\n");
        sb.append("Current Device Status: ");
        NodeStatus overallStatus = null;
  		try 
   		{
    		overallStatus = NodeStatusManager.getDefaultManager().getNodeStatus(notice.getDevice().getDeviceDbKey(), StatusSourceOverall);
  		}
   		catch (NodeStatusPersistenceException nspe)
   		{
 		    // On a persistence failure the status and time lines are dropped silently.
 		    return;
 		}
   		// Assumes the overall status source has an entry; a missing entry throws
   		// NullPointerException on getLabel.
   		DeviceStatusType overallStatusType = (DeviceStatusType)overallStatus.getStatusValues().get(StatusSourceOverall);
  		// The label uses language directly, not a locale matched against the available locales.
  		String statusStrOverall = overallStatusType.getLabel(new Locale(language));
        sb.append(statusStrOverall);
        sb.append("\n");
		sb.append("Current Time: ");
		// The time shown is when the email is built, not when the alert was raised.
		sb.append(XeDateAndTime.getXeDateAndTime(new Date(),true));
		sb.append("\n");
		try { output.write( sb.toString() ); }catch ( IOException e ) { e.printStackTrace(); }
    }

   /******************************************************************************
    *  Asks the AlertObject to output itself in paging format.
    *  @param  notice    AlertObject        The AlertObject to transform and display.
    *  @param  output    Writer             The Writer that will output the information to the client.
    *  @param  maxLength int                The maximum length of the paging message.
    *  @param  language  String             The user's language.
    *  @param  user      MxUser             The user who is making the request.
    *  @return   none.
    *******************************************************************************/
    public void getPagingText( AlertObject notice, Writer output, int maxLength, String language, MxUser user )
    {
        // The status is appended straight after the generic text, without checking maxLength, so
        // the page can run longer than the limit.
        super.getPagingText(notice, output, maxLength, language, user);
        StringBuffer sb = new StringBuffer(512);
        sb.append(",Status,");
   		DeviceStatusType overallStatusType = null;
   		try 
   		{
    		overallStatusType = NodeStatusManager.getDefaultManager().getNodeStatusType(notice.getDevice().getDeviceDbKey(), StatusSourceOverall);
  		}
   		catch (NodeStatusPersistenceException nspe)
   		{
 		    // A status lookup failure leaves only the generic paging text.
 		    return;
 		}
  		String statusStrOverall = overallStatusType.getLabel(new Locale(language));
        sb.append(statusStrOverall);
        try { output.write( sb.toString() ); }catch ( IOException e ) { e.printStackTrace(); }
	}

    /******************************************************************************
     *  Asks the AlertObject to output itself as raw data.
     *  @param  notice  AlertObject        The AlertObject to transform and display.
     *  @param  raw     Hashtable          The Hashtable that will be filled with information.
     *  @return   none.
     ********************************************************************/
    public void getRaw( AlertObject notice, Hashtable raw )
    {
        super.getRaw(notice,raw) ;
   	}

    /******************************************************************************
     *  Deletes notices by delegating to the GenericNoticeHandler.
     *  
     * 	@param noticeId - ID of new notice added in Alerts table.
     *
     ********************************************************************/

    public void deleteNotices( int noticeId )
    {
        super.deleteNotices(noticeId);
    }

}
