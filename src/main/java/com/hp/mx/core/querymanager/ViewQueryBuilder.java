/*
 * Builds the data for one view: run asks the ServerQueryViewHandler for an SQL statement, executes
 * it, converts each column to a Java object by its JDBC type, and passes rows one at a time to
 * processData, then calls endProcess with the final status. start pushes the session onto a static
 * FIFO queue shared by every builder before handing the builder to Runnable2.runThis, and run pops
 * from that queue. The abort flag ends the row loop, and stop also removes the timer listener and
 * drops the handler, session and context. When refreshInterval is positive, a finished build
 * re-registers with IntervalTimer so timerTriggered starts the next build.
 */
package com.hp.mx.core.querymanager;

import com.hp.mx.core.controllers.MxQueryController;
import com.hp.mx.core.querymanager.datamodel.ServerQueryViewHandler;
import com.hp.mx.core.utilities.Runnable2;
import com.hp.mx.core.utilities.TimerEvent;
import com.hp.mx.core.utilities.TimerListener;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.session.UserSession;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.IntervalTimer;
import com.objectspace.jgl.Queue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/** 
 * this is query process object for view object
 */ 
public final class ViewQueryBuilder implements Runnable, TimerListener {
    /** 
     * Used for debugging the view.
     */ 
    public static DebugSubsystem viewDebug;
    static {
        // Shared by all builders; the level numbers passed to check and log (5, 10, 15, 20, 35)
        // control how much detail is written.
        viewDebug = DebugOutput.getDebugSubsystem("QuerySystem", "for details on the queries that are created ");
    }

    /** 
     * Operation status, set when the process
     * building the view is aborted
     */ 
    public static final int PROCESS_ARBORTED = 1000;

    /** 
     * Operation status, if the specified query is invalid, this status can
     * be used
     */ 
    public static final int INVALID_QUERY = 1001;

    /**
     * Static, so all builders share it: each start pushes one session and each run pops the oldest
     * one, whichever builder pushed it.
     */
    static Queue queue = new Queue(); // Queue used to maintain session FIFO

    // View and Query specific information 
    protected int viewId = 0;
    /**
     * Receives the query, the converted rows and the end status; set to null by stop, after which
     * start does nothing but log.
     */
    protected ServerQueryViewHandler processHandler = null;
    /**
     * Read by the row loop in run on every row, so setting it ends a build after the current row;
     * once set it also blocks any further refresh.
     */
    protected boolean abort = false;
    /**
     * Set true in start before the build begins and set false when run finishes; abort also clears
     * it after its wait.
     */
    protected boolean processInprogress = false;
    /**
     * Passed to endProcess: stays 0 on a normal finish and becomes INVALID_QUERY or
     * PROCESS_ARBORTED otherwise.
     */
    protected int operationStatus = 0;

    // Session specific information
    protected UserSession session;
    protected ViewContext viewContext = null;

    // View refresh interval : default= 0 -> no refresh, no timer
    protected int refreshInterval = 0;
    /**
     * Static lock held around preProcess and query execution, so only one builder at a time does
     * either step.
     */
    private static Integer associatedDeviceDataTableLock = new Integer(0);

    public ViewQueryBuilder(UserSession session, ServerQueryViewHandler dataHandler, int viewId, ViewContext vc) {
        this.viewId = viewId;
        processHandler = dataHandler;
        this.session = session;
        viewContext = vc;
    }

    /**
     * close the query process handler 
     * release all the resources acquired by this 
     */ 
    public void stop() {
        DebugOutput.log(viewDebug, 10, "VQBuilder. Current view " + viewId + " is closed");

        // Release all the resources
        try {
            // Removing the listener first keeps a pending refresh from starting a new build while
            // this one is being torn down.
            IntervalTimer.removeTimerListener(this);
            // abort can block for up to five seconds while a running build notices the flag.
            if (processInprogress) {
                abort();
            }
            // Clearing the handler makes any later start log an invalid handler and return without
            // building.
            processHandler = null;
            session = null;
            viewContext = null;
        } catch (Exception e) {
            System.out.println("\nVQBuilder.stop:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Start the query process
     */ 
    public synchronized void start() {
        if (processHandler != null) {
            DebugOutput.log(viewDebug, 10, "\tVQBuilder: Start new view builder thread for View " + viewId + " Session " + session);
            // Set before the build is handed off, so IsBuildInProgress, abort and refreshView see
            // the build as running right away.
            processInprogress = true;
            // The pushed session is the one run later pops; run uses it only in log messages.
            queue.push(session);
            Runnable2.runThis(this);
        } else {
            DebugOutput.log(viewDebug, 10, "VQBuilder: Session " + session + ". Start Invalid view handler");
        }
    }

    /**
     * Abort the process
     */ 
    public void abort() {
        DebugOutput.log(viewDebug, 10, "VQBuilder. Current view " + viewId + " is aborted");
        // The status is set before the flag, so the endProcess call in run's finally block reports
        // PROCESS_ARBORTED.
        operationStatus = PROCESS_ARBORTED;
        abort = true;

        int i;
        // Polls every 500 ms, at most 10 times: if run has not cleared processInprogress after
        // about 5 seconds, the flag is forced false below anyway.
        for (i = 0; i < 10 && processInprogress; i++) {
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }
        processInprogress = false;
    }

    /**
     * Indicates the status of building the view
     *
     * @return true if newly building process is in progress
     *            false otherwise
     */ 
    public boolean IsBuildInProgress() {
        // True from start until run's finally block, or until abort gives up waiting.
        return processInprogress;
    }

    /** 
     * Set the refresh interval
     * Sets the refresh interval for the view that uses this 
     * view process handler
     * 
     * @param interval time interval
     */ 
    public void setRefreshInterval(int interval) {
        // Only stores the value; it takes effect when the next build finishes and calls
        // refreshTimerStart if the value is positive.
        setInterval(interval);
    }

    /**
     * Returns the interval value
     *
     * @return refresh interval
     * @see setRefreshInterval(int)
     */ 
    public int getRefreshInterval() {
        return (getInterval());
    }

    /**
     * Sets the session
     */ 
    public void setSession(UserSession session) {
        this.session = session;
    }

    // Returns the view handler
    public ServerQueryViewHandler getViewHandler() {
        return (processHandler);
    }

    /**
     * Runs the query process and builds the view
     */ 
    public void run() {
        // The handler is copied into a local so that stop setting the field to null does not
        // affect this build.
        ServerQueryViewHandler processHandler = this.processHandler;
        View myView = View.getView(viewId);
        myView.getGroup();

        Connection c = null;
        Statement s = null;
        ResultSet rs = null;
        int readRecords = 0;

        long stTime = System.currentTimeMillis();
        // Takes the oldest queued session; one run follows each start, so pushes and pops stay in
        // balance.
        UserSession session = (UserSession)queue.pop();

        DebugOutput.log(viewDebug, 10, "VQBuilder: Session " + session + ". Start     \t" + stTime);

        synchronized (associatedDeviceDataTableLock) {
            // Runs under the shared static lock, so preProcess for one builder never overlaps
            // preProcess or a query in another.
            processHandler.preProcess();
        }

        if (viewDebug.check(10))
            DebugOutput.log(viewDebug, 10, "VQBuilder: Session " + session + ". before GetQuery  \t" + (System.currentTimeMillis() - stTime));

        // get query from the handler
        String query = processHandler.getQueryStatement();

        // An empty query ends the build here, before any connection is taken: the handler gets
        // INVALID_QUERY, and because this exits before the try, no refresh timer is started.
        if (query.length() == 0) {
            operationStatus = INVALID_QUERY;
            processHandler.endProcess(operationStatus);
            processInprogress = false;
            DebugOutput.log(viewDebug, 5, "VQBuilder. Session " + session + ". *** Error Empty query statement ***");
            return;
        }

        if (viewDebug.check(15))
            DebugOutput.log(viewDebug, 15, "VQBuilder: Have Query " + (System.currentTimeMillis() - stTime) + " Query= " + query);
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection(
                    "OperationalGroup.view.ViewQueryBuilder:119");
            s = c.createStatement();
            if (viewDebug.check(10))
                DebugOutput.log(viewDebug, 10, "VQBuilder: Session " + session + ". GotConnect\t" + (System.currentTimeMillis() - stTime));

            synchronized (associatedDeviceDataTableLock) {
                // The query is run while holding the same lock as preProcess, so it cannot overlap
                // another builder's preProcess.
                rs = MxQueryController.getDefaultController().runQueryWithResults(s, query);
            }

            if (viewDebug.check(10))
                DebugOutput.log(viewDebug, 10, "VQBuilder: Session " + session + ". Execution \t" + (System.currentTimeMillis() - stTime));
            // Column types are read once from the metadata and then used to pick a conversion for
            // every row.
            int[] colTypes = getColumnTypes(rs);
            // One Vector is cleared and refilled for each row and the same instance goes to
            // processData every time, so the handler must copy anything it keeps after the call.
            Vector newRow = new Vector(colTypes.length);
            // abort is checked once per row, so a long result set stops within one row after abort
            // is called.
            while (rs.next() && !abort) {
                readRecords++;
                // make suitable data row
                newRow.removeAllElements();
                // JDBC columns are 1-based, while colTypes is 0-based, hence colTypes[pos - 1].
                for (int pos = 1; pos <= colTypes.length; pos++) {
                    Object value = null;
                    switch (colTypes[pos - 1]) {
                        case Types.TIME: {
                            // TIME values become a Timestamp with the same millisecond value, so
                            // every time-like column reaches the handler as a Timestamp.
                            Time tmpTime = rs.getTime(pos);
                            value = tmpTime != null ? new Timestamp(tmpTime.getTime()) : null;
                        }
                        break;
                        case Types.TIMESTAMP: {
                            String tmpTimeStr = rs.getString(pos);
                            // Timestamp values are read as strings and parsed with Timestamp.valueOf,
                            // which needs the "yyyy-mm-dd hh:mm:ss" form.
                            value = tmpTimeStr != null ? Timestamp.valueOf(tmpTimeStr) : null;
                        }
                        break;
                        case Types.BIGINT: {
                            long tmpL = rs.getLong(pos);
                            value = new Long(tmpL);
                        }
                        break;
                        case Types.TINYINT:
                        case Types.NUMERIC:
                        case Types.INTEGER:
                        case Types.SMALLINT: {
                            // NUMERIC shares this branch, so it is read with getInt and delivered
                            // as an Integer.
                            int tmpI = rs.getInt(pos);
                            value = new Integer(tmpI);
                        }
                        break;
                        case Types.BINARY: {
                            byte[] tmpB = rs.getBytes(pos);
                            value = tmpB;
                        }
                        break;
                        case Types.NVARCHAR:
                        case Types.CHAR:
                        case Types.VARCHAR: { 
                            // Text is trimmed; null text is first set to the empty string, but the
                            // wasNull check below turns it back into null.
                            String    tmpS = rs.getString(pos);
                            if(tmpS != null)
                            {
                                int  orSz = tmpS.length();
                                value = tmpS.trim();
                                int  trSz = ((String)value).length();
                                // A new String is made only when trimming removed characters: "abc
                                // " has length 5 and trims to length 3, so the trimmed text is
                                // copied into a new string.
                                if(trSz < orSz)
                                {
                                    value = new String((String)value);
                                }
                            } else {
                                value = "";
                            }
                        }
                        break;
                        default:
                            // Any type not listed is delivered as its string form and logged at
                            // level 1, once per column per row.
                            value = rs.getString(pos);
                            viewDebug.log(1, "NO MAPPING for sql data type " + colTypes[pos - 1] + " At " + pos);
                        break;
                    }
                    // wasNull reports on the last column read, so a SQL NULL of any type ends as
                    // null in the row.
                    if (rs.wasNull()) value = null;
                    newRow.addElement(value);
                    if (viewDebug.check(35)) DebugOutput.log(viewDebug, 35, "IN VIEWQUERYBUILDER, column " + pos + " is " + value);
                }

                // The handler receives one row at a time, in result-set order.
                processHandler.processData(newRow);
            }
        } catch (SQLException sqle) {
            // Returning from a catch block still runs the finally block, so endProcess is called
            // and the refresh timer can be re-armed even after a failure.
            System.out.println("\nVQBuilder: SQL Exception in Table Model Build\n" + sqle);
            sqle.printStackTrace();
            return;
        } catch (Exception exc) {
            System.out.println("\nVQBuilder: Exception in Table Model Build\n" + exc);
            exc.printStackTrace();
            return;
        } finally {
            // Timing is measured from stTime, taken before the session is popped.
            if (viewDebug.check(10)) {
                DebugOutput.log(viewDebug, 15, "VQBuilder. Session " + session + ". Processed \t" + readRecords + " records");
                DebugOutput.log(viewDebug, 10, "VQBuilder: Session " + session + ". Processed \t" + (System.currentTimeMillis() - stTime));
            }
            // Result set and statement are closed before the connection is released, and close
            // errors are ignored so release always runs.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException sql) {}
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(c);
            } catch (SQLException sql) {}

            // invoke the handler to finish processing the rows
            processHandler.endProcess(operationStatus);
            // The flag is cleared only after endProcess, so a refresh cannot start while the
            // handler is still finishing.
            processInprogress = false;
            if (viewDebug.check(10))
                DebugOutput.log(viewDebug, 10, "VQBuilder. Session " + session + ". End       \t" + (System.currentTimeMillis() - stTime));

            // If refresh timer set for the view, fire the timer
            if (refreshInterval > 0 && !abort)
                refreshTimerStart();
        }
    }

    // Returns the attribute mnemonic that will be used as column names
    protected String[] getColumns(ResultSet resultSet) {
        // Returns the column labels in column order, with index 0 for JDBC column 1; returns null
        // if the metadata cannot be read.
        try {
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            String[] columnNames = new String[columnCount];
            for (int column = 0; column < columnCount; column++) columnNames[column] = metaData.getColumnLabel(column + 1);
            return (columnNames);
        } catch (SQLException sqle) {
            return (null);
        }
    }

    // Returns the attributed mnemonic types
    protected int[] getColumnTypes(ResultSet resultSet) {
        // Returns the java.sql.Types code of each column in column order, or null if the metadata
        // cannot be read.
        try {
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            int[] columnTypes = new int[columnCount];
            for (int column = 0; column < columnCount; column++) columnTypes[column] = metaData.getColumnType(column + 1);
            return (columnTypes);
        } catch (SQLException sqle) {
            return (null);
        }
    }

    /**
     * Start viewFreshTimer
     **/
    public void refreshTimerStart() {
        // first a couple of checks - if the view has been removed, so should have the QueryBuilder that needed to be refreshed
        if (!View.getView(viewId).isOpened() || abort) {
            // A closed view or an abort tears the builder down instead of arming the timer, so no
            // further refreshes happen.
            stop();
        } else {
            DebugOutput.log(viewDebug, 20, "VQBuilder: start ViewFreshTimer on view " + viewId + " Session " + session);
            // Registers for the next timer event, which arrives at timerTriggered.
            IntervalTimer.addTimerListener(this);
        }
    }

    /**
     * Stop viewFreshTimer
     **/
    public void refreshTimerStop() {
        DebugOutput.log(viewDebug, 20, "VQBuilder: stop ViewFreshTimer on view " + viewId);
        // Removing the listener is how a refresh cycle is paused; refreshTimerStart adds it back.
        IntervalTimer.removeTimerListener(this);
    }

    public int getInterval() {
        return (refreshInterval);
    }

    public void setInterval(int interval) {
        refreshInterval = interval;
    }

    // When timer is done, rebuild the table (if not currently building)
    public void timerTriggered(TimerEvent e) {
        // The listener is removed first, so only one refresh is triggered per timer cycle; if a
        // build is already running, that build's finally block re-arms the timer.
        refreshTimerStop();   // stopping the timer so other refreshes will not happen before this refresh is done
        if (!View.getView(viewId).isOpened() || abort) {
            stop();
        } else if (!processInprogress) {
            refreshTimerStop();
            // Requires processHandler to be a TableModelHandler; otherwise the cast throws
            // ClassCastException.
            TableModelHandler handler = (TableModelHandler)processHandler;
            handler.setRefreshSession(true);
            DebugOutput.log(viewDebug, 15, "VQBuilder: Timer starts refresh session.");
            start();
        }
    }

    // When timer is not set and want to rebuild on demand, call this
    public synchronized void refreshView() {
        // Does nothing if the view is closed, a build is running, or the builder was aborted;
        // otherwise it stops the timer and starts a refresh build, which re-arms the timer when it
        // ends if refreshInterval is positive.
        if (View.getView(viewId).isOpened() && !processInprogress && !abort) {
            refreshTimerStop();
            TableModelHandler handler = (TableModelHandler)processHandler;
            handler.setRefreshSession(true);
            DebugOutput.log(viewDebug, 15, "VQBuilder: Update starts refresh session.");
            start();
        }
    }
}
