/*
 * Holds one process-wide source of database connections, built from a URL, user and password.
 * createInstance builds an instance, opens its connection through DirectDBConnectionUtil, and only
 * then stores it in the static field, so getInstance returns null until a createInstance call has
 * succeeded. getConnection then asks that stored connection object for a Connection on each call.
 */
package com.brirador.web.dwr.common;

import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.aldavio.utils.db.connection.IDirectDBConnection;

import java.sql.Connection;
import java.sql.SQLException;

public class CommonDBLayer 
{
	private IDirectDBConnection directDBConnection;

	private String dbURL;

	private String dbUser;
	
	private String dbPassword;

	/**
	 * Volatile so that an instance stored by createInstance on one thread is seen by getInstance
	 * on another.
	 */
	private static volatile CommonDBLayer commonDBLayer = null;
	
	public static synchronized CommonDBLayer getInstance()
	{
		if(commonDBLayer == null)
		{
			return null;
		}
		return commonDBLayer;
	}

	public static void createInstance(String dbURL, String dbUser, String dbPassword) throws SQLException
	{
		CommonDBLayer instance = new CommonDBLayer(dbURL, dbUser, dbPassword);
		// Connecting before the assignment means that if connect throws, the previously stored
		// instance (or null) stays in place.
		instance.connect();
		commonDBLayer = instance;
	}

	private CommonDBLayer(String dbURL, String dbUser, String dbPassword)
	{
		this.dbURL = dbURL;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
	}

	private void connect() throws SQLException
	{
		ConnectionDetails connecionDetails = new ConnectionDetails(dbURL, dbUser, dbPassword);
		directDBConnection = DirectDBConnectionUtil.getDBConnection(connecionDetails);
	}

	public Connection getConnection() throws SQLException
	{
		// Relies on connect having run, which holds for every instance because the constructor is
		// private and only createInstance calls it.
		return directDBConnection.getConnection();
	}

}
