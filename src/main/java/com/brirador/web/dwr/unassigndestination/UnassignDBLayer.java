/*
 * Wraps the functions and procedures of the WEBADMIN_API database package that find which users
 * hold a destination, look up the destinations held by a set of users, and unassign destinations
 * from users. Each public method takes a fresh connection from CommonDBLayer and runs one call. In
 * a finally block it then releases the connection, the statement and any result set through
 * closeDBConnection, so no JDBC state is kept between calls. The search methods log any
 * SQLException and return the rows gathered so far. The unassign methods return a message for the
 * user that begins with "Success:" or "Failed. ".
 */
package com.brirador.web.dwr.unassigndestination;

import com.brirador.utils.Log;
import com.brirador.web.dwr.common.CommonDBLayer;
import com.brirador.web.dwr.createdestination.DestinationBean;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Holds no state apart from the singleton instance, so the one instance can be shared across
 * threads; every method opens and closes its own connection.
 */
public class UnassignDBLayer {

	private static volatile UnassignDBLayer singleton = null;
	
	private UnassignDBLayer(){}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance; every later call returns
	 * that same object.
	 */
	public static synchronized UnassignDBLayer getInstance(){
		if (singleton == null){
			singleton = new UnassignDBLayer();
		}
		
		return singleton;
	}
	
	/**
	 * Closes in the reverse order of opening, each in its own try, so a failure while closing the
	 * result set or statement still lets the connection close; null arguments are skipped, which
	 * is why the unassign methods pass null for the result set.
	 */
	private void closeDBConnection(Connection con, Statement st, ResultSet rs){
		if (rs != null){
			try{
				rs.close();
			}
			catch (Exception ec){
				Log.error(getClass().getName(), "closeDBConnection(Connection,Statement,ResultSet) - closing ResultSet", ec);
			}
		}

		if (st != null){
			try{
				st.close();
			}
			catch (Exception ec){
				Log.error(getClass().getName(), "closeDBConnection(Connection,Statement,ResultSet) - closing Statement", ec);
			}
		}

		if (con != null){
			try{
				con.close();
			}
			catch (Exception ec){
				Log.error(getClass().getName(), "closeDBConnection(Connection,Statement,ResultSet) - closing Connection", ec);
			}
		}	
	}


	
	public Collection<String> searchUsersWithADestination(String selectedDestination) {
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;
		
		List<String> returnList = new ArrayList<String>();
		
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			// Calls a stored function through an anonymous PL/SQL block: parameter 1 receives its
			// return value, a ref cursor, and parameter 2 carries the destination name.
			cs = conn.prepareCall("begin ? := WEBADMIN_API.GETUSERIDSBYDESTINATION(?); end;");
			
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setString(2, selectedDestination);
			
			cs.executeQuery();
			
			// The cursor out parameter comes back as a ResultSet; only its first column is read,
			// one user id per row, kept in the order the function returns them.
			rs = (ResultSet) cs.getObject(1);
			
			while (rs.next()) {
				returnList.add(rs.getString(1));
			}
		
		} catch (SQLException e) {
			Log.warning(this.getClass().getName(),"searchUsersWithADestination",e.getMessage());
			e.printStackTrace();
		
		} finally {
			closeDBConnection(conn, cs, rs);
		}
				
		return returnList;
	}


	
	public Collection<DestinationBean> searchDestination(Collection<String> userName) {
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;
		
		// A TreeSet sorts and de-duplicates the beans by DestinationBean's natural ordering, so
		// rows that compare equal yield a single bean, and the bean type must be Comparable.
		Set<DestinationBean> returnSet = new TreeSet<DestinationBean>();
		
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			cs = conn.prepareCall("begin ? := WEBADMIN_API.GETDESTINATIONS(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;");
			
			cs.registerOutParameter(1, OracleTypes.CURSOR);

			// Parameters 2 to 17 are all sent as SQL NULL, leaving only the user id array in
			// parameter 18 to narrow the search; the call must supply exactly these 17 inputs in
			// this order.
			cs.setString(2, null);
			cs.setString(3, null);
			cs.setString(4, null);
			cs.setString(5, null);
			cs.setObject(6, null);
			cs.setString(7, null);
			cs.setString(8, null);
			cs.setString(9, null);		
			cs.setString(10, null);
			cs.setString(11, null);
			cs.setString(12, null);
			cs.setString(13, null);
			cs.setString(14, null);
			cs.setObject(15, null);
			cs.setObject(16, null);			
			cs.setString(17, null);
		
			// An empty user collection gives a zero-length array, which is still bound as a
			// varray.
			String[] userNames = userName.<String>toArray(new String[0]);
			// The array type is resolved by name on this connection, so every element must fit
			// ALDAVIO.USERID_VARRAY.
			ArrayDescriptor userdesc = ArrayDescriptor.createDescriptor("ALDAVIO.USERID_VARRAY", conn);
			ARRAY unames = new ARRAY(userdesc, conn, userNames);
			cs.setArray(18, unames);

			cs.executeQuery();
			
			rs = (ResultSet) cs.getObject(1);

			while (rs.next()) {
				DestinationBean destinationBean = new DestinationBean();
				
				destinationBean.setName(rs.getString("DESTNAME"));
				destinationBean.setSubID(rs.getString("SUBID"));
				destinationBean.setCompID(rs.getString("COMPID"));
				destinationBean.setExDest(rs.getString("EXDESTINATION"));
				destinationBean.setTranslatorClass(rs.getString("TRANSLATORCLASS"));
				destinationBean.setOnBehalf(rs.getString("ONBEHALFOFCOMPID"));
				destinationBean.setDeliverTo(rs.getString("DELIVERTOCOMPID"));
				destinationBean.setFixAccnt(rs.getString("FIXACCNT"));
				
				destinationBean.setSenderCompID(rs.getString("SENDERCOMPID"));
				destinationBean.setOrderDir(rs.getString("ORDERDIRECTION"));
				// getInt returns 0 for SQL NULL, so only a stored 1 sets the flag; a stored 0,
				// NULL or 2 all give false.
				destinationBean.setQueueInFixEngine((rs.getInt("QUEUEINFIXENGINE") == 1) ? true : false);
				destinationBean.setHide((rs.getInt("HIDE") == 1) ? true : false);
				destinationBean.setGroupName(rs.getString("GROUPNAME"));
				
				returnSet.add(destinationBean);
			}
			
		} catch (SQLException e) {
			Log.warning(this.getClass().getName(),"getAllDestinations",e.getMessage());
			e.printStackTrace();

		} finally {
			closeDBConnection(conn, cs, rs);
		}

		return returnSet;
	}

	
	public String massUnassignDestination(Collection<String> userList, Collection<DestinationBean> destinations) {
		CallableStatement cs = null;
		Connection conn = null;
		
		// The message is built before the database call, so it lists every requested name, and it
		// is returned only if executeUpdate completes; each "\\n" in it is a backslash followed by
		// n, not a line break.
		StringBuffer sb = new StringBuffer();
		Iterator iter = destinations.iterator();
		
		sb.append("Success: unassigned destination(s): \\n");
		
		ArrayList<String> destinationList =new ArrayList<String>();
		
		while (iter.hasNext()) {
			DestinationBean bean = (DestinationBean)iter.next();
			destinationList.add(bean.getName());			
			sb.append(bean.getName());
			sb.append(',');
		}
		
		// With at least one destination, this drops the comma after the last name; trimToSize only
		// shrinks the buffer's capacity and leaves the text alone. For destinations A and B and
		// users u1 and u2, the final message is Success: unassigned destination(s): \nA,B\nfrom
		// the following user(s): \nu1,u2.
		sb.deleteCharAt(sb.length()-1);
		sb.trimToSize();
		
		sb.append("\\nfrom the following user(s): \\n");
		
		iter = userList.iterator();
		while (iter.hasNext()) {
			String name = (String )iter.next();
			sb.append(name);
			sb.append(',');
			
		}
		sb.deleteCharAt(sb.length()-1);
		sb.trimToSize();
		
		String[] userNames = userList.<String>toArray(new String[0]);
		
		String[] destinationNames = destinationList.<String>toArray(new String[0]);
		
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			
			// Destination names are bound first and user ids second; both are turned into Oracle
			// varrays whose type names are resolved on this connection.
			cs = conn.prepareCall("begin WEBADMIN_API.UNASSIGNDESTINATIONS(?,?); end;");

			ArrayDescriptor destdesc = ArrayDescriptor.createDescriptor("ALDAVIO.DESTINATION_VARRAY", conn);
			ArrayDescriptor userdesc = ArrayDescriptor.createDescriptor("ALDAVIO.USERID_VARRAY", conn);

			ARRAY dnames = new ARRAY(destdesc, conn, destinationNames);
			ARRAY unames = new ARRAY(userdesc, conn, userNames);

			cs.setArray(1, dnames);
			cs.setArray(2, unames);			
			
			Log.warning(this.getClass().getName(),"massUnassignDestination before" ,sb.toString());
			
			// No result is inspected, so any completion without an SQLException counts as success.
			cs.executeUpdate();
			
			Log.warning(this.getClass().getName(),"massUnassignDestination" ,sb.toString());
			
			return sb.toString();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.warning(this.getClass().getName(),"massUnassignDestination" ,"Failed. " + e.getMessage());
			return "Failed. " + e.getMessage();
						
		} finally {
			closeDBConnection(conn, cs, null);
		}
	}


	public String massUnassignDestinationForAllUser(
			Collection<DestinationBean> destinations) {
		
		CallableStatement cs = null;
		Connection conn = null;

		StringBuffer sb = new StringBuffer();
		Iterator iter = destinations.iterator();

		ArrayList<String> list = new ArrayList<String>();

		sb.append("Success: unassigned destination(s): \\n");		
		
		while (iter.hasNext()) {
			DestinationBean bean = (DestinationBean)iter.next();
			list.add(bean.getName());
			sb.append(bean.getName());
			sb.append(',');
		}
		
		sb.deleteCharAt(sb.length()-1);
		sb.trimToSize();
		
		String[] destNames = list.<String>toArray(new String[0]);

		try {
			conn = CommonDBLayer.getInstance().getConnection();
			// The same procedure is called with only the destination array and no user list,
			// unlike the two-argument call above, so the message names no users.
			cs = conn.prepareCall("begin WEBADMIN_API.UNASSIGNDESTINATIONS(?); end;");

			ArrayDescriptor destdesc = ArrayDescriptor.createDescriptor("ALDAVIO.DESTINATION_VARRAY", conn);
			ARRAY dnames = new ARRAY(destdesc, conn, destNames);				

			cs.setArray(1, dnames);					
				
			cs.executeUpdate();
			
			Log.warning(this.getClass().getName(), "massUnassignDestinationForAllUser", sb.toString());
			
			return sb.toString();
			
		} catch (SQLException e) {
			e.printStackTrace();			
			Log.warning(this.getClass().getName(),"massUnassignDestinationForAllUser" ,"Failed. " + e.getMessage());
			return "Failed. " + e.getMessage();
			
		} finally {
			closeDBConnection(conn, cs, null);
		}
	}


	public String massUnassignDestinationForSelectedUser(DestinationBean dest,
			Collection<String> userList) {
		
		CallableStatement cs = null;
		Connection conn = null;

		StringBuffer sb = new StringBuffer();
		Iterator iter = userList.iterator();

		// Here a single destination name goes to the singular UNASSIGNDESTINATION procedure as a
		// plain string, with the user ids bound as a varray in parameter 2.
		sb.append("Success: unassigned destination: \\n" + dest.getName());
		
		sb.append("\\nfrom the following user(s): \\n");				
		
		while (iter.hasNext()) {
			String name = (String) iter.next();			
			sb.append(name);
			sb.append(',');
		}
		
		sb.deleteCharAt(sb.length()-1);
		sb.trimToSize();
		
		String[] userNames = userList.<String>toArray(new String[0]);

		try {
			conn = CommonDBLayer.getInstance().getConnection();
			cs = conn.prepareCall("begin WEBADMIN_API.UNASSIGNDESTINATION(?,?); end;");
		
			ArrayDescriptor userdesc = ArrayDescriptor.createDescriptor("ALDAVIO.USERID_VARRAY", conn);
			ARRAY unames = new ARRAY(userdesc, conn, userNames);				
		
			cs.setString(1, dest.getName());
			cs.setArray(2, unames);
			
			cs.executeUpdate();
				
			Log.warning(this.getClass().getName(),"massUnassignDestinationForSelectedUser" ,sb.toString());
			
			return sb.toString();
			
		} catch (SQLException e) {
			e.printStackTrace();			
			Log.warning(this.getClass().getName(),"massUnassignDestinationForSelectedUser" ,"Failed. " + e.getMessage());
			return "Failed. " + e.getMessage();
						
		} finally {
			closeDBConnection(conn, cs, null);
		}
	}




}
