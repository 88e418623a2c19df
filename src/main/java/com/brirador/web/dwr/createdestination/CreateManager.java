/*
 * Front for destination operations: creates go straight to the shared DestinationDBLayer, while
 * the destination list is read once per manager instance and reused until refreshCache reloads it.
 */
package com.brirador.web.dwr.createdestination;

import java.util.Collection;
import java.util.Set;

public class CreateManager
{

	/**
	 * Create calls do not update this set.
	 */
	private Set<DestinationBean> destinations;

	public String createDestination(DestinationBean bean)
	{
		return DestinationDBLayer.getInstance().createDestination(bean);
	}

	public String createMassiveDestination(Collection<DestinationBean> beans)
	{
		return DestinationDBLayer.getInstance().createMassiveDestination(beans);
	}

	public Set getAllDestinations()
	{

		if (destinations == null)
		{
			destinations = DestinationDBLayer.getInstance().getAllDestinations();
		}
		return destinations;
	}
	
	public void refreshCache()
	{
		destinations = DestinationDBLayer.getInstance().getAllDestinations();
	}
	
}
