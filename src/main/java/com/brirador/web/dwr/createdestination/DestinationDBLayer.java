/*
 * Reads and saves destinations through WEBADMIN_API stored routines, using one lazily created
 * shared instance. getAllDestinations maps every row of a returned cursor into DestinationBean
 * objects held in a name-sorted set. createDestination and editDestination bind all thirteen bean
 * fields to the same save procedure and report the outcome as a "Success: ..." or "Fail: ..."
 * string, and createMassiveDestination repeats createDestination per bean. Each call takes a
 * connection from CommonDBLayer and releases it in a finally block through closeDBConnection, and
 * SQL errors are logged, not thrown.
 */
package com.brirador.web.dwr.createdestination;

import com.brirador.utils.Log;
import com.brirador.web.dwr.common.CommonDBLayer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import oracle.jdbc.OracleTypes;

public class DestinationDBLayer
{

	/**
	 * Created on the first getInstance call, which is synchronized so concurrent first calls
	 * create only one instance.
	 */
	private static volatile DestinationDBLayer singleton;

	private Set destinationSet = new TreeSet();

	private DestinationDBLayer()
	{

	}

	public static synchronized DestinationDBLayer getInstance()
	{

		if (singleton == null)
		{
			singleton = new DestinationDBLayer();
		}
		return singleton;
	}

	/**
	 * Because the result is a TreeSet ordered by name, beans come back sorted, and a row whose
	 * DESTNAME equals an earlier one is dropped. After a SQLException the warning is logged and
	 * the set built so far, possibly empty, is returned, never null.
	 */
	public Set getAllDestinations()
	{

		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;

		Set<DestinationBean> returnSet = new TreeSet<DestinationBean>();

		try
		{

			conn = CommonDBLayer.getInstance().getConnection();
			String s_function = "begin ? := WEBADMIN_API.GETDESTINATIONS(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;";

			final int OUT_CURSOR = 1;
			cs = conn.prepareCall(s_function);

			cs.registerOutParameter(OUT_CURSOR, OracleTypes.CURSOR);

			// every filter is left null so that all destinations are returned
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
			// The three-argument setNull passes the SQL type name, which JDBC uses for
			// user-defined and array types.
			cs.setNull(18, OracleTypes.ARRAY, "USERID_VARRAY");

			// execute
			cs.executeQuery();
			rs = (ResultSet)cs.getObject(OUT_CURSOR);

			while (rs.next())
			{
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
				// Only exactly 1 becomes true, here and for HIDE; getInt returns 0 for SQL NULL,
				// so NULL, 0 or 2 all read as false.
				destinationBean.setQueueInFixEngine((rs.getInt("QUEUEINFIXENGINE") == 1));
				destinationBean.setHide((rs.getInt("HIDE") == 1));
				destinationBean.setGroupName(rs.getString("GROUPNAME"));

				returnSet.add(destinationBean);
			}

		}
		catch (SQLException e)
		{
			Log.warning(getClass().getName(), "getAllDestinations", e.getMessage());
			e.printStackTrace();

		} finally {
			  closeDBConnection(conn, cs, rs);
		}

		return returnSet;

	}

	/**
	 * Binds the bean fields in the procedure's positional order, with each flag sent as 1 or 0.
	 * Returns "Success: <name> destination created/replaced" or "Fail: " plus the driver message,
	 * and both outcomes are also logged at warning level.
	 */
	public String createDestination(DestinationBean bean)
	{
		CallableStatement cs = null;
		Connection conn = null;
		// Never assigned; it is only handed to closeDBConnection as null.
		ResultSet rs = null;
		String p_Retcode = null;
		
		
		try
		{

			conn = CommonDBLayer.getInstance().getConnection();

			String s_function = "begin WEBADMIN_API.SAVEDESTINATION(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;";

			cs = conn.prepareCall(s_function);
			
			cs.setString(1, bean.getName());
			cs.setString(2, bean.getSubID());
			cs.setString(3, bean.getCompID());
			cs.setString(4, bean.getExDest());
			cs.setString(5, bean.getTranslatorClass());
			cs.setString(6, bean.getOnBehalf());
			cs.setString(7, bean.getDeliverTo());
			cs.setString(8, bean.getSenderCompID());
			cs.setString(9, bean.getOrderDir());
			cs.setInt(10, ((bean.isQueueInFixEngine()) ? 1 : 0));
			cs.setString(11, bean.getFixAccnt());
			cs.setInt(12, ((bean.isHide()) ? 1 : 0));
			cs.setString(13, bean.getGroupName());
            // Execute
			cs.executeUpdate();

			Log.warning(getClass().getName(), "createDestination", "Success: " + bean.getName()
                + " destination created/replaced");
			p_Retcode = "Success: " + bean.getName() + " destination created/replaced";
		}

		catch (SQLException e)
		{
			 e.printStackTrace();
			 Log.warning(getClass().getName(), "createDestination", "Fail: " + e.getMessage());
			 p_Retcode = "Fail: " + e.getMessage();
		} finally {
			closeDBConnection(conn, cs, rs);
		}

		return p_Retcode;

	}
	
	/**
	 * closes statement object and other resources if connection to database is
	 * not needed anymore
	 */
	private void closeDBConnection(Connection con, Statement st, ResultSet rs) {
		// Closes the result set, then the statement, then the connection, each in its own try so a
		// failed close is logged and the others still run; null arguments are skipped.
		if (rs != null) {

			try {
				rs.close();
			}

			catch (Exception ec) {
				// do nothing just log
				Log.error(getClass().getName(),
						"closeDBConnection(Connection,Statement,ResultSet) - closing ResultSet", ec);
			}
		}
		if (st != null) {

			try {
				st.close();
			}

			catch (Exception ec) {
				// do nothing just log
				Log.error(getClass().getName(),
						"closeDBConnection(Connection,Statement,ResultSet) - closing Statement", ec);
			}
		}
		if (con != null) {

			try {
				con.close();
			}

			catch (Exception ec) {
				// do nothing just log
				Log.error(getClass().getName(),
						"closeDBConnection(Connection,Statement,ResultSet) - closing Connection", ec);
			}
		}
	}

	/**
	 * Uses the same save procedure and bindings as createDestination; only the logged and returned
	 * text differs, ending in " destination modified.".
	 */
	public String editDestination(DestinationBean bean)
	{
		CallableStatement cs = null;
		Connection conn = null;
		String p_Retcode = null;
		
		try
		{

			conn = CommonDBLayer.getInstance().getConnection();

			String s_function = "begin WEBADMIN_API.SAVEDESTINATION(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;";

			cs = conn.prepareCall(s_function);
			
			
			cs.setString(1, bean.getName());
			cs.setString(2, bean.getSubID());
			cs.setString(3, bean.getCompID());
			cs.setString(4, bean.getExDest());
			cs.setString(5, bean.getTranslatorClass());
			cs.setString(6, bean.getOnBehalf());
			cs.setString(7, bean.getDeliverTo());
			cs.setString(8, bean.getSenderCompID());
			cs.setString(9, bean.getOrderDir());
			cs.setInt(10, ((bean.isQueueInFixEngine()) ? 1 : 0));
			cs.setString(11, bean.getFixAccnt());
			cs.setInt(12, ((bean.isHide()) ? 1 : 0));
			cs.setString(13, bean.getGroupName());
            // Execute
			cs.executeUpdate();

			Log.warning(getClass().getName(), "editDestination", "Success: " + bean.getName()
                + " destination modified.");
			p_Retcode = "Success: " + bean.getName() + " destination modified.";
		}

		catch (SQLException e)
		{
			 e.printStackTrace();
			 Log.warning(getClass().getName(), "editDestination", "Fail: " + e.getMessage());
			 p_Retcode = "Fail: " + e.getMessage();
		} finally {
			closeDBConnection(conn, cs, null);
		}

		return p_Retcode;

	}
	
	/**
	 * Calls createDestination once per bean in iteration order, each on its own connection, so one
	 * failure does not stop later beans. For beans A and B the result is "Success: A destination
	 * created/replaced\nSuccess: B destination created/replaced\n" with literal backslash-n pairs.
	 */
	public String createMassiveDestination(Collection<DestinationBean> beans) {

		Iterator iter = beans.iterator();
		StringBuffer sb = new StringBuffer();
		
		while (iter.hasNext()) {
			DestinationBean bean = (DestinationBean) iter.next();
			sb.append(createDestination(bean));
			// The Java literal "\\n" appends a backslash and the letter n, not a line break; an
			// empty collection yields an empty string.
			sb.append("\\n");
		}
		return sb.toString();
	}

}
