/*
 * Wraps a task name string as the object name a TaskObject keeps.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.objectmodel.MxObjectName;

public class TaskName extends MxObjectName {

    static final long serialVersionUID = 1L;

    public TaskName(String name) {
        super(name);
    }
}
