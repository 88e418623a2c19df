/*
 * Shows the customer account list and deletes the selected accounts. execute puts the list into
 * the request under CAK, then either dispatches by button through BaseAction or forwards to
 * success. delete relies on that request attribute, so it can delete anything only when reached
 * through execute within the same request.
 */
package com.brirador.web.struts.actions;

import com.brirador.web.struts.beans.CustomerBean;
import com.brirador.web.struts.utils.MessageProperties;
import com.brirador.web.struts.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class CustomerMainAction extends BaseAction
{

    // --------------------- action and buttons ---------------------
    protected Map getKeyMethodMap() {
        // Starts from the inherited Menu, Logout and Cancel buttons and adds Delete.
        Map map = super.getKeyMethodMap();
        map.put("button.Delete", "delete");
        return map;
    }

    public MessageProperties getMessageProps(HttpServletRequest request) {
        return MessageProperties.getInstance(getResources(request));
    }

    /*
     * Puts the customer account list into the request. If the dispatch
     * parameter is present the request is dispatched as usual, otherwise
     * the list is displayed on success.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        // When WebUtils reports the user as logged out, dispatch happens without the account list
        // being loaded.
        if(WebUtils.isLoggedOut(request)) {
            return super.execute(mapping, form, request, response);
        }

        // get customer accounts and set attribute in request
        List customerAccounts = WebUtils.getCustomerAccounts(WebUtils.getConfigUtil(request).getCustomerAccounts());
        request.setAttribute("CAK", customerAccounts);

        // The mapping's parameter names the button parameter; if it is absent no button was
        // pressed, so the list page is simply shown.
        if (request.getParameter(mapping.getParameter()) != null) {
            return super.execute(mapping, form, request, response);
        } else {
            return mapping.findForward("success");
        }
    }

    // ----------------- Action Methods --------------------

    public ActionForward delete(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        // get selections
        CustomerBean customerBean = (CustomerBean) form;
        String[] indexes = customerBean.getIndexes();
        if (indexes == null)
            return mapping.findForward("delete");
        List list = (List) request.getAttribute("CAK");
        if (list == null)
            return mapping.findForward("delete");
        // Indexes are positions in the list built for this request; for example, index "2" deletes
        // the third account. A non-numeric or out-of-range index throws and stops the loop, and
        // the deletions made before it stay done.
        CustomerBean[] beans = (CustomerBean[])list.toArray(new CustomerBean[0]);
        List removedList = new ArrayList();
        for(int i=0; i<indexes.length; i++) {
            int index = Integer.parseInt(indexes[i]);
            WebUtils.getConfigUtil(request).deleteCustomerAccountInfo(beans[index].getSubID(),beans[index].getCompID(),beans[index].getCustomer(),beans[index].getAccount());
            removedList.add(beans[index]);
        }


        // remove element from list
        list.removeAll(removedList);

        // Removing the deleted beans from the request list keeps the page from showing accounts
        // that were just deleted.
        return mapping.findForward("delete");
    }

}
