/*
 * Copies one source user's views, layouts, custom columns and profiles to a set of target users,
 * in that order. Each copy method loads the source user's beans through ConfigManager, passes them
 * with the target names to ConfigDBLayer, and stores the returned message in configMessagesMap
 * under a fixed key. copyAllConfigurations then joins those messages into a single status string.
 * getInstance builds an instance and calls CommonDBLayer.createInstance with the given
 * credentials, a step the public no-argument constructor skips.
 */
package com.brirador.web.dwr.configmanager;

import com.brirador.utils.Log;
import com.brirador.web.dwr.assigndestination.AssignManager;
import com.brirador.web.dwr.common.CommonDBLayer;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CopyConfigManagerUtil {
	
	//instance most recently created by getInstance
	private static CopyConfigManagerUtil copyAllManagerUtil;
	/**
	 * Held only so connect can pass them to CommonDBLayer.createInstance.
	 */
	private String dbUrl, dbUser, dbPassword;
	
	private ConfigManager configManager=new ConfigManager();
	private AssignManager assignManager=new AssignManager();
	/**
	 * Keys are "view", "layout", "customcolumn" and "profile". Each copy method overwrites only
	 * its own key, so a rerun replaces earlier messages instead of adding to them.
	 */
	private Map<String, String> configMessagesMap = new HashMap<String, String>();
	
	/**
	* Default Constructor
	*/
	public CopyConfigManagerUtil() {
	}

	private CopyConfigManagerUtil(String dbURL, String dbUser, String dbPassword) throws Exception {
		this.dbUrl = dbURL;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
	}

	/**
	 * Every call builds and connects a new instance rather than reusing one. The static field is
	 * assigned before connect runs, so it holds the new instance even if connect throws.
	 */
	public static synchronized CopyConfigManagerUtil getInstance(String dbURL, String dbUser,String dbPassword) throws Exception {
		copyAllManagerUtil = new CopyConfigManagerUtil(dbURL, dbUser,
				dbPassword);
		copyAllManagerUtil.connect();
		return copyAllManagerUtil;
	}

	private void connect() throws SQLException {
		//createinstance
		CommonDBLayer.createInstance(this.dbUrl, this.dbUser, this.dbPassword);
	}
	
	public String copyAllConfigurations(String fromUser,String[] toUserArray) throws Exception{
		// Clearing first keeps messages from an earlier run on this instance out of the new
		// status.
		if (configMessagesMap.size() > 0){
			configMessagesMap.clear();
		}
		StringBuffer statusMessage=new StringBuffer();
		//validate
		if( fromUser == null || fromUser.equals("") || toUserArray == null || toUserArray.length ==0) {
			// Reached when fromUser is null or empty, or when toUserArray is null or has no
			// elements; no copy is attempted and this is the whole status.
			statusMessage.append(" Source User or Target User(s) is not selected and hence nothing is Copied ");
		}else {
			//2.views
			this.copyViews(fromUser, toUserArray);
			//3.layouts
	
			this.copyLayouts(fromUser, toUserArray);
			//4.customColumns
			this.copyCustomColumns(fromUser, toUserArray);
			//5.profiles
			this.copyProfiles(fromUser, toUserArray);
			// "\\n" appends the two characters backslash and n, not a line break. A full run
			// therefore yields text such as "\n Views : msg\n Layouts : msg\n" with four lines.
			statusMessage.append("\\n");
			// HashMap iteration order is unspecified, so the status lines need not follow the copy
			// order.
			for(Iterator<String> itr = configMessagesMap.keySet().iterator(); itr.hasNext();) {
				String key = itr.next();
				String value = configMessagesMap.get(key);
				statusMessage.append(value);
				statusMessage.append("\\n");
			}
		}
		return statusMessage.toString();
	}
	public void copyDestinations(String fromUser,String[] toUserArray){
		
	}
	public void copyViews(String fromUser,String[] toUserArray){
		Log.info(getClass().getName(), "copyViews", " Copying View's Configurations Started...");
		
		Set<ConfigConfigBean> viewsDetails = configManager.getViewWithUser(fromUser);
		// Arrays.asList gives a fixed-size list view of the target array.
		String message = ConfigDBLayer.getInstance().duplicateConfigs(Arrays.asList(toUserArray), viewsDetails);
		Log.info(getClass().getName(), "copyViews()", " Views Configurations message : "+message);
		configMessagesMap.put("view", " Views : "+message);
		
		Log.info(getClass().getName(), "copyViews", " Copying View's Configurations Completed...");
	}

	public void copyLayouts(String fromUser,String[] toUserArray){
		Log.info(getClass().getName(), "copyLayouts", " Copying Layout's Configurations Started...");
		
		Set<ConfigConfigBean> layoutDetails = configManager.getLayoutWithUser(fromUser);
		String message = ConfigDBLayer.getInstance().duplicateConfigs(Arrays.asList(toUserArray), layoutDetails);
		Log.info(getClass().getName(), "copyLayouts()", " Layouts Configurations message : "+message);
		configMessagesMap.put("layout", " Layouts : "+message);
		
		Log.info(getClass().getName(), "copyLayouts", " Copying Layout's Configurations Completed...");
		
	}

	public void copyCustomColumns(String fromUser,String[] toUserArray){
		Log.info(getClass().getName(), "copyCustomColumns", " Copying CustomColumns's Configurations Started...");
		
		// The cast throws ClassCastException unless getCustomColumnsWithUser returns a TreeSet.
		// The call below goes straight to ConfigDBLayer and skips ConfigManager's empty-set check,
		// so an empty set still reaches the database layer.
		Set<CCConfigBean> customColumnDetails = (TreeSet<CCConfigBean>)configManager.getCustomColumnsWithUser(fromUser);
		String message = ConfigDBLayer.getInstance().duplicateCustomColumns(Arrays.asList(toUserArray), customColumnDetails);
		Log.info(getClass().getName(), "copyCustomColumns()", " CustomColumns Configurations message : "+message);
		configMessagesMap.put("customcolumn", " CustomColumns : "+message);
		
		Log.info(getClass().getName(), "copyCustomColumns", " Copying CustomColumns's Configurations Completed...");
	}

	public void copyProfiles(String fromUser,String[] toUserArray){
		Log.info(getClass().getName(), "copyProfiles", " Copying Profiles's Configurations Started...");
		
		// As above, the result must be a TreeSet or the cast fails.
		Set<ConfigConfigBean> profileDetails = (TreeSet<ConfigConfigBean>)configManager.getProfileWithUser(fromUser);
		String message = ConfigDBLayer.getInstance().duplicateConfigs(Arrays.asList(toUserArray), profileDetails);
		Log.info(getClass().getName(), "copyCustomColumns()", " Profiles Configurations message : "+message);
		configMessagesMap.put("profile", " Profiles : "+message);
		
		Log.info(getClass().getName(), "copyProfiles", " Copying Profiles's Configurations Completed...");
	}
	
}
