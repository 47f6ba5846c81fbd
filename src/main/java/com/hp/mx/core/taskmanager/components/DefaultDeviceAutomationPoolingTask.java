/*
 * Adds a bounded worker thread pool to a device automation task. start fills a queue of reusable
 * worker objects and sizes a ThreadCache; subclasses pop a worker and hand it to startThread, and
 * threadCompletedRun puts the worker back on the queue. constructionCompleted holds the end of a
 * run until no pooled thread is in use, so the parent's final job update comes after every worker
 * has finished. stop shuts the cache down and drops it, so startThread and the thread counts can
 * be used only between start and stop.
 */
package com.hp.mx.core.taskmanager.components;

import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.utilities.ThreadCache;
import com.hp.mx.core.utilities.ThreadCacheCallback;
import com.hp.mx.utilities.DebugSubsystem;
import com.objectspace.jgl.Queue;

public abstract class DefaultDeviceAutomationPoolingTask extends DefaultDeviceAutomationTask implements ThreadCacheCallback
{
    static public final int         DEFAULT_MIN_THREADS = 2;
    private Queue                   myWorkerQueue;
    private ThreadCache             myWorkerThreadCache;


    public void start() {
        super.start();
        myWorkerQueue = new Queue();
        myWorkerThreadCache = new ThreadCache( "Construction Cache for " + ComponentName() );
        int threadCount = getPrefferedThreadCount();
        // Queues one worker more than the thread count, so a preferred count of 4 gives 5 workers
        // for 4 threads.
        for( int x = 0; x < threadCount+1; ++x ) { myWorkerQueue.add( getWorkerClassObject() ); }
        myWorkerThreadCache.setCachesize( threadCount  );
        // keep at least a couple of threads
        myWorkerThreadCache.setMinCacheSize( DEFAULT_MIN_THREADS );
        myWorkerThreadCache.setGrowAsNeeded( false );
        myWorkerThreadCache.setIdleTimeout( 3600000 ); // after idle for an hour, kill thread availability
        myWorkerThreadCache.initialize(); // must be done after we set everything
    }
    
    // get the number of threads you desire to pool
    public abstract int getPrefferedThreadCount();
    
    // get an instance of the class you're going to use to build these
    public abstract Runnable getWorkerClassObject();
    
    public abstract DebugSubsystem getDebugLogger();

    public void stop() {
        myWorkerThreadCache.shutDown();
        myWorkerThreadCache = null;
        super.stop();
    }

    
    public void constructionStarting( ConstructionStateEvent cse ) {
        super.constructionStarting( cse );
    }

    public void constructionCompleted( ConstructionStateEvent cse ) { 
        // Polls every 1500 ms with no upper bound on the wait; an interrupted sleep is ignored and
        // the loop simply checks again.
        while( myWorkerThreadCache.getThreadsInUse() > 0 ) {
            getDebugLogger().log(15, "Waiting for task " + ComponentName() + " threads to complete... " + myWorkerThreadCache.getThreadsInUse() );
            try { Thread.sleep( 1500 ); } catch( Exception ex ) { }
        }
        super.constructionCompleted( cse ); 
    } 
    
    
    public String ComponentName() { return getClass().getName(); }


    /**
     * This task is passed as the ThreadCacheCallback, and its threadCompletedRun returns the
     * worker to the queue.
     */
    public void startThread( Runnable aWorker  ) { myWorkerThreadCache.getThread( aWorker, true, this, 600 ); }

    
    public void threadCompletedRun( Runnable theWorker ) {
        pushWorkerObject( theWorker );
    }

    protected ThreadCache getWorkerThreadCache() {
        return myWorkerThreadCache;
    }

    /**
     * pop and push are both synchronized on this task, so callers taking workers and threads
     * returning them use the queue one at a time. An empty queue gets a fresh worker, with a
     * warning logged, instead of failing the pop.
     */
    public synchronized Runnable popWorkerObject() { 
        if( myWorkerQueue.isEmpty() ) {
            getDebugLogger().log(1, "WARNING, got underflow on objects for thread pool - did a object not get returned?");
            myWorkerQueue.add( getWorkerClassObject() ); 
        }
        
        
        return (Runnable)myWorkerQueue.pop(); 
    }
    public synchronized void pushWorkerObject( Runnable theWorker ) {
        myWorkerQueue.add( theWorker );
    }

    public String getDetailHtml( boolean checkIfImplemented ) {
        if( checkIfImplemented ) { return ""; }
        
        StringBuffer myText = new StringBuffer(200);
        myText.append( "<br>The number of threads running is " );  
        myText.append( myWorkerThreadCache.getThreadsInUse() );
        myText.append( "<br><br>" );       
        return myText.toString();    
    }

}
