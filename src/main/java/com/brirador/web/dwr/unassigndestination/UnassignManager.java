/*
 * Hands each destination search and unassign request unchanged to the shared UnassignDBLayer
 * instance and passes its results and error messages straight back, keeping no state of its own.
 */
package com.brirador.web.dwr.unassigndestination;

import com.brirador.web.dwr.createdestination.DestinationBean;

import java.util.Collection;

/**
 * Being stateless, any instance works the same; every call looks up the singleton again instead of
 * caching it.
 */
public class UnassignManager {
	
	public Collection<DestinationBean> searchDestination(Collection<String> userName) {
		return UnassignDBLayer.getInstance().searchDestination(userName);
	}

	public String massUnassignDestination(Collection<String> userName, Collection<DestinationBean> destinations) {
		return UnassignDBLayer.getInstance().massUnassignDestination(userName, destinations);
	}
	
	public Collection<String> searchUsersWithADestination(String selectedDestination) {
		return UnassignDBLayer.getInstance().searchUsersWithADestination(selectedDestination);
	}

	public String massUnassignDestinationForAllUser(
			Collection<DestinationBean> destinations) {
		return UnassignDBLayer.getInstance().massUnassignDestinationForAllUser(destinations);
	}

	public String massUnassignDestinationForSelectedUser(DestinationBean dest, Collection<String> userList) {
		return UnassignDBLayer.getInstance().massUnassignDestinationForSelectedUser(dest, userList);
	}

}
