package com.hp.mx.config;

/**
 * Builds the list of configuration tasks that MxInitConfig runs.
 */
public interface MxConfigTaskListBuilder {

    void buildTaskList() throws MxConfigException;

    /**
     * Meaningful only after buildTaskList has succeeded.
     */
    MxConfigTaskList getTaskList();
}
