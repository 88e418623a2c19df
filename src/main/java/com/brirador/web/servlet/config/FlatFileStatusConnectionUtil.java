/*
 * Holds a database URL, user and password, and a connection holder obtained from
 * DirectDBConnectionUtil. getInstance builds an instance and connects before returning it, and
 * getConnection delegates to that holder. Calling connect again replaces the holder with a new one
 * built from the same details.
 */
package com.brirador.web.servlet.config;

import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.aldavio.utils.db.connection.IDirectDBConnection;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

public class FlatFileStatusConnectionUtil implements Serializable
{

	   private static final long serialVersionUID = 1L;


	   private String dbUser;
	   private String dbPassword;
	   private String dbURL;   
	   /**
	    * Set only by connect, which getInstance calls before returning, so instances from
	    * getInstance have it set.
	    */
	   private IDirectDBConnection directDBConnection;   
	 	   
	   private FlatFileStatusConnectionUtil(final String dbURL, final String dbUser, final String dbPassword) 
	   {	  
	      this.dbURL = dbURL;	  
	      this.dbUser = dbUser;	  
	      this.dbPassword = dbPassword;
	   }

	   /**
	    * A failure to connect surfaces as SQLException, and no instance is returned.
	    */
	   public static FlatFileStatusConnectionUtil getInstance(String dbURL, String dbUser, String dbPassword) throws SQLException
	   {
           FlatFileStatusConnectionUtil fileStatusConnectionUtil = new FlatFileStatusConnectionUtil(dbURL, dbUser, dbPassword);
		   fileStatusConnectionUtil.connect();
		   return fileStatusConnectionUtil;
       }
	
		   
       public void connect()   throws SQLException 
	   {
		      
		   ConnectionDetails connectionDetails = new ConnectionDetails(dbURL, dbUser, dbPassword);
	
		   directDBConnection = (DirectDBConnectionUtil.getDBConnection(connectionDetails));
	   }


	   public Connection getConnection() throws SQLException
	   {
		   return directDBConnection.getConnection();
	   }




}
