/*
 * Runs classpath version operations through stored routines in classpath_pkg, using one lazily
 * created shared instance. Each database call borrows a connection from CommonDBLayer, prepares a
 * callable statement, executes it and releases everything in a finally block via
 * closeDBConnection. Reads map a returned cursor to strings or a ClassPathBean. Writes return a
 * "Success: ..." or "Fail: ..." string, and SQL errors are printed rather than thrown.
 */
package com.brirador.web.dwr.createcpversion;

import com.brirador.utils.Log;
import com.brirador.web.dwr.common.CommonDBLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;

public class CreateCPDBLayer
{

	/**
	 * Created on the first getInstance call; the instance has no other fields, so sharing it
	 * carries no per-caller state.
	 */
	private static volatile CreateCPDBLayer singleton;

	private CreateCPDBLayer()
	{

	}

	public static synchronized CreateCPDBLayer getInstance()
	{

		if (singleton == null)
		{
			singleton = new CreateCPDBLayer();
		}
		return singleton;
	}
	
	/**
	 * closes statement object and other resources if connection to database is
	 * not needed anymore
	 */
	private void closeDBConnection(Connection con, Statement st, ResultSet rs) {
		// Closes the result set, then the statement, then the connection, each in its own try so
		// one failed close is logged and the rest still run.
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
	 * Collects VERSIONID from each cursor row in cursor order. Never returns null: after a
	 * SQLException the rows read so far, possibly none, are returned.
	 */
	public Collection<String> getAllVersions()
	{
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		Collection<String> arrayList = new ArrayList<String>();

		try
		{

			conn = CommonDBLayer.getInstance().getConnection();

			String s_function = "begin ? := classpath_pkg.getAllVersions; end;";
			final int OUT_CURSOR = 1;

			cs = conn.prepareCall(s_function);

			cs.registerOutParameter(OUT_CURSOR, OracleTypes.CURSOR);
			cs.executeQuery();
			rs = (ResultSet)cs.getObject(OUT_CURSOR);

			String versionid;
			while (rs.next())
			{
				versionid = rs.getString("VERSIONID");
				arrayList.add(versionid);
			}
		}
		catch (SQLException e)
		{

			e.printStackTrace();
		} finally {
			  closeDBConnection(conn, cs, rs);
		}

		return arrayList;

	}
	/**
	 * Always returns a new bean: if no row matches, both fields stay null, and if the cursor holds
	 * several rows the last one overwrites the earlier ones.
	 */
	public ClassPathBean getDataByVersion(String versionid)
	{
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		ClassPathBean bean = new ClassPathBean();
		CLOB clob = null;
		BufferedReader reader = null;

		try
		{

			conn = CommonDBLayer.getInstance().getConnection();

			String s_function = "begin ? := classpath_pkg.getdatabyversion(?); end;";
			final int OUT_CURSOR = 1;

			cs = conn.prepareCall(s_function);

			cs.registerOutParameter(OUT_CURSOR, OracleTypes.CURSOR);
			cs.setString(2, versionid);
			cs.executeQuery();
			rs = (ResultSet)cs.getObject(OUT_CURSOR);

			while (rs.next())
			{
				clob = (CLOB)rs.getClob("CLASSPATHDATA");
				clob.open(CLOB.MODE_READONLY);
				// The CLOB is read through its ASCII stream and decoded with the platform default
				// charset.
				reader = new BufferedReader(new InputStreamReader(clob.getAsciiStream()));
				
				String line = reader.readLine();
				StringBuffer sb = new StringBuffer();
				// readLine drops each line terminator and the loop appends \n, so stored "a\r\nb"
				// becomes "a\nb\n": endings normalize to \n and a final one is always added, while
				// an empty CLOB yields an empty string.
				while (line != null)
				{
					sb.append(line);
					sb.append("\n");
					
					line = reader.readLine();
				}
				
				String finalString = sb.toString();
				bean.setClassPathData(finalString);
				bean.setVersionId(versionid);
				clob.close();
			}
		}
		catch (SQLException e)
		{

			e.printStackTrace();
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
		} finally {
			 // clean up
		    if (clob != null) {
            try {
                clob.close();
            } catch (Exception e) {
                Log.error(getClass().getName(), "getDataByVersion", e);
            }
		    }
			if (reader != null) {
			    try {
			       reader.close();
			    } catch (Exception e) {
			        Log.error(getClass().getName(), "getDataByVersion", e);
			    }
			}
			closeDBConnection(conn, cs, rs);
		}

		return bean;

	}
	/**
	 * Writes the classpath text into a temporary CLOB and passes it with the version id to the
	 * save procedure, returning "Success: <id> version saved." or "Fail: " plus the driver
	 * message.
	 */
	public String saveVersion(ClassPathBean bean)
	{
		String returnString = null;
		Connection conn = null;
		CallableStatement cs = null;
		String versionid = bean.getVersionId();
		String classPath = bean.getClassPathData();
		CLOB clob = null;

		
		try
		{

			conn = CommonDBLayer.getInstance().getConnection();

			String s_function = "begin classpath_pkg.saveversion(?, ?); end;";

			cs = conn.prepareCall(s_function);
			
			clob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
			clob.open(CLOB.MODE_READWRITE);
			
			clob.putString(1L, classPath);
			
			// Initialize variable
			cs.setString(1, versionid);
			cs.setClob(2, clob);
			cs.execute();
			
			// Close the clob object
			clob.close();
			returnString = "Success: " + versionid + " version saved.";
		}
		catch (SQLException e)
		{
			 e.printStackTrace();
			 returnString =  "Fail: " + e.getMessage();
		} finally {
			if (clob != null) {
				try {
					clob.close();
				} catch (Exception e) {
					Log.error(getClass().getName(), "saveVersion", e);
				}
			}
			closeDBConnection(conn, cs, null);
		}

		return returnString;

	}
	/**
	 * Same contract as saveVersion: returns "Success: <id> version deleted." or "Fail: " plus the
	 * driver message.
	 */
	public String deleteVersion(String versionid)
	{

		String returnString = null;
		Connection conn = null;
		CallableStatement cs = null;
		
		try
		{
			conn = CommonDBLayer.getInstance().getConnection();

			String s_function = "begin classpath_pkg.deleteversion(?); end;";

			cs = conn.prepareCall(s_function);
			
			// Initialize variable
			cs.setString(1, versionid);
			
			cs.execute();
			
			returnString = "Success: " + versionid + " version deleted.";
		}
		catch (SQLException e)
		{
			 e.printStackTrace();
			 returnString =  "Fail: " + e.getMessage();
		} finally {
			closeDBConnection(conn, cs, null);
		}

		return returnString;
	}
	/**
	 * Runs the single-user overload once per name in iteration order, each on its own connection,
	 * and concatenates the messages. One failure does not stop the rest, and an empty collection
	 * yields an empty string.
	 */
	public String assignVersion(Collection<String> userNames, String versionid)
	{

		Iterator iter = userNames.iterator();
		StringBuffer sb = new StringBuffer();
		
		while (iter.hasNext())
		{
			String userName = (String)iter.next();
			String message = assignVersion(userName, versionid);
			sb.append(message);
		}

		return sb.toString();
	}
	/**
	 * Returns one message per assignment. The Java literal ".\\n" appends a period, a backslash
	 * and the letter n, not a line break, so joined messages stay on one line.
	 */
	public String assignVersion(String userid, String versionid)
	{
		Connection conn = null;
		CallableStatement cs = null;
		StringBuffer messageConstrut = new StringBuffer();
		
		try
		{
			conn = CommonDBLayer.getInstance().getConnection();

			String s_function = "begin classpath_pkg.assignusertoversion(?, ?); end;";

			cs = conn.prepareCall(s_function);
			
			// Initialize variable
			cs.setString(1, versionid);
			// The procedure takes the version first and the user second, the reverse of this
			// method's parameter order.
			cs.setString(2, userid);
			cs.execute();

			messageConstrut.append("Success: ");
			messageConstrut.append(versionid);
			messageConstrut.append(" is assigned to ");
			messageConstrut.append(userid);
			messageConstrut.append(".\\n");
			
			
		}
		catch (SQLException e)
		{
			 e.printStackTrace();
			 
			 messageConstrut.append("Fail: Something Went Wrong While ");
			 messageConstrut.append("Assigning ");
			 messageConstrut.append(versionid);
			 messageConstrut.append(" to ");
			 messageConstrut.append(userid);
			 messageConstrut.append(' ');
			 messageConstrut.append(e.getMessage());
			 messageConstrut.append(".\\n");
		} finally {
			closeDBConnection(conn, cs, null);
		}

		return messageConstrut.toString();


	}

}
