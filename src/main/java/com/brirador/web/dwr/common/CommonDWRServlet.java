/*
 * Sends GET and POST requests on to the DWR servlet only after the shared database layer exists.
 * While CommonDBLayer.getInstance returns null, the request goes to LoginServlet.redirectToLogin
 * instead. Anything thrown by the check or the redirect is logged and rethrown wrapped in a
 * ServletException.
 */
package com.brirador.web.dwr.common;

import com.brirador.utils.Log;
import com.brirador.web.servlet.config.LoginServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.directwebremoting.servlet.DwrServlet;

public class CommonDWRServlet extends DwrServlet
{
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
	{
		try
		{
			CommonDBLayer DBLayer = CommonDBLayer.getInstance();
			if(DBLayer == null)
			{
				LoginServlet.redirectToLogin(req,resp);
				// Returning here keeps DWR from also writing to a response that has already been
				// redirected.
				return;
			}
		}
		catch (Throwable t)
		{
			Log.warning(getClass().getName(), "doGet", "before throw exception");
			throw new ServletException(t);
		}
		// Called outside the try, so exceptions from DWR itself propagate unwrapped.
		super.doGet(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
	{
		try
		{
			CommonDBLayer DBLayer = CommonDBLayer.getInstance();
			if(DBLayer == null)
			{
				LoginServlet.redirectToLogin(req,resp);
				return;
			}
		}
		catch (Throwable t)
		{
			Log.warning(getClass().getName(), "doPost", "before throw exception");
			throw new ServletException(t);
		}
		// As in doGet, exceptions raised inside DWR's own handling are not wrapped.
		super.doPost(req, resp);
	}
}
