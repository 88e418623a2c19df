/*
 * Serves the validator configuration page: after a login check it reads an action from a plain or
 * multipart request into a ValidatorBean kept in the session, runs the matching step, and forwards
 * to validator.jsp to render the bean. The steps span several requests. Deploy deploys uploaded
 * Java source and records the resulting class name as the new validator. Update asks for
 * confirmation. Confirm Update writes that name into the single stored BasketServer property set
 * and reloads the view. The session bean carries the new class name between these requests, which
 * is why processView, which clears it, is not called after Deploy or Update.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.JavaDeployer;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.MultipartProcessor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUpload;

public class ValidatorServlet extends AbstractConfigServlet {
    public static final String ATTR_VALIDBEAN = "validatorBean";
    /**
     * Multipart parameter whose value is the uploaded file's path; that path is both the key for
     * the file's data and the source of the class name.
     */
    private static final String VALIDATOR_FILE = ATTR_VALIDBEAN+".validatorJavaFile";
    private static final String FORWARD_URL = "validator.jsp";
    private static final String VALIDATOR_PROP_TAG = "BasketServer_VALIDATOR";
    /**
     * The name and the user id given together to getPropertiesBeans to select the BasketServer
     * property set; both hold the same string.
     */
    private static final String BASKETSERVER_NAME = "server";
    private static final String BASKETSERVER_NAME_USERID = "server";

    public void processRequest(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException {

        // The user is sent to login only when neither validateUser check passes.
        if (!validateUser(request,"indigo") && !validateUser(request,"aldavio")) {
            try {
                LoginServlet.redirectToLogin(request, response);
            } catch (Throwable t) {
                t.printStackTrace();
                LoginServlet.createErrorHTML(t,response.getWriter());
            }
            return;
        }

        // This request's deployer and upload, shared with no other request.
        JavaDeployer javaDeployer = new JavaDeployer();
        MultipartProcessor mpProcessor = new MultipartProcessor();

        HttpSession session = request.getSession(false);
        // Because the bean lives in the session, values set in one request, such as the deployed
        // class name, are still there in the next.
        ValidatorBean validBean = getValidatorBean(session);
        ConfigUtil configUtil = getConfigUtil(request);
        
        try {
            boolean isMultipart = FileUpload.isMultipartContent(request);
            if (isMultipart) {
                mpProcessor.process(request);
                
                // get file info
                Map uploadMap = mpProcessor.getFileMap();
                // Only multipart requests add source files, so Deploy has uploaded sources to work
                // with only when it arrives as a multipart request.
                javaDeployer.addSourceFiles(uploadMap);
                
                // map other params
                validBean.setAction(mpProcessor.getParameter(ATTR_VALIDBEAN+".action"));
            } else {
                mapRequest(request, validBean, ATTR_VALIDBEAN+".");
            } 
	        
	        	// dispatch on the requested action
	        	if ("Logout".equals(validBean.getAction())) {
	        	    // Logout and Menu redirect and return at once, skipping the action reset and
	        	    // the forward below.
	        	    LoginServlet.redirectToLogin(request, response);
	                return;
	        	} else if ("Menu".equals(validBean.getAction())) {
	        	    ContentDeliveryServlet.redirectToMenu(request, response);
	                return;
	        	} else if ("Confirm Update".equals(validBean.getAction())) {
	        		processConfirmUpdate(validBean, configUtil);
	        	} else if ("Deploy".equals(validBean.getAction())) {
	        	    processDeploy(request, validBean, configUtil, javaDeployer, mpProcessor);
	        	} else if ("Update".equals(validBean.getAction())) {
	        		processUpdate(validBean, configUtil);
	        	} else {
	        		processDefaultAction(validBean, configUtil);
	        	} 
        	
        } catch (SQLException se) {
            // Database errors get their own status; this catch has to precede the Throwable one,
            // which gives every other failure the generic error status 1.
            validBean.setStatus(ValidatorBean.STATUS_DB_ERROR);
            validBean.setStatusString(se.getMessage());
        } catch (Throwable t) {
            validBean.setStatus(1);
            validBean.setStatusString(t.toString());
        }
        
        // reset action
		validBean.setAction(ValidatorBean.ACTION_NONE);
        // The action was cleared just above so the session bean does not replay it on the next
        // request.
        request.getRequestDispatcher(FORWARD_URL).forward(request, response);
    }

	private static void processConfirmUpdate(ValidatorBean validBean, ConfigUtil configUtil)
	throws Throwable {
		
		// get validator
        ConfigUtil.PropertiesBean[] propBeans = configUtil.getPropertiesBeans(BASKETSERVER_NAME,BASKETSERVER_NAME_USERID);
        // Exactly one property set must match; zero or several are reported as errors and return
        // without writing anything or calling processView.
        if (propBeans == null || propBeans.length == 0) {
            // null bean
            validBean.setStatus(1);
            validBean.setStatusString("No BasketServer properties in database.");
            return;
        } else if (propBeans.length > 1) {
            // duplicates
	        validBean.setStatus(1);
            validBean.setStatusString("Multiple BasketServer properties in database (" + propBeans.length + ").");
            return;
        } else {
            // one for sure
            ConfigUtil.PropertiesBean bsPropBean = propBeans[0];
            Properties props = bsPropBean.getProperties();
            // Stores the class name that Deploy chose and the session bean has held since;
            // writeProperties then persists the whole set.
            props.setProperty(VALIDATOR_PROP_TAG, validBean.getNewValidatorClass());
            configUtil.writeProperties(bsPropBean);
            validBean.setStatus(ValidatorBean.STATUS_UPDATED);
            validBean.setStatusString("Updated validator to \""+validBean.getNewValidatorClass()+"\".");
		}
		
		// Reset bean, must call processView() before jsp gets control
		// to populate with new values
		processView(validBean, configUtil);
	}

	private static void processDefaultAction(ValidatorBean validBean, ConfigUtil configUtil)
	throws Throwable {
		
	    validBean.setStatus(0);
	    validBean.setStatusString(ValidatorBean.STATUSMSG_NONE);
	    
		processView(validBean, configUtil);
	}

	private void processDeploy(HttpServletRequest request, ValidatorBean validBean, ConfigUtil configUtil,
		JavaDeployer javaDeployer, MultipartProcessor mpProcessor)
	throws Throwable {

		// A class name is built only when deploy() reports success, for example package x.y from
		// the file data and class Z from the path gives x.y.Z.
		if (javaDeployer.deploy()) {
			String fullPath = mpProcessor.getParameter(VALIDATOR_FILE);
			String className = fullPath == null ? null
				: JavaDeployer.getPackageName(mpProcessor.getFileData(fullPath)) + "." + JavaDeployer.getClassName(fullPath);
			if (fullPath == null || className == null) {
				validBean.setStatus(1);
				validBean.setStatusString("Unable to deploy Java file.");
			} else {
			    validBean.setNewValidatorClass(className);
				validBean.setStatus(ValidatorBean.STATUS_DEPLOYED);
				validBean.setStatusString("Deployed Java file: "+fullPath+". Press the Update button to set the validator.");
				// Do not call processView() because it will reset the
				// new validator to null.
			}
		} else {
			validBean.setStatus(1);
			validBean.setStatusString("Unable to deploy Java file.");
		}
	}

	private static void processUpdate(ValidatorBean validBean, ConfigUtil configUtil)
	throws Throwable {
		// No need to call processView() because the new validator
		// class value is already stored in the bean.
	    validBean.setStatus(ValidatorBean.STATUS_CONFIRMING_UPDATE);
	    validBean.setStatusString("Are you sure you want to update the validator?");
	}

	private static void processView(ValidatorBean validBean, ConfigUtil configUtil)
	throws Throwable {

	    ConfigUtil.PropertiesBean[] propBeans = configUtil.getPropertiesBeans(BASKETSERVER_NAME,BASKETSERVER_NAME_USERID);
        // Same exactly-one rule as processConfirmUpdate; the old and new class fields change only
        // when there is one match.
        if (propBeans == null || propBeans.length == 0) {
            System.out.println(propBeans);
            validBean.setStatus(1);
            validBean.setStatusString("No BasketServer properties in database");
        } else if (propBeans.length > 1) {
            validBean.setStatus(1);
            validBean.setStatusString("Multiple BasketServer properties in database ("+propBeans.length+")");
        } else {
            Properties props = propBeans[0].getProperties();
            String bsValidator = props.getProperty(VALIDATOR_PROP_TAG);
            // Set values
	        validBean.setOldValidatorClass(bsValidator);
            // Clearing the new class means a Deploy must be repeated before the next Update.
            validBean.setNewValidatorClass(null);
        }
	}
	
	/**
	 * Fetches the Validator Bean from the session. If not found, a new Validator 
	 * Bean is created, stored into the session and returned.
	 */
	private static ValidatorBean getValidatorBean(HttpSession session) {
		Object validAttr = session.getAttribute(ATTR_VALIDBEAN);
		ValidatorBean validBean;
		// instanceof is false for a missing (null) attribute, so both an absent value and one of
		// another type lead to a fresh bean stored in the session.
		if (validAttr instanceof ValidatorBean) {
			validBean = (ValidatorBean)validAttr;
		} else {
			validBean = new ValidatorBean();
			session.setAttribute(ATTR_VALIDBEAN,validBean);
		}
		
		return validBean;
	}
}
