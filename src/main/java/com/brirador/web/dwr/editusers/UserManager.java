package com.brirador.web.dwr.editusers;

import java.util.Collection;
import java.util.Set;

/**
 * Delegate class for DWR adapter, used for editing users
 *
 */
public class UserManager {
	
	/**
	 * Holds no state; each call goes to the shared UserManagerDAO, so instances are
	 * interchangeable.
	 */
	public UserManager() {
		
	}
	
	/**
	 * Retrieves comp id's as a collection.
	 * 
	 * @return collection of comp id's
	 */
	public Collection<String> getAllCompIds(){
		return UserManagerDAO.getInstance().getAllCompIds();
	}
	
	/**
	 * Retrieves collection of all User objects in the database
	 * 
	 * @return a collection of all User objects in the database
	 */
	public Collection<User> getAllUsers() {
		return UserManagerDAO.getInstance().getAllUsers();
	}
	
	/**
	 * Retrieves a set of User objects associated with the given compIds
	 * 
	 * @param compIds the comp ids to filter the user objects with
	 * @return a set of User objects associated with the given compIds
	 */
	public Set getUsersWithCompIds(String[] compIds) {
		
		// An empty compIds array gives an empty set.
		return UserManagerDAO.getInstance().getUsersWithCompIds(compIds);
	}
	
	/**
	 * Refreshes the UserManagerDAO instance
	 */
	public void refresh() {
		UserManagerDAO.getInstance().refresh();
	}
}
