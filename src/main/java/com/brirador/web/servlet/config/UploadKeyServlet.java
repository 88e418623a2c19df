/*
 * Serves a page where an authorised user searches for users and uploads a license file for the
 * ones selected, then forwards to uploadKey.jsp. Each request first checks validateUser for
 * "aldavio" and redirects to login on failure. It then runs initialize, which caches a
 * LicenseUtil, the sorted user IDs, roles and sorted properties beans in the session. Next it
 * resets and maps the session's UploadKeyBean from request parameters. A search fills the bean's
 * user list. A multipart request validates the uploaded license and passes its bytes to
 * LicenseUtil for each selected user. Results reach the JSP through the bean's status, status
 * string and view flags.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Base64;
import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;
import com.aldavio.security.ILicenseValidator;
import com.aldavio.security.LicenseManager;
import com.aldavio.security.LicenseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

/**
 * Lets a user who passes validateUser for "aldavio" search users and upload a license file for
 * the selected ones. Page state is kept in the session under KEY_UKBEAN.
 */
public class UploadKeyServlet extends AbstractConfigServlet {

	public static final String	CLASSNAME = "UploadKeyServlet";
	public static final String KEY_UKBEAN = "uploadKeyBean";
	
	/**
	 * The view receives the bean from the session under KEY_UKBEAN.
	 */
	private static final String FORWARD_URL = "uploadKey.jsp";
	private static final String KEY_LICENSE_UTIL = "license_util";
	
	/**
	 * This field is shared by all requests to this servlet instance. It is reassigned on every
	 * initialize call and read later by processGetUsersInfo.
	 */
	private ConfigUtil configUtil;
	
	private synchronized void initialize( HttpServletRequest request )
	throws Throwable {
		// getSession(false) does not create a session, so this method relies on one already
		// existing.
		HttpSession session = request.getSession(false);
		
		this.configUtil = getConfigUtil(request);
		String dbURL = this.configUtil.getUserDB();
		String dbUser = this.configUtil.getUserDBUsr();
		String dbPswd = this.configUtil.getUserDBPwd();

		LicenseUtil licenseUtil = (LicenseUtil)session.getAttribute(KEY_LICENSE_UTIL);
		if (licenseUtil == null) {
			// The LicenseUtil is built once per session from the user database settings and reused
			// by processMultipartRequest.
			licenseUtil = LicenseUtil.getInstance(dbURL,dbUser,dbPswd);
			session.setAttribute(KEY_LICENSE_UTIL, licenseUtil);
		}

		String[] userIDs = (String[])session.getAttribute("userIDArray");
		if (userIDs == null) {
			userIDs = this.configUtil.getUserIDs();
			// User IDs are sorted once per session with ConfigServlet's comparator before being
			// cached under "userIDArray".
			Arrays.sort(userIDs,ConfigServlet.STRING_COMPARATOR);
			session.setAttribute("userIDArray",userIDs);
		}
		
		// Roles are populated on every call. The early return below skips only the properties
		// lookup.
		populateRoles(session);

		ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
		if (p != null)
			return;
		
		p = this.configUtil.readProperties();
		Arrays.sort(p,DownloadPropertiesServlet.DESCRIPTION_COMPARATOR);
		session.setAttribute("properties_bean",p);
	}
	
	@Override
	public void processRequest( HttpServletRequest request, HttpServletResponse response )
	throws Throwable {

		if ( !validateUser(request, "aldavio") ) {
			try {
				LoginServlet.redirectToLogin(request,response);
			}
			catch (Throwable t) {
				Log.logException(5,t);
				LoginServlet.createErrorHTML(t,response.getWriter());
			}
			return;
		}
		
		// initialize must run before any search, since it sets the configUtil that
		// processGetUsersInfo uses and stores the "properties_bean" that the status message reads.
		initialize(request);
		UploadKeyBean ukb = getUploadKeyBean(request);
		// clearBean is read as a request attribute, not a parameter, so only code that sets the
		// attribute before reaching this servlet can trigger a reset.
		String resetFields = (String)request.getAttribute("clearBean");
		if ("true".equals(resetFields)) {
			ukb.resetFields();
		}
		
		// The status, message and view flag are reset on every request before mapping and actions.
		// A request with no action therefore shows status 2 with an empty message.
		ukb.setStatus(2);
		ukb.setStatusString("");
		ukb.setViewUserInfo(false);
		request.getSession(false).setAttribute(KEY_UKBEAN, ukb);
		
		// Bean properties are filled from request parameters whose names start with
		// "uploadKeyBean.".
		mapRequest(request, ukb, "uploadKeyBean.");
		String action = getParameter(request,"search");
		Log.notice(CLASSNAME,"processRequest","Action = "+action);
		// Search when either the search action or the usersearch parameter is set
		if ("search".equals(action) || "search".equals(getParameter(request,"usersearch"))) {
			processGetUsersInfo(request,ukb);
		}
		// This check is independent of the search check above, so one request can run both a
		// search and an upload.
		if (FileUpload.isMultipartContent(request)) {
			processMultipartRequest( request, response );
		}

		request.getRequestDispatcher(FORWARD_URL).forward(request,response);
	}

	private void processGetUsersInfo( HttpServletRequest request, UploadKeyBean ukb )
	throws SQLException {
		Log.notice(CLASSNAME,"processGetUserInfo","IN");
		HttpSession session = request.getSession(false);
		ConfigUtil.PropertiesBean[] p = (ConfigUtil.PropertiesBean[])session.getAttribute("properties_bean");
		String loginID = ukb.getLoginID();
		String fName = ukb.getFirstName();
		String lName = ukb.getLastName();
		String subID = ukb.getSubID();
		String compID = ukb.getCompID();
		String userLvl = ukb.getUsrLevel();
		String email = ukb.getEmail();
		int propertiesConfigID = ukb.getPropertiesConfigID();
		String[] roles = ukb.getRoles();
		String users = request.getParameter("source_users_1");
		String[] selectedUsers =null;
		String compids = request.getParameter("source_compids_1");
		String[] selectedCompids = null;
		// Selections arrive as comma-separated strings, so "u1,u2" becomes ["u1","u2"]. A missing
		// or empty parameter leaves the array null for getUsersList.
		if (users != null && !"".equals(users)) {
			selectedUsers = users.split(",");
			Log.notice(CLASSNAME,"processGetUserInfo","selectedUsers Size = "+selectedUsers.length);
		} else
			Log.notice(CLASSNAME,"processGetUserInfo","selectedUsers Size = NULL");
		if (compids != null && !"".equals(compids)) {
			selectedCompids = compids.split(",");
			Log.notice(CLASSNAME,"processGetUserInfo","selectedCompids Size = "+selectedCompids.length);
		} else
			Log.notice(CLASSNAME,"processGetUserInfo","selectedCompIds Size = NULL");

		List usersInfoList = configUtil.getUsersList(loginID,fName,lName,subID,compID,userLvl,selectedUsers,selectedCompids,propertiesConfigID,email,roles);
		if (usersInfoList != null && usersInfoList.size() > 0) {
			Log.notice(CLASSNAME,"processGetUserInfo","Result set size = "+usersInfoList.size());
			List noDuplicateList = getRidOfDuplicateUserIDs(usersInfoList);
			ukb.setViewUserInfo(true);
			ukb.setUserInfoList(noDuplicateList);
		} else {
			// A null or empty result sets status 1 and a message echoing every search criterion,
			// with roles joined by " or " and the property given by its description.
			ukb.setStatus(1);
			ukb.setStatusString("No user found with LoginID = "+loginID+", FirstName = "+fName+", LastName = "+lName+", SubID = "+subID+", compID = "+compID+", UserAuth = "+userLvl+", Email = "+ email + ", Roles = "+ getRolesStatusString(roles) + ", Property = "+getPropertyConfigDescription(p,propertiesConfigID) );
		}
	}

	private String getRolesStatusString(String[] roles) {
		StringBuilder sb = new StringBuilder();
		List<String> rolesList = Arrays.asList(roles);
		// Joins the elements with " or ", so ["a","b","c"] gives "a or b or c" and an empty array
		// gives "".
		for(int i=0;i<rolesList.size()-1;i++) {
			sb.append(rolesList.get(i)).append(" or ");
		}
		if(rolesList.size() > 0) {
			sb.append(rolesList.get(rolesList.size()-1));
		}
		return sb.toString();
	}

	private List getRidOfDuplicateUserIDs( List usersInfoList ) {
		List noDuplicateList = new ArrayList();
		// Keeps the first occurrence of each element by equals and preserves the original order.
		// Each contains call scans the output list.
		for (int i = 0 ; i < usersInfoList.size(); i++) {
			if (!noDuplicateList.contains(usersInfoList.get(i))) {
				noDuplicateList.add(usersInfoList.get(i));
			}
		}
		return noDuplicateList;
	}
	
	private void processMultipartRequest( HttpServletRequest request, HttpServletResponse response )
	throws Throwable {
		UploadKeyBean ukb = getUploadKeyBean(request);
		DiskFileUpload upload = new DiskFileUpload();
		List items = upload.parseRequest(request);
		Iterator itr = items.iterator();
		byte[] fileData = null;
		List<String> list = new ArrayList<String>();

		while (itr.hasNext()) {
			FileItem item = (FileItem) itr.next();
			// If several file parts are sent, each overwrites fileData, so the last one is used.
			// Every "source_users" form field adds one user ID.
			if (!item.isFormField()) {
				fileData = item.get();
			} else if ("source_users".equals(item.getFieldName())) {
				list.add(item.getString());
			}
		}
		if (list != null && list.size() > 0) {
			Log.notice(CLASSNAME,"processMultipartRequest","selectedUsers Size = "+list.size());
		}
		// Validation sets its own status 4 message on failure, and no upload is attempted.
		if (!isValidLicense(list,ukb,fileData)) {
			return ;
		}

		HttpSession session = request.getSession(false);
		LicenseUtil licenseUtil = (LicenseUtil)session.getAttribute(KEY_LICENSE_UTIL);

		for (int i=0; i < list.size(); i++) {
			try {
				licenseUtil.uploadFromByteArray(list.get(i).toString(), fileData);
			} catch(Exception e) {
				// upload failures for individual users are ignored
			}
		}
		
		// Success status 3 is set after the loop whether or not individual uploads threw.
		ukb.setStatus(3);
		ukb.setStatusString("License upload : Success ");
		request.getSession(false).setAttribute(KEY_UKBEAN, ukb);
	}

	private boolean isValidLicense(List list,UploadKeyBean ukbean,byte[] fileData)
	throws  Throwable {

		// When both the user list and the file are empty, the second setStatusString runs last, so
		// the empty-file message is the one shown.
		if (list.isEmpty() || fileData == null || fileData.length == 0) {
			ukbean.setStatus(4);
			if (list.isEmpty()) {
				ukbean.setStatusString("Select an user to upload license");
			}
			if (fileData == null || fileData.length == 0) {
				ukbean.setStatusString("Empty License File , Invalid.");
			}
			return false;
		}
		
		try {
			// The file is read as UTF-8 Base64 text and decoded. Its first byte then selects a
			// validator through LicenseManager, and init checks the bytes.
			String license = new String(fileData,"UTF-8");
			byte[] licenseBytes = Base64.decode(license);
			int version = 0;
			version |= licenseBytes[0]; //0th byte of licence denotes version
			ILicenseValidator licenseValidator = LicenseManager.getLicenseValidator( Integer.toString(version));
			if (licenseValidator == null)
				Log.info(getClass().getName(),"initialize","Unable to acquire license validator for version "+version+".");
			licenseValidator.init(licenseBytes);
		} catch(Exception e) {
			Log.error(this.getClass().getSimpleName(),"validateLicense",e.getMessage());
			ukbean.setStatus(4);
			ukbean.setStatusString("Invalid License File .  Please Upload Correct License File.");
			return false;
		}
		return true;
	}
	
	private UploadKeyBean getUploadKeyBean( HttpServletRequest request ) {
		HttpSession session = request.getSession(false);
		UploadKeyBean ukb  = (UploadKeyBean)session.getAttribute(KEY_UKBEAN);
		// The bean is created lazily and stored at once, so later calls in the same session return
		// the same instance.
		if (ukb == null) {
			ukb = new UploadKeyBean();
			session.setAttribute(KEY_UKBEAN,ukb);
		}
		return ukb;
	}
}
