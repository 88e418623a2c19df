/*
 * Holds the form state for the user account management console page. It covers one user's fields,
 * the action names and status codes the page works with, and the results of bulk user operations.
 * String fields start as "" so that the two validators, which treat only the empty string as
 * missing, flag a fresh bean. A null set through most setters is not reported as missing; email
 * and roles are the exceptions. resetFields returns the single-user fields and the inherited
 * status and statusString to their starting values for the next entry.
 */
package com.brirador.web.servlet.config;

import java.util.List;

public class MultipleUserBean extends AbstractConfigBean {

  /** The config console title. */
  private static final String TITLE = "User Account Management";

  /**
   * Action values are plain strings: some are button labels with spaces, others are short
   * lowercase tokens, so comparisons against them must match exactly.
   */
  public static final String ACTION_CREATE_REPLACE_USER = "Create Replace User";
  public static final String ACTION_DELETE_USER	 = "delete";
  public static final String ACTION_SELECT_USER  = "select";	 
  public static final String ACTION_MULTIPLE_USERS = "multiple";
  public static final String ACTION_IMPORT_USERS = "import";
  
  /**
   * These codes start at 3; resetFields sets the inherited status back to 0, which none of them
   * use.
   */
  public static final int STATUS_MISSING_FIELDS = 3; 
  public static final int STATUS_CREATED = 4;
  public static final int STATUS_REPLACED = 5;
  public static final int STATUS_DB_ERROR = 6;
  public static final int STATUS_DELETED = 7;
  public static final int STATUS_SAME_SUBID = 8;
  
  /** Multiple Users action constants. */
  public static final  String ACTION_ADD_ROW = "Add Row";
  public static final  String ACTION_DELETE_ROW = "Delete Row";
  public static final  String ACTION_CREATE_USERS = "Create Users";
  public static final String ACTION_SEARCH = "search";
  public static final String ACTION_UPDATE_USERS = "update";
  public static final String ACTION_DELETE_SEARCH = "delete_search";

  
  /**
   * The "" defaults are what make isMissingField return true and toMissingFieldString list every
   * field on a new bean.
   */
  private String loginID = "";
  private String email = "";
  private String firstName = "";
  private String lastName = "";
  private String subID = "";
  private String compID = "";
  private String usrLevel = "";
  private List userInfoList;
  private String statusSuccessString = "";
  private String statusReplaceString = "";
  private String statusMissingFieldsString = "";
  /**
   * These counters and flags keep their Java defaults (0, false) and are not touched by
   * resetFields.
   */
  private int statusMultiUsers;
  private int statusExistUsers;
  private int statusMissingFields;
  private boolean viewDeleteButton;
  /**
   * Starts empty, and setRoles maps null to an empty array, so through this class roles never
   * becomes null.
   */
  private String[] roles = new String[0];
  public String getUsrLevel() {
		return usrLevel;
	}
  public void setUsrLevel(String usrLevel) {
		this.usrLevel = usrLevel;
	}
	private String password = "";
  private String confirmPassword = "";
  /**
   * -1 marks no properties config chosen; resetFields restores it.
   */
  private int propertiesConfigID = -1;
  private boolean basketServerClient ;
  private boolean viewUserInfo;
  private String hidden = "";
  
  public boolean isViewUserInfo() {
    return viewUserInfo;
  }
  public void setViewUserInfo(boolean viewUserInfo) {
    this.viewUserInfo = viewUserInfo;
  }

  public String getCompID() {
    return compID;
  }
  public void setCompID(String compID) {
    this.compID = compID;
  }
  
  public String getConfirmPassword() {
    return confirmPassword;
  }
  public void setConfirmPassword(String confirmPassword) {
    this.confirmPassword = confirmPassword;
  }

  public String getFirstName() {
    return firstName;
  }
  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }
  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getPassword() {
    return password;
  }
  public void setPassword(String password) {
    this.password = password;
  }

  public String getSubID() {
    return subID;
  }
  public void setSubID(String subID) {
    this.subID = subID;
  }

  /**
   * userID is an alias for subID: both accessors read and write the same field.
   */
  public String getUserID() {
    return getSubID();
  }
  public void setUserID(String userID) {
    setSubID(userID);
  }  

  public String getLoginID() {
    return loginID;
  }
  public void setLoginID(String loginID) {
    this.loginID = loginID;
  }

  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    // A null email is stored as "", so getEmail never returns null.
    if (email == null) {
      this.email = "";
    } else {
      this.email = email;
    }
  }
  
  public int getPropertiesConfigID() {
    return propertiesConfigID;
  }
  public void setPropertiesConfigID(int propertiesConfigID) {
    this.propertiesConfigID = propertiesConfigID;
  }

  public boolean isBasketServerClient() {
    return basketServerClient;
  }
  public void setBasketServerClient(boolean basketServerClient) {
    this.basketServerClient = basketServerClient;
  }

  public String[] getRoles() {
    return roles;
  }
  /**
   * The caller's array is stored itself, so later changes to it show through getRoles.
   */
  public void setRoles(String[] roles) {
    if (roles != null) {
      this.roles = roles;
    } else {
      this.roles = new String[0];
    }
  }
  
  /**
   * Returns the title text for display on the console html
   * @return the title text
   */
  public String getTitle() {
    return TITLE;
  }
  
  /**
   * Returns a list of missing fields in a string
   * @return a string 
   */
  public String toMissingFieldString() {
    // Builds one HTML fragment per missing field, each ending in <br>. For example, a bean with
    // only lastName empty yields " Last name is missing <br>". An empty result means nothing is
    // missing. The checks here must stay in step with isMissingField.
    StringBuffer sb = new StringBuffer();
    if ("".equals(getLoginID())){
      sb.append("Login ID is missing <br>");
    }
    if ("".equals(getFirstName())){
      sb.append(" First name is missing <br>");
    }
    if ("".equals(getLastName())){
      sb.append(" Last name is missing <br>");
    }
    if ("".equals(getSubID())){
      sb.append(" Sub ID is missing <br>");
    }
    if ("".equals(getCompID())){
      sb.append(" Comp ID is missing <br>");
    }
    if ("".equals(getUsrLevel())){
        sb.append(" UserAuth is missing <br>");
      }
    if ("".equals(getPassword())){
      sb.append(" Password is missing <br>");
    }
    if ("".equals(getConfirmPassword())){
      sb.append(" Confirm password is missing <br>");
    } 
    if (roles == null || roles.length <= 0){
      sb.append(" Roles are missing <br>");
    }
    return sb.toString();
  }
  
  /**
   * Returns true if a required field is missing otherwise false
   * @return a boolean
   */
  public boolean isMissingField() {
    // Tests the same nine conditions as toMissingFieldString, so this returns true exactly when
    // that string would be non-empty.
    if ("".equals(getLoginID()) || "".equals(getFirstName()) || "".equals(getLastName()) ||
      "".equals(getSubID()) || "".equals(getCompID()) || "".equals(getUsrLevel()) ||
      "".equals(getPassword()) || "".equals(getConfirmPassword()) ||
      (roles == null || roles.length <= 0)){
      return true;
    }
    return false;
  }
  
  /**
   * Returns true if a required field is missing otherwise false.
   * This method takes 8 parameters as argument to check for missing fields.
   * 	 
   * @return a boolean
   */
  public boolean isMissingField(String loginID, String fName, String lName, String subID, String compID, 
                        String password, String cfmPwd, String[] roles) {
    // This overload tests the three IDs, both names and roles only; password, cfmPwd and user
    // level are not checked. Rows with login "a", names "b" and "c", sub "d", comp "e", password
    // "" and roles {"r"} therefore return false.
    if ("".equals(loginID) || "".equals(fName) || "".equals(lName) || "".equals(subID) || 
        "".equals(compID) ||
        (roles == null || roles.length <= 0)){
      return true;
    }
    return false;
  }
  
  /**
   * Resets all fields for the new/update bean.
   */
  public void resetFields() {
    loginID = "";
    firstName = "";
    email = "";
    lastName = "";
    subID = "";
    compID = "";
    usrLevel = "";
    password = "";
    confirmPassword = "";
	// Besides the single-user fields, this resets the inherited status and statusString. It leaves
	// userInfoList, hidden, the view flags and the three int counters as they were.
	propertiesConfigID = -1;
    basketServerClient = false;
    status = 0;
    statusString = "";
    statusReplaceString = "";
    statusSuccessString = "";
    statusMissingFieldsString = "";
    roles = new String[0];
  }
 
  
  /**
   * Null until setUserInfoList is called; the list is held by reference, not copied.
   */
  public List getUserInfoList() {
    return userInfoList;
  }
  public void setUserInfoList(List userInfoList) {
    this.userInfoList = userInfoList;
  }

  public String getStatusReplaceString() {
    return statusReplaceString;
  }
  public void setStatusReplaceString(String statusReplaceString) {
    this.statusReplaceString = statusReplaceString;
  }

  public String getStatusSuccessString()  {
    return statusSuccessString;
  }
  public void setStatusSuccessString(String statusSuccessString)  {
    this.statusSuccessString = statusSuccessString;
  }
  
  /**
   * Bulk-operation counters are set by callers and only stored here.
   */
  public int getStatusMultiUsers()  {
    return statusMultiUsers;
  }
  public void setStatusMultiUsers(int statusMultiUsers)  {
    this.statusMultiUsers = statusMultiUsers;
  }
  public String getStatusMissingFieldsString()  {
    return statusMissingFieldsString;
  }
  public void setStatusMissingFieldsString(String statusMissingFieldsString)  {
    this.statusMissingFieldsString = statusMissingFieldsString;
  }
 
  public int getStatusExistUsers()  {
    return statusExistUsers;
  }
  public void setStatusExistUsers(int statusExistUsers)  {
    this.statusExistUsers = statusExistUsers;
  }
  public int getStatusMissingFields()  {
    return statusMissingFields;
  }
  public void setStatusMissingFields(int statusMissingFields)  {
    this.statusMissingFields = statusMissingFields;
  }
  public boolean isViewDeleteButton()  {
    return viewDeleteButton;
  }
  public void setViewDeleteButton(boolean viewDeleteButton)  {
    this.viewDeleteButton = viewDeleteButton;
  }
  
 
  /**
   * hidden is returned as stored and is not reset by resetFields.
   */
  public String getHidden() {
	return hidden;
}
  public void setHidden(String hidden) {
	this.hidden = hidden;
  }  
}
