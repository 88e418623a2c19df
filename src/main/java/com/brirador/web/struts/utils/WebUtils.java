/*
 * Static helpers for servlet requests. They read the per-request ConfigUtil through
 * AbstractConfigServlet, copy configured customer records into Struts form beans, and write a
 * request's parameters and attributes out as text.
 */
package com.brirador.web.struts.utils;

import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.servlet.config.AbstractConfigServlet;
import com.brirador.web.struts.beans.CustomerBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WebUtils {

	public static ConfigUtil getConfigUtil(HttpServletRequest request) {
		return AbstractConfigServlet.getConfigUtil(request);
	}

	/**
	 * Each element of l becomes a new CustomerBean with the same four fields, plus an index taken
	 * from its position counted from 0, so a list of three gives indexes "0", "1" and "2". Every
	 * element must be a ConfigUtil.CustomerBean, or the cast throws ClassCastException.
	 */
	public static List getCustomerAccounts(List l) {
		List nl = new ArrayList();
		Iterator it = l.iterator();
		int i = 0;
		while (it.hasNext()) {
			ConfigUtil.CustomerBean ccb = (ConfigUtil.CustomerBean) it.next();
			CustomerBean cb = new CustomerBean();
			cb.setSubID(ccb.getSubID());
			cb.setCompID(ccb.getCompID());
			cb.setCustomer(ccb.getCustomer());
			cb.setAccount(ccb.getAccount());
			cb.setIndex(String.valueOf(i++));
			nl.add(cb);
		}
		return nl;
	}
	
	/**
	 * A request counts as logged out exactly when no ConfigUtil is found for it.
	 */
	public static boolean isLoggedOut(HttpServletRequest request) {
		if (getConfigUtil(request) == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Parameters come first, then attributes, one "name: value" line each. For a parameter with
	 * several values, only the value getParameter returns is shown.
	 */
	public static String showRequest(HttpServletRequest request) {
		Enumeration paramNames = request.getParameterNames();
		StringBuffer sb = new StringBuffer(50);
		for (; paramNames.hasMoreElements();) {
			String param = (String) paramNames.nextElement();
			sb.append("param: " + param + ": " + request.getParameter(param));
			sb.append("\n");
		}
		Enumeration attributeNames = request.getAttributeNames();
		for (; attributeNames.hasMoreElements();) {
			String param = (String) attributeNames.nextElement();
			sb.append(
				"attribute: " + param + ": " + request.getAttribute(param));
			sb.append("\n");
		}
		return sb.toString();
	}
}
