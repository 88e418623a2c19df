package com.brirador.web.dwr.editusers;

import com.brirador.utils.Log;
import com.brirador.web.dwr.common.CommonDBLayer;
import com.brirador.web.servlet.config.ConfigServlet;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.jdbc.OracleTypes;

/**
 * Data Access Object class to extract information from the database used in
 * editing users
 *
 */
public class UserManagerDAO {
	
	/**
	 * Created lazily on the first getInstance call and never replaced.
	 */
	private static UserManagerDAO singleton;
	
	private UserManagerDAO() {
		init();
	}
	
	/**
	 * Initialisation hook; currently holds no state to set up
	 */
	private void init () {
	}
	
	/**
	 * Re-runs the initialisation of UserManagerDAO
	 */
	public void refresh() {
		init();
	}

	/**
	 * Get the Singleton instance of UserManagerDAO 
	 * 
	 * @return the Singleton instance of UserManagerDAO 
	 */
	public synchronized static UserManagerDAO getInstance() {
		// The method is synchronized, so concurrent first calls create only one instance.
		if (singleton == null) {
			singleton = new UserManagerDAO();
		}
		return singleton;
	}
	
	/**
	 * Filters all User objects in database with supplied compIds into a set 
	 * 
	 * @param compIds the comp ids to filter user ids with
	 * @return a set of User objects whose comp id's match the element in compIds
	 */
	public Set getUsersWithCompIds(String[] compIds) {
		// A TreeSet without a comparator needs User to be Comparable; users that compare equal
		// collapse to one.
		Set returnSet = new TreeSet();
		// A fresh list is read from the database on every call; nothing is cached.
		Collection users = getAllUsers();
		// The list comes from Collections.synchronizedList, which requires holding its lock while
		// iterating.
		synchronized(users){
			Iterator iter = users.iterator();
			while(iter.hasNext()){
				User user = (User)iter.next();
				// Stops at the first matching comp id so each user is added once.
				for(int i = 0;i<compIds.length;i++){
					if(compIds[i].equals(user.getCompId())){
						returnSet.add(user);
						break;
					}
				}
			}
		}
		return returnSet;
	}
	
	/**
	 * Retrieve comp id's from the database and return them in a collection.
	 * 
	 * @return the collection of comp id's.
	 */
	public synchronized  Collection<String> getAllCompIds() {
		List<String> compIDs = Collections
				.synchronizedList(new ArrayList<String>());
		Connection con = null;
		CallableStatement cs = null;
		ResultSet resultSet = null;
		try {
			con = CommonDBLayer.getInstance().getConnection();
			cs = con.prepareCall("begin ? := webadmin_api.GETUSERCOMPIDS(); end;");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			
			resultSet = (ResultSet) cs.getObject(1);
			String compID;
		
			while (resultSet.next()) {
				compID = resultSet.getString(1);
				// Null comp ids are skipped, so the result holds only non-null strings.
				if (compID != null) {
					compIDs.add(compID);
				}
			}
			
		} catch (SQLException e) {
			// On failure the ids read so far are still sorted and returned, possibly none.
			Log.warning(this.getClass().getName(), "getAllCompIds", e
					.getMessage());
			e.printStackTrace();
		} finally {
			// Each close has its own try, so one failure does not stop the others from closing.
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception E) {
				Log.error(this.getClass().getName(), "getAllCompIds ", E);
			}
			try {
				if (cs != null)
					cs.close();
			} catch (Exception E) {
				Log.error(this.getClass().getName(), "getAllCompIds ", E);
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception E) {
				Log.error(this.getClass().getName(), "getAllCompIds ", E);
			}
		}
		// Sorting is a compound operation on the synchronized list, so it holds the list's lock.
		synchronized(compIDs){
			Collections.sort(compIDs, ConfigServlet.STRING_COMPARATOR);
		}
		return compIDs;
	}
	
	/**
	 * Loads all User objects from the database into a collection.
	 * 
	 * @return the collection of loaded User objects.
	 */
	public synchronized Collection<User> getAllUsers(){
		int count = 0;
		List<User> users = Collections
		.synchronizedList(new ArrayList<User>());
		Connection con = null;
		CallableStatement cs = null;
		ResultSet resultSet = null;
		try{
			con = CommonDBLayer.getInstance().getConnection();
			cs = con.prepareCall("begin ? := webadmin_api.GETUSERIDS(); end;");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			resultSet = (ResultSet) cs.getObject(1);
			
			String userID, compID;
			User user = null;
			while (resultSet.next()) {
				// Counted before the null check, so numbers skip rows with no user id: user ids
				// "a", null, "b" give 1 and 3.
				count++;
				userID = resultSet.getString(1);
				compID = resultSet.getString(2);
				if (userID != null) {
					user = new User(count, userID, compID);
					users.add(user);
				}
			}
		} catch (SQLException e) {
			Log.warning(this.getClass().getName(), "getAllUsers", e
					.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception E) {
				Log.error(this.getClass().getName(), "getAllUsers ", E);
			}
			try {
				if (cs != null)
					cs.close();
			} catch (Exception E) {
				Log.error(this.getClass().getName(), "getAllUsers ", E);
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception E) {
				Log.error(this.getClass().getName(), "getAllUsers ", E);
			}
		}
		return users;
	}
}
