package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

/** HmmoLinkIdentifier class identifies nodes with HMMO (elm) agents, uses HmmoLinkProcessor
  * @see HmmoLinkProcessor
  */
public class HmmoLinkIdentifier extends BaseIdentifier {
   public static DebugSubsystem hmmoDebug = DebugOutput.getDebugSubsystem("HMMOIdentification", "Used for the hmmo (elm) agent identification debugs ");
   private HmmoLinkProcessor linkProcessor = new HmmoLinkProcessor();   
   //this is the elm port
   private static int ELM_PORT = 2301;
   /**
    * identifyNode identifies a specific node.  The method 
    * checks the node to see if has http based interfaces
    * which respond to try to get elm version on them.
    * @param deviceObject the node in question
    * @see HmmoLinkProcessor
    */
   public void identifyNode(Device deviceObject, DeviceIdentificationData stateObject) {
      if(deviceObject==null || deviceObject.isDeviceDeleted())
         return;

      //hack to only find stuff that is responding.
      if(! deviceObject.Ping()) {
          hmmoDebug.log(5,"Did not Query HMMOs on "+deviceObject.getDeviceName()+ " it was not responding ");
          return;
      }

      String addrList[] = deviceObject.getAllIpAddresses();
      // Only a null list stops the checks; an empty array passes, and the URLs below use
      // getWorkingAddress rather than this list.
      if(addrList==null) {
         hmmoDebug.log(5, "Cancelled hmmo checks, no addresses on "+deviceObject.getDeviceName());
         return;
      }

      //could be a HP Agent managed by ELM

      String respBuf="";
      String hostName="";
      String title=null;
 
      int response = -1;
      String urlName ="http://"+deviceObject.getWorkingAddress()+":"+ELM_PORT+"/Proxy/XEStatusReport";
      // The level checked here differs from the level logged, so the message depends on how the
      // subsystem compares the two.
      if (hmmoDebug.check(5))
         hmmoDebug.log(10, "Querying HMMOs on "+deviceObject.getDeviceName()+" at "+urlName);

      HttpClient client = MxHttpClientManager.getHttpClient();
      HttpMethod method = null;

      method = new GetMethod(urlName);
      method.setFollowRedirects(true);
      method.setStrictMode(false);
      String responseBody = null;
      InputStream         in = null;  // returned response
      LineNumberReader      nin;
//fetch HttpReponse() value
      try {
         // This header is sent only on the first query; the StatusReport request goes out without
         // it.
         Header newHeader = new Header("Compaq-WBEM-Flags", "NoCookie");
         method.addRequestHeader(newHeader);
         client.executeMethod(method);
         response = method.getStatusCode();
      }
      catch(HttpException he) {
         hmmoDebug.log(20, "HMMOLinkProcessor exception on " + urlName + " exception " + he);
         response = -1;
      }
      catch(Exception ex) {
            hmmoDebug.log(20, "HMMOLinkProcessor exception on " + urlName + " exception " + ex);
            response = -1;
      }

      
      // Only a 200 from the newer report ends identification here; any other status, including -1
      // from a failed request, falls through to the older StatusReport query.
      if(response == 200){
		 //set http enabled true
         deviceObject.setHttpEnabled(1);
         // Errors while reading or parsing the body are swallowed, so the device stays marked as
         // HTTP enabled even if processing fails.
         try{
            in = method.getResponseBodyAsStream();
            nin = new LineNumberReader(new InputStreamReader(in));
            linkProcessor.processElm30(deviceObject,nin);
         }catch(Exception e){
             // processing failures are ignored
         }
         // The connection is released before the early return; skipping it would leave the pooled
         // connection from the shared client in use.
         method.releaseConnection();
         return;
      }

      method.releaseConnection();  // close the connection

	  // The fallback uses the same working address and port, so a device that answers neither
	  // query lands in the else branch below.
	  urlName = "http://"+deviceObject.getWorkingAddress()+":"+ELM_PORT+"/Proxy/StatusReport?Type=summary";

	  method = new GetMethod(urlName);
	  method.setFollowRedirects(true);
	  method.setStrictMode(false);


      //fetch the StatusReport
      try {
         client.executeMethod(method);
         response = method.getStatusCode();
      }
      catch(HttpException he) {
         hmmoDebug.log(20,   "HMMOLinkProcessor exception on " + urlName + " exception " + he);
         response = -1;
      }
      catch(Exception ex) {
         hmmoDebug.log(20,   "HMMOLinkProcessor exception on " + urlName + " exception " + ex);
         response = -1;
      }

      if (hmmoDebug.check(10))
         hmmoDebug.log(10,   "Querying HMMOs on "+deviceObject.getDeviceName()+" at "+urlName);

      if(response == 200){
		 //set http enabled true
         deviceObject.setHttpEnabled(1);
         try{
            in = method.getResponseBodyAsStream();
            nin = new LineNumberReader(new InputStreamReader(in));
            linkProcessor.process(deviceObject,nin);
         }catch(Exception e){
             // processing failures are ignored
         }
      }else{
         // A non-200 answer or a failed request here drops every HMMO the processor holds for this
         // device, so a transient failure also clears earlier results.
         linkProcessor.removeAllDevicesHmmos(deviceObject);
   	}
     method.releaseConnection();  // close the connection
   
   }


}
