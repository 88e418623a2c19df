package com.brirador.web.struts.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.RequestProcessor;
import org.apache.struts.upload.MultipartRequestWrapper;

/**
 * Subclass of RequestProcessor that handles multipart data.
 */

public class AldavioRequestProcessor extends RequestProcessor
{
    /**
     * Wraps multipart requests and resolves the path before normal processing.
     */
    public void process(HttpServletRequest request, HttpServletResponse response)
    	throws IOException,ServletException {

        request = processMultipart(request);
        processPath(request, response);

        super.process(request, response);
    }

    /**
     * Wraps a multipart request once: a request wrapped already is kept, so that a forward
     * unwraps it to the container's request.
     */
    protected HttpServletRequest processMultipart(HttpServletRequest request) {
        if (request instanceof MultipartRequestWrapper) {
            return request;
        }
        return super.processMultipart(request);
    }
}
