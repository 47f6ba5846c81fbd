package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
* Downloads the list of components from the vc repository into a local directory,
* keeping track of the percentage completed and the download status.
*/
public class InitialPSPInstallDownloadComponentsThread implements Runnable {

   /** debugging subsystem */
   public static DebugSubsystem swDeploymentDebug = DebugOutput.getDebugSubsystem("SoftwareDeployment");

   /** parameters passed in by the calling method */
   private MxUser sessionUser;
   private List fileList = null;
   private Device repository = null;
   private String fullPath = null;
   private int percentComplete = 0;
   /**
    * Starts at 7 until run or clear changes it; clear resets it to 0, which is also the success
    * value.
    */
   private int status = 7;

   /**
    * sets the sessionUser param
    * 
    * @param curOwner
    */
   public void setSessionUser(MxUser curOwner) {
      this.sessionUser = curOwner;
   }

   /**
    * sets the fileList param
    * 
    * @param inFileList
    */
   public void setFileList(List inFileList) {
      this.fileList = inFileList;
   }

   /**
    * sets the repository param
    * 
    * @param inRepository
    */
   public void setRepository(Device inRepository) {
      this.repository = inRepository;
   }

   /**
    * sets the fullPath param
    * 
    * @param inFullPath
    */
   public void setFullPath(String inFullPath) {
      this.fullPath = inFullPath;
   }

   /**
    * returns the percentage completed param
    * 
    * @return int percentComplete
    */
   public int getPercentComplete() {
      return percentComplete;
   }

   /**
    * returns the status param
    * 
    * @return int status
    */
   public int getDownloadStatus() {
      return status;
   }

   /**
    * set's the download status equal to the passed in param.
    * 
    * @param inStatus
    */
   private void setDownloadStatus(int inStatus) {
      this.status = inStatus;
   }

   /**
    * clears the parameters of this thread.
    */
   public void clear() {
      fileList = null;
      repository = null;
      fullPath = null;
      this.percentComplete = 0;
      status = 0;
   }

   /**
    * Requests each file of the list from the VC repository and writes it to the
    * directory given by fullPath, updating the percentage complete after each
    * written file. Stops at the first failed request.
    */
   public void run() {
      int reqStat = -1;
      int respLen = -1;
      SWMgrXMLHelper.HTTPResponseData respData = null;
      SWMgrXMLHelper xmlHelper = new SWMgrXMLHelper();
      File file1 = null;

      for (int i = 0; i < fileList.size(); i++) {
         String tmpFileName = (String) fileList.get(i);
         String url = "vcrepository/repository?file="+tmpFileName;
         respData = xmlHelper.newPostSWDRequest("GET", repository, url, "", sessionUser);
         // A null response resets the status and length to -1, so the request counts as failed.
         if(respData != null){
            reqStat = respData.getOpStatus();
            respLen = respData.getRespLen();
         }
         else {
            reqStat = -1;
            respLen = -1;
         }

         // A write error sets status 3 and stops the loop, so the status is not reset to 0.
         if (reqStat > 0 && reqStat < 300 && respLen > 0) {
            try {
               file1 = resolveInDirectory(fullPath, tmpFileName);
               file1.createNewFile();
               FileOutputStream fileOutStream = new FileOutputStream(file1);
               fileOutStream.write(respData.getRespBuffer());
               fileOutStream.close();
               // Percentage of files finished, for example the 2nd of 4 gives (2/4)*100 = 50.
               percentComplete = (int) (((float) (i + 1) / fileList.size()) * 100);
            }
            catch (Exception e) {
               setDownloadStatus(3);
               swDeploymentDebug.log (5, "in InitialPSPInstallDownloadComponentsThread.run()"+e);
               break;
            }
         }
         else {
            // 404 maps to 5, 500 and above to 6, anything else including an empty body to 1.
            if (reqStat == 404) {
               setDownloadStatus(5);
            }
            else if (reqStat >= 500) {
               setDownloadStatus(6);
            }
            else {
               setDownloadStatus(1);
            }
            swDeploymentDebug.log (5, 
                     "SwitchFWDeployment.retrieveSwitchComponent - error retrieving " +
                     "component - error code: " + reqStat);
            break;
         }
      }
      // Success is set only when the last file was written; a break or a final write error leaves
      // the error status.
      if(percentComplete == 100){ 
         setDownloadStatus(0);
      }
   }

   /**
    * Resolves a file name against the download directory and makes sure the
    * resulting file lies within that directory.
    */
   private static File resolveInDirectory(String dir, String name) throws IOException {
      // Both paths are made canonical so that ".." parts and links in the name are resolved before
      // the prefix check.
      String basePath = new File(dir + "/").getCanonicalPath();
      File target = new File(dir + "/" + name).getCanonicalFile();
      // The separator is appended so that a sibling such as "/dl2" does not pass as inside "/dl".
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      if (!target.getPath().startsWith(prefix)) {
         throw new IOException("File name not within download directory: " + name);
      }
      return target;
   }

}
