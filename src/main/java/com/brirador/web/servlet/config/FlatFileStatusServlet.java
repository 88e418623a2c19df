/*
 * Builds a status page that compares the rows of the FLATFILETBL table with the files on disk.
 * Each request first gets the properties of the first configured user ID that starts with
 * "server". They come either from UserSession or from a stored procedure that returns them as a
 * CLOB in Preferences export format. The TradeDB URL, user and password from those properties
 * build a FlatFileStatusConnectionUtil, which is stored in the session and then read back by
 * getFlatFileData to query the table. The resulting bean list goes into the session and the
 * request is forwarded to the status page, or on any failure to an error page with the reason.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.db.UserSession;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.IConfigUtil;
import com.brirador.utils.properties.InvalidUserException;
import com.aldavio.configuration.data.ConfigConstants;
import com.aldavio.exception.InvalidUserError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class FlatFileStatusServlet
 */
public class FlatFileStatusServlet extends AbstractConfigServlet {

   private static final long          serialVersionUID  = 1L;

   public static final  String        CLASSNAME         = "FlatFileStatusServlet";

   /**
    * initialize stores the connection utility under this session key and getFlatFileData reads it
    * back, so both must use the same key.
    */
   public static final  String        KEY_FFSBEAN       = "flatFileStatusBean";
   
   private static final String        FORWARD_URL       = "flat_filestatus.jsp";

   /**
    * Session key for the list of FlatFileStatusBean rows that the forwarded page receives.
    */
   public static final  String        ATTRFlatFileMeta_List  = "flatfileMeta_List";

   /**
    * Initializing the FlatFileStatusConnectionUtil object 
    * @param session
    * @param logDBUrl
    * @param logDBUserName
    * @param logDBPassword
    * @throws SQLException
    */
   public void initialize(HttpSession session, String logDBUrl,
            String logDBUserName, String logDBPassword) throws SQLException {
		// initialize runs on every request, so this attribute is replaced each time rather than
		// reused from an earlier request.
		FlatFileStatusConnectionUtil fileStatusConnectionUtil = FlatFileStatusConnectionUtil.getInstance(logDBUrl,
				logDBUserName, logDBPassword);
		session.setAttribute(KEY_FFSBEAN, fileStatusConnectionUtil);
	}


	@Override
	protected void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		try {
			// The null check covers a null result from the UserSession path, because the
			// stored-procedure path either returns a filled Properties or throws.
			Properties props = getProperty(request);
			if (props == null) {
				throw new Exception("Failed retreiving properties for the server user.");
			}
			
			// Properties.getProperty returns null for an absent key, and these values go to
			// getInstance as they are.
			String logDBUrl = props.getProperty("TradeDB");
			String logDBUserName = props.getProperty("TradeDBUsr");
			String logDBPassword = props.getProperty("TradeDBPwd");
			
			HttpSession session = request.getSession();
			if (session != null) {
			   try {
			      initialize(session, logDBUrl, logDBUserName, logDBPassword);
			   } catch(SQLException e) {
			      // The error page then shows a hint about the TradeDB properties rather than the
			      // driver's own message.
			      throw new Throwable("Please check the TradeDB properties for the server user.");
			   }
	         List<FlatFileStatusBean> flatFileData = getFlatFileData(session);
	         session.setAttribute(ATTRFlatFileMeta_List,flatFileData);
	      }
		} catch (Throwable t) {
			// Every failure inside the try is logged at level 5 and shown through oops.jsp. The
			// return keeps the normal forward below from running after the error forward.
			Log.logException(5, t);
			try {
				request.setAttribute("errorMessage", "Failed retreiving flat file status, reason : "+t.getMessage());
				request.getRequestDispatcher("/config/oops.jsp").forward(request, response);
			} catch (Throwable t1) {
				// A failure to forward the error page is logged and not rethrown.
				Log.logException(5, t1);
			}
			return;
		}
		request.getRequestDispatcher(FORWARD_URL).forward(request, response); 	
	}		
	
	
	/**
	 * Scans the configured user IDs in order and takes the first one starting with "server". If
	 * none does, appuserID stays empty and InvalidUserException is thrown. The system property
	 * defaults to "true" and Boolean.valueOf ignores case, so "TRUE" reads from config while "yes"
	 * or "false" goes to the database.
	 */
	private Properties getProperty(HttpServletRequest request) throws Exception {
      ConfigUtil configutil = AbstractConfigServlet.getConfigUtil(request);
      String[] userIDs = configutil.getUserIDs();
      String appuserID = "";
      Properties props = null;
      for (String userID : userIDs) {
         if (userID.startsWith("server")) {
            appuserID = userID;
            break;
         }
      }
      if (appuserID.startsWith("server")) {
         String prop = System.getProperty(ConfigConstants.SYSTEM_PROPERTY.LOAD_CONFIGDESCRIPTION_PROPERTIES.getValue(), "true");
         boolean loadPropertiesFromConfig = Boolean.valueOf(prop);
         Log.info(this.getClass().getName(), "getProperty", "Property : LOAD_CONFIGDESCRIPTION_PROPERTIES, Value : "
               + loadPropertiesFromConfig);
         if (loadPropertiesFromConfig) {
            // Passes the literal "server" for both arguments, not the matched user ID.
            return UserSession.fetchPropertiesFromConfig("server", "server");
         } else {
            java.sql.Connection connection = DriverManager.getConnection(configutil.getUserDB(), configutil.getUserDBUsr(), configutil.getUserDBPwd());
            // Parameter 1 receives the CLOB result. Parameters 2 to 4 carry the user ID, the type
            // "properties" and "server", and parameter 5 returns an error text.
            String sql = "begin ? := config_pkg.GETCONFIG(?, ?, ?, ?); end;";
            CallableStatement cs = null;
            try {
               cs = connection.prepareCall(sql);
               cs.registerOutParameter(1, Types.CLOB);
               cs.setString(2, appuserID);
               cs.setString(3, "properties");
               cs.setString(4, "server");
               cs.registerOutParameter(5, Types.VARCHAR);
               cs.execute();
               String dbError = cs.getString(5);
               // A null or empty error text means success; any other text aborts before the CLOB
               // is read.
               if (dbError != null && dbError.length() > 0) {
                  String msg = "No CLOB found for user '" + appuserID + "'. [" + dbError + "]";
                  throw new Exception(msg);
               }
               Clob clob = (Clob) cs.getObject(1);
               InputStream inputStream = clob.getAsciiStream();
               props = acquireProperties(inputStream);
            } finally {
               // The CLOB stream is fully consumed by acquireProperties inside the try, before the
               // statement and connection are closed here.
               closeConnection(connection, cs, null);
            }
            return props;
         }
      } else {
         throw new InvalidUserException(InvalidUserError.server_user_not_found_error);
      }
   }
	
   /**
    * Method to close the database connection.
    */
   private void closeConnection(java.sql.Connection connection, java.sql.Statement st, java.sql.ResultSet rs) {
      // Closes the result set, the statement and then the connection, each in its own try, so one
      // failure is logged and the later ones still close. Null arguments are skipped, such as the
      // null ResultSet passed from getProperty.
      try {
         if (rs != null) {
            rs.close();
         }
      } catch (Exception ec) {
         Log.error(this.getClass().getName(), "closeConnection(Connection,Statement,ResultSet) - closing ResultSet", ec);
      }
      try {
         if (st != null) {
            st.close();
         }
      } catch (Exception ec) {
         Log.error(this.getClass().getName(), "closeConnection(Connection,Statement,ResultSet) - closing Statement", ec);
      }
      try {
         if (connection != null) {
            // commit runs before close, and the inner finally still closes the connection if
            // commit throws.
            try {
               connection.commit();
            } finally {
               connection.close();
            }
         }
      } catch (Exception ec) {
         Log.error(this.getClass().getName(), "closeConnection(Connection,Statement,ResultSet) - closing Connection", ec);
      }
   }
   
   /**
    * Values are read from CONFIG_PREFERENCES after importPreferences loads the XML stream, so only
    * keys the import places in that node are copied into the returned Properties.
    */
   private Properties acquireProperties(InputStream inputStream) throws BackingStoreException, InvalidPreferencesFormatException, IOException {
      Properties props = new Properties();
      // CONFIG_PREFERENCES is an interface field and so shared by every request. Clearing it first
      // keeps keys from an earlier import out of this result, and holding its lock, as UserSession
      // does, keeps another request from clearing or importing it meanwhile.
      synchronized (IConfigUtil.CONFIG_PREFERENCES) {
         IConfigUtil.CONFIG_PREFERENCES.clear();
         Preferences.importPreferences(inputStream);
         IConfigUtil.CONFIG_PREFERENCES.flush();
         String[] keys = IConfigUtil.CONFIG_PREFERENCES.keys();
         int KEY_COUNT = keys.length;
         for (int i = 0; i < KEY_COUNT; i++) {
            String value = IConfigUtil.CONFIG_PREFERENCES.get(keys[i], "");
            props.put(keys[i], value);
         }
      }
      return props;
   }
   
   /**
    * This method is used to get FlatFileStatus database records.
    * @param session
    * @return flatfileDataList
    * @throws Exception
    */
   private List<FlatFileStatusBean> getFlatFileData(final HttpSession session) throws Exception {
      Log.notice(this.getClass().getName(), "getFlatFileData()", " Getting the Flat file Data from the table FLATFILETBL... ");
      // Relies on processRequest having called initialize on this same session first. Otherwise
      // the attribute is null and getConnection below throws a NullPointerException.
      FlatFileStatusConnectionUtil flatFileStatusConnectionUtil = (FlatFileStatusConnectionUtil) session.getAttribute(FlatFileStatusServlet.KEY_FFSBEAN);
      Connection conn = null;
      PreparedStatement ps = null;
      List<FlatFileStatusBean> flatfileDataList = new ArrayList<FlatFileStatusBean>();
      try {
         conn = flatFileStatusConnectionUtil.getConnection();
         // A null connection yields an empty list, so the page shows no rows rather than an error.
         if (conn == null) {
            Log.notice(this.getClass().getName(), "getFlatFileData", "Unable to connect to database");
            return flatfileDataList;
         }
         Log.notice(this.getClass().getName(), "getFlatFileData() ", " Connected to Database successfully ");
         // Columns are read by position: 1 file name, 2 file pointer, 3 cache ID, 4 date. The
         // table's column order must match that order.
         String sql = "SELECT * FROM FLATFILETBL";
         ps = conn.prepareStatement(sql);

         ResultSet resultSet = ps.executeQuery();
         String fileName = "";
         long filePointer;
         String cacheID = "";
         Date date;
         String dateStr;
         while (resultSet.next()){

            fileName = resultSet.getString(1);
            filePointer = resultSet.getLong(2);
            cacheID = resultSet.getString(3);
            date = resultSet.getDate(4);
            // getDate returns null for a SQL NULL, and toString on it then throws, which sends the
            // whole request to the error page.
            dateStr = date.toString();
            File file = new File(fileName);
            long fileSizeOS;
            String message;
            // -1 marks a file missing on disk
            if (file.exists()) {
               fileSizeOS = file.length();
            } else {
               fileSizeOS = -1;
            }
            // Example: a 1000-byte file with pointer 1000 is Completed and with pointer 600 is
            // Transactions Pending. A missing file gives -1, which is File Not Found unless the
            // stored pointer is itself -1, and then it reads as Completed.
            if (fileSizeOS == filePointer) {
               message = "Completed";
            } else {
               if (fileSizeOS == -1) {
                  message = "File Not Found";
               } else {
                  message = "Transactions Pending";
               }
            }
            FlatFileStatusBean bean = new FlatFileStatusBean();
            bean.setFileName(fileName);
            // Numbers are stored as strings, so a missing file's size appears as "-1".
            bean.setFilePointer(String.valueOf(filePointer));
            bean.setCacheID(cacheID);
            bean.setLastModified(dateStr);
            bean.setFlatFileSizeOS(String.valueOf(fileSizeOS));
            bean.setMessage(message);



            flatfileDataList.add(bean);

         }

         Log.info(this.getClass().getName(), "getFlatFileData()", " FlatFileTBL Data count " + flatfileDataList.size());

      } finally {
         // Under JDBC, closing the statement also closes the ResultSet it produced.
         if (ps != null) {
            ps.close();
         }
         if (conn != null) {
            conn.close();
         }
      }
      return flatfileDataList;
   }

}
