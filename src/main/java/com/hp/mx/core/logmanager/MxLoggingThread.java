package com.hp.mx.core.logmanager;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.MissingResourceException;

class MxLoggingThread extends Thread {

    public final static String TRACER_NAME = "MxLoggingThread";
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * File object for the current log file
     */
    private static File ourLogFile = null;

    /**
     * FileWriter object for the current log file
     */
    private static FileWriter ourLogFileWriter = null;

    /**
     * Abstract path name of log file
     */
    private static String ourLogFilePath;

    /**
     * Abstract path name of log rollover file
     */
    private static String ourLogFileRollOverPath;

    /**
     * Max log file size
     */
    private static int ourMaxLogFileSize;

    /**
     * Number of bytes in a Megabyte
     */
    private static final int MEGA = 1000000;

    /**
     * Number of milliseconds the thread sleeps while the logging
     * queue is empty before checking if it is time to roll the log file.
     * <p>
     * Note: Time-out values are set when the number of LogBlockStart objects
     *       is greater than the number of LogBlockEndobjects and the log file
     *       size is greater than the limit.
     */
    private static final int SLEEP_TIME = 1000 * 5;

    /**
     * Used to keep track of how many more LogBlockStart objects there are than
     * there there are LogBlockEnd objects.
     */
    private static int ourTransactionCount = 0;

    /**
     * Used to keep track how long to wait before forcing log file rollover when
     * the log file size is greater than the limit and logging is not occuring.
     */
    private static Calendar ourTimeOut = null;

    static {
        // Level 0 applies to every instance, since the tracer is static.
        DEBUG.setLevel(0);
    }

    /**
     * Constructor
     */
    MxLoggingThread(
        String mxLogFilePath,
        String mxLogFileRollOverPath,
        int    mxMaxLogFileSize
    ) {
        ourLogFilePath          = mxLogFilePath;
        ourLogFileRollOverPath  = mxLogFileRollOverPath;
        ourMaxLogFileSize       = mxMaxLogFileSize * MEGA;

        DEBUG.log("Max log file size = " + ourMaxLogFileSize);

        try {
            DEBUG.log("Opening the log file: " + ourLogFilePath);

            ourLogFile = new File(ourLogFilePath);
            // Opens in append mode so entries from earlier runs are kept. If opening fails, the
            // writer stays null and later writes are caught as NullPointerException.
            ourLogFileWriter = new FileWriter(ourLogFilePath, true);
        }
        catch (IOException exc) {
            DEBUG.log("Could not open log file");
            DEBUG.exception(exc);
        }
    }

    /**
     * Sets the rollover time-out to one hour from now.
     */
    private void setTimer() {

        DEBUG.enter("setTimer");

        ourTimeOut = Calendar.getInstance();
        ourTimeOut.add(Calendar.HOUR_OF_DAY, 1);

        DEBUG.log("Timer set");
        DEBUG.exit("setTimer");

    }

    private void processLogObject(
        MxLog logObject
    ) {

        DEBUG.enter("processLogObject");

        //
        // If start block, then increment counter.
        //
        if ( MxLogCategory_t.MX_START_COUNT.toString().equals(logObject.getLogCategory().toString()) ) {
            ourTransactionCount++;
            DEBUG.log("startLog found, ourTransactionCount = " + ourTransactionCount);
        }
        //
        // If end block, then decrement counter
        //
        else if ( MxLogCategory_t.MX_END_COUNT.toString().equals(logObject.getLogCategory().toString()) ) {
            ourTransactionCount--;
            DEBUG.log("endLog found, ourTransactionCount = " + ourTransactionCount);

            // Log message is out of sync. There are more "end block"
            // requests then there are "start block" requests.
            if (ourTransactionCount < 0) {
               DEBUG.log("ERROR: Too many endLog entries found.");
               // This clamp keeps an extra end marker from leaving a negative count that would let
               // a later start block roll the file too early.
               ourTransactionCount = 0;
            }

        }
        else {
            DEBUG.log("Writable log object found");
            try {
                ourLogFileWriter.write(logObject.toString());
                // Flushing after every entry makes ourLogFile.length() in run reflect this write
                // when the size limit is checked.
                ourLogFileWriter.flush();
            }
            catch (IOException exc) {
                DEBUG.exception(exc);
            }
            catch (MissingResourceException exc) {
                DEBUG.exception(exc);
            }
            catch (java.lang.NullPointerException exc) {
                DEBUG.exception(exc);
                DEBUG.log("LogObject = " + "\n"
                          + "T: " + logObject.getTimeStamp() + "\n"
                          + "C: " + logObject.getLogCategory() + "\n"
                          + "A: " + logObject.getLogAction() + "\n"
                          + "T: " + logObject.getLogType() + "\n"
                          + "N: " + logObject.getTypeName() + "\n"
                          + "R: " + logObject.getLogResult() + "\n"
                          + "L: " + logObject.getLogLevel() + "\n");
            }
        }

        DEBUG.exit("processLogObject");
    }

    private void rollLogFile() {

        File oldFile = null;
        String oldFileName = null;

        DEBUG.enter("rollLogFile");

        try {
            DEBUG.log("Closing the current log file");
            ourLogFileWriter.close();

            oldFile = new File(ourLogFileRollOverPath);
            if (oldFile.exists()) {
                // The old rollover file is removed so the rename has a free target.
                oldFile.delete();
            }
            DEBUG.log("Renaming the current file");
            boolean bRet = ourLogFile.renameTo(oldFile);

            // Fall back to copying the contents when the rename fails.
            if (!bRet)  {
                try {
                    DataInputStream din = new DataInputStream(new FileInputStream(ourLogFile));
                    DataOutputStream dout = new DataOutputStream(new FileOutputStream(oldFile));
                    // The copy buffer is sized from available(), which for a plain file is taken
                    // as the remaining length.
                    byte[] b = new byte[din.available()];
                    din.readFully(b);
                    dout.write(b);
                    din.close();
                    dout.close();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            DEBUG.log("Reopening the current file");
            // Not in append mode, so the current file starts empty. If the rename failed, the copy
            // above must finish before this truncation.
            ourLogFileWriter = new FileWriter(ourLogFilePath);

            DEBUG.log("Clearing timer");
            // A cleared calendar reads as "no timer pending" in run, so the one-hour wait restarts
            // after each roll.
            ourTimeOut.clear();

            DEBUG.log("Reseting ourTransactionCount");
            ourTransactionCount = 0;
        }
        catch (IOException exc) {
            DEBUG.exception(exc);
        }

        DEBUG.exit("rollLogFile");

    }

    private void flushLogQueue() {

        int queueSize = 0;
        MxLog logObj = null;

        DEBUG.enter("flushLogQueue");

        DEBUG.log("Any new log requests will be ignored");

        // Only the entries queued at this moment are drained. Anything added later is not
        // processed.
        queueSize = MxLogManager.getQueueSize();

        DEBUG.log(" Current queue size = " + queueSize);

        if (queueSize != 0) {
            for (int i = 1; i <= queueSize; i++) {
                // Entries are still processed through the same path, so start and end markers are
                // still skipped rather than written.
                logObj = MxLogManager.deque();
                processLogObject(logObj);
            }
        }

        DEBUG.log("Clearing timer");
        ourTimeOut.clear();

        DEBUG.log("Reseting ourTransactionCount");
        ourTransactionCount = 0;

        DEBUG.exit("flushLogQueue");

    }

    public void run() throws ThreadDeath  {

        long currentLogFileSize = 0;

        DEBUG.enter("run");

        // Created and cleared before the loop because rollLogFile and the timer checks call
        // methods on it and would fail on null.
        ourTimeOut = Calendar.getInstance();
        DEBUG.log("Clearing timer");
        ourTimeOut.clear();

        // This thread loops until MxLogManager.shutdownLoggingThread is true.
        while (MxLogManager.shutdownLoggingThread == false) {


            // call MxLogManager.deque() to get the next log
            // object to process.
            MxLog logObj = null;
            logObj = MxLogManager.deque();

            //
            // If valid log object recieved
            //

            if (logObj != null) {

                DEBUG.log("Found one");

                // Log it.
                processLogObject(logObj);

                // Determine the current log file size.
                currentLogFileSize = ourLogFile.length();
                DEBUG.log("Current log file size = " + currentLogFileSize);

                // If it is exceeding its limit.
                if (currentLogFileSize >= ourMaxLogFileSize) {

                    DEBUG.log("Log file size is greater than limit");
                    DEBUG.log("ourTransactionCount = " + ourTransactionCount);

                    // If there's not more LogBlockStart nodes than
                    // LogBlocKEnd nodes.
                    if (0 >= ourTransactionCount) {
                        rollLogFile();
                    }
                    // If there's more LogBlockStart nodes than LogBlockEnd nodes.
                    else {
                       DEBUG.log("Checking if timer is set");
                       // The first oversize write inside an open block starts a one-hour timer.
                       // Later writes roll the file once that hour has passed, even if blocks are
                       // still open.
                       if (ourTimeOut.isSet(Calendar.HOUR_OF_DAY)) {
                           DEBUG.log("Timer has been set");
                           Calendar currentTime = Calendar.getInstance();
                           if (currentTime.after(ourTimeOut)) {
                               DEBUG.log("Time out has occurred");
                               rollLogFile();
                           }
                       }
                       else {
                            // The timer is set only once, so repeated oversize writes do not keep
                            // pushing the deadline back.
                            setTimer();
                       }
                    }
                }
            }
            // If no valid object on the queue, then wait.
            else {
                try {
                    // While idle, the loop polls every 5 seconds. The time-out is checked here as
                    // well, so a file held open by an unfinished block still rolls when no more
                    // logging arrives.
                    this.sleep(SLEEP_TIME);
                    if (ourTimeOut.isSet(Calendar.HOUR_OF_DAY)) {
                        Calendar currentTime = Calendar.getInstance();
                        if (currentTime.after(ourTimeOut)) {
                            rollLogFile();
                        }
                    }
                }
                catch( InterruptedException exc ) {
                   // An interrupt is only traced. The loop ends only when shutdownLoggingThread
                   // becomes true.
                   DEBUG.exception(exc);
                }
            }
        }

        DEBUG.log("shutdownLoggingThread = " + MxLogManager.shutdownLoggingThread);

        // Flush the logging queue and close the file.
        flushLogQueue();
        try {
           DEBUG.log("Closing the current log file");
           ourLogFileWriter.close();
        }
        catch(IOException exc) {
           DEBUG.exception(exc);
        }

        DEBUG.exit("run");

        return;

    } // end run()

}
