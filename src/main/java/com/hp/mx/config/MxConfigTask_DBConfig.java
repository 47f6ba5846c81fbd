/*
 * Configures the repository database by passing operator constants to MxConfigRepository: config
 * for configure, update for update and unconfig for unconfigure. Any failure is wrapped in
 * MxConfigException; unconfigure catches Throwable, so errors are wrapped too.
 */
package com.hp.mx.config;

import com.hp.mx.core.repository.MxConfigOperator_t;
import com.hp.mx.core.repository.MxConfigRepository;
import com.hp.mx.core.repository.MxSQLPersistentDataManager;
import com.hp.mx.utilities.debug.MxTracer;

public class MxConfigTask_DBConfig extends MxConfigurableTask{
	
    private static final MxTracer DEBUG = new MxTracer (MxConfigTask_DBConfig.class);
    
    public static final String DESCRIPTION = "Database Configuration"; 
    
    public boolean checkConfig() throws MxConfigException {
        return MxConfigRepository.checkconfigure();
    }
    
    
    
    public boolean configure() throws MxConfigException {
        try {
        	MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
        } catch (Exception e) {
            throw new MxConfigException(e);
        }
        return true;
    }
    
    public boolean unconfigure() throws MxConfigException {
        try {
            MxConfigRepository.unconfigRepository(MxConfigOperator_t.OPERATOR_UNCONFIG);
        } catch (Throwable e) {
            throw new MxConfigException(e);
        }
        return true;
    }
    
    public boolean update() throws MxConfigException {
        try {
            MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_UPDATE);
        } catch (Exception e) {
            throw new MxConfigException(e);
        }
        return true;
    }
    
    public String getDescription() {
        return DESCRIPTION;
    }
    
    public boolean isConfigured() {

        final String METHOD_NAME = "isConfigured";
        DEBUG.enter(METHOD_NAME);
        // The database is started before the check, because isConfigured has side effects and does
        // not only read state.
        MxConfigRepository.database_start();
        boolean isconfigured = MxSQLPersistentDataManager.isRepoConfigured();

        if(isconfigured == true){
        	DEBUG.log("DB is configured.");
        }else{
        	// If the repository is not yet configured, the post-configuration step is run and the
        	// repository is checked again. That second answer is the one returned.
        	MxConfigRepository.postgreSQLPostconfig();
        	isconfigured = MxSQLPersistentDataManager.isRepoConfigured();
        }
        DEBUG.exit("isConfigued");
        return isconfigured;
    }

}
