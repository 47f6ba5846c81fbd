package com.hp.mx.core.controllers;

/**
 * The remote interface of the controller of the folders of queries and views, as the session manager hands it out.
 */
public interface FolderControllerIfc extends MxControllerIfc {
}
