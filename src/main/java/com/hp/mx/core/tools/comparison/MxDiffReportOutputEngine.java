/*
 * Writes a plain-text difference report that compares a baseline snapshot with later snapshots.
 * The constructor reads the localized labels from a resource bundle. run(String[]) then clears or
 * creates the per-session directory named by getOutputPath, opens report.txt there and writes the
 * title and the header from buildTextHeader. After that it walks the nested category and record
 * vectors and writes one aligned row per field through generateOneString. myFileOut is state
 * shared by these steps: run opens it before buildTextHeader writes to it, and run closes and
 * clears it at the end.
 */
package com.hp.mx.core.tools.comparison;

import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

//       This class creates the output files for the difference report

public class MxDiffReportOutputEngine extends Thread
{
    
    /**
     * Tracer for this class; the class object is looked up by name through loadClass only while
     * engineClass is still null, and is then kept in engineClass.
     */
    private static final MxTracer DEBUG = new MxTracer(MxDiffReportOutputEngine.engineClass == null ? (MxDiffReportOutputEngine.engineClass = loadClass("com.hp.mx.core.tools.comparison.MxDiffReportOutputEngine")) : MxDiffReportOutputEngine.engineClass);
    
    
    /**
     * run reads this vector by position: a category name String, then a Vector that itself
     * alternates an MxDiffExtraRecObj and a Vector of MxDiffRecObj. Any other layout fails with a
     * ClassCastException.
     */
    private Vector myVData;                         // Holds the different records
    private MxDiffReportParams myDrp;               // Holds the difference report parameters
    private MxDiffReport myDiffreportobj;			// reference of difference report
    private int mySessionID;                        // Holds the session ID
    
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final int LINESIZE = 12;
    
    private static final int MAX_PAGES = 200;
    private static final String OUR_RESOURCE_BUNDLE_NAME =
        "com.hp.mx.core.tools.comparison.resources.messages";
    private ResourceBundle myResourceBundle;
    private String myTitleStr = null;
    private String myReportTime = null;
    private String myMissingStr = null;
    private String myExtraStr = null;
    private String myDiffStr = null;
    private String myNoDiffStr = null;
    private String myBaselineStr = null;
    private String myCategoryStr = null;
    private String mySnapshotStr = null;
    
    private PrintWriter myFileOut = null;
    
    /**
     * Row layout used by generateOneString: the label column ends at 16 characters, the field
     * column at 48 (16 + 32), and every row is cut to 128 characters; BEGIN_SPACE precedes each
     * line written to the report.
     */
    private int COLUMN_A_SIZE = 16;
    private int COLUMN_B_SIZE = 32;
    private int MAX_ROW_SIZE = 128;
    private String BEGIN_SPACE = "   ";

    static Class engineClass;

	
    // constructors
    public MxDiffReportOutputEngine (Vector vData,
        MxDiffReportParams diffParams,
        ResourceBundle resourceBundle,
        int sessionID)
    {
        myVData = vData;
        myDrp = diffParams;
        mySessionID = sessionID;
        myResourceBundle = resourceBundle;
        // If any of the nine keys is missing, or the bundle is null, the catch resets all nine
        // labels to the English defaults, including those already read.
        try
        {
          	
            myTitleStr = myResourceBundle.getString("TITLE");
            myMissingStr = myResourceBundle.getString("MISSING");
            myExtraStr = myResourceBundle.getString("EXTRA");
            myDiffStr = myResourceBundle.getString("DIFF");
            myNoDiffStr = myResourceBundle.getString("NO_DIFF");
            myBaselineStr = myResourceBundle.getString("BASELINE");
            myCategoryStr = myResourceBundle.getString("CATEGORY");
            mySnapshotStr = myResourceBundle.getString("SNAPSHOT");
            myReportTime = myResourceBundle.getString("REPORT_TIME");
            
        }catch(Exception ex)
        {
            
            myTitleStr = "Difference Report";
            myMissingStr = "MISSING";
            myExtraStr = "Extra Record";
            myDiffStr = "DIFF";
            myNoDiffStr = "No Difference";
            myBaselineStr = "BASELINE";
            myCategoryStr = "Category";
            mySnapshotStr = "Snapshot";
            myReportTime = "Report generated time";
        }
    }
    
    /**
     * Only replaces the stored bundle; the labels the constructor already read keep their values.
     */
    void setResourceBundle(ResourceBundle resourceBundle) throws MissingResourceException
    {
        
        myResourceBundle = resourceBundle;
    }
    
    public void setDiffReport(MxDiffReport dro)
    {
        myDiffreportobj = dro;
        
    }
    
    public int getHeaderSize()
    {
        return 72;
    }
    
    public int getFooterSize()
    {
       return 36;
    }
    
    /**
     * Index 0 of the snapshots is the baseline, so the loops below run from 1 to numSnapshots - 1
     * and label those snapshots S1, S2 and so on. With three snapshots the labels are S1 and S2.
     */
    public void run(String args[])
    {
    	final String METHOD_NAME = "run()";
        DEBUG.enter(METHOD_NAME);
        
        boolean bDiffs = false;
        int numSnapshots = myDrp.getSnapshots().size();
        String sOutputPath = getOutputPath(mySessionID);
        
        //  Need to clean up the reports directory before new run
        
        try
        {
            
            // Removes only the entries directly inside the session directory, logging a failure
            // for any single entry and continuing with the rest. When the directory does not
            // exist, mkdir creates only the last level of the path.
            File reportDir = new File(sOutputPath);
            if(reportDir.exists())
            {
                //  Cleanup Directory
                File[] reportFiles = reportDir.listFiles();
                for(int i=0; i<reportFiles.length; i++)
                {
                    DEBUG.log("Deleting: " + reportFiles[i].toString());
                    try
                    {
                        reportFiles[i].delete();
                    }catch(Exception e)
                    {
                        DEBUG.exception(e);
                    }
                }
            }else
            {
                // Create Directory
                DEBUG.log("Create report directory");
                reportDir.mkdir();
            }
        }catch(Exception e)
        {
            DEBUG.exception(e);
        }
        
        
        File textReportFile = new File(sOutputPath + FILE_SEPARATOR + "report.txt");
        
        // Any report.txt left from an earlier run is removed before the new one is opened.
        if(textReportFile.exists())
        {
           textReportFile.delete();
        }
        
        // FileNotFoundException is an IOException, so a file that cannot be opened ends the run
        // here and no report is written.
        try
        {
            myFileOut = new PrintWriter(new FileOutputStream(textReportFile));
        }catch(IOException ex)
        {
            DEBUG.exception(ex);
            DEBUG.exit(METHOD_NAME);
            return;
        }
        
        myFileOut.println();
        myFileOut.println(BEGIN_SPACE + myTitleStr);
        buildTextHeader();
        Iterator it = myVData.iterator();
        while(it.hasNext())
        {
            //   Categories --------
            String sCategory = (String) it.next();
            // The outer vector is read in pairs, so it must have an even size; with an odd size
            // the second next() throws NoSuchElementException. The inner vector follows the same
            // rule.
            Vector vInner = (Vector) it.next();
            Iterator itinner = vInner.iterator();
            while(itinner.hasNext())
            {
                //   Per category, per plugin --------
                MxDiffExtraRecObj dero = (MxDiffExtraRecObj) itinner.next();
                Vector vTable = (Vector) itinner.next();
                 Iterator itTable = vTable.iterator();
                myFileOut.println();
                // The category heading is written once per extra-record and table pair, so a
                // category holding two pairs shows its heading twice.
                myFileOut.println(BEGIN_SPACE + myCategoryStr + ": " + sCategory);
                // Reset for each pair, so the "no difference" line reflects only this pair's
                // records and extra messages.
                bDiffs = false;
                while(itTable.hasNext())
                {
                    //   Per category, per record --------
                    MxDiffRecObj dro = (MxDiffRecObj) itTable.next();
                    // A record with no differing fields is written only if it is marked missing;
                    // otherwise it is left out of the report.
                    if(dro.getFields().size() <= 0 && !dro.getMissing())
                        continue;
                   
                    bDiffs = true;
                    myFileOut.println(BEGIN_SPACE + "ID: " + dro.getRecName());
                    Vector vFields = dro.getFields();
                    Iterator itFields = vFields.iterator();
                    while(itFields.hasNext())
                    {
                        //   Baseline --------
                        MxDiffFieldObj dfo = (MxDiffFieldObj) itFields.next();
                        myFileOut.println(BEGIN_SPACE +
                        generateOneString(myBaselineStr, dfo.getFieldName(), dfo.getBaselineVal()));
                    }
                    for(int i=1; i<numSnapshots; i++)
                    {
                        // For a snapshot that lacks this record, a single MISSING row replaces all
                        // of that snapshot's field rows.
                        if(dro.isMissing(i))
                        {
                            myFileOut.println(BEGIN_SPACE +
                                generateOneString("S" + i, myMissingStr, null));
                        }else
                        {
                            itFields = vFields.iterator();
                            while(itFields.hasNext())
                            {
                                //   Different snapshot --------
                                MxDiffFieldObj dfo = (MxDiffFieldObj) itFields.next();
                                myFileOut.println(BEGIN_SPACE +
                                    generateOneString("S" + i,dfo.getFieldName(), dfo.getNodeVal(i)));
                            }// end  while
                        }// end else
                    }// end for
                }// end while
                // Extra records are listed per snapshot, starting from S1, under the extra-record
                // heading; any extra message counts as a difference.
                for(int i=1; i<numSnapshots; i++)
                {
                    Vector vExtraMsgs = dero.getExtraMsgs(i);
                    Iterator itextra = vExtraMsgs.iterator();
                    
                    if(vExtraMsgs.size() > 0)
                    {
                        bDiffs = true;
                        myFileOut.println();
                        myFileOut.println(BEGIN_SPACE + myExtraStr);
                        while(itextra.hasNext())
                        {
                            String sExtraMsg = (String) itextra.next();
                            myFileOut.println(BEGIN_SPACE + generateOneString("S" + i,
                                "ID: " + sExtraMsg, null));
                        }
                    }
                }
                // Written when this pair produced neither a record row nor an extra message.
                if(!bDiffs)
                {
                    myFileOut.println(BEGIN_SPACE + myNoDiffStr);
                }
                
            }// end while
        } // end while
        
        
        DEBUG.log("The different report output type: " + myDrp.getOutputType());
        DEBUG.log("Done generating report output");
        
        // Closing flushes the buffered rows to report.txt; the field is cleared even when close
        // throws.
        if(myFileOut != null)
        {
            try
            {
                myFileOut.close();
            } catch(Exception ex)
            {
                DEBUG.exception(ex);
            }
            finally
            {
                myFileOut = null;
            }
        }
      DEBUG.exit(METHOD_NAME);
    }// end void run(String args)
    
    /**
     * Writes the generation time, then one line per snapshot with its node name, collection time
     * and description, with times formatted for the report locale. The first snapshot gets the
     * baseline label and the rest get S1, S2 and so on, matching the labels in the report body.
     * myFileOut must already be open.
     */
    private void buildTextHeader()
    {
        final String METHOD_NAME = "buildHTMLHeader";
        DEBUG.enter(METHOD_NAME);
        
        int i=1;
        myFileOut.println();
       
        MxDateAndTime dateTime = new MxDateAndTime(myDrp.getLocale());
        String curTimeString = dateTime.getCurrentDateTimeStringSIMFormat();
        myFileOut.println(BEGIN_SPACE + myReportTime + " : " + curTimeString);
       
        Iterator it = myDrp.getSnapshots().iterator();
        while(it.hasNext())
        {
            MxNodeSnapshot cs = (MxNodeSnapshot)it.next();
            // One MxDateAndTime object is reused: each snapshot's collection time is set into it
            // before formatting.
            dateTime.setDate(cs.getCollectionDateTime());
            String reportTimeString = dateTime.getDateTimeStringSIMFormat();
            if(i==1)
            {
                myFileOut.println(BEGIN_SPACE + myBaselineStr
                    + " : " + cs.getNodeName() + " " +
                    mySnapshotStr + " : " + reportTimeString + " : " + cs.getDescription());
            }else
            {
                myFileOut.println(BEGIN_SPACE + "S" + (i-1) + " : " + cs.getNodeName() + " " +
                    mySnapshotStr + " : " + reportTimeString + " : "+ cs.getDescription());
            }
            i++;
        }
        
        myFileOut.println();
        myFileOut.println();
        
        DEBUG.exit("buildHTMLHeader");
    }
    
    /**
     * Builds the per-session directory below the expanded WEBAPP path. For example, session 42 on
     * a system using "/" gives the WEBAPP path followed by /ROOT/mxportal/reports/42.
     */
    public static String getOutputPath(int sessionID)
    {
        final String METHOD_NAME = "getOutputPath()";
        DEBUG.enter(METHOD_NAME);
        String outputPath = null;
	
        try
        {
            
            String a_sMXPortalBase = "/mxportal";  
            // The fixed base starts with "/", so that slash is always replaced with the platform
            // separator; on Windows the base becomes "\mxportal".
            if ( a_sMXPortalBase.startsWith("/") ) 
            { 
                a_sMXPortalBase = FILE_SEPARATOR + a_sMXPortalBase.substring(1); 
            } 
            outputPath = MxPathProperty.getExpandedPath("WEBAPP").toString(); 
            outputPath = outputPath + FILE_SEPARATOR + "ROOT" + a_sMXPortalBase + 
                FILE_SEPARATOR + "reports" + FILE_SEPARATOR + sessionID;
                
            DEBUG.log("OUTPUT PATH for REPORTS: " + outputPath);
        }
        catch( Exception e )
        {
            DEBUG.exception( e );
            DEBUG.log( "Error reading sim.properties file.  Unable to determine DIFF REPORT output path." );
            DEBUG.log("Output path for reports : " + outputPath); 
            DEBUG.exit(METHOD_NAME);
            
            return( new String( "" ) );
        }
        
        DEBUG.exit(METHOD_NAME);
        return( outputPath );
    }
    
    
    /**
     * Builds one aligned row. For label "S1", field "Name" and value "abc": "S1" is padded with 14
     * spaces to 16 characters, "Name" brings the length to 20 and 28 more spaces bring it to 48,
     * and "abc" ends the row at 51 characters. A label longer than 16 characters gets no padding.
     */
    private String generateOneString(String label, String field, String value)
    {
        StringBuffer newString  = new StringBuffer(label);
        int i = newString.length();
        
        while(i < COLUMN_A_SIZE)
        {
            newString.append(" ");
            i++;
        }
        
        // With a null field the value follows the label column directly at position 16, as in the
        // MISSING rows.
        if( field != null)
        {
            newString.append(field);
            i = newString.length();
            while(i < (COLUMN_A_SIZE + COLUMN_B_SIZE))
            {
                newString.append(" ");
                i++;
            }
        }
        
        if(value != null)
        {
            newString.append(value);
        }
        
        // Rows longer than 128 characters are cut at 128, so a long value loses its tail.
        if(newString.length() > MAX_ROW_SIZE)
        {
            return newString.subSequence(0, MAX_ROW_SIZE).toString();
        }else
        {
            return newString.toString();
        }
    }// end generateOneString
    
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError whose cause is the original
     * exception, so the static tracer setup fails with an Error instead of a checked exception.
     */
    static Class loadClass(  String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            NoClassDefFoundError noclassdeffounderror = new NoClassDefFoundError();
            throw (NoClassDefFoundError)noclassdeffounderror.initCause(classnotfoundexception);
        }
    }
 
} // end MxDiffReportOutputEngine class
