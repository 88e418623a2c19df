/*
 * Imports customer accounts from an uploaded text file in the format DownloadAction produces. The
 * file is read as UTF-8. Its first line is skipped as the header and blank lines are ignored.
 * Every other line is split on commas into SubID, CompID, Customer and Account and saved through
 * the ConfigUtil. A missing file, or any exception while reading or saving, forwards to failure
 * with an error message, and rows saved before the failure stay saved.
 */
package com.brirador.web.struts.actions;

import com.brirador.web.struts.beans.UploadBean;
import com.brirador.web.struts.utils.WebUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
import org.apache.struts.upload.FormFile;

public class UploadAction extends Action
{

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        String encoding = request.getCharacterEncoding();
        // Only a UTF-8 request encoding is copied into the response content type; any other
        // encoding leaves the container's default in place.
        if(encoding!=null && encoding.equalsIgnoreCase("utf-8")) {
            response.setContentType("text/html; charset=utf-8");
        }
        UploadBean theForm = (UploadBean) form;
        FormFile file = theForm.getTheFile();
        // A form with no file, or with an empty file name, is rejected before anything is read.
        if (file == null || file.getFileName().length() == 0) {
            ActionErrors errors = new ActionErrors();
            errors.add("upload", new ActionError("error.upload.nofile"));
            saveErrors(request, errors);
            return mapping.findForward("failure");
        }

        String data = null;
        BufferedReader br = null;
        InputStream stream = null;
        try {

            // get the file's contents
            stream = file.getInputStream();
            br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
//            line format:  SubID,CompID,Customer,Account
            String line = null;
            String[] info = null;
            // skip the header line
            line = br.readLine();
            while ((line = br.readLine()) != null) {
                // a blank line holds no account
                if (line.trim().length() == 0)
                    continue;
                // For example, "7,3,C1,100" gives four fields saved in that order. Extra fields
                // are ignored, and fewer than four throw ArrayIndexOutOfBoundsException, which is
                // caught below as a failure.
                info = line.split(",");
                WebUtils.getConfigUtil(request).saveCustomerAccountInfo(info[0], info[1], info[2], info[3]);
                System.out.println( "line: "+line);
            }

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            saveException(request, fnfe);
            return mapping.findForward("failure");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            saveException(request, ioe);
            return mapping.findForward("failure");
        } catch (Exception e) {
            // Catches everything else, including the index error from a short line, and handles it
            // the same way.
            e.printStackTrace();
            saveException(request, e);
            return mapping.findForward("failure");
        } finally {
            // close file
            if (stream != null)
                stream.close();
            if (br != null) br.close();
        }


        ActionMessages messages = new ActionMessages();
        System.out.println("ActionMessages.GLOBAL_MESSAGE: "+ActionMessages.GLOBAL_MESSAGE);
        messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("message.customer.upload.successful"));
        saveMessages(request, messages);
        return mapping.findForward("success");
    }

// ---------------- helper methods ---------------
    private void saveException(HttpServletRequest request, Exception e) {
        // Puts the exception message under the upload property with the error.upload key, so the
        // failure page can show it.
        ActionErrors errors = new ActionErrors();
        errors.add("upload", new ActionError("error.upload", e.getMessage()));
        saveErrors(request, errors);
    }
    
}
