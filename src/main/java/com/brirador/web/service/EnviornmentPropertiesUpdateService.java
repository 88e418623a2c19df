/*
 * Runs a one-time job each time the service starts, skipping it once it has succeeded. It reads a
 * Boolean flag from the configuration store under the "GLOBAL" group. If that flag is not true, it
 * loads the environment properties from the database and runs the Ant target 'generate-jnlps' from
 * the liveUpdate.xml script under the database home. When the task succeeds, it saves the flag as
 * true, so later starts skip the work. Failures are only logged and the flag stays unset, so the
 * next start tries again.
 */
package com.brirador.web.service;

import com.brirador.utils.Log;
import com.brirador.utils.ant.AntCall;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.EnvironmentProperties;
import com.aldavio.library.util.AbstractService;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Properties;

public class EnviornmentPropertiesUpdateService extends AbstractService {
	
	/**
	 * Service name
	 */
	private static final String SERVICE_NAME = "ENVRIONMENT_PROPERTIES_UPDATE_SERVICE";
	
	/**
	 * Service description
	 */
	private static final String SERVICE_DESCRIPTION = "Updates the envrionment properties ";
	
	/**
	 * Key, together with PERMGEN_MEMORY_UPDATED, under which the done flag is saved and loaded;
	 * both methods must use the same pair.
	 */
	private static final String PERMGEN_MEMORY_STATUS = "PermGenStatus";
	
	private static final String PERMGEN_MEMORY_UPDATED = "PermGenMemoryUpdated";
	
	/**
	 * Class name
	 */
	private static final String CLASS_NAME = EnviornmentPropertiesUpdateService.class.getName();
	
	
	
	/**
	 * Default Constructor
	 */
	public EnviornmentPropertiesUpdateService() {
		super(SERVICE_NAME, SERVICE_DESCRIPTION, "Automatic");
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void start() throws Exception {
		Log.info(CLASS_NAME, "start", "Started "+ "EnviornmentPropertiesUpdateService" +" ");
		updatePermGenMemory();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void stop() throws Exception {
	}
	
	
	/**
	 * Runs the 'generate-jnlps' task once and records in the configuration that it succeeded.
	 */
	private void updatePermGenMemory() {
		StringWriter sw = null;
		PrintWriter pw = null; 
		try {
			// A missing, non-Boolean, false or unreadable flag all count as not done, so the
			// script runs.
			if(!isPermGenMemoryUpdated()) {
				EnvironmentProperties envProps = EnvironmentProperties.loadFromDatabase(ConfigUtil.getDefaultInstance());
				String dbHome = envProps.getDbHome();
				
				// location of the live update script
				String scriptPath = dbHome + File.separator + "bin" + File.separator + "scripts"
						+ File.separator + "liveUpdate.xml";
				// The Ant call writes its output into this in-memory buffer, so it can be logged
				// as one message if the task fails.
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				
				Properties props = envProps.getAsProperties();
				// Sets the Ant base directory to the database home, overriding any "basedir" the
				// environment properties may carry.
				props.put("basedir",dbHome);
				if(AntCall.runTask(pw, "generate-jnlps", props,scriptPath)) {
					Log.info(CLASS_NAME, "updatePermGenMemory", "Updating PermGenMemoryStatus to true");
					ConfigUtil.getDefaultInstance().saveObject("GLOBAL", PERMGEN_MEMORY_STATUS, PERMGEN_MEMORY_UPDATED, true);
				} else {
					// The flag is not saved here, so the task is tried again on the next start.
					String msg = "Error performing 'generate-jnlps' task.";
					pw.println(msg);
					// Flushes the message into the buffer before reading it back; the close in
					// finally then has no further effect.
					pw.close();
					
					Log.error(CLASS_NAME, "updatePermGenMemory", sw.toString());
				}
			}
		}catch(Exception e) {
			// Catching everything keeps start() from failing because of this job; the flag stays
			// unset.
			Log.error(CLASS_NAME, "updatePermGenMemory", e.getMessage(), e);
		} finally {
			if(pw != null) {
				try { pw.close(); } catch(Exception e) { Log.error(getClass().getName(), "updatePermGenMemory", e); }
			}
			if(sw != null) {
				try { sw.close(); } catch(Exception e) { Log.error(getClass().getName(), "updatePermGenMemory", e); }
			}
		}
	}
	
	
	/**
	 * Checks if permgen memory is updated
	 * @return true if permgen memory is updated else false
	 */
	private boolean isPermGenMemoryUpdated() {
		boolean status = false ;
		Object object;
		try {
			object = ConfigUtil.getDefaultInstance().loadObject("GLOBAL", PERMGEN_MEMORY_STATUS, PERMGEN_MEMORY_UPDATED);
			// Only a Boolean value is trusted; null or any other type leaves status false.
			if(object != null && object instanceof Boolean ) {
				Boolean permGenStatus = (Boolean) object;
				status = permGenStatus;
			}
		} catch (SQLException e) {
			// A database error is treated as "not updated", which makes the caller run the task
			// again.
			Log.error(CLASS_NAME, "", "isPermGenMemoryUpdated", "Unable to load the Perm Gen Mmeory", e);			
		}
		
		return status;
	}


}
