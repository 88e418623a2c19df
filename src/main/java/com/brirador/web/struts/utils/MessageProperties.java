/*
 * Wraps a Struts MessageResources so callers can look up text by key, as CustomerBean.validate
 * does for field labels. The constructor is private, so instances come only from getInstance,
 * which builds a new wrapper on each call.
 */
package com.brirador.web.struts.utils;

import java.io.Serializable;
import java.util.MissingResourceException;

import org.apache.struts.util.MessageResources;

/**
 * This class is a thin wrapper around the MessageResources class from Struts.
 */
public class MessageProperties implements Serializable{

    private static final long serialVersionUID = 0L;
    private MessageResources messageResources = null;


    private MessageProperties(MessageResources pMessageResources) {
        messageResources = pMessageResources;
    }

    public static MessageProperties getInstance(MessageResources pMessageResources) {
        return new MessageProperties(pMessageResources);
    }

    /**
     * Delegates straight to the wrapped resources and returns whatever they give for the key.
     */
    public String getMessage(String pKey) throws MissingResourceException {
        return (messageResources.getMessage(pKey));
    }
    
}
