/*
 * Handles a two-step upload of a properties file for sessions that pass the check for either of
 * two roles. Step "1" parses the multipart form into a PropertiesBean, checks for duplicate keys,
 * blank descriptions and description clashes against the session's cached, sorted list, then
 * writes a new set, reports an error, or keeps the bean in the session and offers to update an
 * existing set. Step "2" copies the user's MERGE, REPLACE or NO answer onto the stored StatusBean
 * and, for the first two, saves the kept bean combined with the existing properties. Each outcome
 * reaches the result page as a StatusBean holding an HTML message under one session key.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.JavaDeployer;
import com.brirador.utils.Log;
import com.brirador.utils.StringUtils;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.MultipartProcessor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

public class UploadPropertiesServlet extends AbstractConfigServlet {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Status codes placed on StatusBean; this class sets only STATUS_BAD_UPLOAD,
	 * STATUS_MISSING_FIELDS and STATUS_REPLACE_EXISTING, and step "2" acts only on
	 * STATUS_REPLACE_EXISTING.
	 */
	public static final int STATUS_LOGOUT = 0;
	public static final int STATUS_MENU = 1;
	public static final int STATUS_NO_ACTION = 2;
	public static final int STATUS_FILE_UPLOADED = 3;
	public static final int STATUS_BAD_UPLOAD = 4;
	public static final int STATUS_MISSING_FIELDS = 5;
	public static final int STATUS_REPLACE_EXISTING = 6;
	public static final String FORWARD_URL = "uploadProperties.jsp";
	public static final String RESULT_URL = "result.jsp";
	
	/**
	 * Session key under which the latest StatusBean is stored for the result page; with a trailing
	 * dot it is also the prefix of the request parameters that mapRequest copies onto that bean in
	 * step "2".
	 */
	public static final String UploadPropertiesServletName = "UploadPropertiesServletError";
	/**
	 * Session key for the PropertiesBean parsed in step "1" and held until step "2" answers the
	 * update offer; NO sets it to null, while MERGE and REPLACE read it but leave it in place.
	 */
	public static final String TemporaryUploadPropertiesServletStore = "TemporaryUploadPropertiesServletStore";
	/**
	 * Servlet fields are shared by all requests this instance serves; javaDeployer is reset at the
	 * start of every request that passes the role check.
	 */
	private JavaDeployer javaDeployer;
	private MultipartProcessor mpProcessor;
	
	
	
	public UploadPropertiesServlet(){
		javaDeployer = new JavaDeployer();
		mpProcessor = new MultipartProcessor();
		
	}
	
	/**
	 * Routes on the selectedPage parameter: "2" handles the answer to an update offer, "1" handles
	 * a new upload and an optional user/application pick, and any other value, including none,
	 * shows the upload form. Both numbered steps end on the result page.
	 */
	@Override
	public void processRequest( HttpServletRequest request, HttpServletResponse response )
	throws Throwable {

		//bring the user to the login page if his session is not available
		if (!validateUser( request, "indigo" ) && !validateUser(request, "aldavio")) {
			// If the redirect itself fails, the error is logged and an error page is written
			// straight to the response instead.
			try {

				LoginServlet.redirectToLogin(request, response);

			} catch (Throwable e) {
				Log.logException(5, e );
				LoginServlet.createErrorHTML(e, response.getWriter());
			}
			return;
		}

		javaDeployer.reset();

		// getSession(false) returns null instead of creating a session, and the session reads
		// below have no null check of their own.
		HttpSession session = request.getSession( false );

		if ("2".equals( getParameter( request, "selectedPage" ) ) ) {
			// This is the status bean left by the page "1" step. Unless it offers to update an
			// existing set (STATUS_REPLACE_EXISTING), nothing is merged or replaced and the result
			// page is shown as is.
			StatusBean bean = (StatusBean) session.getAttribute( UploadPropertiesServletName );

			if ( bean != null && bean.getStatus() == STATUS_REPLACE_EXISTING ) {
				// Copies request parameters prefixed "UploadPropertiesServletError." onto the
				// stored bean; this is how the user's answer reaches bean.getAction() below.
				mapRequest( request, bean, UploadPropertiesServletName + "." );

				Log.info(this.getClass().getName(), "processRequest", "status = " + bean.getStatus());
				Log.info(this.getClass().getName(), "processRequest", "bean action = " + bean.getAction());

				if ( "MERGE".equals(bean.getAction()) ) {
					updateProperties(request , true);
				} else if ( "REPLACE".equals(bean.getAction()) ){
					updateProperties(request, false);
				} else if ("NO".equals(bean.getAction())){
					// Declining drops the kept upload and the existing set is left unchanged.
					session.setAttribute(TemporaryUploadPropertiesServletStore, null);
				}
			}

			Log.info(this.getClass().getName(), "processRequest", "I was everywhere");

			String action = ContentDeliveryServlet.getParameter( request, "action" );
			if ( action == null )
				action = "";

			request.getRequestDispatcher(RESULT_URL ).forward( request, response );
			
		} else if ( "1".equals( getParameter( request, "selectedPage" ) ) ) {

			// Without multipart content no upload is parsed, and the session's StatusBean and
			// property list stay as they were.
			if ( FileUpload.isMultipartContent( request ) ) {
				processMultipartRequest(request, response);
				// The cached list is re-read after every parse, even a rejected one, so later
				// clash checks see anything just written.
				refreshList(request );
			}

			String indexStr = ContentDeliveryServlet.getParameter( request, "userid_application" );
			if ( indexStr != null && indexStr.trim().length() > 0 ) {
				// Integer.parseInt throws NumberFormatException for non-numeric text, and an index
				// outside "pair_array" throws ArrayIndexOutOfBoundsException; either leaves
				// processRequest before the forward.
				int index = Integer.parseInt( indexStr );
				ConfigUtil.UserIDApplicationPair[] pairs = (ConfigUtil.UserIDApplicationPair[]) session.getAttribute( "pair_array" );
				session.setAttribute( "pair", pairs[ index ] );
			}

			String action = ContentDeliveryServlet.getParameter( request, "action" );
			if ( action == null )
				action = "";

			request.getRequestDispatcher(RESULT_URL ).forward( request, response );

		} else {
			request.getRequestDispatcher(FORWARD_URL ).forward( request, response );
		}

	}

	/**
	 * Saves the upload kept by step "1" under its application. With isMerge, keys from the
	 * existing set stored in "existingproperties" are kept unless the upload has the same key;
	 * otherwise the upload alone replaces the set. DESCRIPTION is always overwritten with the kept
	 * description, and the cached list is re-read before a success message is stored.
	 */
	private void updateProperties(HttpServletRequest request , boolean isMerge) throws Throwable {
		HttpSession session = request.getSession(false);
		ConfigUtil.PropertiesBean p = (ConfigUtil.PropertiesBean) session.getAttribute(TemporaryUploadPropertiesServletStore);
		Log.info(this.getClass().getName(), "processRequest", p.getConfigID() + " " + p.getDescription() + " " + p.getApplication() + " " + p.getProperties() + " Operation: " + (isMerge ? "MERGE" : "REPLACE"));
		ConfigUtil configUtil = getConfigUtil(request);
		
		Properties fromDb = (Properties) session.getAttribute("existingproperties");
		Properties fromUser = p.getProperties();
		// For REPLACE, finalProperties is the kept bean's own Properties object, so the
		// DESCRIPTION put below changes that object too.
		Properties finalProperties = fromUser;
		if(isMerge ) {
			finalProperties = mergeProperties(fromDb, fromUser);
		}
		finalProperties.setProperty("DESCRIPTION", p.getDescription());
		configUtil.saveProperties(p.getApplication(), finalProperties);
		refreshList(request);
		StatusBean sb = new StatusBean();
		sb.setStatusString("<p class='messageStatus'> Successfully Updated The " + ConfigUtil.APPLICATION_MAP.get(p.getApplication()) + " Property - " + escapeHtml(p.getDescription()) + "</p>");
		session.setAttribute(UploadPropertiesServletName, sb);
	}
 
	/**
	 * Re-reads every property set through the session's "config_util" ConfigUtil, sorts them by
	 * description and caches the array as "properties_bean", the list the clash checks in
	 * processMultipartRequest compare against. It is synchronized on the servlet instance and
	 * shares that lock with processMultipartRequest, so calls from all sessions run one at a time.
	 */
	private synchronized void refreshList(HttpServletRequest request ) throws Throwable   { 
		HttpSession session = request.getSession( false );
		ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
		ConfigUtil.PropertiesBean[] p = configUtil.readProperties();
		Arrays.sort(p, DownloadPropertiesServlet.DESCRIPTION_COMPARATOR );
		session.setAttribute( "properties_bean", p );
	}

	// process properties file into PropertiesBean
	private synchronized void processMultipartRequest( HttpServletRequest request, HttpServletResponse response ) throws Throwable {

		// DiskFileUpload reads every part of the request. The last file part wins as fileData, and
		// only the "application" and "description" form fields are kept.
		DiskFileUpload upload = new DiskFileUpload();

		List items = upload.parseRequest( request );
	
		//Process the uploaded items
		Iterator itr = items.iterator();

		
		byte[] fileData = null;
		String userID = null;
		String application = null;
		String description = null;

		while ( itr.hasNext() ) {
			FileItem item = (FileItem) itr.next();

			// Process a file upload
			if ( !item.isFormField() ) {
				fileData = item.get();
				continue;
			}

			if ( "application".equals(item.getFieldName()) ) {
				application = item.getString();
				continue;
			}
			if ( "description".equals(item.getFieldName())) {
				description = item.getString();
			}
		}

		HttpSession session = request.getSession( false );

		
		
		// A missing description becomes empty and is trimmed, so "  " counts as no description and
		// the file's DESCRIPTION key is used instead.
		if ( description == null )
			description = "";
		description = description.trim();
		
		// An upload needs a non-empty file and an application field; otherwise only the failure
		// message is stored, with no status set.
		if ( ( fileData != null ) && ( fileData.length != 0 ) && ( application != null ) ) {
			

			NoDuplicateProperties properties = new NoDuplicateProperties();
    		// InputStreamReader without a charset decodes the bytes with the platform default.
    		BufferedReader reader = new BufferedReader( new InputStreamReader( new ByteArrayInputStream(fileData) ) );
    		String readLine = null;
    		
    		do {
    			readLine = reader.readLine();
    			// Lines without '=' are skipped, including blank lines and '#' comments that
    			// contain no '='. Keys and values are not trimmed: "a = 1" stores key "a " with
    			// value " 1", and "#x=1" stores key "#x".
    			if ( ( readLine != null ) && ( readLine.indexOf("=") != -1 ) ) {
    				// split on the first '=' only, so values may contain '='
    				String[] keyValuePairs = readLine.split("=", 2);
    				// Each put goes through NoDuplicateProperties, which flags a key seen before
    				// but keeps the later value.
    				if ( keyValuePairs.length == 2 )
    					properties.put( keyValuePairs[0], keyValuePairs[1] );
    				else if ( keyValuePairs.length == 1 )
    					properties.put( keyValuePairs[0], "" );

    				Log.info(this.getClass().getName(), "processMultipartRequest", readLine);
    			}
    		} while ( readLine != null );

    		ConfigUtil.PropertiesBean p = new ConfigUtil.PropertiesBean( );

    		p.setProperties( properties );

    		// The form's application value is looked up in REVERSE_APPLICATION_MAP, and the result
    		// becomes the bean's application.
    		p.setApplication((String) ConfigUtil.REVERSE_APPLICATION_MAP.get(application));
    		
    		// take the description from the form, otherwise from the file's DESCRIPTION key
    		if (description.length() != 0) {
    			// With duplicate keys no description is set, and the duplicate-key error below is
    			// reported instead.
    			if(properties.duplicatePropertyDetectedError) {
    				//do nothing
    			} else {
    				p.setDescription(description);
    				properties.duplicatePropertyDetectedError = false;
    			}
    		} else {
    			if(properties.duplicatePropertyDetectedError) {
    				//do nothing
    			} else {
    				p.setDescription(properties.getProperty("DESCRIPTION"));
    				properties.duplicatePropertyDetectedError = false;
    			}
    		}
    		
    		// This cached sorted list is what clashes are checked against; it is read and cached
    		// here only if no earlier request did so.
    		ConfigUtil.PropertiesBean[] ps = (ConfigUtil.PropertiesBean[]) session.getAttribute( "properties_bean" );

    		ConfigUtil configUtil = getConfigUtil(request);
    		
    		
			if ( ps == null ) {
				ps = configUtil.readProperties();

				Arrays.sort(ps, DownloadPropertiesServlet.DESCRIPTION_COMPARATOR );
				session.setAttribute( "properties_bean", ps );
			}

			
			if (!properties.duplicatePropertyDetectedError) {
				boolean duplicate_errorOccur = false;
				String duplicate_across_app = "";
				// A blank description, from the form or the file, is flagged before the loop, so
				// it is reported even when the list is empty.
				boolean empty_errorOccur = StringUtils.isNullOrEmpty(p.getDescription()) || "".equals(p.getDescription().trim());
				Properties existingProperties = new Properties();
				
				boolean duplicateErrorWithDifferentCase = false;
				
				for ( int i = 0; i < ps.length; i++ ){
					
					
					
					if(ps[i].getDescription() != null) {
							if(StringUtils.isNullOrEmpty(p.getDescription())){
								empty_errorOccur = true;
								break;
							}
							
							if ("".equals(p.getDescription().trim())){
								empty_errorOccur = true;
								break;
							}
							
						// Descriptions are compared upper-cased, and the first match stops the
						// loop. Example: with "Prod" stored, "PROD" is a different-case clash and
						// is rejected, while "Prod" is an exact duplicate that may lead to an
						// update offer.
						if((!ps[i].getDescription().equals(p.getDescription())) 
							&&(ps[i].getDescription().toUpperCase().equals(p.getDescription().toUpperCase()))){
					    	// Duplication is not allowed in the case insensitive manner.
							duplicateErrorWithDifferentCase = true;
					    	
							break;
					    }
						else if(ps[i].getDescription().toUpperCase().equals(p.getDescription().toUpperCase())) {
							
							duplicate_errorOccur = true;
							existingProperties = ps[i].getProperties();
							// An exact match under another application is recorded in
							// duplicate_across_app, which turns the update offer into an error
							// below.
							if(!(ps[i].getApplication().equals(p.getApplication()))){
								duplicate_across_app = ps[i].getApplication();
							}
							break;
						}
					}
				}
				
				
				// Errors are reported in a fixed order: blank description, different-case clash,
				// then exact duplicate; only when none apply is a new set written.
				if (empty_errorOccur){
					StatusBean sb = new StatusBean();
					sb.setStatus( STATUS_BAD_UPLOAD );
					sb.setStatusString("<p class='messageError'> You are uploading an empty description. Please check your file</p>");
					session.setAttribute( UploadPropertiesServletName, sb );
					return;
				}
				
				//Duplication error is not based on the case of the description
				
				else if (duplicateErrorWithDifferentCase){
					StatusBean sb = new StatusBean();
					sb.setStatus( STATUS_BAD_UPLOAD );
					sb.setStatusString("<p class='messageError'> Description with same name exist in different case, Duplicate description not allowed. Please give the valid description.</p>");
					session.setAttribute( UploadPropertiesServletName, sb );
					return;
				}
				else if (duplicate_errorOccur) {
					StatusBean sb = new StatusBean();
					// Only a same-application duplicate gets STATUS_REPLACE_EXISTING, the one
					// status step "2" acts on, and only it stores the existing properties that
					// MERGE combines with.
					if(StringUtils.isNullOrEmpty(duplicate_across_app)){
						sb.setStatus( STATUS_REPLACE_EXISTING );
						sb.setStatusString("<p class='messageStatus'> You are about to update property: " + escapeHtml(p.getDescription()) + "(" +ConfigUtil.APPLICATION_MAP.get(p.getApplication())+  ")</p>");

						
						session.setAttribute("existingproperties" , existingProperties);	
					} else {
						sb.setStatus( STATUS_MISSING_FIELDS );
						sb.setStatusString("<p class='messageError'> Duplicate Description not allowed (across Application) " + escapeHtml(p.getDescription()) + "(" +ConfigUtil.APPLICATION_MAP.get(p.getApplication())+  ")"+ " [ " + escapeHtml(p.getDescription()) + "(" +ConfigUtil.APPLICATION_MAP.get(duplicate_across_app) + ") already exists. ]" + "</p>");

					}
					
					
					session.setAttribute(UploadPropertiesServletName, sb );
					// The pending bean is stored for both duplicate outcomes. It is written only
					// if page "2" answers MERGE or REPLACE to the offer to update.
					session.setAttribute(TemporaryUploadPropertiesServletStore, p);
					return;
				
				} 
				// No clash was found, so the upload is written as a new set at once;
				// processRequest then refreshes the cached list.
				configUtil.writeProperties(p);
				StatusBean sb = new StatusBean();
				sb.setStatusString("<p class='messageStatus'> Successfully Added The New " + ConfigUtil.APPLICATION_MAP.get(p.getApplication()) + " Property " + escapeHtml(p.getDescription()) + "</p>");
				session.setAttribute(UploadPropertiesServletName, sb );
				return;
				
			}  else {
				StatusBean sb = new StatusBean();
				sb.setStatus( STATUS_BAD_UPLOAD );
				// toDuplicateStrings lists each repeated key once, for example "a,b"; the order
				// follows the HashSet and is not fixed.
				sb.setStatusString("<p class='messageError'> You are uploading some duplicate property keys. Please check your file</p><p class='messageError'> duplicate keys = " + escapeHtml(properties.toDuplicateStrings()) + "</p>" );
				session.setAttribute( UploadPropertiesServletName, sb );
				return;
			}
				
		} else {
			StatusBean sb = new StatusBean();

			sb.setStatusString("<p class='messageError'> Failed. Please specify upload file path.</p>");
			session.setAttribute( UploadPropertiesServletName, sb );
			return;
		}

		
	}
	
	/**
	 * Escapes the five HTML-significant characters, and null becomes the text "null". Example:
	 * "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Copies fromDb first and fromUser second, so uploaded values win on shared keys. Example:
	 * fromDb {a=1, b=2} with fromUser {b=3, c=4} gives {a=1, b=3, c=4}. fromDb must not be null,
	 * because Hashtable.putAll throws NullPointerException on null.
	 */
	private Properties mergeProperties(Properties fromDb,
			Properties fromUser) {
		Properties mergedProperties = new Properties();
		
		mergedProperties.putAll(fromDb);
		mergedProperties.putAll(fromUser);
		return mergedProperties;
	}

	/**
	 * Inner non-static class, so each instance is tied to the servlet instance that created it; it
	 * starts with an empty status string and leaves the status at AbstractConfigBean's default.
	 */
	public class StatusBean extends AbstractConfigBean {
		
		public StatusBean(){
			statusString = "";
		}
	}

	
	/**
	 * Properties that, on each put of a key already present, sets duplicatePropertyDetectedError
	 * and records the key in sob, then stores the new value anyway. Example: lines "a=1" then
	 * "a=2" leave a=2, the flag set and sob holding "a".
	 */
	class NoDuplicateProperties extends Properties {
		
		protected boolean duplicatePropertyDetectedError = false;
		protected Set sob = new HashSet();

		@Override
		public synchronized Object put( Object key, Object value ) {
			if (containsKey( key ) ) {
				duplicatePropertyDetectedError = true;
				sob.add( key );
			}
			return super.put( key, value );
		}

		/**
		 * Joins the recorded keys with commas and drops the final comma. It expects at least one
		 * key: with none, delete gets start -1 and throws StringIndexOutOfBoundsException.
		 */
		public String toDuplicateStrings() {
			StringBuffer sb = new StringBuffer();
			Iterator iter = sob.iterator();
			while ( iter.hasNext() ) {
			   String key = (String) iter.next();
			   sb.append( key );
			   sb.append( ',' );
			}
			sb.delete( sb.length() - 1, sb.length() );
			return sb.toString();
		}
	}
	
}
