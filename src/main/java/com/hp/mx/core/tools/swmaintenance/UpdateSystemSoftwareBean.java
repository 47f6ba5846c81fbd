package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.controllers.VCRepositoryController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.querymanager.criteria.SWComponentObject;
import com.hp.mx.html.core.MxDefaultTag;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Session-side bean that holds the user's deployment choices and the ordered component list shown
 * in the UI table.
 */
public class UpdateSystemSoftwareBean
{
   private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("SoftwareDeployment", "This debug level is for Software Deployment");
   private VCRepositoryController myVCRepositoryController;
   private MxLoginBean myUser = null;
   private String userInfoMsg = "";
   private boolean firstTime = true;
   private boolean treeItemSelected = false;
   SWDeploymentDataModel ctp = null;
   USSComponentsTable myComponentsTable = null;
   /**
    * Kept parallel to the data model's component order so that table row indexes match ctp indexes
    * in setSelectedComponentsTableItems.
    */
   private Vector myComponentList = new Vector(1);

       /**
     * Initializes the bean with the user and the deployment data model
     * @param loginBean The User object
     */
    public void initialize(MxLoginBean loginBean, SWDeploymentDataModel ctp)
    {
        this.myUser = loginBean;
        try
        {
            if (myVCRepositoryController == null)
            {
                myVCRepositoryController = VCRepositoryController.getDefaultController();
            }
            if(ctp == null)
            {
               this.ctp = new SWDeploymentDataModel();
            }
            else
            {
               this.ctp = ctp;
            }
        } catch(Throwable e)
        {
            System.out.println("Failed to get all Controllers/Clients: " + e);
            e.printStackTrace();
        }
        // Set to false even when controller lookup failed, so isFirstTime does not trigger a
        // second initialize.
        this.firstTime = false;
    }

    public boolean isFirstTime()
    {
      return this.firstTime;
    }

    public Object getRepository()
   {
     return ctp.getRepository();
   }

   public void setRepository(String repository)
   {
     ctp.setRepository(repository);
   }

    public void setRepository(int repository)
   {
     ctp.setRepository(repository);
   }
    public boolean getForce()
   {
     return ctp.getForce();
   }

    public void setForce(boolean force)
   {
     ctp.setForce(force);
   }

    public boolean getReboot()
   {
     return ctp.getReboot();
   }

    public void setReboot(boolean reboot)
   {
     ctp.setReboot(reboot);
   }
    public boolean getWakeUp()
   {
     return ctp.getWakeUp();
   }

    public void setWakeUp(boolean wakeUp)
   {
     ctp.setWakeUp(wakeUp);
   }
    public SWDeploymentDataModel getTaskUserParameters()
    {
      return ctp;
    }

//****************************************************************************************************************************
/**
 * Builds and maintains list of components to be used in method filling/populating UI component table.
 *
 * @param paths                the TreePath[] corresponding to the tree selection paths to be added to the component table
 *     
 */
    public void buildSWObjList(TreePath[] paths)
    {

                                                      // start a new list sized for all selected paths
       myComponentList = new Vector(paths.length);
       for (int i = 0; i < paths.length; i++)
       {
         TreePath path = paths[i];
   // get SWComponentObject stored in the parent node of the selected version
         SWComponentObject swObj = getSWObjFromTreePath(path);

                                                      // get component name from tree path
         String component = getComponentNameFromTreePath(path);
         // A negative index from the model means the component was not found, and that selection
         // is skipped.
         int index = ctp.findComponentInList(component, swObj);
         // The model index is clamped to the current list size so insertElementAt cannot throw
         // when the model holds more entries than this list.
         if(index >= myComponentList.size())
         {
            index = myComponentList.size();
         }
                                                      // add component to list if valid; index should be >= 0 unless error in building list
         if(index >= 0)
         {
                                                      // if this object is not already in the installation list, add it.

            if(!isObjInMyComponentList(swObj))
            {
               myComponentList.insertElementAt(swObj, index);
            }
         }
      }
   }
//****************************************************************************************************************************
/**
 * Builds and maintains list of components to be used in method filling/populating UI component table.
 *
 * @param paths                the TreePath[] corresponding to the tree selection paths to be added to the component table.  Paths may be bundle components.
 *     
 */
    public void setComponentsInstallList(TreePath[] paths)
    {
                                              // clear existing lists
       myComponentList.clear();
       ctp.clearBundleList();
       ctp.clearComponentList();

       for (int i = 0; i < paths.length; i++)
       {
         addComponentToInstallList(paths[i]);
       }
  }

//****************************************************************************************************************************
/**
 * Builds and maintains list of components to be used in method filling/populating UI component table.
 *
 * @param path                 the TreePath corresponding to the tree selection to be added to the component table
 *     
 */
    public void addComponentToInstallList(TreePath path)
    {
      String component = getComponentNameFromTreePath(path);
   // get SWComponentObject stored in the parent node of the selected version
      SWComponentObject swObj = getSWObjFromTreePath(path);

                                                      // single components are added directly; bundles with their '^' separated package list
      boolean addedToList = false;
      // Deliverable type 1 is a single component; anything else is treated as a bundle whose
      // package names are joined with '^', for example "a^b^c" with no trailing separator.
      if(swObj.getDeliverableType() == 1)
      {
        addedToList=ctp.addComponentToList(component, swObj);
        System.out.println("in bean; getting components from client - " + swObj.getSWName());
      }
      else
      {
         StringBuffer componentList = new StringBuffer(500);
         SWComponentObject.WeightedVersion wVer = swObj.getVersionFromComponentName(component);
         Vector bundleComponents = wVer.getBundleComponents();
         int listSize = bundleComponents.size();
         for (int i = 0; i < listSize; i++)
         {
            SWComponentObject.BundlePkgObject pkgObj = (SWComponentObject.BundlePkgObject) bundleComponents.get(i);
            componentList.append(pkgObj.getPkgName());
            if (i < listSize-1)
            {
               componentList.append("^");
            }
         }
        addedToList=ctp.addBundleToList(component, componentList.toString(), swObj);
      }
      // Added to the UI list only when the model accepted it, so both lists stay the same length.
      if(addedToList)
      {
         myComponentList.add(swObj);
      }
    }
//****************************************************************************************************************************
/**
 * Helper used by method filling/populating UI component table.
 *
 * @param path                 the TreePath corresponding to the tree selection to be parsed
 *     
 *
 * @return SWComponentObject   object stored with this tree selection path.
 */
    private SWComponentObject getSWObjFromTreePath(TreePath path)
    {
      // The leaf node holds the version string, and its parent holds the component object; the
      // path must be at least two deep. The shared object is changed in place to the selected
      // version.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPathComponent(path.getPathCount()-2);
      MxDefaultTag tag = (MxDefaultTag) node.getUserObject();
      SWComponentObject swObj = (SWComponentObject) tag.getAttrObject("SWTREE_OBJ");
      node = (DefaultMutableTreeNode) path.getPathComponent(path.getPathCount()-1);
      tag = (MxDefaultTag) node.getUserObject();
      String version = tag.getAttr("SWTREE_OBJ");
      swObj.setSelectedVersionFromVersionString(version);
      return swObj;
   }
//****************************************************************************************************************************
/**
 * Helper used by method filling/populating UI component table.
 *
 * @param path                 the TreePath corresponding to the tree selection to be parsed
 *     
 *
 * @return String              component name associated with this tree selection path.
 */
    private String getComponentNameFromTreePath(TreePath path)
    {
       String component = null;
       MxCoreTransaction coreTransaction = new MxCoreTransaction(myUser.getMxUser().getObjectID());
       try
       {
          component = myVCRepositoryController.getComponentNameFromTreePath(coreTransaction, path);
       }
       catch(MxInvalidTransactionException e)
       {
          System.out.println("In VCRepositorySetup.getComponentNameFromTreePath - invalid transaction exception: " + e);
       }
       catch(Throwable e)
       {
          System.out.println("In VCRepositorySetup.getComponentNameFromTreePath - error retrieving component name from tree path: " + e);
       }
       // Null when the controller fails; callers pass it on without checking.
       return component;
   }

//****************************************************************************************************************************
/**
 * Helper used by method filling/populating UI component table.
 *
 * @param swObj                SWComponentObject corresponding to tree selection to be added to the component table
 *     
 *
 * @return boolean             indicating whether or not the passed object is already in the list of objects used to fill/populate the UI component table.
 */
    private boolean isObjInMyComponentList(SWComponentObject swObj)
    {
       boolean retval = false;
       for(int i = 0; i < myComponentList.size(); i++)
       {
          SWComponentObject listObj = (SWComponentObject)myComponentList.get(i);
          if(listObj.equalsWithVersionCheck(swObj))
          {
             retval = true;
             break;
          }
       }
       return retval;
    }

//****************************************************************************************************************************
/**
 * Returns the table model of the selected components.
 *
 * @return AbstractTableModel   the table model containing the selected components
 *     
 */
  public AbstractTableModel getSelectedComponentsTableModel()
  {
    return myComponentsTable.getUSSComponentsTableModel();
  }

//****************************************************************************************************************************
/**
 * Manages the currently selected item in the ComponentsTable and the ordered list to be installed.
 *
 * @param direction            String corresponding to direction tree item in table is to move: up, down, or none
 *     
 */
    public int setSelectedComponentsTableItems(String direction)
    {
      int moved = 0;

                                          // called at the beginning to initialize component table
      if (direction.equals("none"))
      {
          // "none" must come first, because the other directions dereference myComponentsTable.
          myComponentsTable = new USSComponentsTable();
      }
      else
      {
         // The first assignment is overwritten by the moveComponent result; index is the selected
         // row.
         int index = moved = myComponentsTable.getCurrentRowIndex();
         // The model moves first and this list then mirrors the move with the same bounds, so both
         // keep the same order.
         moved = ctp.moveComponent(index, direction);
         SWComponentObject component = (SWComponentObject)myComponentList.get(index);
         if(direction.equals("up"))
         {
            if(index > 0)
            {
               myComponentList.remove(index);
               myComponentList.insertElementAt(component, index-1);
            }
         }
         else if(direction.equals("down"))
         {
            if(index < myComponentList.size() - 1)
            {
               myComponentList.remove(index);
               myComponentList.insertElementAt(component, index+1);
            }
         }
      }
      myComponentsTable.populateUSSComponentTable(myComponentList);
      return moved;
    }

    /**
     * Sets the index of the row to be processed
     * @param index The index of the row in the table
     */
    public void selectComponentRow(int index)
    {
        this.myComponentsTable.setCurrentRow(index);
    }

  // utility methods for interacting with the ctp data model
    public int getNumComponents()
    {
      return ctp.getComponentList().size();
    }
    public Vector getComponentList()
    {
      if(ctp != null)
      {
         return ctp.getComponentList();
      }
      else
      {
         return null;
      }
    }
    public Vector getNameList()
    {
      if(ctp != null)
      {
         return ctp.getNameList();
      }
      else
      {
         return null;
      }
    }
    public Vector getOSList()
    {
      if(ctp != null)
      {
         return ctp.getOSList();
      }
      else
      {
         return null;
      }
    }

    public Vector getDivisionList()
    {
      if(ctp != null)
      {
         return ctp.getDivisionList();
      }
      else
      {
         return null;
      }
    }

// log file display methods
    public boolean findLogFile(String fileName)
    {
      boolean retval = false;
      File logFile = new File(fileName);
      // The file is rejected unless its canonical path lies inside the switch log directory, so
      // names such as "..\x" cannot reach other files.
      if(isInLogDirectory(logFile) && logFile.exists())
      {
         retval = true;
      }
      return retval;
    }
    public void readFileData(String fileName, JspWriter out)
    {
      try
      {
         // The JSP buffer is flushed before the raw file contents are streamed after it.
         out.flush();
         BufferedReader inreader = null;
         try
         {
            File logFile = new File(fileName);
            if(isInLogDirectory(logFile) && logFile.exists())
            {
               inreader = new BufferedReader(new FileReader(logFile));
               int ndx = 0;
               char[] buf = new char[4096];
               while( ( ndx = inreader.read( buf ) ) != -1 )
                    out.write( buf, 0, ndx );
            }
         }
         catch( Exception ex )
         {
            ex.printStackTrace();
         }
         finally
         {
            if( inreader != null )
            {
               inreader.close();
            }
         }
      }
      catch(IOException ex)
      {
         System.out.println("in UpdateSystemSoftwareBean - error reading log file: " + ex);
         ex.printStackTrace();
      }
    }
    private static boolean isInLogDirectory(File logFile)
    {
      try
      {
         String base = new File("c:\\hpsim_switchfw_logs").getCanonicalPath();
         String path = logFile.getCanonicalPath();
         // The trailing separator stops sibling directories such as c:\hpsim_switchfw_logs2 from
         // matching.
         return path.startsWith(base + File.separator);
      }
      catch(IOException e)
      {
         return false;
      }
    }
    public void processPost(HttpServletRequest request, String repos, DefaultTreeSelectionModel pspSelectionModel)
    {
      setRepository(repos);
      TreePath[] paths = pspSelectionModel.getSelectionPaths();

                                                   // determine if we are dealing with bundle or flat list selection
      String treeItemSelected = request.getParameter("treeItemSelected");
      // Throws NullPointerException when the request lacks treeItemSelected.
      if(treeItemSelected.equalsIgnoreCase("true"))
      {
         // "true" rebuilds the lists from scratch with bundle support; otherwise the flat list is
         // rebuilt in model order.
         setComponentsInstallList(paths);
      }
      else
      {
         buildSWObjList(paths);
      }
   }
}
