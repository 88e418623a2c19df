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
	private DeployJavaBean deployJavaBean;
	private MultipartProcessor mpProcessor = new MultipartProcessor();
	private JavaDeployer jDeployer = new JavaDeployer();
	

	public void init()
		throws ServletException
	{		
		jDeployer.reset();
	}
	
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
		deployJavaBean = getDeployJavaBean(session);
		
		try
		{			
			if (FileUpload.isMultipartContent(request))
			{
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
				processAdd(uploadMap);
			}
			else if ("Remove".equals(action))
			{
				processRemove();
			}
			else if ("Remove All".equals(action))
			{
				processRemoveAll();
			}
			else if ("Deploy".equals(action))
			{
				processDeploy(configUtil);
			}
			else
			{
				processDefaultAction();
			}
		}
		catch (Throwable t)
		{
			Log.error(getClass().getName(), "processRequest", t);
			this.deployJavaBean.setStatus(1);
			this.deployJavaBean.setStatusString(t.toString());
		}
		
		this.deployJavaBean.setAction(ValidatorBean.ACTION_NONE);
		this.deployJavaBean.setSelectedFileNames(DeployJavaBean.NO_FILES_SELECTED);
		
		request.getRequestDispatcher(FORWARD_URL).forward(request, response);
	}
	
	private void processAdd(Map uploadMap)
	{
		int status;
		String message;
		
		this.deployJavaBean.getDeployMap().putAll(uploadMap);
		
		switch (uploadMap.size())
		{
			case 0:
				status = 1;
				message = "No files to add.";
				break;
				
			case 1:
				status = 2;
				message = "Added 1 file.";
				break;				

			default:
				status = 2;
				message = "Added " + uploadMap.size() + " files.";
				break;				
		}
		
		this.deployJavaBean.setStatus(status);
		this.deployJavaBean.setStatusString(message);
	}
	
	private void processRemove()
	{
		int SELECTED_COUNT;
		int status;
		String message;
		Map deployMap;
		Object[] selectedNames = this.deployJavaBean.getSelectedFileNames();
		
		SELECTED_COUNT = selectedNames.length;
		
		if (SELECTED_COUNT == 0)
		{
			this.deployJavaBean.setStatus(1);
			this.deployJavaBean.setStatusString("No files selected to remove.");
			return;
		}
		
		int removedCount = 0;
		deployMap = this.deployJavaBean.getDeployMap();
		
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
		
		this.deployJavaBean.setStatus(status);
		this.deployJavaBean.setStatusString(message);
	}
	
	private void processRemoveAll()
	{
		int REMOVE_COUNT;
		int status;
		String message;
		Map deployMap;
		
		deployMap = this.deployJavaBean.getDeployMap();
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
		
		this.deployJavaBean.setStatus(status);
		this.deployJavaBean.setStatusString(message);
	}
	
	private void processDeploy(ConfigUtil configUtil)
		throws Exception
	{
		int status;
		String message;
		Map deployMap = this.deployJavaBean.getDeployMap();
		
		if (deployMap.size() == 0)
		{
			this.deployJavaBean.setStatus(1);
			this.deployJavaBean.setStatusString("No files to deploy.");
			return;
		}
		
		try
		{
			String fixPassword = this.deployJavaBean.getFixPassword();
			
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
				this.deployJavaBean.setStatus(1);
				this.deployJavaBean.setStatusString("Unable to deploy Java files.");
				this.deployJavaBean.setDeployOutput(jDeployer.getDeployOutput());
				return;
			}
			
			switch (deployMap.size())
			{
				case 1:
					status = 4;
					message = "Deployed 1 file.";
					break;
					
				default:
					status = 4;
					message = "Deployed " + deployMap.size() + " files.";
					break;
			}
			
			this.deployJavaBean.setStatus(status);
			this.deployJavaBean.setStatusString(message);
			this.deployJavaBean.setDeployOutput(jDeployer.getDeployOutput());
		}
		finally
		{
			jDeployer.reset();
		}
	}
	
	private void processDefaultAction()
	{
		this.deployJavaBean.setStatus(0);
		this.deployJavaBean.setStatusString(ValidatorBean.STATUSMSG_NONE);
		this.deployJavaBean.setDeployOutput(null);
	}
}
