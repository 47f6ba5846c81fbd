/*
 * Wraps a toolbox name string as the object name an MxToolBox holds.
 */
package com.hp.mx.core.toolboxmanager;

import com.hp.mx.core.objectmodel.MxObjectName;

public class MxToolBoxName extends MxObjectName {

    static final long serialVersionUID = 1L;

    public MxToolBoxName(String name) {
        super(name);
    }
}
