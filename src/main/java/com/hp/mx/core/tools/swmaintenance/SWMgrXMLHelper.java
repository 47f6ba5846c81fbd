/*
 * Builds XML method-call requests for package installation, task status, repository version,
 * inventory and version comparison, and sends them to a device agent over HTTPS. Every request
 * starts from buildHeaderStart, which names the local CMS host as the caller and leaves the caller
 * element open so each builder can add attributes and close it. newPostSWDRequest posts a built
 * request to port 2381 on the device and, for a 2xx reply, fills an HTTPResponseData with the
 * status, the text re-decoded as UTF-8 and the raw bytes. The raw bytes come from retrieveXML,
 * which stores its buffer in the instance field respBuff.
 */
package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.querymanager.components.SWDeploymentTreeNode;
import com.hp.mx.core.querymanager.criteria.SWComponentObject;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.portal.MxWebContainer;
import com.hp.mx.security.SteManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpsException;
import org.apache.commons.httpclient.methods.PostMethod;

public class SWMgrXMLHelper
{
   /**
    * Selects how getSWSortRequest reads each enumerated element: as a tree node wrapping a
    * SWComponentObject, or as the object itself.
    */
   public static final int SWOBJ_TREE_NODES = 0;
   public static final int SWOBJ_OBJECTS = 1;
   
   /**
    * Replaced with a new array by each retrieveXML call; the HTTPResponseData that call returns
    * refers to this same array.
    */
   byte [] respBuff=null;

   public static DebugSubsystem viewDebug = DebugOutput.getDebugSubsystem("SoftwareDeployment");

   private static String getXEDevName() {
	   return DiscoverTheCMSLocalHost.getTheXeLocalHostName(); 
   }
   
   /**
    * Returns the XML prolog, the method element and an unclosed caller element, so callers must
    * append any extra attributes and then "/>" or " />".
    */
   private static String buildHeaderStart(String name, String id)
   {
	 return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
			"<method version=\"1.0\" name=\""+name+"\" type=\"call\">\n"+
			"  <caller name=\""+getXEDevName()+"\" taskid=\""+id+"\"";
   }

   /**
    * bundleList is read at the same index as componentList, so it needs at least as many entries;
    * force is applied to every package and reboot only picks the autoReboot attribute.
    */
   public static String getInstallReq(String id, int delayInterval, Vector componentList, boolean force, Vector bundleList, boolean reboot)
   {
	 String xeReq = buildHeaderStart("InstallPackages", id) +
            " eventUrl=\"http://"+getXEDevName()+":"+MxWebContainer.getWebPort()+"/cpqevent\" eventType=\"CIMXE\" />\n"+
             "  <input>\n";
	 // Every install request is asynchronous; only autoReboot varies.
	 if (reboot) {
		xeReq+="    <installInfo synchronous=\"false\" autoReboot=\"true\">\n";
     } else    
    	xeReq+="    <installInfo synchronous=\"false\" autoReboot=\"false\">\n";
	xeReq+=
		     "      <delayIntervalSec>"+delayInterval+"</delayIntervalSec>\n"+
		     "      <packageList>\n";
	 for(int i=0; i<componentList.size(); i++)
	 {
		 String bundles = (String)bundleList.get(i);
		 DebugOutput.log(viewDebug,5,"SWMgrXMLHelper.getInstallReq bundle string - " + bundles);
		 // An empty bundle string means the component's own file name is the single package for
		 // this index.
		 if(bundles.equals("")) {
			   xeReq +="        <package fileName=\""+(String)componentList.get(i)+"\">\n"+
			   	 	   "          <cmdLineOptions force=\""+Boolean.toString(force)+"\"/>\n"+
			   	 	   "        </package>\n";
		 }	 
		 else {
			   // bundle entries are separated by '^'
			   try {
				   int beginIndex = 0;
				   int endIndex = bundles.indexOf('^');
				   boolean done = false;
				   // Example: "a.exe^b.exe" gives endIndex 5, so "a.exe"; then the search from 6
				   // finds no '^', endIndex becomes 11 and "b.exe" is added; a trailing '^' as in
				   // "a.exe^" ends the loop after the first entry.
				   do
				   {
					   String sPkg = bundles.substring(beginIndex, endIndex);
					   xeReq +="        <package fileName=\""+sPkg+"\">\n"+
				   	 	   	   "          <cmdLineOptions force=\""+Boolean.toString(force)+"\"/>\n"+
				   	 	   	   "        </package>\n";
					   // The loop stops once the last separator or the end of the string has been
					   // consumed.
					   if(endIndex+1 >= bundles.length())
					   	 done = true;
					   else
					   {
						   beginIndex = endIndex+1;
						   endIndex = bundles.indexOf('^',endIndex+1);
						   if(endIndex < 0)
							   endIndex = bundles.length();
					   }
				   } while (!done);
			   }
			   catch(Exception e) {
				   // A non-empty entry containing no '^' makes substring(0, -1) throw here, so
				   // that entry adds no package while earlier entries stay in the request.
				   DebugOutput.log(viewDebug,5,"SWMgrXMLHelper.getInstallReq error");
				   e.printStackTrace();
			   }
		 }
   }
   xeReq +="      </packageList>\n"+
 	     "    </installInfo>\n"+
 	     "  </input>\n</method>";  

	 return xeReq;
   }
   
   /**
    * GetTaskStatus closes the caller element right after the taskid attribute and passes the
    * queried task id as input.
    */
   public static String getStatusRequest(String myId, String taskId)
   {
   	 String reqHeader = buildHeaderStart("GetTaskStatus", myId) +
	                     "/>\n  <input><taskid>"+taskId+"</taskid></input>\n</method>";
   	 return reqHeader;
   }

   public static String getRepositoryVersionRequest(String myId)
   {
   	 String reqHeader = buildHeaderStart("SRGetVersion", myId) +
	                     "/>\n</method>";
   	 return reqHeader;
   }
   
   public static String getInventoryRequest(String myId)
   {
   	 String reqHeader = buildHeaderStart("GetInventory", myId) +
	                     "/>\n</method>";
   	 return reqHeader;
   }
   
   /**
    * The taskid is the fixed text "getSWSortRequest"; each component becomes one sw_key element
    * listing all its versions in the order getVersions returns them.
    */
   public static String getSWSortRequest(Enumeration swObjList, int listType)
   {
	 String sortReq = buildHeaderStart("SRVersionCompare", "getSWSortRequest") +
	                   " eventUrl=\"http://"+getXEDevName()+":"+MxWebContainer.getWebPort()+"/cpqevent\""+
	                   "/>\n  <input>\n";
	 SWComponentObject swObj;
	 while(swObjList.hasMoreElements())
	 {
	   if(listType==SWOBJ_TREE_NODES) {
		 SWDeploymentTreeNode node = (SWDeploymentTreeNode)swObjList.nextElement();
		 swObj = (SWComponentObject)node.getUserObject();
       } else
         swObj = (SWComponentObject)swObjList.nextElement();
	   
	   Vector versions=swObj.getVersions();
		 
	   sortReq += "    <sw_key name=\""+swObj.getKeyName()+"\" langs=\""+swObj.getLanguages()+"\""+
	               " category=\""+swObj.getCategoryKey()+"\""+
	               " division=\""+swObj.getDivisionKey()+"\""+
                   " operating_system=\""+swObj.getOsKey()+"\">\n";
	   for(int j=0; j<versions.size(); j++)
	   {
	     SWComponentObject.WeightedVersion version = (SWComponentObject.WeightedVersion)versions.get(j);
	     sortReq += "      <version value=\""+version.getVersion()+"\"/>\n";
	   }
	   sortReq += "    </sw_key>\n";
	 }
	 sortReq += "  </input>\n</method>\n";

   	 return sortReq;
   }

   /**
    * Returns a result object on every path because the finally block returns respData. Status 1003
    * marks a null user; 1000 marks a null device or a failure building the URL or method; 1002
    * marks any other exception; an HttpsException supplies its own error code.
    */
   public HTTPResponseData newPostSWDRequest(String sPostOrGet, Device device, String agent, String reqHeader, MxUser thisUser)
     {
		 int opStat = -1;
		 HttpMethodBase reqMethod = null;
 		 String urlStr="";
		 HTTPResponseData respData = new HTTPResponseData();
			 
	   try {
	   	 DebugOutput.log(viewDebug,30,"in SWMgrXMLHelper.newPostSWDRequest - request\n"+reqHeader); 
	     
		   if(thisUser==null)
		   {
		     DebugOutput.log(viewDebug,5,"in SWMgrXMLHelper.newPostSWDRequest - user is NULL!! **");
		     respData.setResponseData(null, 0, 1003);
		     return respData;
		   }
		   else if(device == null) {
		   	 respData.setResponseData(null, 0, 1000);
	         return respData;
		   }
	   	 else 
	       urlStr="https://"+ device.getDeviceLinkName()+":2381/"+agent;
	   }
	   catch(Exception e) {
	   	 DebugOutput.log(viewDebug,5,"SWMgrXMLHelper.newPostSWDRequest - error");
	   	 e.printStackTrace();
	   	 respData.setResponseData(null, 0, 1000);
	   	 return respData;
	   }

	   try {
           // The HTTP verb comes from the caller in any case, since it is upper-cased before the
           // lookup.
           reqMethod = MxHttpClientManager.getMethod(sPostOrGet.toUpperCase(), urlStr);
           reqMethod.setRequestHeader("Content-Type","text/xml");
	   }
	   catch(Exception e) {
	   	 DebugOutput.log(viewDebug,5,"SWMgrXMLHelper.newPostSWDRequest - error creating request");
	   	 e.printStackTrace();
	   	 respData.setResponseData(null, 0, 1000);
	   	 return respData;
	   }

           // the XML request becomes the POST body
        byte [] buf= reqHeader.getBytes();
        ByteArrayInputStream os=new ByteArrayInputStream(buf,0,reqHeader.length());
        
        // Only a POST carries the XML body; any other method is sent without it.
        if (reqMethod instanceof PostMethod) { 
        	((PostMethod) reqMethod).setRequestContentLength(reqHeader.length());
        	((PostMethod) reqMethod).setRequestBody(os);
        }
        
	try {
		// Executed with the given user's credentials; the status code is read only after this
		// returns.
		SteManager.executeMethod(reqMethod,thisUser,4);
        opStat = reqMethod.getStatusCode();
        int contentLength = 0;
        InputStream response = null;
        
    	// Any status outside 200 to 206 is stored with no data.
    	if ((opStat >= 200) && (opStat <= 206)) {
    		try {
    			// A missing Content-Length header is taken from the body length below. An
    			// unparsable value falls back to zero.
    			if (reqMethod.getResponseHeader("Content-Length") == null)
    				throw new NumberFormatException();
    			String clStr = reqMethod.getResponseHeader("Content-Length").getValue();
    			contentLength = Integer.parseInt(clStr);
        	} catch (NumberFormatException nfe) {
        		contentLength=0;
        	}

        	try {
        		int toRead = 0;
        		// A negative Content-Length leaves respData as the fresh empty object, whose
        		// status stays at its default of 0.
        		if (contentLength >= 0) {
        			String xmlText = reqMethod.getResponseBodyAsString();
        			byte[] bs = reqMethod.getResponseBody();
        			if (reqMethod.getResponseHeader("Content-Length") == null)
        				contentLength = (bs == null) ? 0 : bs.length;
			        InputStream is = new ByteArrayInputStream(bs);
			        BufferedInputStream bis=  new BufferedInputStream(is, 4096);
			        // The length passed is never more than the body size, so the buffer fits the
			        // bytes read from bs.
			        HTTPResponseData byteRespData = retrieveXML(bis,Math.min(contentLength, bs.length));

			        // re-decode the response text, read as ISO-8859-1, as UTF-8
			        String decxmlText = xmlText;
			        try {
			            decxmlText = new String(decxmlText.getBytes("8859_1"), "UTF-8");
			            respData = new HTTPResponseData();
	        			respData.setResponseDataString(decxmlText, contentLength, opStat);
	        			// Called after the string setter, so respLen ends as the byte count copied
	        			// by retrieveXML rather than the Content-Length value.
	        			respData.setResponseData(byteRespData.getRespBuffer(), byteRespData.getRespLen(), opStat);
			        }
			        catch(Exception e) {
		        		 DebugOutput.log(viewDebug,5,"SWMgrXMLHelper.newPostXMLRequest - error retrieving - "+e);
		        		 // This and the other assignments to opStat only change the status written
		        		 // to the log line below; respData keeps its own status.
		        		 opStat = 0;
			        }
        		} else {
        			DebugOutput.log(viewDebug,5,"SWMgrXMLHelper.newPostXMLRequest - reply content length < 0 - "+contentLength);
            		opStat = 0;
        		}
            	
            } catch (Exception e) {
        		DebugOutput.log(viewDebug,5,"SWMgrXMLHelper.newPostXMLRequest read response error "+e);
        		viewDebug.exception(e);
        	}
    	} else
    		respData.setResponseData(null, 0, opStat);
        
    	DebugOutput.log(viewDebug,5,"SWMgrXMLHelper.newPostXMLRequest Posted request to "+urlStr+". Response status="+opStat);
    	
	    } catch (HttpsException e) {
        	DebugOutput.log(viewDebug,10,"SWMgrXMLHelper.newPostXMLRequest Https error on "+urlStr+". "+e);
        	// The error code from the HTTPS layer becomes the status the caller sees.
        	respData.setResponseData(null, 0, e.getErrorCode());
        	viewDebug.exception(e);
        } catch (Exception e) {
    		DebugOutput.log(viewDebug,10,"SWMgrXMLHelper.newPostXMLRequest error on "+urlStr+". "+e);
    		respData.setResponseData(null, 0, 1002);
    		viewDebug.exception(e);
    	} finally {
        	if (reqMethod != null) {
        		reqMethod.releaseConnection();
        	}
        	// Releases the connection before returning, whether the request succeeded or threw.
        	return respData;
        }
     }

    /**
     * Copies the stream in 4096-byte chunks into a buffer of contentLength bytes until read
     * returns no more data. The status is always 202, and newPostSWDRequest uses only the buffer
     * and length.
     */
    public HTTPResponseData retrieveXML (BufferedInputStream ris, int contentLength) {
	
    	int toRead = 0;
    	int respLen=0;
    	int opStat=-1;

    	if (opStat == -1) {
    		opStat = 202;
    	}
        
    	try {
        	// A read failure is logged and the bytes copied so far are still returned with their
        	// count.
        	respBuff = new byte[contentLength];
        	int maxRead=4096;
        	
    		int actualRead=0;
    		do {
            	byte [] tmpBuf = new byte [maxRead];
            	actualRead = ris.read(tmpBuf,0,tmpBuf.length);
            	if (actualRead > 0) {
            		System.arraycopy(tmpBuf, 0, respBuff, respLen, actualRead);
                	respLen+=actualRead;
            	}
                 
            	DebugOutput.log(viewDebug,15,"SWMgrXMLHelper.retrieveXML get data. Total Length "+respLen);
    		} while (actualRead > 0);
    		DebugOutput.log(viewDebug,40,"SWMgrXMLHelper.retrieveXML - data:\n"+new String(respBuff));
    	}
    	catch(Exception e) {
    		viewDebug.exception(e);
    	}
    	HTTPResponseData respData = new HTTPResponseData();
    	respData.setResponseData(respBuff, respLen, opStat);
    	return respData;
    }
    
    /**
     * Inner class, so each instance needs an enclosing SWMgrXMLHelper; both setters overwrite
     * respLen and opStat, so the last call decides them.
     */
    public class HTTPResponseData {
    	byte [] respBytes;
    	String resp=null;
    	int respLen=0;
    	int opStat=0;
    	
    	public void setResponseData(byte [] resp, int respLen, int opStat) {
    		this.respBytes = resp;
    		this.respLen = respLen;
    		this.opStat = opStat;
    	}
    	public void setResponseDataString(String resp, int respLen, int opStat) {
    		this.resp = resp;
    		this.respLen = respLen;
    		this.opStat = opStat;
    	}
    	public byte [] getRespBuffer() {
    		return respBytes;
    	}
    	public String getRespString() {
    		return resp;
    	}
    	public int getRespLen() {
    		return respLen;
    	}
    	public int getOpStatus() {
    		return opStat;
    	}
    }
}
