/*
 * Delegates to MxInitialization. configure and update run init and wrap any exception in
 * MxConfigException, unconfigure runs uninit, isConfigured reports exists(), and checkConfig
 * always passes.
 */
package com.hp.mx.config;

import com.hp.mx.utilities.debug.MxTracer;

public class MxConfigTask_InitializationFile extends MxConfigurableTask {
    private static final MxTracer DEBUG = new MxTracer (MxConfigTask_InitializationFile.class);
    public static final String DESCRIPTION = "Initialization File";
    
	public boolean checkConfig() throws MxConfigException {
		return true;
	}
	
	public boolean configure() throws MxConfigException {
    	try {
    		MxInitialization.init();
        } catch (Exception e) {
            throw new MxConfigException(e);
        }
		return true;
	}

	public boolean unconfigure() throws MxConfigException {
		MxInitialization.uninit();
		return true;
	}
	
	public boolean update() throws MxConfigException {
		return configure();
	}
	
	public String getDescription() {
		return DESCRIPTION;
	}
	
	public boolean isConfigured() {
		return MxInitialization.exists();
	}
}
