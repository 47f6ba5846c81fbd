package com.hp.mx.config;

import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.protocol.snmp.mibmgr.mibcompiler.MibCompilerShell;
import com.hp.mx.core.querymanager.View;
import com.hp.mx.devtool.dbinit.Init;
import com.hp.mx.devtool.dbinit.InitPhaseTwo;
import com.hp.mx.utilities.debug.MxTracer;

/****************************************************************************
 * Upgrade Strategy for building the Mx-DB
 *<p>
 * Comments: <br>
 * This is the strategy that is called when initializing Mx when running the
 * upgrade code
 ****************************************************************************
 */


public class MxUpgradeStrategy extends MxDBPopulationStrategy {

    // This is the basis for the tracer to construct a meaningful trace.
    public static String TRACER_NAME = "MxUpgradeStrategy";

    // Tracer for printing useful messages
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /*************************************************************************/

    /**
     * Sets the percent complete to 10 before the Mx is synchronized
     */
    void preSynchronize() {
        // An upgrade starts the bar at 10, not 0.
        ourStatus.setPercentComplete(10);
    }

    /**
     * Runs phase 1 (initialization), Compiles MIBs specified in the upgmibs.list
     * and runs phase 2 (configuration)
     * 
     */
    void postIndependantObjects() {
        ourStatus.setPercentComplete(20);

        /* ******************  RUN Phase 1 here ************************** */
        runInitPhase1();

        ourStatus.setPercentComplete(30);

        /* ******************  RUN Mibs here. *************************** */

        DEBUG.log("\nMib upgrade registration. This will take 5-10 minutes!!");

        // compile the mibs

        String[] upgradeMibArgs = {"-a", "-f", "upgmibs.list"};
        // Only the MIBs listed in upgmibs.list are compiled here, unconditionally, with no
        // MX_MIB_COMPILE check or SQL batch switch.
        MibCompilerShell.main(upgradeMibArgs);

        DEBUG.log("Mib registration completed.");

        /* ******************  RUN phase 2 here. ************************** */
        runInitPhase2();

        // Progress moves from 30 straight to 50 once phase 2 returns.
        ourStatus.setPercentComplete(50);

    }

    /**
     * Set the build's percentage complete to 90
     */
    void postSynchronize() {
        ourStatus.setPercentComplete(90);
    }

    /**
     * Upgrade the job output, then set the percent complete to 100 and
     * turn the init completed boolean flag to true
     * 
     */

    void lastThing() {
        // absolutely LAST thing

        MxUpgradeJobOutput.upgradeJobOutput();


        // Job output has already been upgraded, or has logged its failure, before progress reaches
        // 100 and the completion flag is set.
        ourStatus.setPercentComplete(100);
        ourStatus.setInitCompleted(true);
    }

    /**
     * Execute all of the code needed for the first phase of the 4.1
     * upgrade DB init.
     */

    protected void runInitPhase1() {
        // set up the view cache and the automation engine
        View.initializeCache();
        // Called for its side effect; the returned engine is not kept.
        ConstructionStorage.getDefaultAutomationEngine();

        DEBUG.log("\nRun 4.1 upgrade init code");

        // Always true for both phases of this upgrade.
        boolean releaseCandidateFlag = true;

        Init initDbObj = new Init();
        initDbObj.initialize_41(releaseCandidateFlag);

        DEBUG.log("4.1 Initialization phase 1 has completed");
    }

    /**
     * Execute all of the code needed for the second phase of the 4.1
     * upgrade DB init.
     */
    protected void runInitPhase2() {
        DEBUG.log("\nRun 4.1 upgrade init phase 2 code");

        boolean releaseCandidateFlag = true;

        InitPhaseTwo initObj = new InitPhaseTwo();
        initObj.initialize_41(releaseCandidateFlag);

        DEBUG.log("4.1 Initialization phase 2 has completed");
    }

}
