/*
 * Serves an admin page for changing user passwords: it checks the login, loads the session's
 * shared beans, copies the submitted form into a PasswordBean and then updates passwords, searches
 * users or refreshes the view before forwarding to the JSP. The fields configUtil and passwordBean
 * are reassigned at the start of each request and read by every private helper, so the helpers
 * only work after processRequest has set them. The PasswordBean and the sorted properties beans
 * live in the HTTP session, so their state carries over between requests from the same session.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.PasswordPolicy;
import com.aldavio.clientstartup.PMStatusMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Request handler for the password page; all per-request work funnels through processRequest,
 * which always ends by forwarding to FORWARD_URL unless the user is sent to login.
 */
public class PasswordServlet extends AbstractConfigServlet
{
    public static final String CLASSNAME = "PasswordServlet";
    public static final String KEY_PWBEAN = "passwordBean";
    private static final String FORWARD_URL = "password.jsp";
    /**
     * Set from the request at the top of each authorised processRequest call; helpers assume it is
     * already populated.
     */
    private ConfigUtil configUtil;
    /**
     * The session's bean, not a per-servlet one: getPasswordBean stores it under KEY_PWBEAN, so
     * changes made here are visible on the next request of the same session.
     */
    private PasswordBean passwordBean;

    /**
     * Synchronized on the servlet instance so one request cannot overwrite configUtil and
     * passwordBean while another request's helpers are still reading them.
     */
    @Override
    protected synchronized void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException, Throwable
    {
        // Check the user. If login needed, redirect to login page.
        if (!(validateUser(request, "indigo")) && !(validateUser(request, "aldavio")))
        {
            // If the redirect itself fails, the error is printed and rendered as HTML into the
            // response instead.
            try
            {
                LoginServlet.redirectToLogin(request, response);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                LoginServlet.createErrorHTML(t, response.getWriter());
            }
            // Returning here skips the forward at the end, so no JSP is rendered for an
            // unauthorised request.
            return;
        }

        configUtil = getConfigUtil(request);
        passwordBean = getPasswordBean(request);

        // If the database user is indigo, we need to populate the sub IDs and login IDs in the pw servlet jsp as a drop
        // down so they can be selected and password changed
        String dbUser = (String) request.getSession().getAttribute("databaseUser");
        // The null check comes first so a session without a database user does not throw; only the
        // "indigo" user gets the sub ID drop-down data.
        if (null != dbUser && dbUser.equals("indigo"))
        {
            Map<String, String> subIDLoginID = configUtil.getSubIDAndLoginIDs();
            // Keys are copied to an array so they can be sorted; each list entry is then a
            // two-element pair of sub ID and its login ID, in sorted sub ID order.
            String[] subIds = subIDLoginID.keySet().toArray(new String[0]);
            Arrays.sort(subIds, ConfigServlet.STRING_COMPARATOR);

            List<String[]> subIDLogin = new ArrayList<String[]>();
            for(int i = 0; i < subIds.length; i++)
            {
                subIDLogin.add(new String[] {
                                subIds[i], subIDLoginID.get(subIds[i])});
            }
            request.setAttribute("userIDArray", subIDLogin);
        }

        // initialize() will load all of the properties files at the beginning of a session; or return all of these
        // files if they have already been loaded
        initialize(request);
        // Status is cleared before mapping because the bean is reused from the session and would
        // otherwise still show the previous request's message.
        passwordBean.setStatus(0);
        passwordBean.setStatusString(AbstractConfigBean.STATUSMSG_NONE);
        // Change all the fields in the bean to the fields passed in from the HTML form
        try
        {
            mapRequest(request, passwordBean, "passwordBean.");
            final String action = passwordBean.getAction();
            final String search = getParameter(request, "usersearch");
            // switch page based on pressed button
            if ("Update Password".equals(action))
            {
                processUpdatePassword(request);
            }
            else if ("search".equals(action) || "search".equals(search))
            {
                processGetUserIds(request);
            }
            else
            {
                
                processDefaultAction();
            }
        }
        catch (final Throwable t)
        {
            Log.error(CLASSNAME, "processRequest", t.getMessage(), t);
            passwordBean.setStatus(1);
            passwordBean.setStatusString(t.getMessage());
        }
        
        // Resetting the action prevents the session-held bean from replaying the same action on
        // the next request.
        passwordBean.setAction(PasswordBean.ACTION_NONE);
        request.getRequestDispatcher(FORWARD_URL).forward(request, response);
    }

    /**
     * Runs a user search from the bean's criteria plus optional comma-separated lists of user IDs
     * and comp IDs taken from the request, storing the result list on the bean and switching the
     * view to the user list.
     */
    private void processGetUserIds(final HttpServletRequest request) throws Throwable
    {
        final HttpSession session = request.getSession(false);
        // Used only to describe the selected properties config in the "not found" message.
        final ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[]) session.getAttribute("properties_bean");
        
        final ArrayList pointOfView = passwordBean.getPointOfView();
        final String fName = passwordBean.getFirstName();
        final String lName = passwordBean.getLastName();
        final String subID = passwordBean.getSubID();
        final String compID = passwordBean.getCompID();
        final String userLvl = passwordBean.getUsrLevel();
        final String loginID = passwordBean.getLoginID();
        final String email = passwordBean.getEmail();
        final String[] roles = passwordBean.getRoles();
        final int propertiesConfigID = passwordBean.getPropertiesConfigID();
        final String users = request.getParameter("source_users_1");
        String[] selectedUsers = null;
        final String compids = request.getParameter("source_compids_1");
        String[] selectedCompids = null;
        // An empty string is treated like a missing parameter, so null is passed to the query
        // rather than an empty array. For example "u1,u2" gives the two-element array [u1, u2].
        if ((users != null) && !("".equals(users)))
        {
            // When explicit users are selected, the bean's criteria fields are blanked for the
            // next page render; the query below still uses the values captured in the locals
            // above.
            selectedUsers = users.split(",");
            passwordBean.setUserID("");
            passwordBean.setFirstName("");
            passwordBean.setLastName("");
            passwordBean.setSubID("");
            passwordBean.setCompID("");
            passwordBean.setUsrLevel("");
            passwordBean.setLoginID("");
            passwordBean.setEmail("");
            passwordBean.setPropertiesConfigID(-1);
            passwordBean.setRoles(new String[1]);
            Log.notice(CLASSNAME, "processGetUserIds", "selectedUsers Size = " + selectedUsers.length);
        }
        else
        {
            Log.notice(CLASSNAME, "processGetUserIds", "selectedUsers Size = NULL");
        }
        if ((compids != null) && !("".equals(compids)))
        {
            selectedCompids = compids.split(",");
            Log.notice(CLASSNAME, "processGetUserIds", "selectedCompids Size = " + selectedCompids.length);
        }
        else
        {
            Log.notice(CLASSNAME, "processGetUserIds", "selectedCompIds Size = NULL");
        }
        
        final List usersInfoList = configUtil.getUsersList(loginID, fName, lName, subID, compID, userLvl, selectedUsers,
                        selectedCompids, propertiesConfigID, email, roles);
        // Null and empty results are handled alike; the view is left unchanged and the message
        // lists every criterion that was used.
        if ((usersInfoList == null) || usersInfoList.size() == 0)
        {
            Log.notice(CLASSNAME, "processGetUserIds", "No user found with " + "LoginID = " + loginID + ", "
                            + "FirstName = " + fName + ", " + "LastName = " + lName + ", " + "SubID = " + subID + ", "
                            + "compID = " + compID + ", " + "UserAuth = " + userLvl + ", " + "Email = " + email + ", "
                            + "Property = " + getPropertyConfigDescription(p, propertiesConfigID) + ", " + "Roles = "
                            + getRolesStatusString(roles));
            passwordBean.setStatus(1);
            passwordBean.setStatusString("No user found with " + "LoginID = " + loginID + ", " + "FirstName = " + fName
                            + ", " + "LastName = " + lName + ", " + "SubID = " + subID + ", " + "compID = " + compID + ", "
                            + "UserAuth = " + userLvl + ", " + "Email = " + email + ", " + "Property = "
                            + getPropertyConfigDescription(p, propertiesConfigID) + ", " + "Roles = "
                            + getRolesStatusString(roles));
            return;
        }
        passwordBean.setUserInfoList(usersInfoList);
        // Checked first so repeated searches do not add "userids" to the view list more than once.
        if (!pointOfView.contains("userids"))
        {
            pointOfView.add("userids");
        }
        passwordBean.setPointOfView(pointOfView);
        
    }

    /**
     * Joins the roles with " or ", e.g. [admin, user, guest] becomes "admin or user or guest"; an
     * empty array gives "".
     */
    private String getRolesStatusString(final String[] roles)
    {
        final StringBuilder sb = new StringBuilder();
        final List<String> rolesList = Arrays.asList(roles);
        // The loop stops before the last element so no trailing " or " is appended; the last role
        // is added separately.
        for (int i = 0; i < (rolesList.size() - 1); i++)
        {
            sb.append(rolesList.get(i)).append(" or ");
        }
        if (rolesList.size() > 0)
        {
            sb.append(rolesList.get(rolesList.size() - 1));
        }
        return sb.toString();
    }

    /**
     * Validates the new password, then either changes a single selected sub ID (for the "indigo"
     * database user) or the request's selected user IDs after the policy check, recording the
     * outcome in the bean's status.
     */
    private void processUpdatePassword(final HttpServletRequest request) throws Throwable
    {
        final String pwNew = passwordBean.getNewPassword();
        // A null new password skips the confirmation comparison.
        if ((pwNew != null) && !pwNew.equals(passwordBean.getConfirmPassword()))
        {
            passwordBean.setStatus(1);
            passwordBean.setStatusString("Password and Confirm Password values are different");
            return;
        }
        String userID = null;
        final String[] selectedUserIDs = request.getParameterValues("source_userids");
        
        final String dbUser = (String) request.getSession().getAttribute("databaseUser");
        // If the database user is indigo, the password of the selected sub ID is changed
        // directly, without checking it against the password policy.
        if ("indigo".equals(dbUser))
        {
            if ((null != passwordBean.getSelectedUserID()) && !"".equals(passwordBean.getSelectedUserID()))
            {
                PMStatusMessage pmStatusMessage = configUtil.updateUserPassword(passwordBean.getSelectedUserID(), pwNew);
                // Only the ADMIN_CHANGE_PASSWORD_SUCCESSFUL code counts as success; any other code
                // shows the status message's own text.
                if (pmStatusMessage.getPMStatusCode() == PMStatusMessage.PMStatusCode.ADMIN_CHANGE_PASSWORD_SUCCESSFUL)
                {
                    passwordBean.setStatus(PasswordBean.STATUS_UPDATE_SUCCESS);
                    passwordBean.setStatusString("Password changed for selected subid -> " + passwordBean.getSelectedUserID());
                }
                else
                {
                    passwordBean.setStatus(1);
                    String message=pmStatusMessage.getMessage();
                    passwordBean.setStatus(PasswordBean.STATUS_UPDATE_FAILURE);
                    passwordBean.setStatusString(message);
                }
            }
            else
            {
                passwordBean.setStatus(1);
                passwordBean.setStatusString("Sub ID is not selected");
            }
            return;
        }
        Object[] replace = null;
        if (selectedUserIDs != null)
        {
            Log.notice("ConfigUtil", "processUpdatePassword", "selectedUserIDs = " + selectedUserIDs.length);
        }
        else
        {
            Log.notice("ConfigUtil", "processUpdatePassword", "selectedUserIDs NULL");
        }
        // verifyPassword returns null for an acceptable password, otherwise the reason text, which
        // is shown in the status.
        final String valid = verifyPassword(pwNew);
        if (valid != null)
        {
            passwordBean.setStatus(1);
            passwordBean.setStatusString("Error in updating password(s). Error is " + valid);
            return;
        }
        
        replace = configUtil.updateUserPassword(selectedUserIDs, pwNew);
        // A null or empty result means no password was changed, so it is reported as an error.
        if ((replace == null) || (replace.length == 0))
        {
            passwordBean.setStatus(1);
            passwordBean.setStatusString("Error in updating passwords");
        }
        else
        {
            String passwordUpdatedFor = "";
            // Builds a bracketed list, e.g. users a and b give "[a][b]".
            for (final Object user : replace)
            {
                passwordUpdatedFor += "[" + user + "]";
            }
            // Both branches report success; they differ only in wording. E.g. three users selected
            // and two returned gives "Password changed for some subids, [a][b]".
            if (replace.length == selectedUserIDs.length)
            {
                passwordBean.setStatus(PasswordBean.STATUS_UPDATE_SUCCESS);
                passwordBean.setStatusString("Password changed for selected subid(s), " + passwordUpdatedFor);
            }
            else
            {
                passwordBean.setStatus(PasswordBean.STATUS_UPDATE_SUCCESS);
                passwordBean.setStatusString("Password changed for some subids, " + passwordUpdatedFor);
            }
        }
        
        // After an update the user list view is dropped and the comp ID list refreshed, returning
        // the page to its default view.
        final ArrayList pointOfView = passwordBean.getPointOfView();
        if (pointOfView.contains("userids"))
        {
            pointOfView.remove("userids");
        }
        passwordBean.setPointOfView(pointOfView);
        processView();
    }

    /**
     * Loads comp IDs, sorts them ignoring case, and defaults the selection to the first one when
     * none is chosen, e.g. [b, A] becomes [A, b] with "A" selected.
     */
    private void processView() throws Throwable
    {
        final String[] compIDs = configUtil.getCompIDs();
        Arrays.sort(compIDs, String.CASE_INSENSITIVE_ORDER);
        passwordBean.setCompIDs(compIDs);
        if ((passwordBean.getSelectedCompID() == null) && (compIDs.length > 0))
        {
            passwordBean.setSelectedCompID(compIDs[0]);
        }
    }

    /**
     * Handles any unrecognised action: clears status, leaves the user list view and refreshes the
     * comp IDs.
     */
    private void processDefaultAction() throws Throwable
    {
        passwordBean.setStatus(0);
        passwordBean.setStatusString(AbstractConfigBean.STATUSMSG_NONE);
        final ArrayList pointOfView = passwordBean.getPointOfView();
        if (pointOfView.contains("userids"))
        {
            pointOfView.remove("userids");
        }
        passwordBean.setPointOfView(pointOfView);
        processView();
    }

    /**
     * Logs the active policy and returns its validation result, null when the password passes.
     */
    private static String verifyPassword(final String password)
    {
        final PasswordPolicy policy = PasswordPolicy.getInstance();
        Log.info(CLASSNAME, "verifyPassword", policy.toString());
        return policy.isValid(password);
    }

    /**
     * Roles are populated on every call, but the properties beans are read, sorted by description
     * and cached in the session only once; later calls return early when they are already present.
     */
    private synchronized void initialize(final HttpServletRequest request) throws Throwable
    {
        final HttpSession session = request.getSession(false);

        populateRoles(session);

        ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[]) session.getAttribute("properties_bean");
        if (p != null)
        {
            return;
        }
        p = configUtil.readProperties();
        Arrays.sort(p, DownloadPropertiesServlet.DESCRIPTION_COMPARATOR);
        session.setAttribute("properties_bean", p);
    }

    /**
     * Returns the session's PasswordBean, creating and storing a new one when the attribute is
     * missing or of another type, so later requests in the session reuse it.
     */
    private static PasswordBean getPasswordBean(HttpServletRequest request)
    {
        final HttpSession session = request.getSession(false);
        PasswordBean pwBean = null;
        Object object = session.getAttribute(KEY_PWBEAN);
        if (object instanceof PasswordBean)
        {
            pwBean = (PasswordBean) object;
        }
        else
        {
            pwBean = new PasswordBean();
            session.setAttribute(KEY_PWBEAN, pwBean);
        }
        return pwBean;
    }
}
