/*
 * Forwards each query, copy and delete request to the ConfigDBLayer singleton, which it fetches
 * again on every call. The only state is a list of ConfigInfo criteria built once in the
 * constructor, which getViewWithUser hands to the database layer to select a user's view settings.
 * isUserLoggedIn is the one method with logic of its own: it checks the given user names against
 * the client IDs reported by a new ClientDataSource.
 */
package com.brirador.web.dwr.configmanager;

import com.brirador.utils.Log;
import com.brirador.utils.jms.ClientData;
import com.brirador.utils.jms.ClientDataSource;
import com.aldavio.config.ConfigInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ConfigManager {
	/**
	 * Fourteen criteria, each pairing a name with an optional String array; seven of them pass
	 * null as the array. Nothing in the shown code changes the list after construction.
	 */
	private List<ConfigInfo> viewCopyCriteria = new ArrayList<ConfigInfo>();

	public ConfigManager(){
		// Entries are appended in this order, and the list keeps it when passed to
		// getConfigForCriteria.
		viewCopyCriteria.add(new ConfigInfo("view",null));
		viewCopyCriteria.add(new ConfigInfo("gui.preferences",null));
		viewCopyCriteria.add(new ConfigInfo("quickorderpanel.prefs",null));
		viewCopyCriteria.add(new ConfigInfo("quote.prefs",null));
		viewCopyCriteria.add(new ConfigInfo("blotterorderbutseq.prefs",null));
		viewCopyCriteria.add(new ConfigInfo("blotterorderpanel.prefs",null));
		viewCopyCriteria.add(new ConfigInfo("blotterCompColorClass",new String[]{"blotterCompColorClass"}));
		viewCopyCriteria.add(new ConfigInfo("dialogs.scrsettings.cache",new String[]{"dialogs.scrsettings.cache"}));
		viewCopyCriteria.add(new ConfigInfo("executepanel.prefs",new String[]{"PREFERENCES_MAP"}));
		viewCopyCriteria.add(new ConfigInfo("GUI_CONFIGURATION_TYPE",new String[]{"GUI_CONFIGURATION_NAME"}));
		viewCopyCriteria.add(new ConfigInfo("quote.watchlists",new String[]{"quote.watchlists"}));
		viewCopyCriteria.add(new ConfigInfo("blotter.defaultname",new String[]{"blottername"}));
		viewCopyCriteria.add(new ConfigInfo("GuiComponentManager", null));
		viewCopyCriteria.add(new ConfigInfo("GuiCustomMigration", new String[]{"GuiCustomMigrationInfo"}));
	}

	public Set<CCConfigBean> getCustomColumnsWithUser(final String username){
		return ConfigDBLayer.getInstance().getCustomColumnsWithUser(username);
	}

	public Set<ConfigConfigBean> getViewWithUser(final String username){
		// The criteria list is passed directly as the field, not rebuilt per call.
		return ConfigDBLayer.getInstance().getConfigForCriteria(username,viewCopyCriteria);
	}

	public Set<ConfigConfigBean> getProfileWithUser(final String username){
		return ConfigDBLayer.getInstance().getProfileWithUser(username);
	}

	public Set<ConfigConfigBean> getLayoutWithUser(final String username){
		return ConfigDBLayer.getInstance().getLayoutWithUser(username);
	}

	public Set<DestinationConfigBean> getDestinationWithUser(final String username){
		return ConfigDBLayer.getInstance().getDestinationWithUser(username);
	}
	public CCConfigBean getCustomColumnDetails(final String compid,final String subid,final int iptsdata,final String columnname){
		return ConfigDBLayer.getInstance().getCustomColumnDetails(subid,iptsdata,columnname);
	}

	public DestinationConfigBean getDestinationDetails(final String remoteID,final String destinationName){
		return ConfigDBLayer.getInstance().getDestinationDetails(remoteID,destinationName);
	}

	public String duplicateConfigs(final Collection<String> returnUserNames,final Collection<ConfigConfigBean> returnConfigs){
		return ConfigDBLayer.getInstance().duplicateConfigs(returnUserNames,returnConfigs);
	}

	public String duplicateCustomColumns(final Collection<String> returnUserNames,final Collection<CCConfigBean> returnCC){
		// An empty collection returns the fixed message without touching the database layer; a
		// null collection throws NullPointerException here.
		if(returnCC.size()>0)
			return ConfigDBLayer.getInstance().duplicateCustomColumns(returnUserNames,returnCC);
		return "Nothing is copied";
	}
	public String deleteConfigs(final Collection<String> returnUserNames,final Collection<ConfigConfigBean> returnConfigs){
		return ConfigDBLayer.getInstance().deleteConfigs(returnUserNames,returnConfigs);
	}

	public String deleteCustomColumns(final Collection<CCConfigBean> ccConfigs){
		return ConfigDBLayer.getInstance().deleteCustomColumns(ccConfigs);
	}

	public boolean isUserLoggedIn(final Collection<String> returnUserNames){
		// Collects the client ID of every connected client so the target names can be matched
		// against them.
		List<String> clientIdList = new ArrayList<String>();
		try {
			ClientDataSource instance = new ClientDataSource();
			List<ClientData> clientDatas = instance.getClientDatas();
			for (ClientData clientData :clientDatas){
				String clientId = clientData.getClientID();
				clientIdList.add(clientId);
			}
			// Returns true at the first target name found among the client IDs, e.g. IDs ["a","b"]
			// and targets ["c","b"] give true at "b". An empty target collection gives false.
			for(String user:returnUserNames){
				if(clientIdList.contains(user)){
					return true;
				}
			}
		}catch (Throwable e) {
			Log.error(getClass().getName(), "isUserLoogedIn", "Unable to get the ClientDatas",e);
			return false;
		}
		return false;
	}

}
