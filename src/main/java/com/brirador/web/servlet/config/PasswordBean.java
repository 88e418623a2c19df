package com.brirador.web.servlet.config;

import java.util.ArrayList;
import java.util.List;

public class PasswordBean extends AbstractConfigBean {

  /** The config console title. */
  private static final String TITLE = "Password Management";

  /** Update Password action constant. */
  public  static final  String ACTION_UPDATE_PASSWORD = "Update Password";
  public static final String  ACTION_SEARCH     	 = "search";
  
  /** Update result status constants. */
  public  static final  int  STATUS_UPDATE_SUCCESS = 2;
  public  static final  int  STATUS_UPDATE_FAILURE = 3;
  
  private String selectedUserID;
  private String[] userIDs;
  private String oldPassword;
  private String newPassword;
  private String confirmPassword;
  
  private String selectedCompID;
  private String[] compIDs;
  
  private String loginID = "";
  private String email = "";
  private String firstName = "";
  private String lastName = "";
  private String subID = "";
  private String compID = "";
  private String usrLevel = "";
  private boolean basketServerClient = false ;
  private int propertiesConfigID = -1;
  private ArrayList pointOfView;
  private List userInfoList;
  private String[] roles = new String[0];
  
  /**
   * Standard, no parameter constructor.
   */
  public PasswordBean() {
    super();
    reset();
    pointOfView = new ArrayList();
    pointOfView.add("compids");
  }

  /**
   * Sets the fields used in the bean to initial values.
   */
  public void reset() {
    status = 0;
    statusString = null;
    loginID = null;
    selectedUserID = null;
    userIDs = new String[0];
    oldPassword = null;
    newPassword = null;
    confirmPassword = null;
    email = "";
    
    roles = new String[0];
  }

  /**
   * Accessor for password confirmation.
   * @return The password confirmation as a String.
   */
  public String getConfirmPassword() {
    return confirmPassword;
  }

  /**
   * Mutator for password confirmation.
   * @param password Desired password confirmation to be set.
   */
  public void setConfirmPassword(String password) {
    this.confirmPassword = password;
  }

  /**
   * Accessor for the new password.
   * @return The new password as a String.
   */
  public String getNewPassword() {
    return newPassword;
  }

  /**
   * Mutator for the new password.
   * @param password New desired password to be set.
   */
  public void setNewPassword(String password) {
    this.newPassword = password;
  }

  /**
   * Accessor for the selected UserID.
   * @return selectedUserID as a String.
   */
  public String getSelectedUserID() {
    return selectedUserID;
  }

  /**
   * Mutator for the selected UserID.
   * @param userID for the desired UserID to be set
   */
  public void setSelectedUserID(String userID) {
    this.selectedUserID = userID;
  }

  /**
   * Accessor for all userIDs
   * @return Array of all UserIDs.
   */
  public String[] getUserIDs() {
    return userIDs;
  }

  /**
   * Accessor for all compIDs
   */
  public String[] getCompIDs() {
    return compIDs;
  }

  /**
   * Mutator for all compIDs
   */
  public void setCompIDs(String[] compIDs) {
    if (compIDs == null) compIDs = new String[0];
    this.compIDs = compIDs;
  }

  /**
   * Accessor for the selected compID
   */
  public String getSelectedCompID() {
    return selectedCompID;
  }

  /**
   * Mutator for the selected compID
   */
  public void setSelectedCompID(String selectedCompID) {
    this.selectedCompID = selectedCompID;
  }


  /**
   * Mutator for all userIDs
   */
  public void setUserIDs(String[] userIDs) {
    if (userIDs == null) userIDs = new String[0];
    this.userIDs = userIDs;
  }

  /**
   * Accessor for the pointOfView list
   * @return The pointOfView.
   */
  public ArrayList getPointOfView() {
    return pointOfView;
  }

  /**
   * Mutator for the pointOfView list
   */
  public void setPointOfView(ArrayList pointOfView) {
    this.pointOfView = pointOfView;
  }

  /**
   * Returns the title text for display on the console html.
   * @return The title text.
   */
  public String getTitle() {
    return TITLE;
  }
  
  /**
   * Tests whether or not the screen contains the comp ID section.
   * @return True if displaying the comp ID screen, false otherwise.
   */
  public boolean isViewCompIds() {
    return pointOfView.contains("compids");
  }
  
  /**
   * Tests whether or not the screen contains the user ID section.
   * @return True if displaying the user ID screen, false otherwise.
   */
  public boolean isViewUserIDs() {
    return pointOfView.contains("userids");
  }

  /**
   * Accessor for compID
   * @return compID
   */
  public String getCompID() {
    return compID;
  }
  
  /**
   * Mutator for compID
   * @param compID
   */
  public void setCompID(String compID) {
    if (compID == null) compID = "";
    this.compID = compID;
  }

  /**
   * Accessor for their first name.
   * @return first name
   */
  public String getFirstName() {
    return firstName;
  }

  /**
   * Mutator for their first name.
   * @param firstName
   */
  public void setFirstName(String firstName) {
    if (firstName == null) firstName = "";
    this.firstName = firstName;
  }

  /**
   * Accessor for their last name.
   * @return last name.
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * Mutator for their last name.
   * @param lastName - last name.
   */
  public void setLastName(String lastName) {
    if (lastName == null) lastName = "";
    this.lastName = lastName;
  }

  /**
   * Accessor for their sub ID.
   * @return subID.
   */
  public String getSubID() {
    return subID;
  }

  /**
   * Mutator for their sub ID
   * @param subID to set to.
   */
  public void setSubID(String subID) {
    if (subID == null) subID = "";
    this.subID = subID;
  }

  /**
   * Accessor for their sub ID; same as getSubID.
   * @return userID.
   */
  public String getUserID() {
    return getSubID();
  }

  /**
   * Mutator for their sub ID; same as setSubID.
   * @param userID to set to.
   */
  public void setUserID(String userID) {
    setSubID( userID);
  }  

  /**
   * Accessor for their login ID.
   * @return loginID.
   */
  public String getLoginID() {
    return loginID;
  }

  /**
   * Mutator for their login ID.
   * @param loginID to set to.
   */
  public void setLoginID(String loginID) {
    if (loginID == null) loginID = "";
    this.loginID = loginID;
  }

  /**
   * Accessor for their email.
   * @return email.
   */
  public String getEmail() {
    return email;
  }

  /**
   * Mutator for their email.
   * @param email to set to.
   */
  public void setEmail(String email) {
    if (email == null) {
      this.email = "";
    } else {
      this.email = email;
    }
  }
  
  /**
   * Accessor for their roles array
   * @return roles.
   */
  public String[] getRoles() {
    return roles;
  }

  /**
   * Mutator for their roles array
   * @param roles to set to.
   */
  public void setRoles(String[] roles) {
    if (roles != null) {
      this.roles = roles;
    } else {
      this.roles = new String[0];
    }
  }

  /**
   * Returns list of user information
   * @return a List
   */
  public List getUserInfoList() {
    return userInfoList;
  }

  /**
   * set list to userInfoList
   * @param a List
   */
  public void setUserInfoList(List userInfoList) {
    this.userInfoList = userInfoList;
  }
  
  
  /**
   * Accessor for userLevel ID;.
   * @return usrLevel .
   */
  public String getUsrLevel() {
    return usrLevel;
  }

  /**
   * Mutator for usr Level;
   * @param usrLevel  to set to.
   */
  public void setUsrLevel(String usrLevel) {
    this.usrLevel = usrLevel;
  }
  
  /**
   * Accessor for basket Server Client
   * @return basketServerClient
   */
  public boolean isBasketServerClient() {
    return basketServerClient;
  }

  /**
   * Mutator for basket Server Client
   * @param basketServerClient
   */
  public void setBasketServerClient(boolean basketServerClient) {
    this.basketServerClient = basketServerClient;
  }

  /**
   * Accessor for Properties Config ID
   * @return propertiesConfigID
   */
  public int getPropertiesConfigID() {
    return propertiesConfigID;
  }

  /**
   * Mutator for properties Config ID
   * @param propertiesConfigID
   */
  public void setPropertiesConfigID(int propertiesConfigID) {
    this.propertiesConfigID = propertiesConfigID;
  }
}
