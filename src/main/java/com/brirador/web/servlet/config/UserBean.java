package com.brirador.web.servlet.config;

import java.util.Map;

/**
 * One USERINFO user on the user page: the fields of a MultipleUserBean, whether the page links
 * to the multiple user page, and the check of the values against the column lengths.
 */
public class UserBean extends MultipleUserBean {

  private boolean viewMultipleUserLink = true;

  public boolean isViewMultipleUserLink() {
    return viewMultipleUserLink;
  }

  public void setViewMultipleUserLink(boolean viewMultipleUserLink) {
    this.viewMultipleUserLink = viewMultipleUserLink;
  }

  /**
   * Returns the roles as they are stored in the ROLES column: the names joined by commas.
   * @return the joined roles
   */
  public String getRolesString() {
    StringBuffer sb = new StringBuffer();
    String[] roles = getRoles();
    for (int i = 0; i < roles.length; i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append(roles[i]);
    }
    return sb.toString();
  }

  /**
   * Checks every value against the maximum length of its USERINFO column.
   * @param colLen column name (upper case) to its maximum length
   * @return "" when every value fits, else one line per value that is too long
   */
  public String getValidLengthConstraint(Map<String, Integer> colLen) {
    StringBuffer sb = new StringBuffer();
    appendTooLong(sb, colLen, "SUBID", "Sub ID", getSubID());
    appendTooLong(sb, colLen, "LOGINID", "Login ID", getLoginID());
    appendTooLong(sb, colLen, "FIRSTNAME", "First name", getFirstName());
    appendTooLong(sb, colLen, "LASTNAME", "Last name", getLastName());
    appendTooLong(sb, colLen, "COMPID", "Comp ID", getCompID());
    appendTooLong(sb, colLen, "USRLEVEL", "UserAuth", getUsrLevel());
    appendTooLong(sb, colLen, "EMAIL", "Email", getEmail());
    appendTooLong(sb, colLen, "PASSWORD", "Password", getPassword());
    appendTooLong(sb, colLen, "ROLES", "Roles", getRolesString());
    return sb.toString();
  }

  private static void appendTooLong(StringBuffer sb, Map<String, Integer> colLen, String column, String label, String value) {
    Integer max = colLen.get(column);
    if (max != null && value != null && value.length() > max.intValue()) {
      sb.append(" " + label + " is longer than " + max + " characters <br>");
    }
  }
}
