package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.PasswordPolicy;
import com.brirador.utils.resourcebundle.ResourceBundleUtility;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handles the page that changes the password of the SMF account. After the role check, a bean is
 * taken from the session or created there, filled from the request, and dispatched on its action.
 * Logout and Menu redirect and return; an update checks that the two entries match and pass the
 * password policy before ConfigUtil stores the new password; anything else resets the status. Any
 * throwable becomes status 1 with its message, and the action is then cleared before the page is
 * forwarded.
 */
public class SecurityMasterServlet extends AbstractConfigServlet {
	public static final String CLASSNAME = "SecurityMasterServlet";

	public static final String KEY_SMBEAN = "securityMasterBean";
	private static final String FORWARD_URL = "securitymaster.jsp";
	/**
	 * Put into the "changed" message so it names the account whose password changed.
	 */
	private static final String SMF_USER = "SMF";
	/**
	 * Messages come from the "password" resource bundle.
	 */
	private static ResourceBundleUtility resourceBundleUtility = ResourceBundleUtility.getInstance("password");


	/**
	 * Handle http request.
	 * 
	 * @param request
	 *            http request
	 * @param response
	 *            http response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// Only the aldavio role is accepted here, which is narrower than SMFServlet.
		if (!validateUser(request, "aldavio")) {
			try {
				LoginServlet.redirectToLogin(request, response);
			} catch (Throwable t) {
				t.printStackTrace();
				LoginServlet.createErrorHTML(t, response.getWriter());
			}
			return;
		}

		// Called outside the try block, so a failure here is not turned into a status message.
		ConfigUtil configUtil = getConfigUtil(request);
		SecurityMasterBean securityMasterBean = getSecurityMasterBean(request);
		try {
			// populate bean from request parameters
			mapRequest(request, securityMasterBean, "securityMasterBean.");

			String action = securityMasterBean.getAction();

			// Both redirects have already answered the request, so the method returns without
			// forwarding.
			if ("Logout".equals(action)) {
				LoginServlet.redirectToLogin(request, response);
				return;
			} else if ("Menu".equals(action)) {
				ContentDeliveryServlet.redirectToMenu(request, response);
				return;
			} else if (SecurityMasterBean.ACTION_UPDATE_PASSWORD.equals(action)) {
				processUpdatePassword(configUtil, securityMasterBean);
			} else {
				processDefaultAction(securityMasterBean);
			}
		} catch (Throwable t) {
			securityMasterBean.setStatus(1);
			securityMasterBean.setStatusString(t.getMessage());
		}
		// Clears the action stored in the session bean before the page is rendered.
		securityMasterBean.setAction(SecurityMasterBean.ACTION_NONE);
		request.getRequestDispatcher(FORWARD_URL).forward(request, response);
	}

	/**
	 * Process update password action.
	 * 
	 * @throws Throwable
	 */
	private void processUpdatePassword(ConfigUtil configUtil, SecurityMasterBean securityMasterBean) throws Throwable {
		String pwNew = securityMasterBean.getNewPassword();
		String pwConfirm = securityMasterBean.getConfirmPassword();
		// A null new password throws here; processRequest catches it and sets status 1.
		if (!pwNew.equals(pwConfirm)) {
			securityMasterBean.setStatus(SecurityMasterBean.STATUS_UPDATE_FAILURE);
			securityMasterBean.setStatusString(resourceBundleUtility.getMessage("no_match", null));
			return;
		}

		// verify password
		String error = verifyPassword(pwNew);
		if (error != null) {
			securityMasterBean.setStatus(SecurityMasterBean.STATUS_UPDATE_FAILURE);
			securityMasterBean.setStatusString(error);
			return;
		}

		// Reached only after both the match check and the policy check pass.
		configUtil.updateSMFPassword(pwNew);
		securityMasterBean.setStatus(SecurityMasterBean.STATUS_UPDATE_SUCCESS);
		Object[] replace = new Object[] { SMF_USER };
		securityMasterBean.setStatusString(resourceBundleUtility.getMessage("changed", replace));
	}

	/**
	 * Process page load.
	 * 
	 * @throws Throwable
	 */
	private void processDefaultAction(SecurityMasterBean securityMasterBean) throws Throwable {
		// A plain page load clears any earlier outcome.
		securityMasterBean.setStatus(0);
		securityMasterBean.setStatusString(AbstractConfigBean.STATUSMSG_NONE);
	}

	/**
	 * Verify password.
	 * 
	 * @param password
	 * @return error
	 */
	private static String verifyPassword(String password) {
		// The policy settings are logged on every check.
		PasswordPolicy policy = PasswordPolicy.getInstance();
		Log.info(CLASSNAME, "verifyPassword", policy.toString());
		return policy.isValid(password);
	}

	/**
	 * Get SecurityMasterBean from http session.
	 * 
	 * @param request
	 *            http request
	 * @return SecurityMasterBean
	 */
	private static SecurityMasterBean getSecurityMasterBean(HttpServletRequest request) {
		// getSession(false) expects a session to exist. The instanceof test also handles a missing
		// attribute or an object of another type, and replaces it with a new bean.
		HttpSession session = request.getSession(false);
		Object object = session.getAttribute(KEY_SMBEAN);
		SecurityMasterBean smBean;
		if (object instanceof SecurityMasterBean) {
			smBean = (SecurityMasterBean) object;
		} else {
			smBean = new SecurityMasterBean();
			session.setAttribute(KEY_SMBEAN, smBean);
		}
		return smBean;
	}
}
