package com.brirador.web.servlet.config;

/**
 * Backing bean for the licence upload page: the user search of the multiple users page, whose
 * fields and found users it shares.
 */
public class UploadKeyBean extends MultipleUserBean {
}
