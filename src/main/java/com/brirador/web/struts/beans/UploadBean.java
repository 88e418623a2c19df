package com.brirador.web.struts.beans;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Form bean of the customer accounts upload: the file chosen in the field theFile.
 */
public final class UploadBean extends ActionForm {

	private FormFile theFile;

	/**
	 * @return Returns the file.
	 */
	public FormFile getTheFile() {
		return theFile;
	}

	/**
	 * @param theFile The file to set.
	 */
	public void setTheFile(FormFile theFile) {
		this.theFile = theFile;
	}
}
