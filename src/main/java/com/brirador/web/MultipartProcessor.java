package com.brirador.web;

import com.brirador.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

/**
 * <p>a convenience class that encapsulates the FileUpload utility
 * class.  The user simply calls process() with an HttpServletRequest
 * object, then asks for the Map containing the "parameters" in the
 * form data for the request.  Form fields and file fields are both
 * represented in the "parameter" map.  Additionally, if file fields
 * exist, the user can get a reference to the Map containing mappings
 * of filenames to file data (binary data) sans headers.</p>
 * 
 */
public class MultipartProcessor {
  
  /**
   * Neither map is final because reset() replaces both with new empty maps rather than clearing
   * them.
   */
  private Map fileMap;
  private Map paramMap;

  /**
   * constructor method.
   */
  public MultipartProcessor() {
    reset();
  }

  /**
   * resets the state of this class to initial state.
   */
  public void reset() {
    fileMap = new HashMap();
    paramMap = new HashMap();
  }

  /**
   * process the multipart/form-data in the specified request, and
   * store the results in the appropriate maps managed by this class.
   */
  public void process(HttpServletRequest request)
    throws FileUploadException 
  {
    if (!FileUpload.isMultipartContent(request)) {
      throw new FileUploadException("Request is not multipart.");
    }
        
    // Reset happens only after the multipart check. A rejected request leaves the previous results
    // readable, but a parsed one never mixes with them.
    reset();

    DiskFileUpload dfUpload = new DiskFileUpload();
    List fileItemList = dfUpload.parseRequest(request);

    Iterator fileItemIter = fileItemList.iterator();

    while (fileItemIter.hasNext()) {
      FileItem fileItem = (FileItem)fileItemIter.next();
      
      if (fileItem.isFormField()) {
        // this is a regular form field
        String paramName = fileItem.getFieldName();
        String paramValue = fileItem.getString();
        
        Log.debug(this,"process","Adding param name/value: " + paramName + "/" + paramValue);

        // A repeated field name keeps only its last value.
        paramMap.put(paramName, paramValue);
      } else {
        // we have a file field
        String fileName = fileItem.getName();

        // make sure it looks like we actually have a filename to deal with
        if ( (fileName != null) && (fileName.trim().length() > 0) ) {
          // A file input with no chosen file has a blank name and is skipped. Its field name then
          // never appears in the parameter map.
          byte[] fileData = fileItem.get();
          
          // form field parameter name
          String paramName = fileItem.getFieldName();
          
          Log.debug(this,"process","Adding paramName/fileName: " + paramName + "/" + fileName);
          Log.debug(this,"process","Adding file: " + fileName);
          
          // A file field's parameter value is the file name, which is also its key into fileMap.
          // Two uploads with the same file name overwrite each other's data.
          paramMap.put(paramName, fileName);
          fileMap.put(fileName, fileData);
        }
      }
    }
  }
  

  /**
   * return the map of field parameters in the form data.
   */
  public Map getParameterMap() {
    // This is a shallow copy, so callers can change the returned map without touching this one.
    // Values are shared, not copied.
    return new HashMap(paramMap);
  }
  
  /**
   * return the map of files that were included in the multipart request.
   */
  public Map getFileMap() {
    return new HashMap(fileMap);
  }

  /**
   * return a particular parameter referred to by paramName.
   */
  public String getParameter(String paramName) {
    // This returns null for an unknown name.
    return (String)paramMap.get(paramName);
  }

  /**
   * return the file data as a byte array, identified by the specified fileName.
   */
  public byte[] getFileData(String fileName) {
    return (byte[])fileMap.get(fileName);
  }

}
