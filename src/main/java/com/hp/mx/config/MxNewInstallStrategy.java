package com.hp.mx.config;

import com.hp.mx.core.protocol.snmp.mibmgr.mibcompiler.MibCompilerShell;
import com.hp.mx.utilities.ApiUtility;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.debug.MxTracer;

/****************************************************************************
 * New Install Strategy for building the Mx-DB
 *<p>
 * Comments: <br>
 * This is the strategy that is called when initializing Mx without
 * running the upgrade code
 ****************************************************************************
 */


public class MxNewInstallStrategy extends MxDBPopulationStrategy {

    // This is the basis for the tracer to construct a meaningful trace.
    public static String TRACER_NAME = "MxNewInstallStrategy";

    // Tracer for printing useful messages
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /*************************************************************************/

    /**
     * Sets the percent complete to 0 before the Mx is synchronized
     */
    void preSynchronize() {
        // A new install starts the bar from 0; the upgrade strategy starts it at 10.
        ourStatus.setPercentComplete(0);
    }

    /**
     * Runs phase 1, registers the mibs unless MX_MIB_COMPILE is false,
     * then runs phase 2, updating the percent complete along the way.
     * 
     */
    void postIndependantObjects() {
        ourStatus.setPercentComplete(10);
        /* ******************  RUN Phase 1 here ************************** */
        runInitPhase1();

        ourStatus.setPercentComplete(20);
        /* ******************  Run Mibs here. *************************** */

        // Should we register the mibs

        MxServerProperty prop = new MxServerProperty();

        // MX_MIB_COMPILE will tell us if we should compile the mibs or not
        String mibCompileStr = prop.getProperty("MX_MIB_COMPILE");
        // Only the value "false" (any case) skips compilation; any other value, including empty,
        // compiles the MIBs.
        boolean mibCompileFlag = !(mibCompileStr.equalsIgnoreCase("false"));

        if (mibCompileFlag) {
            // SQL batch mode is enabled only for PostgreSQL and is switched back off at the end of
            // this block.
            if (MxCMS.isPostgreSQL()){
                ApiUtility.setSQLBatch(true);
            }
            DEBUG.log("\nMib registration selected, This will take 15-25 minutes!!");
            String[] mibArgsI = {"-a", "-I"};
            MibCompilerShell.main(mibArgsI);

            // Progress rises by 10 after each list, from 25 to 65; the fifth list goes straight to
            // 75 below.
            ourStatus.setPercentComplete(25);
            DEBUG.log("Mib registration step I is done.  Ten more minutes...");

            String[] cfgArgs1 = {"-a", "-f", "cfglist1.list"};
            MibCompilerShell.main(cfgArgs1);

            ourStatus.setPercentComplete(35);

            String[] cfgArgs2 = {"-a", "-f", "cfglist2.list"};
            MibCompilerShell.main(cfgArgs2);

            ourStatus.setPercentComplete(45);

            String[] cfgArgs3 = {"-a", "-f", "cfglist3.list"};
            MibCompilerShell.main(cfgArgs3);

            ourStatus.setPercentComplete(55);

            String[] cfgArgs4 = {"-a", "-f", "cfglist4.list"};
            MibCompilerShell.main(cfgArgs4);

            ourStatus.setPercentComplete(65);

            String[] cfgArgs5 = {"-a", "-f", "cfglist5.list"};
            MibCompilerShell.main(cfgArgs5);

            DEBUG.log("Mib registration completed.");
            if (MxCMS.isPostgreSQL()){
                ApiUtility.setSQLBatch(false);
            }
        }

        // Reached whether or not the MIBs were compiled, so the bar can jump from 20 to 75.
        ourStatus.setPercentComplete(75);
        /* ******************  RUN phase 2 here. ************************** */
        runInitPhase2();

        ourStatus.setPercentComplete(80);
    }

    /**
     * Set the build's percentage complete to 90
     */
    void postSynchronize() {
        ourStatus.setPercentComplete(90);
    }

    /**
     * Set the percent complete to 100 and turn the init completed
     * boolean flag to true
     * 
     */
    void lastThing() {
        // absolutely LAST thing
        ourStatus.setPercentComplete(100);
        // The completion flag is stored only after progress reaches 100.
        ourStatus.setInitCompleted(true);
    }

}
