/*
 * Serves the configuration export and import page. After a login check it forwards to the menu
 * page or the result page. When the result page is selected, it applies any uploaded multipart
 * file as an import and then streams any requested export back as an attachment. Import, export
 * and backup each use either a streamed path or an in-memory byte-array path, chosen on each call
 * by the USE_PIPE_EXPORT_IMPL property. An import first writes a timestamped backup of all tables,
 * then imports, runs migration for full imports, leaves an HTML status message in the session and
 * reloads the session's sorted property list. All reads and writes go through the ConfigUtil
 * stored in the session under "config_util", so a session carrying it must already exist.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.ant.AntCall;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.EnvironmentProperties;
import com.brirador.utils.properties.PropertyFile;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.EnvPropertiesConfigManager;
import com.aldavio.configuration.IConfigManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

/**
 * This servlet is used to import and export data from
 * the configuration repository.
 */
public class ExportImportServlet extends AbstractConfigServlet
{

   public final static int STATUS_LOGOUT = 0;
   public final static int STATUS_MENU = 1;
   public final static int STATUS_NO_ACTION = 2;
   public final static int STATUS_FILE_UPLOADED = 3;
   public final static int STATUS_FILE_DOWNLOADED = 4;
   public final static int STATUS_BAD_UPLOAD = 5;

   /**
    * Month, day, hour and minute with no year, used as the backup file suffix, so two backups
    * taken in the same minute get the same name. SimpleDateFormat keeps mutable state and this
    * instance is shared, so callers format through a clone.
    */
   protected static final DateFormat HOUR_MINUTE_FORMAT = new SimpleDateFormat(
         "MMddHHmm");

   private static final String ALL_USERS = "ALL_USERS_CONFIG";

   public final static String CLASSNAME     = "ExportImportServlet";
   public final static String FORWARD_URL   = "export_import_config.jsp";
   public final static String RESULT_URL    = "result.jsp";


   /**
    * Chunk size in bytes for copying a streamed export, read once when the class loads from
    * IMPORT_EXPORT_BUFFER_SIZE with a default of 1024. Changes to the property after loading are
    * not seen.
    */
   private final static int BUFFER_SIZE = PropertyFile.getInstance().getInteger(
         "IMPORT_EXPORT_BUFFER_SIZE", 1024);

   //Fully qualified classname
   private static final String CLASS_NAME = ExportImportServlet.class
         .getName();

   /**
    * Pattern is four-digit year, month, day, a dash, then hour, minute and second. It is used as
    * the timestamp inside export file names.
    */
   private final SimpleDateFormat YYYYMMDDSS_FORMATTER  = new SimpleDateFormat(
                                                               "yyyyMMdd-HHmmss");

   /**
    * Read when the servlet instance is built. True prefixes export file names with the local IP
    * address and false with the local host name.
    */
   boolean isExportFileNameAppendIP = PropertyFile.getInstance().getBoolean(
	         "EXPORT_FILE_USE_IP_ADDRESS", false);

   /**
    * Caches the user ID list in the session under "userIDArray", sorted with
    * ConfigServlet.STRING_COMPARATOR. Does nothing when there is no session. When the list is not
    * cached yet, it expects "config_util" to be present.
    */
   private void initSession(HttpServletRequest request) throws Throwable 
   {
      HttpSession session = request.getSession(false);

      if (session == null) 
      {
         return;
      }

      ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");       

      String[] users = (String[])session.getAttribute("userIDArray");
      // Only the first request in a session fetches and sorts the list; later requests reuse the
      // cached array.
      if (users == null) 
      {
         users = configUtil.getUserIDs();       
         Arrays.sort(users, ConfigServlet.STRING_COMPARATOR);
         session.setAttribute("userIDArray", users);          
      }


   }



   /**
    * Order of steps: check the login and redirect on failure, cache user IDs, pick the forward
    * page, check the login again, then on the result page run any import followed by any export,
    * and finally forward. A download flushes the output stream, which commits the response, so no
    * forward follows it.
    */
   @Override
   public void processRequest( HttpServletRequest request,
                                    HttpServletResponse response ) throws Throwable
   {
      // Check for a valid user here.
      if ( !validateUser( request, "aldavio" ) )
      {
         // If the redirect itself fails, the error is logged and rendered as HTML instead of being
         // thrown.
         try
         {
            LoginServlet.redirectToLogin(request, response);
         }
         catch ( Throwable t )
         {
            Log.logException( 5, t );
            LoginServlet.createErrorHTML( t, response.getWriter() );
         }
         return;
      }

      initSession( request);

      String forwardPage = null;
      // Only the exact value "1" selects the result page; a missing or different value selects the
      // menu page.
      if ( "1".equals(getParameter(request,"selectedPage")) )
      {
         forwardPage = ExportImportServlet.RESULT_URL;
      }
      else
      {
         forwardPage = ExportImportServlet.FORWARD_URL;
      }

      // The second check uses LoginServlet's static validateUser and redirects without the
      // error-HTML fallback used above.
      if( !LoginServlet.validateUser( request, "aldavio" ) ) 
      {
         LoginServlet.redirectToLogin( request, response );
         return;
      }

      // For a multipart upload, the import methods read their own action from the parsed form
      // fields, separately from this value.
      String action = ContentDeliveryServlet.getParameter(request, "action");
      Log.warning(CLASSNAME, "processRequest action = ", action);

      /*
       * Update all the table rows with data
       * coming from files uploaded by the user.
      */

      if ( "1".equals(getParameter(request,"selectedPage")) )
      {
         // upload operations
         if ( FileUpload.isMultipartContent(request) )
         {
            try
            {
               // Import errors are reported as error HTML on the response rather than thrown,
               // and nothing else is done in this request.
               if (isPipeImportExportImpl())
               {
                  Log.notice(CLASSNAME, "processRequest action=", "Attempting to import using Stream : " +action);
            	  processMultipartRequestAsStream(request);	
               }
               else
               {
                  Log.notice(CLASSNAME, "processRequest action=", "Attempting to import : " +action);  
            	  processMultipartRequest(request);
               }
               Log.notice(CLASSNAME, "processRequest action=", "Import Completed Successfuly");	
            }
            catch (Throwable t)
            {
               LoginServlet.createErrorHTML( t, response.getWriter() );
               return;
            }
         }

         // An upload with no action reaches export with an empty string, which matches no export
         // kind, so the request falls through to the forward.
         if (action == null)
            action = "";
        
         
             
         // An import action such as import_all also matches no export branch, so after an upload
         // only the page forward happens.
         export( request, response, action );


      }

      // Forward to the Menu Page.
      if (!response.isCommitted())
         request.getRequestDispatcher( forwardPage ).forward( request,
                                                                   response );
   }

   /**
    * Export all or by user requested from the system.
    * @param request
    * @param response
    * @param action
    * @throws Throwable
    */
   private void export( HttpServletRequest request,
            HttpServletResponse response, String action )
         throws Throwable
   {
      Log.notice((getClass().getName()), "export",
            "Attempting to export data to config : " + action);
      // Only these three actions produce a download. Any other value leaves the response
      // untouched, so processRequest can still forward.
      if ( ("export_all".equals(action))
            || "export_conf_user".equals(action)
            || "export_cc_user".equals(action) )
      {
         // select_user is read even for export_all, whose file name and export ignore it.
         String userID = request.getParameter("select_user"); // used for config and CC
         String filename = getFileName(action, userID);
         response.setContentType("application-stream/app");
         response.setHeader("Expires", "0");
      
         //  set cache control
         response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
         response.setHeader("Pragma", "public");
         //  set the attachment info
         response.setHeader("Content-Disposition", "attachment; filename=" + filename);

         //Export as stream will be used if USE_PIPE_EXPORT_IMPL = true          
         if (isPipeImportExportImpl())
         {
        	 handleExportDataUsingPipeImpl(request, response, action, filename, userID);
         }
         else
         {
            handleExportData(request, response, action, filename, userID);	 
         }
         


      }
   }


    /**
     * Copies the chosen ConfigUtil export stream to the response in BUFFER_SIZE chunks and sends
     * no Content-Length, then closes both streams. export calls it only for the three export
     * actions, so ios is assigned before the copy.
     */
    private void handleExportDataUsingPipeImpl(HttpServletRequest request, HttpServletResponse response,
               String action, String filename, String userID) throws Throwable
    {
             Log.notice(getClass().getName(), "exportTablesToStream",
                         "Attempting to export Using Pipe Stream");
             InputStream ios = null;
             ServletOutputStream out = response.getOutputStream();          
             HttpSession session = request.getSession(false); 
             ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");
              
             if ( "export_all".equals( action ) )
             {
                  ios = configUtil.exportTablesToStream();
             }
             else if ( "export_conf_user".equals( action ) )
             {
                     ios = configUtil.exportUserConfigToStream(userID);
             }
             else if ( "export_cc_user".equals( action ) )
             {
                       
             ios = configUtil.exportUserCustomColumnToStream(userID);
             }
             

         	 // A fresh buffer per call, so concurrent downloads do not share it.
         	 byte[] buff = new byte[BUFFER_SIZE];
         	 int numRead = 0;
         	 Log.notice(getClass().getName(), "exportTablesToStream",
                            "Attempting to write to ServletOutPutStream");   
             response.setHeader("Content-Disposition", "attachment; filename=" + filename);          
         	 try
         	 {                 	            	  
        		 // With a non-empty buffer, read returns at least one byte or -1 at end of data.
        		 // If IMPORT_EXPORT_BUFFER_SIZE is 0, read returns 0 at once and an empty file is
        		 // sent.
        		 while ((numRead = ios.read(buff)) > 0)
         		 {	
         			out.write(buff, 0, numRead);
         		 }
         	 }
         	 catch (Exception ex)
         	 {		 
 			     // Copy errors are logged (the user ID goes in the log's first argument) and not
 			     // rethrown, so the client can receive a partial file with no error page.
 			     Log.error(userID, "export", "Error while writing bytes to ServletOutPut Stream",ex);
         	 }
            finally
            {		 
               // The input is closed and the output flushed and closed whether or not the copy
               // failed.
               if (ios != null)
               {
                 ios.close();
               }
               if (out != null)
               {
                 out.flush();
                 out.close();                  	
               }         	 
             }
         	 Log.notice(getClass().getName(), "exportTablesToStream",
                                "Writing to ServletOutPutStream Complete"); 
    }

    /**
     * Builds the whole export in memory and writes it in one call with an exact Content-Length. It
     * is reached only for the three export actions; for any other action, data would stay null and
     * data.length would throw.
     */
    private void handleExportData(HttpServletRequest request,  HttpServletResponse response,
              String action, String filename, String userID) throws Throwable
    {
              Log.notice(getClass().getName(), "handleExportData",
                          "Attempting to export");
              byte [] data = null;
              InputStream ios = null;
         	  HttpSession session = request.getSession(false); 
         	  ServletOutputStream out = response.getOutputStream();
         	  ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");
         	            	  
           if ( "export_all".equals( action ) )
            {
               data = configUtil.exportTables();
            }

           else if ( "export_conf_user".equals( action ) )
            {
                data = configUtil.exportUserConfig( userID );
             }

           else if ( "export_cc_user".equals( action ) )
            {
                data = configUtil.exportUserCustomColumn( userID );
            }


               response.setHeader("Content-Disposition", "attachment; filename=" + filename);
            
               // The byte count is known here, unlike the streamed variant, which sends none.
               response.setContentLength(data.length);
               out.write(data);
               out.flush();
               out.close();
               Log.notice(getClass().getName(), "handleExportData",
                           "Writing to ServletOutPutStream Complete"); 

    }

   
   /**
    * Builds "<prefix><timestamp><suffix>", where the prefix is the host name or IP plus "_", or
    * empty when the local address cannot be resolved. For example, host "cfg01", action
    * export_conf_user and user "a;b" give "cfg01_<timestamp>_a_b_config.xml". An unknown action
    * returns "". A null user ID becomes the text "null" through string concatenation.
    */
   private String getFileName( String action, String userID )
   {
      String filename = "";
      String fileNamePrefix = "";
      try
      {
         // getLocalHost can throw UnknownHostException. That leaves the prefix empty and the
         // export still proceeds.
         InetAddress address = InetAddress.getLocalHost();
         if ( isExportFileNameAppendIP )
         {
            fileNamePrefix = address.getHostAddress() + "_";
         }
         else
         {
            fileNamePrefix = address.getHostName() + "_";
         }

      }
      catch ( UnknownHostException uhe )
      {
         Log.error(CLASS_NAME, "export",
                   "Unknown InetAddress , Hence not appending the export fileName with HostName or IPAddress ");
      }
      // A copy of the shared formatter, which is not safe for concurrent use.
      String stamp = ((SimpleDateFormat) YYYYMMDDSS_FORMATTER.clone()).format(new Date());
      
      if ( "export_all".equals( action ) )
      {

         filename = fileNamePrefix + stamp
                     + "_all_users_config.xml";
      }
      else if ( "export_conf_user".equals( action ) )
      {

         filename = fileNamePrefix + stamp
                  + "_" + toFileNamePart(userID) + "_config.xml";
      }

      else if ( "export_cc_user".equals( action ) )
      {

         filename = fileNamePrefix + stamp
                  + "_" + toFileNamePart(userID) + "_customcolumn.xml";
      }
      return filename;

   }

   /**
    * Replaces ISO control characters, double quotes, semicolons and backslashes with '_' and keeps
    * every other character, so the length is unchanged. For example, "ab;c\"d" becomes "ab_c_d".
    * Null is returned as null.
    */
   private static String toFileNamePart(String value)
   {
      if (value == null)
      {
         return null;
      }
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         if (Character.isISOControl(c) || c == '"' || c == ';' || c == '\\')
         {
            sb.append('_');
         }
         else
         {
            sb.append(c);
         }
      }
      return sb.toString();
   }


   /**
    * Process multipart request if any.
    * @param request
    * @throws Throwable
    */
   public void processMultipartRequest(HttpServletRequest request) throws Throwable
   {
      // Parses the whole upload, collects user IDs from both checkbox fields, the action, the
      // disableMe flag and the file bytes, then backs up and imports. Failures inside the try
      // become a red HTML message in the session under "exportimportmessage" instead of being
      // thrown. reloadPropertyList runs after success or failure but not after the empty-file
      // return.
      HttpSession session = request.getSession( false );

      try
      {
   	     DiskFileUpload upload = new DiskFileUpload();
         List items = upload.parseRequest(request);
         Iterator itr = items.iterator();
         byte[] fileData = null;
         // Values from both checkbox names go into one list in form order; duplicates are kept, so
         // an ID sent in both fields is imported twice.
         ArrayList userIDs = new ArrayList();
         String action = "";
         boolean disableMe = false;

         while(itr.hasNext())
         {
            FileItem item = (FileItem) itr.next();
            //Handle Form Fields
            if (item.isFormField())
            {
               if (item.getFieldName().equals("twouseridcheckbox"))
               {
                  userIDs.add(item.getString());
               }
               if (item.getFieldName().equals("oneuseridcheckbox"))
               {
                  userIDs.add(item.getString());
               }

               if (item.getFieldName().equals("action"))
               {
                  action = item.getString();
               }
               // The flag is set whenever the field is sent; its value is only checked against
               // null.
               if (item.getFieldName().equals("disableMe"))
               {
                  String disMe = item.getString();
                  if (disMe != null)
                  {
                     disableMe = true;
                  }
               }
            }
            else
            {
               // With several file parts, the last one's bytes are used.
               fileData = item.get();
            }
         }

         // A missing or empty file ends the method before any backup or import.
         if (fileData == null || fileData.length == 0)
         {
            return;
         }

         ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");

         // Resolved before the backup and import, then passed to performMigration after a full
         // import.
         String currentAldavioRootDir = getCurrentAldavioRootDir(configUtil);

         // backupConfig swallows its own failures, so the import proceeds even if no backup was
         // written.
         backupConfig(configUtil);            

         if ( "import_all".equals(action) )
         {
            Log.warning(CLASSNAME, "processMultipartRequest",
            "I am importing whole tables");
            configUtil.importTables( new ByteArrayInputStream( fileData ) );
            configUtil.performMigration(currentAldavioRootDir);
         }
         else if ( "import_conf_user".equals(action) )
         {
            if ( disableMe )
            {
               // Each user gets a new ByteArrayInputStream over the same bytes, so every user's
               // import reads the file from its start.
               for (Iterator iter = userIDs.iterator(); iter.hasNext();)
               {
                  Object userID = iter.next();
                  configUtil.importUserConfigWithoutUserProperties(new ByteArrayInputStream( fileData ),(String)userID );
                  Log.warning(CLASSNAME, "processMultipartRequest",
                     "I am importing without user property to user: " + userID);
               }
            }
            else
            {
               for (Iterator iter = userIDs.iterator(); iter.hasNext();)
               {
                  Object userID = iter.next();
                  configUtil.importUserConfig( new ByteArrayInputStream( fileData ),(String)userID );
                  Log.warning(CLASSNAME, "processMultipartRequest",
                        "I am importing with user property to user: " + userID);
               }
            }
         }

         else if ( "import_cc_user".equals(action) )
         {
            // With no user IDs selected, the loops do nothing and the message still reports
            // "Import Complete".
            for (Iterator iter = userIDs.iterator(); iter.hasNext();)
            {
               Object userID = iter.next();
               configUtil.importUserCustomColumn( new ByteArrayInputStream( fileData ),(String)userID);
               Log.warning(CLASSNAME, "processMultipartRequest",
                     "I am importing with custom column to user: " + userID);
            }
         }
         // The message is stored as ready-made HTML for the page to output.
         session.setAttribute("exportimportmessage", "<textarea rows='5' cols ='100' style='color:green' readonly> " +
                                                                                                    "Import Complete" + "</textarea>");
      } catch (NoSuchElementException e){
         session.setAttribute("exportimportmessage", "<textarea rows='5' cols ='100' style='color:red' readonly> " +
                                                              "NoSuchElementException, you might be importing a non xml file" + "</textarea>");
      } catch (ClassCastException e){
         session.setAttribute("exportimportmessage", "<textarea rows='5' cols ='100' style='color:red' readonly> " +
                                                              "ClassCastException, you might be importing a wrong xml file" + "</textarea>");
      } catch (Throwable t){
         // getMessage is inserted as is and can produce the text "null".
         session.setAttribute("exportimportmessage", "<textarea rows='5' cols ='100' style='color:red' readonly> " +
                                                              "Other Exception, " + t.getMessage() + "</textarea>");
      }
      reloadPropertyList(request);
   }

   /**
    * This method is similar to "processMultipartRequest"
    * the main diference being that while importing fileStream is used instead of 
    * complete file stored in a byte array.
    * Process multipart request if any.
    * @param request
    * @throws Throwable
    */
   public void processMultipartRequestAsStream(HttpServletRequest request) throws Throwable
   {
      // Unlike processMultipartRequest, parsing happens outside any try, so parse failures
      // propagate to processRequest, which renders error HTML. The FileItem is kept so its stream
      // can be reopened for each user.
      DiskFileUpload upload = new DiskFileUpload();
      List items = upload.parseRequest(request);
      Iterator itr = items.iterator();
      InputStream fileStream = null;
      ArrayList userIDs = new ArrayList();
      String action = "";
      boolean disableMe = false;


      Log.notice(CLASSNAME, "processMultipartRequestAsStream action=",
                       "starting to import by getting imput stream");     
      FileItem fileItem = null;
      
      while (itr.hasNext())
      {
         FileItem item = (FileItem) itr.next();
         //Handle Form Fields
         if (item.isFormField())
         {
            if (item.getFieldName().equals("twouseridcheckbox"))
            {
               userIDs.add(item.getString());
            }
            if (item.getFieldName().equals("oneuseridcheckbox"))
            {
               userIDs.add(item.getString());
            }

            if (item.getFieldName().equals("action"))
            {
               action = item.getString();
            }
            if (item.getFieldName().equals("disableMe"))
            {
               String disMe = item.getString();
               if (disMe != null)
               {
                  disableMe = true;
               }
            }
         }
         else
         {
            fileItem = item;
         }
      }

      // No file part returns before any backup, import, message or reload.
      if (fileItem == null)
      {
         return;
      }

      // An IOException here propagates to the caller.
      fileStream = fileItem.getInputStream();

      Log.notice(CLASSNAME, "processMultipartRequestAsStream action=",
                       "End  of writing to file stream");                                                                                                                                      

      if (fileStream == null)
      {
         return;
      }
      
      HttpSession session = request.getSession( false );
      ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");
      String currentAldavioRootDir = getCurrentAldavioRootDir(configUtil);         
      
      // Runs outside the try. Its own failures are swallowed inside backupConfig.
      backupConfig(configUtil);

      try
      {   	
	 if ( "import_all".equals(action) )
         {
            Log.warning(CLASSNAME, "processMultipartRequest",
            "I am importing whole tables");
            configUtil.importTables( fileStream );
            configUtil.performMigration(currentAldavioRootDir);
         }
         else if ( "import_conf_user".equals(action) )
         {
            if ( disableMe )
            {
               for (Iterator iter = userIDs.iterator(); iter.hasNext();)
               {
                  Object userID = iter.next();
                  configUtil.importUserConfigWithoutUserProperties(fileStream,(String)userID );	
                  // The import consumes the stream, so it is closed and reopened from the FileItem
                  // to give the next user the file from its start; this also happens after the
                  // last user.
                  fileStream = reSetInputStream(fileItem, fileStream);
                  // Null means reopening failed. The method returns with no status message and no
                  // reload, and users processed earlier stay imported.
                  if (fileStream == null)
                  {
                      return ;
                  }
                  Log.warning(CLASSNAME, "processMultipartRequest",
                     "Importing without user property to user: " + userID);
               }
            }
            else
            {
               for (Iterator iter = userIDs.iterator(); iter.hasNext();)
               {
                  Object userID = iter.next();
                  configUtil.importUserConfig( fileStream,(String)userID );
                  fileStream = reSetInputStream(fileItem, fileStream);
                  if (fileStream == null)
                  {
                      return ;
                  }
                  Log.warning(CLASSNAME, "processMultipartRequest",
                        "Importing with user property to user: " + userID);
               }
            }
         }

         else if ( "import_cc_user".equals(action) )
         {
            for (Iterator iter = userIDs.iterator(); iter.hasNext();)
            {
               Object userID = iter.next();
               configUtil.importUserCustomColumn( fileStream,(String)userID);
               fileStream = reSetInputStream(fileItem, fileStream);
               if (fileStream == null)
               {
                   return ;
               }
               Log.warning(CLASSNAME, "processMultipartRequest",
                     "Importing with custom column to user: " + userID);
            }
         }
         session.setAttribute("exportimportmessage", "<textarea rows='5' cols ='100' style='color:green' readonly> " +
                                                                                                    "Import Complete" + "</textarea>");
      } catch (NoSuchElementException e){
         session.setAttribute("exportimportmessage", "<textarea rows='5' cols ='100' style='color:red' readonly> " +
                                                              "NoSuchElementException, you might be importing a non xml file" + "</textarea>");
      } catch (ClassCastException e){
         session.setAttribute("exportimportmessage", "<textarea rows='5' cols ='100' style='color:red' readonly> " +
                                                              "ClassCastException, you might be importing a wrong xml file" + "</textarea>");
      } catch (Throwable t){
         session.setAttribute("exportimportmessage", "<textarea rows='5' cols ='100' style='color:red' readonly> " +
                                                              "Other Exception, " + t.getMessage() + "</textarea>");
      }
      reloadPropertyList(request);	  
   }
   

   /**
    * Closes the consumed stream and opens a new one from the FileItem. Returns null after logging
    * if either the close or the reopen throws IOException.
    */
   private InputStream reSetInputStream(FileItem fileItem, InputStream fileStream)
   {
      try
      {
         fileStream.close();
         fileStream = null;
         fileStream = fileItem.getInputStream();
         return fileStream;
      }
      catch (IOException ex)
      {
      
           Log.error(CLASSNAME, "reSetInputStream",
                                        "Exception while re setting input stream" + ex);
           return null;
      }
   }
   

   /**
    * Resolution order: the active environment's SERVER_ROOT value, then the global environment
    * properties' DbHome, then ".". Once an active environment is found, its value is returned even
    * when SERVER_ROOT is absent and the result is null; the later fallbacks are not tried.
    */
   private String getCurrentAldavioRootDir(ConfigUtil congiUtil)
   {
      String aldavioRootDir = null;

      // First get Root from the active environment config
     Config envConfig = getActiveEnvironment();
  
     if (envConfig != null)
     {
        Config serverRoot = envConfig.getChild("SERVER_ROOT");

        if (serverRoot != null)
        {
           aldavioRootDir = (String)serverRoot.getValue();	
        }
          	 
        Log.notice(CLASSNAME, "getCurrentAldavioRootDir", 
                          "Got Root Dir from currently Active Environment  Config : " + aldavioRootDir);
        return aldavioRootDir;
     }
	     
     //Get the root directory mentioned in the global properties
     aldavioRootDir = getAldavioRootDirFromProperties(congiUtil);
    
     if (aldavioRootDir != null)
     {
        Log.notice(CLASSNAME, "getCurrentAldavioRootDir", 
            "Got Root Dir from Environment.Global properties  Config:" + aldavioRootDir);
        return aldavioRootDir; 	    
     }
         
     //Initiate migration with the current directory
     Log.notice(CLASSNAME, "processMultipartRequestAsStream", 
            "Unable to find aldavio Root , hence Intiating Migration with Aldavio Root as :.");
     return ".";    
   }
   

   /**
    * Loads the GLOBAL "environment.global" properties object and returns its DbHome. Returns null
    * when the object is absent or when loading or casting throws, which is logged.
    */
   private String getAldavioRootDirFromProperties(ConfigUtil configUtil)
   {
      EnvironmentProperties envProps = null;

      try
      {		
         envProps = (EnvironmentProperties)configUtil.loadObject("GLOBAL", "environment.global", "properties");

         if (envProps == null)
         {
            return null;	
         }
         return envProps.getDbHome();
      }

      catch (Exception ex)
      {
               Log.error(CLASSNAME, "getAldavioRootDirFromProperties", 
                          "Not able to retreive Root dir::: " + ex);
               return null;
      }
   }                        

   
   /**
    * Builds a new EnvPropertiesConfigManager on each call. Any exception is logged and yields
    * null, which sends the caller to the properties fallback.
    */
   private Config getActiveEnvironment()
   {
      Config envConfig  = null;

      try
      {
         IConfigManager configManager = ConfigManagerFactory.getInstance().getConfigManager();
         EnvPropertiesConfigManager envPropertiesManager = new EnvPropertiesConfigManager(configManager);
         envConfig = envPropertiesManager.getActiveEnvironment(); 
      }
      catch (Exception ex)
      {
         Log.error(CLASS_NAME, "getActiveEnvironment", 
                               "Exception  while reteriving Active Environment", ex);
      }
      return envConfig;
   }

      /**
       * Writes a full table export to "config.backup.<MMddHHmm>" in a backup directory. The
       * directory is <jboss.root.dir>/data/backup if it exists, otherwise <user.dir>/data/backup.
       * If jboss.root.dir is unset, the path starts with "null", which usually does not exist, so
       * the user.dir location is used.
       */
      private void backupConfig(ConfigUtil configUtil)
      {
         // The shared formatter is cloned because SimpleDateFormat keeps mutable state between
         // calls.
         String timeSuffix = ((DateFormat) HOUR_MINUTE_FORMAT.clone()).format( new Date() );
         InputStream exportDataStream = null;
         byte[] byteArray = null;
   
         Log.info(getClass().getName(), "backupConfig System jboss.root.dir", System.getProperty("jboss.root.dir"));
   
   
         String fileDir = System.getProperty("jboss.root.dir") + File.separator + "data"
                                  + File.separator + "backup";
   
         File backupDir = new File( fileDir );
   
         if ( !backupDir.exists()  )
         {
            Log.info(getClass().getName(), "backupConfig System jboss.root.dir", "It seems jboss.root.dir does not exist...try user.dir");
   
            Log.info(getClass().getName(), "backupConfig System user.dir", System.getProperty("user.dir"));
   
            fileDir = System.getProperty("user.dir") + File.separator + "data"
            + File.separator + "backup";
   
            backupDir = new File( fileDir );
            // File.mkdir creates only the final "backup" directory, so a missing "data" directory
            // under user.dir is not created.
            backupDir.mkdir();
         }
   
         Log.info(getClass().getName(), "backupConfig", "Saving backup to this location = " + fileDir);
   
      String filePath = fileDir + File.separator + "config.backup." + timeSuffix;
   
      // A null ConfigUtil skips the backup silently.
      if( configUtil != null )
         {
           try
           {
   
               //Supports Database Export As Stream
               if (isPipeImportExportImpl())
               {
                  exportDataStream = configUtil.exportTablesToStream();
                  // Now write the file
                  AntCall.writeToFile(filePath, exportDataStream);
               }
               else
               {
                  byteArray = configUtil.exportTables();
                  // Now write the file
                  AntCall.writeToFile(filePath, new ByteArrayInputStream(byteArray));
               }
           }
           catch (Throwable e)
               {
              // Any failure is printed to standard error and not rethrown, so the import that
              // follows still runs.
              e.printStackTrace();
           }
       }
      }
   /**
    * Reload the property list.  Do this only after an import.
    * @param request
    * @throws Throwable
    */
   public synchronized void reloadPropertyList(HttpServletRequest request) throws Throwable
   {
      // Synchronized on the servlet instance, so reloads from different sessions run one at a
      // time. Reads the properties fresh, sorts them by description and replaces the session's
      // "properties_bean" array.
      ConfigUtil configUtil = getConfigUtil( request );
      
      HttpSession session = request.getSession( false );
      ConfigUtil.PropertiesBean[] propertiesBeans =
                (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
      propertiesBeans = configUtil.readProperties();
      Arrays.sort( propertiesBeans,
                            DownloadPropertiesServlet.DESCRIPTION_COMPARATOR );
      session.setAttribute("properties_bean", propertiesBeans);
   }


    /**
     * Looked up on every call, so import, export and backup each consult the property separately.
     * The default of true selects the streamed variants.
     */
    private boolean isPipeImportExportImpl()
    {
  	    return PropertyFile.getInstance().getBoolean(
                 "USE_PIPE_EXPORT_IMPL", true);
    }




}
