package com.brirador.web.dwr.searchdestination;

import com.brirador.web.dwr.createdestination.DestinationBean;

import java.util.Collection;

/**
 * Delegate class for DWR adapter, used for searching destinations
 *
 */
public class SearchManager {
	/**
	 * Holds no state; every call goes to the shared SearchDBLayer instance.
	 */
	public SearchManager() {
		
	}
	
	/**
	 * Searches the database for Destinations matching the parameters in supplied 
	 * DestinationBean object. It returns the results as a Set of DestinationBeans.
	 * 
	 * @param bean the reference destination bean used to filter the search
	 * @param countInQueue flag which indicates whether to filter search results based 
	 * on the DestinationBean's queue in fix engine value
	 * @param countInHide flag which indicates whether to filter search results based 
	 * on the DestinationBean's hide value
	 * @return the set of DestinationBeans resulting from the search
	 */
	public Collection<DestinationBean> searchDestination (DestinationBean bean, boolean countInQueue, boolean countInHide) {
		// When a flag is false, that criterion is passed as null rather than 0.
		return SearchDBLayer.getInstance().searchDestination(bean, countInQueue, countInHide);
	}
	
	/**
	 * Given a collection of DestinationBeans, it updates those entries in the database 
	 * table whose names match those of the given DestinationBeans
	 * 
	 * @param bean the collection of DestinationBeans to use as reference data
	 * @return the messages indicating the success/failure of each update
	 */
	public String massUpdateDestination (Collection<DestinationBean> bean) {
		// Each destination is saved separately; the returned string holds one result per bean,
		// joined by a literal backslash and n.
		return SearchDBLayer.getInstance().massUpdateDestination(bean);
	}
	
	/**
	 * Deletes from the database table those entries with names matching those of the given collection
	 * of DestinationBeans
	 * 
	 * @param bean the collection of DestinationBeans to use as reference data
	 * @return a message indicating the success/failure of the deletion
	 */
	public String massDeleteDestination (Collection<DestinationBean> bean) {
		// All names are deleted in one call; on failure a single "Fail:" message replaces the list
		// of names.
		return SearchDBLayer.getInstance().massDeleteDestination(bean);
	}
}
