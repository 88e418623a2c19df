/*
 * Lets a user collect uploaded Java source files in a session bean, remove some or all of them,
 * and hand the set to JavaDeployer. Each request reads one action, runs the matching branch and
 * forwards to deployJava.jsp. The bean is stored in the session under a single attribute, so the
 * map of collected files carries over from one request to the next. A multipart request supplies
 * only the action and the uploaded files. Any other request has its "deployJavaBean."-prefixed
 * parameters mapped onto the bean.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.JavaDeployer;
import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.EnvironmentProperties;
import com.brirador.web.MultipartProcessor;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUpload;

/**
 * This servlet handles processing the deployment of Java source files.
 */
public class DeployJavaServlet extends AbstractConfigServlet
{
	private static final String ATTR_DJBEAN = "deployJavaBean";
	private static final String FORWARD_URL = "deployJava.jsp";
	
	/**
	 * Returns the session's bean. If the attribute is absent or holds another type, it creates a
	 * new bean and stores it, so later requests work on the same deploy map.
	 */
	private static DeployJavaBean getDeployJavaBean(HttpSession session)
	{
		DeployJavaBean djBean;
		Object djObject = session.getAttribute(ATTR_DJBEAN);
		
		
		if (djObject instanceof DeployJavaBean)
		{
			djBean = (DeployJavaBean) djObject;
		}
		else
		{
			djBean = new DeployJavaBean();
			session.setAttribute(ATTR_DJBEAN, djBean);
		}
		
		return (djBean);
	}
	
	/**
	 * Returns the fix box IP only when it is set and differs from the database box IP, and null
	 * otherwise. Throws when the environment properties cannot be loaded.
	 */
	private static String getFixIP(ConfigUtil configUtil)
		throws Exception
	{				
		/*
		 * get what the fixbox ip thinks it is and check against the database
		 */
		EnvironmentProperties es = EnvironmentProperties.loadFromDatabase(configUtil);
				
		if (es == null)
		{
			throw new NullPointerException("EnvironmentProperties object is null.");
		}
		
		if ( (es.getFixBoxIP() == null) || (es.getFixBoxIP().equals(es.getDbBoxIP())) )
		{
			return null;
		}
		
		return es.getFixBoxIP();
	}
	
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		Map uploadMap;
		ConfigUtil configUtil = getConfigUtil(request);
		HttpSession session = request.getSession(false);
		// The session's bean and this request's upload: nothing is shared with other requests.
		DeployJavaBean deployJavaBean = getDeployJavaBean(session);
		MultipartProcessor mpProcessor = new MultipartProcessor();
		
		try
		{			
			if (FileUpload.isMultipartContent(request))
			{
				// The upload must be parsed here, before its parameter is read and before the Add
				// branch reads its file map from the same processor.
				mpProcessor.process(request);
				
				// only gets the action, no other fields
				deployJavaBean.setAction(mpProcessor.getParameter("deployJavaBean.action"));
			}
			else
			{
				mapRequest(request, deployJavaBean, "deployJavaBean.");
			}
			
			String action = deployJavaBean.getAction();
			
			if ("Logout".equals(action))
			{
				LoginServlet.redirectToLogin(request, response);				
				// Returning skips the forward at the end, because the redirect has already
				// answered the request.
				return;
			}
			else if ("Menu".equals(action))
			{
				ContentDeliveryServlet.redirectToMenu(request, response);				
				return;
			}
			else if ("Add".equals(action))
			{				
				uploadMap = mpProcessor.getFileMap();				
				processAdd(deployJavaBean, uploadMap);
			}
			else if ("Remove".equals(action))
			{
				processRemove(deployJavaBean);
			}
			else if ("Remove All".equals(action))
			{
				processRemoveAll(deployJavaBean);
			}
			else if ("Deploy".equals(action))
			{
				processDeploy(deployJavaBean, configUtil);
			}
			else
			{
				processDefaultAction(deployJavaBean);
			}
		}
		catch (Throwable t)
		{
			// Any throwable, Errors included, is logged and shown on the page with status 1 and
			// its text instead of propagating, and the page is still forwarded.
			Log.error(getClass().getName(), "processRequest", t);
			deployJavaBean.setStatus(1);
			deployJavaBean.setStatusString(t.toString());
		}
		
		// Clearing the action and the selection after each handled request keeps a reloaded page
		// from repeating the action or keeping old selections.
		deployJavaBean.setAction(ValidatorBean.ACTION_NONE);
		deployJavaBean.setSelectedFileNames(DeployJavaBean.NO_FILES_SELECTED);
		
		request.getRequestDispatcher(FORWARD_URL).forward(request, response);
	}
	
	private void processAdd(DeployJavaBean deployJavaBean, Map uploadMap)
	{
		int status;
		String message;
		
		// putAll replaces an entry that has the same name, but the message counts uploads rather
		// than new entries: uploading A.java twice leaves one entry yet reports "Added 1 file."
		// both times.
		deployJavaBean.getDeployMap().putAll(uploadMap);
		
		switch (uploadMap.size())
		{
			case 0:
				status = 1;
				message = "No files to add.";
				break;
				
			case 1:
				status = DeployJavaBean.STATUS_ADDED;
				message = "Added 1 file.";
				break;				

			default:
				status = DeployJavaBean.STATUS_ADDED;
				message = "Added " + uploadMap.size() + " files.";
				break;				
		}
		
		deployJavaBean.setStatus(status);
		deployJavaBean.setStatusString(message);
	}
	
	private void processRemove(DeployJavaBean deployJavaBean)
	{
		int SELECTED_COUNT;
		int status;
		String message;
		Map deployMap;
		Object[] selectedNames = deployJavaBean.getSelectedFileNames();
		
		SELECTED_COUNT = selectedNames.length;
		
		if (SELECTED_COUNT == 0)
		{
			deployJavaBean.setStatus(1);
			deployJavaBean.setStatusString("No files selected to remove.");
			return;
		}
		
		int removedCount = 0;
		deployMap = deployJavaBean.getDeployMap();
		
		// Selected names that are not in the map are skipped, so selecting three names of which
		// one is present gives "Removed 1 file."
		for (int i = 0; i < SELECTED_COUNT; i++)
		{
			Object name = selectedNames[i];
			
			if (deployMap.containsKey(name))
			{
				deployMap.remove(name);
				++removedCount;
			}
		}
		
		switch (removedCount)
		{
			case 0:
				status = 1;
				message = "No files removed.";
				break;
				
			case 1:
				status = 2;
				message = "Removed 1 file.";
				break;
			
			default:
				status = 2;
				message = "Removed " + removedCount + " files.";
				break;
		}
		
		deployJavaBean.setStatus(status);
		deployJavaBean.setStatusString(message);
	}
	
	private void processRemoveAll(DeployJavaBean deployJavaBean)
	{
		int REMOVE_COUNT;
		int status;
		String message;
		Map deployMap;
		
		deployMap = deployJavaBean.getDeployMap();
		// The size is captured before clear(), because afterwards it would always be 0.
		REMOVE_COUNT = deployMap.size();
		deployMap.clear();
		
		switch (REMOVE_COUNT)
		{
			case 0:
				status = 1;
				message = "No files to remove.";
				break;

			case 1:
				status = 2;
				message = "Removed 1 file.";
				break;
            
			default:
				status = 2;
				message = "Removed " + REMOVE_COUNT + " files.";
				break;
		}
		
		deployJavaBean.setStatus(status);
		deployJavaBean.setStatusString(message);
	}
	
	private void processDeploy(DeployJavaBean deployJavaBean, ConfigUtil configUtil)
		throws Exception
	{
		int status;
		String message;
		JavaDeployer jDeployer = new JavaDeployer();
		Map deployMap = deployJavaBean.getDeployMap();
		
		if (deployMap.size() == 0)
		{
			deployJavaBean.setStatus(1);
			deployJavaBean.setStatusString("No files to deploy.");
			return;
		}
		
		try
		{
			String fixPassword = deployJavaBean.getFixPassword();
			
			// The password and IP go to the deployer only when a password was entered and getFixIP
			// reports a separate fix box; otherwise the deploy runs without them.
			if ( (fixPassword != null) && (fixPassword.length() > 0) )
			{
				String fixIP = getFixIP(configUtil);
				
				// if the IP's are different then the password is needed
				if (fixIP != null)
				{
					jDeployer.setFixPassword(fixPassword);
					jDeployer.setFixIP(fixIP);
				}
			}
	    	
			jDeployer.addSourceFiles(deployMap);
	
			if (!jDeployer.deploy())
			{
				deployJavaBean.setStatus(1);
				deployJavaBean.setStatusString("Unable to deploy Java files.");
				// The deployer output is kept on failure so the page can show why the deploy
				// failed.
				deployJavaBean.setDeployOutput(jDeployer.getDeployOutput());
				return;
			}
			
			// The early return above guarantees the map is non-empty here, so no zero case is
			// needed.
			switch (deployMap.size())
			{
				case 1:
					status = DeployJavaBean.STATUS_DEPLOYED;
					message = "Deployed 1 file.";
					break;
					
				default:
					status = DeployJavaBean.STATUS_DEPLOYED;
					message = "Deployed " + deployMap.size() + " files.";
					break;
			}
			
			deployJavaBean.setStatus(status);
			deployJavaBean.setStatusString(message);
			deployJavaBean.setDeployOutput(jDeployer.getDeployOutput());
		}
		finally
		{
			// reset runs even when deploy throws, so the deployer's state is always cleared. The
			// bean's deploy map is not cleared, so the files stay listed after a deploy.
			jDeployer.reset();
		}
	}
	
	/**
	 * Runs for an absent or unrecognised action, clearing the status and any earlier deploy
	 * output.
	 */
	private void processDefaultAction(DeployJavaBean deployJavaBean)
	{
		deployJavaBean.setStatus(0);
		deployJavaBean.setStatusString(ValidatorBean.STATUSMSG_NONE);
		deployJavaBean.setDeployOutput(null);
	}
}
