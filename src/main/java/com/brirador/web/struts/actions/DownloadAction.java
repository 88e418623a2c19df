/*
 * Sends all customer accounts as a comma-separated text file attachment named customers.txt. The
 * whole file is built in memory first: a SubID,CompID,Customer,Account header, then one line per
 * CustomerBean, each ended by the platform line separator. Errors while building or writing are
 * saved as a Struts error and forward to failure. On success it returns null, because the response
 * body has already been written.
 */
package com.brirador.web.struts.actions;

import com.brirador.utils.Log;
import com.brirador.web.struts.beans.CustomerBean;
import com.brirador.web.struts.utils.WebUtils;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class DownloadAction extends Action
{

    /**
     * The line separator depends on the platform, so the file's line endings follow the server's
     * operating system, for example \r\n on Windows.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        OutputStream out = null;
        try {
            String fileName = "customers.txt";
            // Values are written unquoted, and UploadAction splits lines on commas, so the file
            // reads back correctly only when no field contains a comma.
            List customerAccounts = WebUtils.getCustomerAccounts(WebUtils.getConfigUtil(request).getCustomerAccounts());
            Iterator it = customerAccounts.iterator();
            StringBuffer data = new StringBuffer(256);
            
            // build the delimiters
            StringBuffer delimiterBuffer = new StringBuffer();
            for(int i=0;i<10;i++)
                delimiterBuffer.append(" ") ;

            String delimiter = ",";

            // Load the header
            data.append("SubID");
            data.append(delimiter);
            data.append("CompID");
            data.append(delimiter);
            data.append("Customer");
            data.append(delimiter);
            data.append("Account");
            data.append(NEWLINE);

            while(it.hasNext()) {
                CustomerBean bean = (CustomerBean)it.next();
                data.append(bean.getSubID());
                data.append(delimiter);
                data.append(bean.getCompID());
                data.append(delimiter);
                data.append(bean.getCustomer());
                data.append(delimiter);
                data.append(bean.getAccount());
                data.append(NEWLINE);
            }

            // Send the data as a file attachment
            out = response.getOutputStream();
            // The generic binary type makes browsers save the body instead of showing it; the
            // Content-Disposition header supplies the file name.
            response.setContentType("APPLICATION/OCTET-STREAM");

            String disHeader = "Attachment";
            response.setHeader("Content-Disposition","attachment; filename=" + fileName + ";");

            // Encoded as UTF-8, the same charset UploadAction decodes with when the file is
            // uploaded again.
            out.write(data.toString().getBytes("UTF-8"));
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            ActionErrors errors = new ActionErrors();
            errors.add("download", new ActionError("error.download", e.getMessage()));
            saveErrors(request, errors);
            return mapping.findForward("failure");
        } finally {
            // close stream
            if (out != null) {
                // A failure to close is only logged, so it never replaces the result already
                // chosen.
                try {
                    out.close();
                } catch (Exception e) {
                    Log.error(this.getClass().getName(),"execute",e);
                }
            }
        }

        ActionMessages messages = new ActionMessages();
        messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("message.customer.download.successful"));
        saveMessages(request, messages);
        // Null tells Struts the response is complete, so no forward follows.
        return null;
    }
}
