/*
 * Runs a multi-user administration page. It keeps a list of MultipleUserInfoBean rows inside the
 * session's MultipleUserBean, edits that list from form posts and uploaded CSV files, and sends
 * searches, creates, updates and deletes through ConfigUtil before forwarding to a JSP.
 * processRequest is the only entry point: after the login check it fetches the bean, loads the
 * properties list into the session, resets the status flags, then dispatches on buttons or the
 * bean's action. Row handlers first copy the numbered form fields ("fName0", "subID1", ...) back
 * onto the list by position. The bean and configUtil sit in instance fields shared by all
 * requests, and the synchronized entry method lets only one request use them at a time.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;
import com.aldavio.configuration.util.ConfigConfigurableProperties;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class MultipleUserServlet extends AbstractConfigServlet
{
  /**
   * Tag passed to every Log call in this class.
   */
  public static final String CLASSNAME = "MultipleUserServlet";
  /**
   * Same text as the session attribute key that getUserBean and processDefaultAction use as a
   * literal.
   */
  public static final String KEY_USBEAN = "multipleUserBean";
  /**
   * Relative path, so the dispatcher resolves it against the current request's path.
   */
  private static final String FORWARD_URL = "multipleUsers.jsp";
  public static final String ERROR_URL = "/config/oops.jsp";
  /**
   * Passed to String.split, so it is a regular expression. CSV lines are split on every comma with
   * no quote handling, which means a quoted cell containing a comma produces an extra token.
   */
  private String SEPERATOR = ",";
  /**
   * The pipe is escaped because split takes a regex, and a bare "|" would match the empty string
   * and break "a|b" into single characters.
   */
  private String ROLES_SEPERATOR = "\\|";
  /**
   * Reassigned from the request on every processRequest call before any handler uses it.
   */
  private ConfigUtil configUtil;
  /**
   * Points at the current request's session bean. It is an instance field, so it is shared across
   * requests while the synchronized processRequest runs.
   */
  private MultipleUserBean multipleUserBean;
  /**
   * Optional CSV column. When the header lacks it, createUserInfoBean uses the subid cell as the
   * login id.
   */
  private final String LOGINID_COL_NAME = "loginid";
  /**
   * Optional CSV column. A missing column gives an empty email, not an error.
   */
  private final String EMAIL_COL_NAME = "email";
  
  /**
   * Header names that parseHeader requires in every uploaded CSV. They are written in lowercase
   * because header cells are lowercased before lookup.
   */
  private enum MandatoryColumnNames{

	  FNAME_COL_NAME("first name"),  LNAME_COL_NAME("last name"), SUBID_COL_NAME("subid"),
	  COMPID_COL_NAME("compid"),USERAUTH_COL_NAME("userauth"), PASSWORD_COL_NAME("password"),
	  CONFPASSWORD_COL_NAME("cpassword"), PROPERTY_COL_NAME("properties"), ROLES("roles"),
	  CONNECTBS_COL_NAME("connect to bs");

	  private final String columnName;

	  MandatoryColumnNames(String columnName) {
		this.columnName = columnName;
	}

	  public String getColumnName() {
		return columnName;
	}
  }
  
  public void init() throws ServletException {
  

  }

  /**
   * Dispatches one request. Multipart uploads and the "delete_search" action each forward and
   * return early. All other requests run the button handlers, then the action handler, then
   * forward to FORWARD_URL with the status values the handlers left on the bean.
   */
  @Override
  public synchronized void processRequest(HttpServletRequest request, HttpServletResponse response) throws Throwable {

    // On a failed check nothing else runs. If the redirect itself throws, the error is logged and
    // written into the response as an HTML error page.
    if (!validateUser(request,"aldavio"))
    {
      try
      {
        LoginServlet.redirectToLogin(request,response);
      }
      catch (Throwable t)
      {
        Log.logException(5, t);
        LoginServlet.createErrorHTML(t, response.getWriter());
      }
      return;
    }
    this.multipleUserBean = getUserBean(request);
    // Read from request attributes rather than parameters, so only server-side code that forwarded
    // here can set it.
    String clearbean = (String) request.getAttribute("clearBean");
    Log.notice(CLASSNAME, "processRequest", "clearBean = " + clearbean);
    if ("true".equals(clearbean)) {
      this.multipleUserBean.resetFields();
    }
    // Must run before the handlers, because several of them read the "properties_bean" array from
    // the session without checking for null.
    initialize(request);
    mapRequest(request,this.multipleUserBean,"multipleUserBean.");
    String action = this.multipleUserBean.getAction();
    this.configUtil = getConfigUtil(request);
    String actionAdd = getParameter(request, "actionAddRow");
    String actionDelete = getParameter(request, "actionDeleteRow");
    String actionUser = getParameter(request, "CreateUser");

    // Flags and statuses are cleared on every request so a message from the previous request does
    // not show on this page; each handler sets only what it needs.
    this.multipleUserBean.setViewUserInfo(false);
    this.multipleUserBean.setViewDeleteButton(false);
    this.multipleUserBean.setStatus(0);
    this.multipleUserBean.setStatusMultiUsers(0);
    this.multipleUserBean.setStatusExistUsers(0);
    this.multipleUserBean.setStatusMissingFields(0); 

    // An upload is handled on its own and forwarded straight away, so buttons or actions in the
    // same post are not processed. An exception from parsing becomes a status 1 message instead of
    // an error page.
    if (ServletFileUpload.isMultipartContent(request)) {
      try {
        processCSVFile(request, response);
      } catch (Exception e) {
        Log.error(CLASSNAME, "Error in processCSVFile", e);
        this.multipleUserBean.setStatus(1);
        this.multipleUserBean.setStatusString("There is an error in processing the file.\n" + e.getMessage());
      }
      this.multipleUserBean.setAction(MultipleUserBean.ACTION_NONE);
      
      request.getRequestDispatcher(FORWARD_URL).forward(request, response);
      return;
    }

    // These three checks are separate ifs, not else-ifs, so one request can add, delete and create
    // in that order.
    if ("Add Row".equals(actionAdd)) {
      processAddRow(request);
    }

    if ("Delete Row".equals(actionDelete)) {
      processDeleteRow(request);
    }

    if ("Create Users".equals(actionUser)) {
    	processCreateUser(request);
    }
 
    // The delete page has its own flow. A non-empty action_delete runs the search that fills the
    // list. A hidden value of "delete" then deletes by index. When both are present, the indices
    // apply to the freshly searched list.
    if ("delete_search".equals(action)) {
    	String deleteAction = getParameter(request, "action_delete");
  	  
  	  Log.notice(CLASSNAME, "processRequest", "deleteAction = " + deleteAction);
  		if(deleteAction != null && !"".equals(deleteAction))
  		{
  			processGetDeleteUsersInfo(request);

  		}else{
  			this.multipleUserBean.setViewDeleteButton(false);
  		}
  		
  		 String hidden = this.multipleUserBean.getHidden();
  		 Log.notice(CLASSNAME, "processRequest", "hidden field = " + hidden);
  		if("delete".equals(hidden))
  		{
  	  		processDeleteUsersInfo(request);
  	  	
  		}
  		Log.notice(CLASSNAME, "processRequest", "Status = " + this.multipleUserBean.getStatus());
  		this.multipleUserBean.setAction(MultipleUserBean.ACTION_NONE);
  		this.multipleUserBean.setHidden(MultipleUserBean.ACTION_NONE);
  		// The bean is read from the session again before forwarding, because the delete JSP reads
  		// its state from the session.
  		this.multipleUserBean = getUserBean(request);
  		request.getRequestDispatcher("multipleDeleteUsers.jsp").forward(request, response);
  	  	return;
    }
    if ("search".equals(action)) {
      processGetUsersInfo(request);
    } else if ("update".equals(action)) {
      processUpdateUsersInfo(request);
    } else if ("select".equals(action)) {
      processDefaultAction(request);
    } else if ("multiple".equals(action)) {
      processMultipleUsers(request);
    } else if (("import".equals(action))) {
    }
    else if("Add Row".equals(action)){
    	processAddRow(request);
    }
    
    this.multipleUserBean = getUserBean(request);
    // Statuses were reset to 0 at the top, so only a create or delete done in this request can
    // trigger the reload.
    if ((this.multipleUserBean.getStatus() == MultipleUserBean.STATUS_DELETED) || (this.multipleUserBean.getStatus() == MultipleUserBean.STATUS_CREATED)) {
      reloadUserIDs(request);
    }


    // The bean lives in the session, so its action is cleared before forwarding.
    this.multipleUserBean.setAction(MultipleUserBean.ACTION_NONE);

    request.getRequestDispatcher(FORWARD_URL).forward(request, response);
  }

  /**
   * Deletes the selected rows from the store through configUtil.deleteUser. Each value in
   * source_users is an index into the bean's current list. For example, list [A,B,C] with
   * selection {"0","2"}, where A succeeds and C throws SQLException, leaves the list [B,C], sets
   * status DELETED with the text "[A]", and sets statusMultiUsers to DB_ERROR.
   */
  @SuppressWarnings("unchecked")
  private void processDeleteUsersInfo(HttpServletRequest request) {
    Log.notice(CLASSNAME, "processDeleteUsersInfo", "IN");
    this.multipleUserBean.setViewDeleteButton(true);
    

    String[] selectedRows = request.getParameterValues("source_users");
    
    if (selectedRows == null)
    {
      this.multipleUserBean.setStatus(1);
      this.multipleUserBean.setStatusString("Please select a SubID to delete");
      return;
    }

    List usersInfoList = this.multipleUserBean.getUserInfoList();
    List<MultipleUserInfoBean> tempUsersList = new ArrayList();
    MultipleUserInfoBean userInfoBean = null;
    
    boolean hasDeleted = false;
    boolean hasError = false;
    
    StringBuffer strError = new StringBuffer();
    StringBuffer deletedUsersBuffer = new StringBuffer();
    
    // Lookups use the unchanged list because removal is deferred to removeAll after the loop. A
    // non-numeric or out-of-range index throws and aborts the whole request.
    for (int i = 0; i < selectedRows.length; i++) {
      userInfoBean = (MultipleUserInfoBean)usersInfoList.get(Integer.parseInt(selectedRows[i]));
      Log.notice(CLASSNAME, "processDeleteUsersInfo", "SubID = " + userInfoBean.getUserID());
      try {
        this.configUtil.deleteUser(userInfoBean);
        hasDeleted = true;
        if(deletedUsersBuffer.length() == 0){
        	deletedUsersBuffer.append("Successfully deleted selected subids -> ");
        }
        deletedUsersBuffer.append("[" + userInfoBean.getUserID() + "]");
    	tempUsersList.add(userInfoBean);
      }
      catch (SQLException e)
      {
        hasError = true;
        if(strError.length() == 0){
        	strError.append("Error while deleting following subids ->");
        }
        strError.append("[" + escapeHtml(String.valueOf(userInfoBean.getUserID())) + "]");
      }
    }
    Log.notice(CLASSNAME, "processDeleteUsersInfo", "hasDeleted = " + hasDeleted);
    
    
	if(hasDeleted){
      this.multipleUserBean.setStatus(MultipleUserBean.STATUS_DELETED);
      this.multipleUserBean.setStatusSuccessString(deletedUsersBuffer.toString());
    }else{
    	this.multipleUserBean.setStatus(0);
    	this.multipleUserBean.setStatusString("");
    }
    
    // Runs after the success block, so this block sets the final statusString that is shown.
    if(hasError){
    	this.multipleUserBean.setStatusMultiUsers(MultipleUserBean.STATUS_DB_ERROR);
    	this.multipleUserBean.setStatusString(strError.toString());
    }else{
    	this.multipleUserBean.setStatusMultiUsers(0);
    	this.multipleUserBean.setStatusString("");
    }
    
    
    // removeAll matches elements with equals, so which rows disappear depends on
    // MultipleUserInfoBean's equality. Rows that failed to delete stay in the list.
    usersInfoList.removeAll(tempUsersList);
    this.multipleUserBean.setUserInfoList(usersInfoList);

    // Once every row is gone, the delete button is hidden.
    if (usersInfoList.size() == 0)
      this.multipleUserBean.setViewDeleteButton(false);
  }
  
  /**
   * Fills the map with configID to a label such as "Default( X )" for a description "Default" and
   * application type "X". processUpdateUsersInfo uses these labels to show properties changes. It
   * needs "properties_bean" already in the session, which initialize sets.
   */
  private void populatePropertiesConfigIdMap(HttpServletRequest request,HashMap<Integer, String> map){
	  HttpSession session = request.getSession(false);
      ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
      for(int i = 0 ; i < p.length ; i++){
    	  map.put(p[i].getConfigID(), p[i].getDescription() + "( " +  p[i].getApplicationType() + " )");
      }
  }

  /**
   * Checks if the roles of the user bean differ from the requested roles.
   */
  private boolean isRolesUpdated(String[] userBeanRoles, String[] requestRoles){
	  // Comparison is done on sets, so order and duplicates are ignored: {"a","b"} against
	  // {"b","a","a"} gives false.
	  boolean returnValue = false;
	  Set<String> userBeanRolesSet = new HashSet<String>(Arrays.asList(userBeanRoles));
	  Set<String> requestRolesSet = new HashSet<String>(Arrays.asList(requestRoles));
	  if(!userBeanRolesSet.equals(requestRolesSet))
		  returnValue = true;
	  return returnValue;
  }
  
  /**
   * Saves edits to the selected rows. For each selected index it reads that row's numbered fields,
   * builds a "{ field - old -> new }" summary, writes the new values onto the row, then does one
   * of three things. It rejects the row for missing fields, saves it with createUpdateUser(bean,
   * true) when the subID is unchanged and something differs, or reports a refused subID change.
   * The message buffers are combined into the bean's status at the end.
   */
  @SuppressWarnings("unchecked")
  private void processUpdateUsersInfo(HttpServletRequest request) { 
    Log.notice(CLASSNAME, "processUpdateUsersInfo", "IN");
    
    HashMap<Integer, String> propMap = new HashMap<Integer, String>();
    populatePropertiesConfigIdMap(request,propMap);
    this.multipleUserBean.setViewUserInfo(true);

    String[] selectedRows = request.getParameterValues("source_users");
    if (selectedRows == null)
    {
      this.multipleUserBean.setStatus(1);
      this.multipleUserBean.setStatusString("Please select a user to update");
      return;
    }

    List usersInfoList = this.multipleUserBean.getUserInfoList();
    MultipleUserInfoBean userInfoBean = null;
    List<MultipleUserInfoBean> tempUsersList = new ArrayList();
    
    StringBuffer stBfr = new StringBuffer();
    StringBuffer strSuccessBfr = new StringBuffer();
    StringBuffer strReplaceBfr = new StringBuffer();
    StringBuffer strUpdatedBfr = new StringBuffer();
    StringBuffer strNoUpdateBfr = new StringBuffer();
    StringBuffer strUpdFailBfr = new StringBuffer();
    StringBuffer strMissBfr = new StringBuffer();

    boolean hasError = false;
    boolean hasSuccess = false;
    boolean hasReplace = false;
    boolean hasMissingFields = false;

    String password = "";
    String confirmPassword = "";
    String loginID = "";
    String email = "";
    String firstName = "";
    String lastName = "";
    String subID = "";
    String compID = "";
    String usrLevel = "";
    String propertiesConfigID = "";
    String isBSClient = "";
    String oldSubID = "";

    for (int i = 0; i < selectedRows.length; i++)
    {
      // Each selected index is read against the list as it stands. Removal here is always undone
      // by a re-add at the same index in the branches below, so positions stay stable for the next
      // selected index.
      userInfoBean = (MultipleUserInfoBean)usersInfoList.get(Integer.parseInt(selectedRows[i]));
      oldSubID =  userInfoBean.getSubID();
      
      Log.notice(CLASSNAME, "processUpdateUsersInfo", "oldSubId = " + oldSubID);

      usersInfoList.remove(Integer.parseInt(selectedRows[i]));

      password = getParameter(request, "password" + selectedRows[i]);   
      loginID = getParameter(request, "loginID" + selectedRows[i]);
      firstName = getParameter(request, "fName" + selectedRows[i]);
      lastName = getParameter(request, "lName" + selectedRows[i]);
      subID = getParameter(request, "subID" + selectedRows[i]);
      compID = getParameter(request, "compID" + selectedRows[i]);
      usrLevel = getParameter(request, "usrLevel" + selectedRows[i]);
      email = getParameter(request, "email" + selectedRows[i]);
      propertiesConfigID = getParameter(request, "propertiesConfigID" + selectedRows[i]);
      // An unchecked multi-select sends no parameter, so null is turned into an empty array before
      // the set comparison.
      String[] roles = request.getParameterValues("roles" + selectedRows[i]);
      if(roles == null){
    	  roles = new String[0];
      }
      isBSClient = getParameter(request, "ConnectToBS" + selectedRows[i]);
      Log.notice(CLASSNAME, "processUpdateUsersInfo", "newSubID = " + subID);
      
      boolean updateNotReq;
      StringBuffer changeFieldsBuff = new StringBuffer();
      // The properties config id is compared, summarized and written only when
      // load-config-description is off. The three checks below use the same flag and must stay in
      // step.
      if(ConfigConfigurableProperties.isLoadConfigDescriptionOn()){
          if (updateNotReq = ((((userInfoBean.getLoginID().equals(loginID)) &&
        		  (userInfoBean.getFirstName().equals(firstName))) &&
        		  (userInfoBean.getLastName().equals(lastName))) && ((userInfoBean.getSubID().equals(subID)) &&
        				  (userInfoBean.getEmail().equals(email)) &&
        				  (userInfoBean.getCompID().equals(compID))) && ((userInfoBean.getUsrLevel().equals(usrLevel)) && 
        						  (userInfoBean.isBasketServerClient() == Boolean.parseBoolean(isBSClient)) && !isRolesUpdated(userInfoBean.getRoles(), roles))))
              strNoUpdateBfr.append("[" + subID + "]");
      }else{
          // Here propertiesConfigID must be numeric, or parseInt throws NumberFormatException
          // before the row is put back into the list.
          if (updateNotReq = ((((userInfoBean.getLoginID().equals(loginID)) &&
        		  (userInfoBean.getFirstName().equals(firstName))) &&
        		  (userInfoBean.getLastName().equals(lastName))) && ((userInfoBean.getSubID().equals(subID)) &&
        				  (userInfoBean.getEmail().equals(email)) &&
        				  (userInfoBean.getCompID().equals(compID))) && ((userInfoBean.getUsrLevel().equals(usrLevel)) &&
        						  (userInfoBean.getPropertiesConfigID() == Integer.parseInt(propertiesConfigID)) && 
        						  (userInfoBean.isBasketServerClient() == Boolean.parseBoolean(isBSClient)) && !isRolesUpdated(userInfoBean.getRoles(), roles))))
              strNoUpdateBfr.append("[" + subID + "]");
      }
      
      
      // For example, first name "Ann" changed to "Anne" adds "{ First Name - Ann -> Anne }" to the
      // summary for this row.
      if (!userInfoBean.getFirstName().equals(firstName)) {
    	  changeFieldsBuff.append("{ First Name - " + userInfoBean.getFirstName() + " -> " + firstName + " }");
      }
      if (!userInfoBean.getLastName().equals(lastName)) {
    	  changeFieldsBuff.append("{ Last Name - " + userInfoBean.getLastName() + " -> " + lastName + " }");
      }
      if (!userInfoBean.getLoginID().equals(loginID)) {
    	  changeFieldsBuff.append("{ Login Id - " + userInfoBean.getLoginID() + " -> " + loginID + " }");
      }
      if (!userInfoBean.getCompID().equals(compID)) {
    	  changeFieldsBuff.append("{ Comp Id - " + userInfoBean.getCompID() + " -> " + compID + " }");
      }
      if (!userInfoBean.getUsrLevel().equals(usrLevel)) {
    	  changeFieldsBuff.append("{ User Auth - " + userInfoBean.getUsrLevel() + " -> " + usrLevel + " }");
      }
      if (!userInfoBean.getEmail().equals(email)) {
    	  changeFieldsBuff.append("{ Email - " + userInfoBean.getEmail() + " -> " + email + " }");
      }
      if(!ConfigConfigurableProperties.isLoadConfigDescriptionOn()){
		  // Labels come from propMap and print as null when an id has no properties entry.
		  if (!(userInfoBean.getPropertiesConfigID() == Integer.parseInt(propertiesConfigID))) {
			  changeFieldsBuff.append("{ Properties - " + propMap.get(userInfoBean.getPropertiesConfigID()) + " -> " + 
		propMap.get(Integer.parseInt(propertiesConfigID)) + " }");
		      }
      }
      if (!(userInfoBean.isBasketServerClient() == Boolean.parseBoolean(isBSClient))) {
    	  changeFieldsBuff.append("{ Connect To BS - " + userInfoBean.isBasketServerClient() + " -> " + Boolean.parseBoolean(isBSClient) + " }");
      }
      if(isRolesUpdated(userInfoBean.getRoles(), roles)){
    	  changeFieldsBuff.append("{ Roles - " + Arrays.asList(userInfoBean.getRoles()) + " -> " + Arrays.asList(roles) + " }");
      }
      

      // New values are written before validation, so a rejected row keeps what the user typed when
      // the page is redrawn.
      userInfoBean.setLoginID(loginID);
      userInfoBean.setFirstName(firstName);
      userInfoBean.setLastName(lastName);
      userInfoBean.setSubID(subID);
      userInfoBean.setCompID(compID);
      userInfoBean.setUsrLevel(usrLevel);
      userInfoBean.setPassword(password);
      // confirmPassword is the method-level "" set above; this method never reads a confirm field
      // from the request.
      userInfoBean.setConfirmPassword(confirmPassword);
      userInfoBean.setEmail(email);
      if(!ConfigConfigurableProperties.isLoadConfigDescriptionOn())
    	  userInfoBean.setPropertiesConfigID(Integer.parseInt(propertiesConfigID));
      userInfoBean.setRoles(roles);
      userInfoBean.setBasketServerClient(Boolean.valueOf(isBSClient).booleanValue());

      if (this.multipleUserBean.isMissingField(loginID, firstName, lastName, subID, compID, password, confirmPassword,roles))
      {
        if (!hasMissingFields){
        	strMissBfr.append("Required fields are missing for SubID - ");
        }
        strMissBfr.append("<STRONG>" + escapeHtml(userInfoBean.getSubID()) + "</STRONG><br>");
        hasMissingFields = true;
        
        usersInfoList.add(Integer.parseInt(selectedRows[i]), userInfoBean);
        
      }else{
		  try {
			  
			  // A changed subID is never sent to configUtil. It is only reported as "[old -->
			  // new]", although the row in the list now holds the new subID.
			  if(oldSubID.equals(subID)){
				  if(!updateNotReq){
					  strUpdatedBfr.append("[ "+ oldSubID + " ( " +  changeFieldsBuff.toString() +" ) ]");
					  
					  Log.notice(CLASSNAME, "processUpdateUsersInfo", "Updating = " + subID);
				      if (this.configUtil.createUpdateUser(userInfoBean,true)) {
						        if (!hasSuccess)
						          strSuccessBfr.append("Successfully updated SubID - ");
						        hasSuccess = true;
					  }
				      Log.notice(CLASSNAME, "processUpdateUsersInfo", "Updated = " + subID);
				  }
			  } else {
	        	  strUpdFailBfr.append("["+ oldSubID + " --> "+ subID +"]");
			  }
		    tempUsersList.add(userInfoBean);
		    
	      
		  } catch (SQLException e) {
		        hasError = true;
		        usersInfoList.add(Integer.parseInt(selectedRows[i]), userInfoBean);
		        stBfr.append("Invalid SubID <STRONG>" + escapeHtml(userInfoBean.getSubID()) + "</STRONG><br>");
		        Log.notice(CLASSNAME, "processUpdateUsersInfo", "Error = " + e);
		        e.printStackTrace();
		        continue;
			} catch (Throwable e) {
				hasError = true;
				usersInfoList.add(Integer.parseInt(selectedRows[i]), userInfoBean);
				stBfr.append("Invalid SubID <STRONG>" + escapeHtml(userInfoBean.getSubID()) + "</STRONG><br>");
				continue;
			}
	      usersInfoList.add(Integer.parseInt(selectedRows[i]), userInfoBean);
      }
   }
    
    if(hasMissingFields){
      this.multipleUserBean.setStatusMissingFields(MultipleUserBean.STATUS_MISSING_FIELDS);
      this.multipleUserBean.setStatusMissingFieldsString(strMissBfr.toString());
    }else{
    	this.multipleUserBean.setStatusMissingFields(0);
        this.multipleUserBean.setStatusMissingFieldsString("");	
    }
	
	if(hasError){
      this.multipleUserBean.setStatusMultiUsers(MultipleUserBean.STATUS_DB_ERROR);
      this.multipleUserBean.setStatusString(stBfr.toString());
    }else{
    	this.multipleUserBean.setStatusMultiUsers(0);
    	this.multipleUserBean.setStatusString("");
    }
	
	// Builds the final text. For example, A saved, B's subID changed and C unchanged gives
	// "Successfully updated SubID - [ A ( ... ) ]. " followed by a line about "[B --> B2]" and a
	// line listing "[C]". Status 4 marks that success text.
	if (hasSuccess)
      {
		strSuccessBfr.append(strUpdatedBfr.toString() + ". ");
		if(strUpdFailBfr.length() > 0){
			strSuccessBfr.append("\n");
			strSuccessBfr.append("Currently editing SubID is not allowed. " + strUpdFailBfr.toString());
		}
		if(strNoUpdateBfr.length() > 0){
			strSuccessBfr.append("\n");
			strSuccessBfr.append("No Update for the selected Users as there is no change in attribute values. - " + strNoUpdateBfr.toString());
		}
        this.multipleUserBean.setStatus(4);
        this.multipleUserBean.setStatusSuccessString(strSuccessBfr.toString());
      }else {
    	  // With nothing saved, the subID message alone is shown and the method returns early.
    	  // That skips the no-update text and leaves the row table visible from the
    	  // setViewUserInfo(true) at the start.
    	  if(strUpdFailBfr.length() > 0){
    	        this.multipleUserBean.setStatus(4);
    	        this.multipleUserBean.setStatusSuccessString("Currently editing SubID is not allowed. " + strUpdFailBfr.toString());
    	        
    	        return;
    	  }
    	  
    	  this.multipleUserBean.setStatus(0);
          this.multipleUserBean.setStatusSuccessString("");
          if(strNoUpdateBfr.length() > 0){
        	  this.multipleUserBean.setStatus(4);
        	  this.multipleUserBean.setStatusSuccessString("No Update for the selected Users as there is no change in attribute values. - " + strNoUpdateBfr.toString());
          }else{
        	  this.multipleUserBean.setStatus(0);
        	  this.multipleUserBean.setStatusSuccessString("");
          }
      }
    
    this.multipleUserBean.setViewUserInfo(false);

  }

  /**
   * Searches with the filter fields that mapRequest placed on the bean, plus the comma lists in
   * source_users_1 and source_compids_1; for example, "u1,u2" becomes ["u1","u2"]. A missing or
   * empty list is passed as null. A non-empty result replaces the bean's row list and shows the
   * table. An empty result leaves the list as it was and shows status 1, echoing every filter with
   * HTML escaping.
   */
  private void processGetUsersInfo(HttpServletRequest request) throws SQLException
  {
    Log.notice(CLASSNAME, "processGetUserInfo", "IN");

    HttpSession session = request.getSession(false);
    ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
	String loginID = this.multipleUserBean.getLoginID();
    String fName = this.multipleUserBean.getFirstName();
    String lName = this.multipleUserBean.getLastName();
    String subID = this.multipleUserBean.getSubID();
    String compID = this.multipleUserBean.getCompID();
    String userLvl = this.multipleUserBean.getUsrLevel();
    String email = this.multipleUserBean.getEmail();
    String[] roles = this.multipleUserBean.getRoles();
    int propertiesConfigID = this.multipleUserBean.getPropertiesConfigID();
    boolean isBClient = this.multipleUserBean.isBasketServerClient();

    String users = request.getParameter("source_users_1");
    String[] selectedUsers = null;

    String compids = request.getParameter("source_compids_1");
    String[] selectedCompids = null;

    if ((users != null) && (!"".equals(users)))
    {
      selectedUsers = users.split(",");
      Log.notice(CLASSNAME, "processGetUserInfo", "selectedUsers Size = " + selectedUsers.length);
    }
    else {
      Log.notice(CLASSNAME, "processGetUserInfo", "selectedUsers Size = NULL");
    }

    if ((compids != null) && (!"".equals(compids))) {
      selectedCompids = compids.split(",");
      Log.notice(CLASSNAME, "processGetUserInfo", "selectedCompids Size = " + selectedCompids.length);
    } else
    {
      Log.notice(CLASSNAME, "processGetUserInfo", "selectedCompIds Size = NULL");
    }

    List usersInfoList = this.configUtil.getUsersList(loginID, fName, lName, subID, compID, userLvl,selectedUsers, selectedCompids, propertiesConfigID,email,roles);
    if (usersInfoList.size() > 0)
    {
      this.multipleUserBean.setViewUserInfo(true);
      this.multipleUserBean.setUserInfoList(usersInfoList);
    }
    else
    {
      this.multipleUserBean.setStatus(1);
      this.multipleUserBean.setStatusString("No user found with LoginID = " + escapeHtml(loginID) + ", FirstName = " + escapeHtml(fName) + 
    		  ", LastName = " + escapeHtml(lName) + ", SubID = " + escapeHtml(subID) + ", compID = " + escapeHtml(compID) + ", UserAuth = " + escapeHtml(userLvl) + ", Email = "+ escapeHtml(email) + ", Roles = " + escapeHtml(getRolesStatusString(roles)) + ", Property = " + getPropertyConfigDescription(p, propertiesConfigID));

    }
  }
  
  /**
   * Joins roles with " or ": ["a","b","c"] gives "a or b or c", and an empty array gives "". The
   * loop stops one short of the end so the last role has no trailing separator.
   */
  private String getRolesStatusString(String[] roles){
	  StringBuilder sb = new StringBuilder();
	  List<String> rolesList = Arrays.asList(roles);
	  for(int i = 0 ; i < rolesList.size() - 1 ; i++){
		  sb.append(rolesList.get(i)).append(" or ");
	  }
	  if(rolesList.size() > 0)
		  sb.append(rolesList.get(rolesList.size() - 1));
	  return sb.toString();
  }

  /**
   * Runs the same search as processGetUsersInfo but turns on the delete button instead of the edit
   * table, feeding the list that processDeleteUsersInfo indexes into.
   */
  private void processGetDeleteUsersInfo(HttpServletRequest request) throws SQLException
  {
	  Log.notice(CLASSNAME, "processGetDeleteUsersInfo", "IN");
	  
	  HttpSession session = request.getSession(false);
	  ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
	  
	  String loginID = this.multipleUserBean.getLoginID();
	  String fName = this.multipleUserBean.getFirstName();
	  String lName = this.multipleUserBean.getLastName();
	  String subID = this.multipleUserBean.getSubID();
	  String compID = this.multipleUserBean.getCompID();
	  String userLvl = this.multipleUserBean.getUsrLevel();
	  String email = this.multipleUserBean.getEmail();
	  String[] roles = this.multipleUserBean.getRoles();
	  int propertiesConfigID = this.multipleUserBean.getPropertiesConfigID();
	  boolean isBClient = this.multipleUserBean.isBasketServerClient();

	  Log.notice(CLASSNAME, "processGetDeleteUsersInfo", "subID = " + subID);
	  
	    String users = request.getParameter("source_users_1");
	    String[] selectedUsers = null;

	    String compids = request.getParameter("source_compids_1");
	    String[] selectedCompids = null;

	    if ((users != null) && (!"".equals(users)))
	    {
	      selectedUsers = users.split(",");
	      Log.notice(CLASSNAME, "processGetDeleteUsersInfo", "selectedUsers Size = " + selectedUsers.length);
	    }
	    else {
	      Log.notice(CLASSNAME, "processGetDeleteUsersInfo", "selectedUsers Size = NULL");
	    }

	    if ((compids != null) && (!"".equals(compids))) {
	      selectedCompids = compids.split(",");
	      Log.notice(CLASSNAME, "processGetDeleteUsersInfo", "selectedCompids Size = " + selectedCompids.length);
	    } else
	    {
	      Log.notice(CLASSNAME, "processGetDeleteUsersInfo", "selectedCompIds Size = NULL");
	    }
	  
	  List usersInfoList = this.configUtil.getUsersList(loginID, fName, lName, subID, compID, userLvl,selectedUsers, selectedCompids, propertiesConfigID,email,roles);
	    if (usersInfoList.size() > 0)
	    {
	      this.multipleUserBean.setViewDeleteButton(true);
	      this.multipleUserBean.setUserInfoList(usersInfoList);
	    }
	    else
	    {
	      this.multipleUserBean.setStatus(1);
	      this.multipleUserBean.setStatusString("No user found with LoginID = " + escapeHtml(loginID) + ", FirstName = " + escapeHtml(fName) + 
		    		  ", LastName = " + escapeHtml(lName) + ", SubID = " + escapeHtml(subID) + ", compID = " + escapeHtml(compID) + ", UserAuth = " + escapeHtml(userLvl) + ", Email = "+ escapeHtml(email) + ", Roles = " + escapeHtml(getRolesStatusString(roles)) + ", Property = " + getPropertyConfigDescription(p, propertiesConfigID));

	    }
	  
  }

  /**
   * Creates the selected rows. processAllRows runs first so unselected rows keep their typed
   * values. Checks run in this order and the first failure wins: missing fields or an empty
   * password, then a trimmed password and confirmation that differ, then a trimmed password longer
   * than 10 characters. Rows that pass go to createUpdateUser(bean, false). A true result is
   * reported as created and a false result as an updated existing subid; either way the row leaves
   * the list.
   */
  @SuppressWarnings("unchecked")
  private void processCreateUser(HttpServletRequest request) throws Throwable {

    processAllRows(request);

    this.multipleUserBean.setViewUserInfo(true);
    this.multipleUserBean.setViewDeleteButton(false);

    String[] selectedRows = request.getParameterValues("source_users");
   
    if (selectedRows == null)
    {
      this.multipleUserBean.setStatus(1);
      this.multipleUserBean.setStatusString("Please select a user to create");
      return;
    }

    List usersInfoList = this.multipleUserBean.getUserInfoList();
    MultipleUserInfoBean userInfoBean = null;
    List<MultipleUserInfoBean> tempUsersList = new ArrayList();

    StringBuffer stBfr = new StringBuffer();
    StringBuffer strSuccessBfr = new StringBuffer();
    StringBuffer strReplaceBfr = new StringBuffer();
    StringBuffer strMissBfr = new StringBuffer();

    boolean hasError = false;
    boolean hasSuccess = false;
    boolean hasReplace = false;
    boolean hasMissingFields = false;

    String password = "";
    String confirmPassword = "";
    String firstName = "";
    String lastName = "";
    String subID = "";
    String compID = "";
    String usrLevel = "";
    String propertiesConfigID = "";
    String isBSClient = "";
    String loginID = "";
    String email = "";
    int indexCounter =0;
    for (int i = 0; i < selectedRows.length; i++) {
    	// indexCounter counts rows already removed, which assumes source_users lists indices in
    	// ascending order. For example, selection {"1","3"} on four rows: row 1 is saved and
    	// removed, so the original row 3 is now at index 2 and is read there.
    	int select = Integer.parseInt(selectedRows[i]);
    	select = select - indexCounter;
      userInfoBean = (MultipleUserInfoBean)usersInfoList.get(select);
      
      // Field names use the original selected index, not the adjusted one, because the submitted
      // form still carries the page's numbering.
      password = getParameter(request, "password" + selectedRows[i]);
      confirmPassword = getParameter(request, "confirmPassword" + selectedRows[i]);
      loginID = getParameter(request, "loginID" + selectedRows[i]);
      firstName = getParameter(request, "fName" + selectedRows[i]);
      lastName = getParameter(request, "lName" + selectedRows[i]);
      subID = getParameter(request, "subID" + selectedRows[i]);
      compID = getParameter(request, "compID" + selectedRows[i]);
      email = getParameter(request, "email" + selectedRows[i]);
      usrLevel = getParameter(request, "usrLevel" + selectedRows[i]);
      propertiesConfigID = getParameter(request, "propertiesConfigID" + selectedRows[i]);
      String[] roles = request.getParameterValues("roles" + selectedRows[i]);
      if(roles == null){
    	  roles = new String[0];
      }
      isBSClient = getParameter(request, "ConnectToBS" + selectedRows[i]);

      userInfoBean.setLoginID(loginID);
      userInfoBean.setFirstName(firstName);
      userInfoBean.setLastName(lastName);
      userInfoBean.setSubID(subID);
      userInfoBean.setEmail(email);
      userInfoBean.setCompID(compID);
      userInfoBean.setUsrLevel(usrLevel);
      userInfoBean.setPassword(password);
      userInfoBean.setConfirmPassword(confirmPassword);
      // Unlike the update path, this parses propertiesConfigID unconditionally, so a non-numeric
      // value throws out of the request.
      userInfoBean.setPropertiesConfigID(Integer.parseInt(propertiesConfigID));
      userInfoBean.setRoles(roles);
      userInfoBean.setBasketServerClient(Boolean.valueOf(isBSClient).booleanValue());

      
      if (this.multipleUserBean.isMissingField(loginID, firstName, lastName, subID, compID, password, confirmPassword,roles) || "".equals(password))
      {
        if (!hasMissingFields){
        	strMissBfr.append("Required fields are missing for Subids<br>");
        }
        strMissBfr.append("<STRONG>" + escapeHtml(userInfoBean.getSubID()) + "</STRONG><br>");
        hasMissingFields = true;
      } else if (!password.trim().equals(confirmPassword.trim()))
      {
        if (!hasError){
        	stBfr.append("Password and Confirm Password values are different for Subids<br>");
        }
        stBfr.append("<STRONG>" + escapeHtml(userInfoBean.getSubID()) + "</STRONG><br>");
        hasError = true;
      } else if (password.trim().length() > 10)
      {
        if (!hasError){
        	stBfr.append("Password exceeded more than 10 characters for Subids<br>");
        }
        stBfr.append("<STRONG>" + escapeHtml(userInfoBean.getSubID()) + "</STRONG><br>");
        hasError = true;
      }
      else
      {
	      	try {
	          if (this.configUtil.createUpdateUser(userInfoBean,false)) {
	            if ((!hasSuccess) && (strSuccessBfr.length() == 0)){
	            	strSuccessBfr.append("Succefully created selected Subid(s) -> ");
	            }
	            strSuccessBfr.append("[" + userInfoBean.getSubID() + "]");
	            hasSuccess = true;
	            // Remove the user if it is updated/created sucessfully
	            synchronized (usersInfoList) {
	              usersInfoList.remove(select);
	              indexCounter++;
				}
	            tempUsersList.add(userInfoBean);
	          }
	          else {
	            if ((!hasReplace) && (strReplaceBfr.length() == 0)){
	            	strReplaceBfr.append("Succesfully updated Subid(s) -> ");
	            }
	            strReplaceBfr.append("[" + userInfoBean.getSubID() + "]");
	            hasReplace = true;
	            //back up one index
	            synchronized (usersInfoList) {
	            	 usersInfoList.remove(select);
		              indexCounter++;
				}
	           
	          }
	        }
	        catch (SQLException e) {
	          // A failed save leaves the row in the list with the database reason, HTML-escaped,
	          // so the user can correct it and resubmit.
	          hasError = true;
	          stBfr.append("Subid <STRONG>" + escapeHtml(userInfoBean.getSubID()) + "</STRONG> not created/updated.<br>");
	          stBfr.append("Reason: <STRONG> " + escapeHtml(e.getMessage()) + "</STRONG><br>");
	          Log.error(CLASSNAME, "processCreateUser", "Error code =" + e.getErrorCode() + " Messge = " + e.getMessage() + " State = " + e.getSQLState());
		         
	        }
      }
    }
    
    if (hasMissingFields) {
        this.multipleUserBean.setStatusMissingFields(MultipleUserBean.STATUS_MISSING_FIELDS);
        this.multipleUserBean.setStatusMissingFieldsString(strMissBfr.toString());
      } else {
    	this.multipleUserBean.setStatusMissingFields(0);
        this.multipleUserBean.setStatusMissingFieldsString("");
      }
    
    if (hasError) {
      // 6 is written as a literal here; processUpdateUsersInfo and processDeleteUsersInfo use
      // STATUS_DB_ERROR for the same field.
      this.multipleUserBean.setStatusMultiUsers(6);
      this.multipleUserBean.setStatusString(stBfr.toString());
    } else {
    	this.multipleUserBean.setStatusMultiUsers(0);
        this.multipleUserBean.setStatusString("");
    }

    if (hasSuccess) {
      this.multipleUserBean.setStatus(MultipleUserBean.STATUS_CREATED);
      this.multipleUserBean.setStatusSuccessString(strSuccessBfr.toString());
    } else {
    	this.multipleUserBean.setStatus(0);
        this.multipleUserBean.setStatusSuccessString("");
    }

    if (hasReplace) {
      this.multipleUserBean.setStatusExistUsers(MultipleUserBean.STATUS_REPLACED);
      this.multipleUserBean.setStatusReplaceString(strReplaceBfr.toString());
    } else {
      this.multipleUserBean.setStatusExistUsers(0);
      this.multipleUserBean.setStatusReplaceString("");
    }

    this.multipleUserBean.setUserInfoList(usersInfoList); 
    // When every selected row was saved and no rows remain, the table is hidden.
    if (usersInfoList.size() == 0){
      this.multipleUserBean.setViewUserInfo(false);
    }
  }

  /**
   * Appends a blank row whose index equals the current list size, so its form fields get the next
   * number. For example, with rows 0 to 2 present, the new row is 3 and renders as "fName3" and so
   * on.
   */
  @SuppressWarnings("unchecked")
  private void processAddRow(HttpServletRequest request) {
    processAllRows(request);
    this.multipleUserBean.setViewUserInfo(true);
    this.multipleUserBean.setViewDeleteButton(false);
    List<MultipleUserInfoBean> usersInfoList = this.multipleUserBean.getUserInfoList();
    MultipleUserInfoBean userInfo = new MultipleUserInfoBean();
    userInfo.setIndex(usersInfoList.size());
    usersInfoList.add(userInfo);
    this.multipleUserBean.setUserInfoList(usersInfoList);
    if (usersInfoList.size() == 0)
      this.multipleUserBean.setViewUserInfo(false);
  }

  /**
   * Removes the selected rows from the in-memory list only; nothing is sent to configUtil. For
   * example, list [A,B,C,D] with selection {"0","2"}: A is removed to give [B,C,D], then 2-1=1
   * removes C, leaving [B,D]. Like processCreateUser, this relies on ascending indices.
   */
  @SuppressWarnings("unchecked")
  private void processDeleteRow(HttpServletRequest request) throws Exception {
    processAllRows(request);

    this.multipleUserBean.setViewUserInfo(true);
    this.multipleUserBean.setViewDeleteButton(false);
    String[] selectedRows = request.getParameterValues("source_users");

    if (selectedRows == null)
    {
      this.multipleUserBean.setStatus(1);
      this.multipleUserBean.setStatusString("Please select a user to delete");
      return;
    }
    for (int i=0;i<selectedRows.length;i++) {
    	String select = selectedRows[i];
    	Log.notice(CLASSNAME, "processDeleteRow", "selected row = " + select );
    }
    this.multipleUserBean.setViewUserInfo(true);
    List usersInfoList = this.multipleUserBean.getUserInfoList();
    
    Log.notice(CLASSNAME, "processDeleteRow", "userinfolist size = " + usersInfoList.size());

    List<MultipleUserInfoBean> tempUsersList = new ArrayList();

    int indexCounter = 0;
    for (int i=0;i<selectedRows.length;) {
    	int select = Integer.parseInt(selectedRows[i]);
	    select = select - indexCounter;
        MultipleUserInfoBean userInfoBean = (MultipleUserInfoBean)usersInfoList.get(select);
    	Log.notice(CLASSNAME, "processDeleteRow", "selected subid = " + userInfoBean.getSubID()+ ", "+userInfoBean.getFirstName());
	    synchronized (usersInfoList) {
	    	usersInfoList.remove(select);
	        indexCounter++;
	        i++;
		}
    }
    Log.notice(CLASSNAME, "processDeleteRow", "tempUserlist size = " + tempUsersList.size());
    
    
    Log.notice(CLASSNAME, "processDeleteRow", "userinfolist size = " + usersInfoList.size());
    if (usersInfoList.size() == 0)
      this.multipleUserBean.setViewUserInfo(false);
  }

  /**
   * Copies each row's numbered form fields onto the row at the same list position, so the page's
   * numbering must follow list order. A row is updated only when every required field is present
   * and at least one role is selected; otherwise it keeps its old values. Password and email are
   * copied but not required.
   */
  @SuppressWarnings("unchecked")
  private void processAllRows(HttpServletRequest request) {
    List usersInfoList = this.multipleUserBean.getUserInfoList();

    String password = "";
    String confirmPassword = "";
    String firstName = "";
    String lastName = "";
    String subID = "";
    String compID = "";
    String usrLevel = "";
    String propertiesConfigID = "";
    String isBSClient = "false";
    String loginID = "";
    String email = "";

    int i = 0;
    for (Iterator iter = usersInfoList.iterator(); iter.hasNext(); i++)
    {
      MultipleUserInfoBean miBean = (MultipleUserInfoBean)iter.next();

      password = getParameter(request, "password" + i);
      confirmPassword = getParameter(request, "confirmPassword" + i);
      loginID = getParameter(request, "loginID" + i);
      firstName = getParameter(request, "fName" + i);
      lastName = getParameter(request, "lName" + i);
      subID = getParameter(request, "subID" + i);
      email = getParameter(request, "email" + i);
      compID = getParameter(request, "compID" + i);
      usrLevel = getParameter(request, "usrLevel" + i);
      propertiesConfigID = getParameter(request, "propertiesConfigID" + i);
      String[] roles = request.getParameterValues("roles" + i);
      if(roles == null){
    	  roles = new String[0];
      }

      Log.notice(CLASSNAME, "processAllRows", "ConnectToBS" + i + " param = " + getParameter(request, "ConnectToBS" + i));

      // An unchecked checkbox sends nothing, so the value stays "false". It is reset after each
      // row so a checked box on one row does not carry over to the next.
      if (null != getParameter(request, "ConnectToBS" + i)) {
        isBSClient = getParameter(request, "ConnectToBS" + i);
      }

      if ((loginID != null) && (firstName != null) && (lastName != null) && (subID != null) && (compID != null) && (usrLevel != null) && (propertiesConfigID != null) && (roles != null) && roles.length > 0)
      {
        miBean.setLoginID(loginID);
        miBean.setFirstName(firstName);
        miBean.setLastName(lastName);
        miBean.setSubID(subID);
        miBean.setEmail(email);
        miBean.setCompID(compID);
        miBean.setUsrLevel(usrLevel);
        miBean.setPassword(password);
        miBean.setConfirmPassword(confirmPassword);

        // Throws NumberFormatException when the submitted value is not an integer, which aborts
        // the calling handler.
        int pcId = Integer.parseInt(propertiesConfigID);
        miBean.setPropertiesConfigID(pcId);
        miBean.setRoles(roles);
        boolean b = Boolean.valueOf(isBSClient).booleanValue();
        miBean.setBasketServerClient(b);
      }
      isBSClient = "false";
    }
  }

  /**
   * Reads a multipart upload with commons-fileupload. Every file part must start with a header
   * line, which parseHeader checks and maps to column positions. Each later non-blank line is
   * split on commas into a token array. All files share one column map and one row list. Any
   * failure is rethrown as a ServletException carrying the cause's message, which processRequest
   * shows as status 1. The resulting rows replace the session bean's list.
   */
  @SuppressWarnings("unchecked")
  private void processCSVFile(HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    String action = getParameter(request, "csvfile");

    Map<String,Integer> columnIndex = new HashMap();

    this.multipleUserBean.setViewUserInfo(true);
    this.multipleUserBean.setViewDeleteButton(false);
    // Clears the bean before parsing, so an upload that fails still leaves the previous search
    // filters and messages cleared.
    this.multipleUserBean.resetFields();

    List<String[]> usersList = new ArrayList();
    try
    {
      response.setContentType("text/html");

      FileItemFactory factory = new DiskFileItemFactory();
      ServletFileUpload upload = new ServletFileUpload(factory);
      List items = upload.parseRequest(request);

      Iterator iter = items.iterator();

      while (iter.hasNext()) {
        FileItem item = (FileItem)iter.next();
        if (item.isFormField())
        {
          processFormItem(item);
          Log.notice(CLASSNAME, "processCSVFile", "Name 1= " + item.getFieldName());
          if (item.getFieldName().equals("multipleUserBean.action"))
          {
            Log.notice(CLASSNAME, "processCSVFile", "Name 2= " + item.getFieldName());
          }
        } else {
          // try-with-resources closes the reader and the upload stream even when parseHeader
          // throws for a bad header.
          try (InputStream uploadedStream = item.getInputStream();
               BufferedReader reader = new BufferedReader(new InputStreamReader(uploadedStream)))
          {
            String line = null;
            line = reader.readLine();
            if (line != null) {
              parseHeader(line, item.getName(), columnIndex);
              do {
                line = reader.readLine();
                Log.notice(CLASSNAME, "processCSVFile", "line = " + line);
                // blank lines are skipped
                if ((line != null) && (line.trim().length() != 0))
                {
                  // split drops trailing empty strings, so "a,b,," gives ["a","b"]. A row whose
                  // last cells are empty therefore has fewer tokens and can trigger the
                  // column-count error in createUserInfoBean.
                  String[] tokens = line.split(this.SEPERATOR);
                  usersList.add(tokens);
                }
              } while (line != null);
            }
          }
        }
      }
    }
    catch (Throwable t) {
      throw new ServletException(t.getMessage(), t);
    }

    List usersInfoList = createUserInfoBean(usersList, request, columnIndex);

    MultipleUserBean userBean = getUserBean(request);
    userBean.setUserInfoList(usersInfoList);
  }

  /**
   * Maps each lowercased header cell to its position; for a duplicate name, the last position
   * wins. Cells are not trimmed individually, so "first name, last name" stores " last name" and
   * fails the mandatory check. The exception text contains HTML because it is shown on the page as
   * is.
   */
  private void parseHeader(String line, String fileName, Map<String,Integer> columnIndex) throws Exception {
    String header = line.trim();
    String[] columns = header.split(this.SEPERATOR);
    for (int i = 0; i < columns.length; i++) {
      columnIndex.put(columns[i].toString().toLowerCase(), i);
    }

    for(MandatoryColumnNames columnName : MandatoryColumnNames.values()){
    	if(!columnIndex.containsKey(columnName.getColumnName())){
    		throw new Exception("</br> column [ " + columnName.getColumnName() + " ] is not defined in the header of " + escapeHtml(fileName));
    	}
      }
  }

  private void processFormItem(FileItem item)
  {
  }

  /**
   * Builds one row per token array, with index set to its position in usersList. Each mandatory
   * cell is read by its header position. The properties cell is turned into an id with
   * getPropertyConfigID against the session's properties array, and the roles cell is split on
   * '|'. "Y" in the connect cell, in any case, sets the flag; any other value leaves the bean's
   * default.
   */
  private List createUserInfoBean(List<String[]> usersList, HttpServletRequest request, Map<String,Integer> columnIndex)throws Exception
  {
    List<MultipleUserInfoBean> usersInfoList = new ArrayList();

    MultipleUserInfoBean userInfoBean = null;
    HttpSession session = request.getSession(false);
    ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean"); 
    
    for (int i = 0; i < usersList.size(); i++) {
      userInfoBean = new MultipleUserInfoBean();
      String[] tokens = (String[])usersList.get(i);
      userInfoBean.setIndex(i);
      try {
		// Login id falls back to the subid cell when the header has no loginid column.
		if(columnIndex.get(LOGINID_COL_NAME) == null){
			userInfoBean.setLoginID(tokens[columnIndex.get(MandatoryColumnNames.SUBID_COL_NAME.getColumnName())]);
		}else{
			userInfoBean.setLoginID(tokens[columnIndex.get(LOGINID_COL_NAME)]);
		}
		userInfoBean.setFirstName(tokens[columnIndex.get(MandatoryColumnNames.FNAME_COL_NAME.getColumnName())]);
		userInfoBean.setLastName(tokens[columnIndex.get(MandatoryColumnNames.LNAME_COL_NAME.getColumnName())]);
		userInfoBean.setSubID(tokens[columnIndex.get(MandatoryColumnNames.SUBID_COL_NAME.getColumnName())]);
		userInfoBean.setCompID(tokens[columnIndex.get(MandatoryColumnNames.COMPID_COL_NAME.getColumnName())]);
		userInfoBean.setUsrLevel(tokens[columnIndex.get(MandatoryColumnNames.USERAUTH_COL_NAME.getColumnName())]);
		userInfoBean.setPassword(tokens[columnIndex.get(MandatoryColumnNames.PASSWORD_COL_NAME.getColumnName())]);
		userInfoBean.setConfirmPassword(tokens[columnIndex.get(MandatoryColumnNames.CONFPASSWORD_COL_NAME.getColumnName())]);
		userInfoBean.setPropertiesConfigID(getPropertyConfigID(p, tokens[columnIndex.get(MandatoryColumnNames.PROPERTY_COL_NAME.getColumnName())]));
		userInfoBean.setRoles(getRolesFromToken(tokens[columnIndex.get(MandatoryColumnNames.ROLES.getColumnName())]));
		if("Y".equalsIgnoreCase(tokens[columnIndex.get(MandatoryColumnNames.CONNECTBS_COL_NAME.getColumnName())]))
		{
			userInfoBean.setBasketServerClient(true);
		}
	} catch (ArrayIndexOutOfBoundsException e) {
		throw new Exception("<br/> The format of csv file is incorrect. File has " + columnIndex.size() + " columns in the header and " +
				"columns in row " + i + " doesn't match with number of columns in header ");
	}
      // With no email column, get returns null and unboxing it throws, so the catch sets an empty
      // email instead of failing.
      try {
        userInfoBean.setEmail(tokens[columnIndex.get("email")]);
      } catch (Exception e) {
        userInfoBean.setEmail("");
      }

      usersInfoList.add(userInfoBean);
    }
    return usersInfoList;
  }

  /**
   * For example, "admin|viewer" gives ["admin","viewer"], and an empty cell gives [""].
   */
  private String[] getRolesFromToken(String rolesString){
	  return rolesString.split(ROLES_SEPERATOR);
  }

  /**
   * Replaces the five HTML-special characters with entities, for example "a<b" becomes "a&lt;b".
   * Null input returns null, which string concatenation prints as "null".
   */
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  private void processMultipleUsers(HttpServletRequest request) {
    Log.notice("UserServlet", "processMultipleUsers", "In ");
  }

  /**
   * Called on every request. populateRoles runs each time, while the properties list is read and
   * sorted by description only when the session does not yet hold it; later requests return early
   * and reuse the stored array. It uses getSession(false), so the session must already exist.
   */
  private synchronized void initialize(HttpServletRequest request) throws Throwable {
    HttpSession session = request.getSession(false);
    ConfigUtil configUtil = getConfigUtil(request);
    populateRoles(session);
    
    ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
    if (p != null) {
      return;
    }
    p = configUtil.readProperties();
    Arrays.sort(p, DownloadPropertiesServlet.DESCRIPTION_COMPARATOR);
    session.setAttribute("properties_bean", p);
  }

  /**
   * Loads the user named by user_selection and stores it under the same session key that
   * getUserBean reads, so the getUserBean call after dispatch in processRequest sees this object.
   * A missing selection leaves the session unchanged.
   */
  public void processDefaultAction(HttpServletRequest request) throws Throwable
  {
    String selection = getParameter(request, "user_selection");

    Log.notice("UserServlet", "processDefaultAction", "In ");
    if (selection == null) {
      return;
    }

    HttpSession session = request.getSession(false);

    ConfigUtil configUtil = getConfigUtil(request);
    UserBean userBean = configUtil.getUser(selection);
    session.setAttribute("multipleUserBean", userBean);
  }

  /**
   * Returns the session's bean, creating and storing an empty one on first use so later calls in
   * the session share it. getSession(false) means an existing session is required.
   */
  private MultipleUserBean getUserBean(HttpServletRequest request) {
    HttpSession session = request.getSession(false);

    MultipleUserBean u = (MultipleUserBean)session.getAttribute("multipleUserBean");
    if (u == null) {
      u = new MultipleUserBean();
      session.setAttribute("multipleUserBean", u);
    }
    return u;
  }
}
