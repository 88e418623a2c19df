/*
 * Common base for the Struts dispatch actions: LookupDispatchAction maps the label of the pressed
 * submit button back through the message resources to a key in getKeyMethodMap, then calls the
 * method named there. Every subclass shares three buttons: Menu and Logout redirect through the
 * servlet helpers, and Cancel resets the form.
 */
package com.brirador.web.struts.actions;

import com.brirador.web.servlet.config.ContentDeliveryServlet;
import com.brirador.web.servlet.config.LoginServlet;
import com.brirador.web.struts.beans.CustomerBean;
import com.brirador.web.struts.utils.MessageProperties;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.LookupDispatchAction;

public class BaseAction extends LookupDispatchAction 
{

    /**
     * Returns a new map on each call so that subclasses can add their own buttons to it, as
     * CustomerMainAction does for Delete.
     */
    protected Map getKeyMethodMap() 
    {
        Map map = new HashMap();
        map.put("button.Menu", "menu");
        map.put("button.Logout", "logout");
        map.put("button.Cancel", "cancel");
        return map;
    }

    public MessageProperties getMessageProps(HttpServletRequest request)
    {
        return MessageProperties.getInstance(getResources(request));
    }

    // --------------------- dispatch methods ---------------------

    public ActionForward cancel(ActionMapping mapping, ActionForm form,
                        HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        ((CustomerBean)form).reset();
        // The form must be a CustomerBean; it is reset before forwarding to the cancel mapping.
        return mapping.findForward("cancel");
    }

    public ActionForward logout(ActionMapping mapping, ActionForm form,
                        HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try {
            LoginServlet.redirectToLogin(request, response);
        }
        catch(Throwable e) {
            // The Throwable is rewrapped as an Exception that keeps its message and stack trace,
            // since this method may only throw Exception.
            Exception newE = new Exception(e.getMessage());
            newE.setStackTrace(e.getStackTrace());
            throw newE;
        }

        // Null tells Struts the response is already complete, so no forward follows the redirect.
        return null;
    }

    public ActionForward menu(ActionMapping mapping, ActionForm form,
                        HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try {
            ContentDeliveryServlet.redirectToMenu(request, response);
        }
        catch(Throwable e) {
            Exception newE = new Exception(e.getMessage());
            newE.setStackTrace(e.getStackTrace());
            throw newE;
        }

        return null;
    }

}
