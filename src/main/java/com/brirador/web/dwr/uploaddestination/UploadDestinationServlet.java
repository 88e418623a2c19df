/*
 * Accepts a multipart upload of a comma-separated destination file, turns each line after the
 * header into a DestinationBean, and forwards the request with the parsed beans to the
 * batch-creation page. GET requests are handled exactly like POST. A request that is not multipart
 * gets no body and no forward. Any parse or I/O error aborts the whole upload with a
 * ServletException, including one bad line, so the page receives either every line or nothing.
 */
package com.brirador.web.dwr.uploaddestination;

import com.brirador.web.dwr.createdestination.DestinationBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadDestinationServlet  extends HttpServlet{
	
	/**
	 * Request attribute key under which the parsed bean collection is handed to the forwarded
	 * page.
	 */
	public static String UPLOAD_DESTINATION_BEAN = "upload_destination_bean";
	/**
	 * Exact number of fields every data line must split into, blank fields included.
	 */
	public static int DESTINATION_COLUMN_COUNT = 14;
	public static String TRUE_VALUE = "TRUE";
	public static String FALSE_VALUE = "FALSE";
	/**
	 * A relative path, so the dispatcher resolves it against the path of the current request.
	 */
	public static String FORWARD_PAGE = "createdestination/createBatch.jsp"; 
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse resp)
			throws ServletException, IOException {
		
		if (ServletFileUpload.isMultipartContent(request)){
			processMultipartRequestContent(request, resp);
		}
	}

	private void processMultipartRequestContent(HttpServletRequest request,
			HttpServletResponse response) throws ServletException{
		
		response.setContentType("text/html");
		
		try {
            

			
    	        // Create a factory for disk-based file items
				FileItemFactory factory = new DiskFileItemFactory();
				
				// Create a new file upload handler
				ServletFileUpload upload = new ServletFileUpload(factory);
				
				// Parse the request
				List items = upload.parseRequest(request);
				
				// Process the uploaded items
				Iterator iter = items.iterator();
		
				// Each file part is parsed and stored under the same attribute, so if several
				// files arrive only the last one's beans reach the page.
				while (iter.hasNext()) {
					FileItem item = (FileItem) iter.next();
		
					if (item.isFormField()) {
						processFormItem(item);
		
					} else {
						Collection<DestinationBean> destinationBeanCollection = processFileUpload(item);
						request.setAttribute(UploadDestinationServlet.UPLOAD_DESTINATION_BEAN , destinationBeanCollection);		
					}
				}
				
				
				request.getRequestDispatcher(FORWARD_PAGE).forward(request,response);
				
			} catch (Throwable t){
				throw new ServletException("Destination Upload Problem Occurs while processing multipart request" , t);			
			}
	
	}

	private void processFormItem(FileItem item) {
	}

	private Collection<DestinationBean> processFileUpload(FileItem item) throws ServletException{
		Collection<DestinationBean> destinationCollection = new ArrayList<DestinationBean>();
		
		try (InputStream uploadedStream = item.getInputStream();){
			// With no charset given, InputStreamReader decodes the upload using the platform's
			// default encoding.
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(uploadedStream));) {
				
					String line = null;
					// An empty file, or one holding only the header, yields an empty collection; a
					// blank data line splits into one field and so fails the column-count check.
					line = reader.readLine(); // process over the first line because it contains the column heads	
				
					if (line != null) {
				
						do {
							line = reader.readLine();
							if (line != null) {
								DestinationBean bean = processLineToDestinationBean(line);
								destinationCollection.add(bean);
							}
						} while (line != null);
						
					}
				} 
						
			} catch (Throwable t) {
				throw new ServletException("Input stream problem from the upload destination file" , t);
			
			}
		
		return destinationCollection;
	}

	private DestinationBean processLineToDestinationBean(String line) throws Throwable {
		DestinationBean bean = null;
		
		// Splits only on commas outside double quotes; the limit -1 keeps trailing empty strings,
		// so a line whose last columns are blank still has 14 parts. Then every double quote is
		// removed from each part.
		String[] rawStrings = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
		// For a line such as X,"a,b",... the second field stays whole as "a,b" and becomes a,b
		// here.
		for (int i = 0; i < rawStrings.length; i++) {
			rawStrings[i] = getRidOfQuotes(rawStrings[i]);
		}
		
		if (rawStrings.length != DESTINATION_COLUMN_COUNT){
			throw new Throwable("The column counts do not match:requires " + DESTINATION_COLUMN_COUNT + " and finds " + rawStrings.length);
		}
		
		bean = new DestinationBean();
		bean.setName(rawStrings[0]);
		bean.setCompID(rawStrings[1]);
		
		bean.setSenderCompID(rawStrings[2]);
		bean.setOrderDir(rawStrings[3]);
		
		// TRUE in any letter case gives true; FALSE, a blank field or any other text gives false.
		if (rawStrings[4].equalsIgnoreCase(UploadDestinationServlet.TRUE_VALUE)){
			bean.setQueueInFixEngine(true);			
		}else {
			bean.setQueueInFixEngine(false);
		}
		
		if (rawStrings[5].equalsIgnoreCase(UploadDestinationServlet.TRUE_VALUE)){
			bean.setHide(true);			
		}else {
			bean.setHide(false);
		}		
		
		bean.setGroupName(rawStrings[6]);
		
		bean.setSubID(rawStrings[7]);
		bean.setExDest(rawStrings[8]);
		bean.setTranslatorClass(rawStrings[9]);
		bean.setOnBehalf(rawStrings[10]);
		bean.setDeliverTo(rawStrings[11]);
		bean.setFixAccnt(rawStrings[12]);
		
		
		return bean;
	}

	private String getRidOfQuotes(String raw) {
		// A quote has no special meaning in a regex, so this removes every quote, doubled ones
		// too: a field written "a""b" becomes ab.
		return raw.replaceAll("\"", "");		
	}

}
