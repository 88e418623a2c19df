package com.brirador.web.service;

import com.brirador.utils.Log;
import com.aldavio.base.AldavioProcess;
import com.aldavio.configuration.services.ConfigManagementService;
import com.aldavio.configuration.services.LoadSharedObjectCollectionService;
import com.aldavio.deployment.service.DeployablesLoadingService;
import com.aldavio.services.appserver.AppServerShutdownService;
import com.aldavio.services.core.DefaultServicesRegistry;
import com.aldavio.services.core.ServiceRegistry;

import javax.servlet.ServletContext;

public class AppServiceRegistry extends DefaultServicesRegistry {
	private final static String CLASS_NAME = AppServiceRegistry.class.getName() ;
	
	private static ServiceRegistry INSTANCE;
	
	private ServletContext context ;
	
	/**
	 * Constructor 
	 * @param context The servlet context
	 */
	private AppServiceRegistry(ServletContext context){
		this.context = context;
	}
	/**
	 * @param context The servlet context
	 * @return The only instance
	 */
	public static ServiceRegistry getInstance(ServletContext context){
		if(INSTANCE == null){
			INSTANCE = new AppServiceRegistry(context);
		}
	 return INSTANCE;	
	}
	
	
	/**
	 * Adds the default services of the app server, followed by the configurable services.
	 */
	public void addDefaultServices() {
	addService(DBEngineStatusService.getInstance());
	addService (new EnviornmentPropertiesUpdateService());
	addService(new ConfigManagementService(context));
	addService(new DeployablesLoadingService());
	addService(new LoadSharedObjectCollectionService());
	addService(new AppServerShutdownService(context));
	addConfigurableServices();	
	}
	
	
	/**
	 * Adds the services which are configurable to the Service Registry.
	 */
	public void addConfigurableServices() {
		super.addConfigurableServices();
	}


	public void start() {
		Log.info(CLASS_NAME,"start", "Starting "+CLASS_NAME);
		
		AldavioProcess.getInstance().setProcessCode(AldavioProcess.ProcessCode.APP_SERVER);
		
		/* 
		 * Adding the default services to this registry
		 * */
		addDefaultServices();
		super.start();
	}
	
	
	public void stop() {
		super.stop();
	}
	
}
