package com.hp.mx.core.automation;

/**
 * Component callbacks around each run of its construction.
 */
public interface ConstructionStateListener {
    void constructionStarting(ConstructionStateEvent cse);
    /**
     * Called after each run. getHadException tells whether the run ended with an exception.
     */
    void constructionCompleted(ConstructionStateEvent cse);
}
