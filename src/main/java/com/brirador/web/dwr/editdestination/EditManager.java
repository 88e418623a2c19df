package com.brirador.web.dwr.editdestination;

import com.brirador.web.dwr.createdestination.DestinationBean;
import com.brirador.web.dwr.createdestination.DestinationDBLayer;

/**
 * Delegate class for DWR adapter, used for editing destinations
 *
 */
public class EditManager {
	/**
	 * Holds no state; every call goes to the shared DestinationDBLayer instance.
	 */
	public EditManager() {
		
	}
	
	/**
	 * Edits a destination.
	 * 
	 * @param bean the DestinationBean to edit
	 * @return the returned String indicates whether it was successful or not.
	 */
	public String editDestination (DestinationBean bean) {
		// The result string passes through unchanged.
		return DestinationDBLayer.getInstance().editDestination(bean);
	}
}
