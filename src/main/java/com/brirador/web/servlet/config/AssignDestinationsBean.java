/*
 * Holds the assign destinations page's state as plain properties. Setters store the given arrays
 * themselves and getters return them, so changing a returned array changes the bean. No method
 * keeps the lists consistent with each other.
 */
package com.brirador.web.servlet.config;

import java.io.Serializable;

/**
 * Session state of the assign destinations page: the users, the selected
 * user, all destinations, the user's assigned and unassigned destinations and
 * the destination last added or removed.
 */
public class AssignDestinationsBean implements Serializable
{
	/**
	 * The arrays start empty rather than null, so a page can loop over them before any setter
	 * runs; a setter can still store null.
	 */
	private String[] userIDs = new String[0];
	/**
	 * Null until a user is set.
	 */
	private String userID;
	private String[] destinations = new String[0];
	private String[] assignedDestinations = new String[0];
	private String[] unassignedDestinations = new String[0];
	/**
	 * The destination last added or removed; null until set.
	 */
	private String addedRemoved;
	/**
	 * False until setShowDestinations(true) is called.
	 */
	private boolean showDestinations;

	public AssignDestinationsBean()
	{
	}

	public String[] getUserIDs()
	{
		return userIDs;
	}

	public void setUserIDs(String[] userIDs)
	{
		this.userIDs = userIDs;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public String[] getDestinations()
	{
		return destinations;
	}

	public void setDestinations(String[] destinations)
	{
		this.destinations = destinations;
	}

	public String[] getAssignedDestinations()
	{
		return assignedDestinations;
	}

	public void setAssignedDestinations(String[] assignedDestinations)
	{
		this.assignedDestinations = assignedDestinations;
	}

	public String[] getUnassignedDestinations()
	{
		return unassignedDestinations;
	}

	public void setUnassignedDestinations(String[] unassignedDestinations)
	{
		this.unassignedDestinations = unassignedDestinations;
	}

	public String getAddedRemoved()
	{
		return addedRemoved;
	}

	public void setAddedRemoved(String addedRemoved)
	{
		this.addedRemoved = addedRemoved;
	}

	public boolean isShowDestinations()
	{
		return showDestinations;
	}

	public void setShowDestinations(boolean showDestinations)
	{
		this.showDestinations = showDestinations;
	}
}
