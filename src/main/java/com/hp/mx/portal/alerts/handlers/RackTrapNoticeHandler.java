package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.utilities.DebugOutput;

import java.io.Writer;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * 
 * <code>RackTrapNoticeHandler</code>
 * All alert handlers should be derived from GenericNoticeHandler.
 * This handler handles the display of Rack alerts by passing them on to the
 * container trap handler together with the rack the alert belongs to.
 */

public class RackTrapNoticeHandler extends GenericTrapNoticeHandler {
  
  //  Separator strings for paging and email text
  private static final String pagingTokenLineTerminator = "\n";
  /**
   * Paging output is terse, so tokens are joined by commas, while email puts each token on its own
   * line.
   */
  private static final String pagingTokenSeparator = ",";
  private static final String emailTokenSeparator = "\n";
  private static final String emailTokenLineTerminator = "\n";
  
  private static ResourceBundle rb = null; // the resource bundle containing the translated text

  /**
   * Method to set the ResourceBundle object : rb to get translated Text.
   * This is kept up here so all methods can get to the appropriate locale.
   */
  private void setRB() {
    try {
      // The bundle is loaded under the ContainerTrapNoticeHandler name and the JVM default locale,
      // not a caller's locale; on failure rb keeps its earlier value, which may be null.
      rb = ResourceBundle.getBundle("com.hp.mx.portal.alerts.handlers.ContainerTrapNoticeHandler", Locale.getDefault());
    } catch (MissingResourceException mre) {
      System.out.println("\nERROR In ContainerTrapNoticeHandler - Could not get ResourceBundle containing translated text! \n" + mre);
    }
  }

  /**
   * Method to get Rack that an alert is on
   * This code will assume that the alert is affecting a device in a rack or a rack
   * probably not a good assumption since you could have trap affecting a rack port for
   * and existing alert on a device in a different rack
   * 
   * @param notice AlertObject The alert object that we need to find the rack on
   * @return Device The rack that the alert is on
   */
  private Device getRackDevice(AlertObject notice) {
    // Get the device for the alert
    Device retDev = notice.getDevice();
    // see if it is a rackport
    // get the rack (product type 13)
    if (retDev.getProductType() != 13) {
      // Product type 13 is treated as a rack; a device of any other type is replaced by its type
      // 13 container, which is null when there is none.
      retDev = retDev.getContainer(13);
    }

    // did it look like the device wasn't a rack port?
    if (retDev == null) {
      // Get the device for the alert again
      retDev = notice.getDevice();
      // check to see if this device a tower (product type 14)
      if (retDev.getProductType() != 14) {
        // not a tower, try and find the tower that houses this device.
        retDev = retDev.getContainer(14);
      }
    }

    //      we might be dealing with a RACK port of a tower that is sitting in a RACK
    if (retDev == null) {
      // When neither a rack nor a tower (type 14) contains the device, the alert's own device is
      // used, so the result is never null unless notice.getDevice() is.
      retDev = notice.getDevice();
    }

    // The order is rack first, then tower, then the device itself, so a device in a tower inside a
    // rack resolves to the rack.
    return retDev;
  }

  /**
   * Method to print out the text for display in a HTML page.
   * 
   * @param notice AlertObject - this is the notice object from the alert manager
   * @param output Writer - this is the output buffer that the html will get dumped into
   * @param locale Locale - this is the language that the client has asked for
   * @param tz TimeZone - this is the time zone of the client
   * @param user The user for whom we want to generate this output
   * @param msgType The type of message to generate.  Valid values are
   * <ul>
   *   <li> <code>SHORT_MSG_TYPE</code>
   *   <li> <code>MEDIUM_MSG_TYPE</code>
   *   <li> <code>LONG_MSG_TYPE</code>
   * </ul>
   * @throws NullPointerException 
   */
  public void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType) throws NullPointerException {
    //      we need to figure out the rack that this alert is associated with
    //		get the device for the alert
    Device dev = this.getRackDevice(notice);
    // output a trace message
    DebugOutput.log(TrapDisplayObject.snmpTrapDebug, 15, "in RackTrapNoticeHandler: " + dev.getDeviceName());
    //      user the container trap code to print out the info
    ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();
    // The resolved rack or tower is passed as the extra argument so the container handler shows
    // the alert against that device rather than the alert's own device.
    trapHandler.getHTML(notice, output, locale, tz, user, msgType, dev);
  }

  /**
   * Method to print out the text for display in email.
   */
  public void getEmailText(AlertObject notice, Writer output, String language, MxUser user) {
    //      we need to figure out the rack that this alert is associated with
    //		get the device for the alert
    Device dev = this.getRackDevice(notice);
    // get the details from the container trap code
    ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();
    // Email text uses the same rack or tower resolution as the HTML view, so both outputs name the
    // same container.
    trapHandler.getEmailText(notice, output, language, user, dev);
  }

  /**
   * Method to print out the text for display in a terse format e.g. for paging/message waiting.
   */
  public void getPagingText(AlertObject notice, String operationName, Writer output, int maxLength, String language, MxUser user) {
    //		get the details from the container trap code
    ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();
    // Paging text is delegated without resolving a container device, so it carries no rack or
    // tower information.
    trapHandler.getPagingText(notice, operationName, output, maxLength, language, user);
  }

  /**
   * Method to get the raw Tuples for the Alert.
   * @param notice AlertObject - this is the notice object from the alert manager
   * @param raw Hashtable - this is the output of tuples as raw data
   */
  public void getRaw(AlertObject notice, Hashtable raw) {
    //  we need to figure out the rack that this alert is associated with
    //	get the device for the alert
    Device dev = this.getRackDevice(notice);
    //  get the details from the container trap code
    ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();
    // Raw tuples are filled by the container handler for the resolved device, in the caller's
    // Hashtable.
    trapHandler.getRaw(notice, raw, dev);
  }

}
