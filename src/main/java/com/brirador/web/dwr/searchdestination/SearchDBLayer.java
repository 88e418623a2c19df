package com.brirador.web.dwr.searchdestination;

import com.brirador.utils.Log;
import com.brirador.web.dwr.common.CommonDBLayer;
import com.brirador.web.dwr.createdestination.DestinationBean;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Data Access Object class to extract information from the database used in
 * searching destinations
 *
 */
public class SearchDBLayer {
	/**
	 * volatile together with the synchronized getInstance keeps one instance visible to all
	 * threads.
	 */
	private static volatile SearchDBLayer singleton;
	
	private SearchDBLayer(){}
	
	/**
	 * Get the Singleton of SearchDBLayer
	 * 
	 * @return the Singleton of SearchDBLayer
	 */
	public static synchronized SearchDBLayer getInstance() {
		if (singleton == null) {
			singleton = new SearchDBLayer();
		}
		return singleton;
	}
	
	private void closeDBConnection(Connection con, Statement st, ResultSet rs){
		// Closes in reverse order of opening. Each close is guarded on its own, so one failure
		// still closes the rest, and failures are only logged.
		if (rs != null) {try {rs.close();}catch(Exception ec){Log.error(this.getClass().getName(), "closeDBConnection(Connection,Statement,ResultSet) - closing ResultSet", ec);}}

        if (st!= null) {try {st.close();}catch(Exception ec){Log.error(this.getClass().getName(), "closeDBConnection(Connection,Statement,ResultSet) - closing Statement", ec);}}

        if (con != null) {try {con.close();}catch(Exception ec){Log.error(this.getClass().getName(), "closeDBConnection(Connection,Statement,ResultSet) - closing Connection", ec);}}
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
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;
		Collection<DestinationBean> returnSet = null;
		// A TreeSet needs DestinationBean to be Comparable; rows that compare equal keep only the
		// first.
		returnSet = new TreeSet<DestinationBean>();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			cs  = conn.prepareCall(
	                "begin ? := WEBADMIN_API.GETDESTINATIONS(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;");
			// Slot 1 receives the cursor returned by GETDESTINATIONS; slots 2 to 18 follow its
			// parameter order.
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setString(2, bean.getName());
			cs.setString(3, bean.getSubID());
			cs.setString(4, bean.getCompID());
			// Slots 5, 6 and 8 are always sent as null; the bean supplies nothing for them.
			cs.setString(5, null);
			cs.setObject(6, null);
			cs.setString(7, bean.getExDest());
			cs.setString(8, null);
			cs.setString(9, bean.getTranslatorClass());
			cs.setString(10, bean.getOnBehalf());
			cs.setString(11, bean.getDeliverTo());
			cs.setString(12, bean.getFixAccnt());
			cs.setString(13, bean.getSenderCompID());
			// "NONE" in any case, or a null direction, sends null.
			if(!"NONE".equalsIgnoreCase(bean.getOrderDir())) {
				cs.setString(14, bean.getOrderDir());
			} else {
				cs.setString(14, null);
			}
			
			// With the flag off the slot gets null rather than 0; with it on, true maps to 1 and
			// false to 0.
			if (countInQueue)
				cs.setObject(15, Integer.valueOf(bean.isQueueInFixEngine()?1:0));
			else
				cs.setObject(15, null);
			
			if (countInHide)
				cs.setObject(16, Integer.valueOf(bean.isHide()?1:0));
			else
				cs.setObject(16, null);
			
			cs.setString(17, bean.getGroupName());
			// Slot 18 is bound to a typed SQL null of the USERID_VARRAY type.
			cs.setNull(18, Types.ARRAY, "USERID_VARRAY");
			cs.executeQuery();
			rs = (ResultSet) cs.getObject(1);
        	DestinationBean destinationBean;
			while (rs.next()) {
				destinationBean = new DestinationBean();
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
				// Any value other than 1, including a SQL null read as 0, becomes false.
				destinationBean.setQueueInFixEngine(rs.getInt("QUEUEINFIXENGINE")==1);
				destinationBean.setHide(rs.getInt("HIDE")==1);
				destinationBean.setGroupName(rs.getString("GROUPNAME"));
				returnSet.add(destinationBean);
			}
		} catch (SQLException e) {
			// On failure the beans read so far are still returned, possibly an empty set.
			Log.warning(this.getClass().getName(), "getAllDestinations", e.getMessage());
			e.printStackTrace();
		} finally {
			closeDBConnection(conn, cs, rs);
		}

		return returnSet;
	}

	/**
	 * Updates the destination database table to have the same field values as those in the given DestinationBean
	 * 
	 * @param bean the DestinationBean to use as reference data update
	 * @return a message indicating the success or failure of the update
	 */
	private String updateDestination (DestinationBean bean) {
		CallableStatement cs = null;
		Connection conn = null;
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			cs  = conn.prepareCall(
					"begin WEBADMIN_API.SAVEDESTINATION(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;");
			// Slot order follows SAVEDESTINATION and differs from GETDESTINATIONS: sender comp id,
			// order direction and queue flag come before the fix account.
			cs.setString(1, bean.getName());
			cs.setString(2, bean.getSubID());
			cs.setString(3, bean.getCompID());
			cs.setString(4, bean.getExDest());
			cs.setString(5, bean.getTranslatorClass());
			cs.setString(6, bean.getOnBehalf());
			cs.setString(7, bean.getDeliverTo());
			cs.setString(8, bean.getSenderCompID());
			cs.setString(9, bean.getOrderDir());
			cs.setInt(10, bean.isQueueInFixEngine()?1:0);
			cs.setString(11, bean.getFixAccnt());
			cs.setInt(12, bean.isHide()?1:0);
			cs.setString(13, bean.getGroupName());
			
			cs.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			// Failures come back as a "Fail:" message rather than an exception; the finally block
			// still closes the statement and connection.
			return "Fail: " + bean.getName() + " destination not updated. " + e.getMessage();
		} finally {
			closeDBConnection(conn, cs, null);
		}
		return "Success: " + bean.getName() + " destination updated.";
	}
	
	/**
	 * Given a collection of DestinationBeans, it updates those entries in the database 
	 * table whose names match those of the given DestinationBeans
	 * 
	 * @param beans the collection of DestinationBeans to use as reference data
	 * @return the messages indicating the success/failure of each update
	 */
	public String massUpdateDestination (Collection<DestinationBean> beans) {
		// Each bean is saved through its own connection and call, so one failure neither stops the
		// rest nor undoes earlier saves.
		Iterator iter = beans.iterator();
		DestinationBean bean;
		StringBuffer sb = new StringBuffer();
		String message;
		while (iter.hasNext()) {
			bean = (DestinationBean)iter.next();
			message = updateDestination(bean);
			sb.append(message);
			// Appends a backslash and an n as two characters, not a line break.
			sb.append("\\n");
		}
		// The combined result is logged at warning level even when every update succeeded.
		Log.warning(this.getClass().getName(), "massUpdateDestination", sb.toString());
		return sb.toString();
	}

	/**
	 * Deletes from the database table those entries with names matching those of the given collection
	 * of DestinationBeans
	 * 
	 * @param beans the collection of DestinationBeans to use as reference data
	 * @return a message indicating the success/failure of the deletion
	 */
	public String massDeleteDestination (Collection<DestinationBean> beans) {
		CallableStatement cs = null;
		Connection conn = null;
		List<String> list = new ArrayList<String>();
		Iterator iter = beans.iterator();
		DestinationBean bean;
		StringBuffer sb = new StringBuffer();
		String name;
		// The success message is built before the call but returned only if the delete succeeds.
		sb.append("Success: Following Destinations are deleted: \\n");
		while (iter.hasNext()) {
			bean = (DestinationBean)iter.next();
			name = bean.getName();
			list.add(name);
			sb.append(name);
			sb.append(",\\n");
		}
		// Removes the last ",\n" (three characters, since the backslash and n are separate) left
		// after the final name.
		sb.delete(sb.length()-3, sb.length());
		String[] destinationNames = list.toArray(new String[0]);
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			// All names go to the database in one call as a single array.
			cs  = conn.prepareCall(
	                "begin WEBADMIN_API.DELETEDESTINATION(?); end;");
			ArrayDescriptor desc =
				  ArrayDescriptor.createDescriptor("ALDAVIO.DESTINATION_VARRAY", conn);
			// wrap the destination names in an Oracle DESTINATION_VARRAY
			ARRAY dnames =
			        new ARRAY(desc, conn, destinationNames);

			cs.setArray(1, dnames);

			cs.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.warning(this.getClass().getName(), "massDeleteDestination", "Failed. " + e.getMessage());
			return "Fail: " + e.getMessage();
		} finally {
			closeDBConnection(conn, cs, null);
		}
		Log.warning(this.getClass().getName(), "massDeleteDestination", sb.toString());
		return sb.toString();
	}
}
