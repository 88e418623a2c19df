/*
 * Describes a FIX session element with eleven string attributes and one optional Persister child.
 * fixversion, heartbeat, compid, subid and locationid have no defaults and start as null. The
 * autoLogoutResponse flag and the five dialect flags start at their DEFAULT_ values: "true" for
 * autoLogoutResponse and "false" for each dialect flag. Every flag is held as the string "true" or
 * "false" rather than a boolean. A Party reads fixversion, compid, subid and heartbeat from here
 * through its bespoke getters.
 */
package com.brirador.web.cameron.xml;

public class Session implements IElement{

	
	/**
	 * Attribute names in declaration order. Each name matches the field of the same name below.
	 */
	public static final String[] ATTRIBUTES = {"fixversion","heartbeat","compid","subid","locationid","autoLogoutResponse","dialectAllowNoLengthOnRawData","dialectIgnoreIDFieldsInLogonResponse","dialectInitializeCipherOncePerSession","dialectOrigSendingTimeInGapFill","dialectProcessSkippedMessages"};

	public static final String[] CHILD_ELEMENTS = {"Persister"	};

	
	/**
	 * Each flag has a DEFAULT_ string and an OPTIONS_ array of accepted strings. The setters store
	 * any string and perform no validation.
	 */
	public static final String DEFAULT_autoLogoutResponse = "true";
		public static final String[] OPTIONS_autoLogoutResponse = {"true","false"};
		public static final String DEFAULT_dialectAllowNoLengthOnRawData = "false";
		public static final String[] OPTIONS_dialectAllowNoLengthOnRawData = {"true","false"};
		public static final String DEFAULT_dialectIgnoreIDFieldsInLogonResponse = "false";
		public static final String[] OPTIONS_dialectIgnoreIDFieldsInLogonResponse = {"true","false"};
		public static final String DEFAULT_dialectInitializeCipherOncePerSession = "false";
		public static final String[] OPTIONS_dialectInitializeCipherOncePerSession = {"true","false"};
		public static final String DEFAULT_dialectOrigSendingTimeInGapFill = "false";
		public static final String[] OPTIONS_dialectOrigSendingTimeInGapFill = {"true","false"};
		public static final String DEFAULT_dialectProcessSkippedMessages = "false";
		public static final String[] OPTIONS_dialectProcessSkippedMessages = {"true","false"};
		/**
		 * fixversion has allowed options but no DEFAULT_ constant, so its field starts as null.
		 */
		public static final String[] OPTIONS_fixversion = {"4.0","4.1","4.2","4.3","4.4"};
	/*_____________________________________________________________
	TABLE OF ELEMENTS
	_____________________________________________________________*/
	
	
		private Persister persister;
	

	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String fixversion;
		
	private String heartbeat;
		
	private String compid;
		
	private String subid;
		
	private String locationid;
		
	
	/**
	 * Flag fields are initialised from their DEFAULT_ constants, so a new Session already carries
	 * the default values.
	 */
	private String autoLogoutResponse = DEFAULT_autoLogoutResponse;
		
	
	private String dialectAllowNoLengthOnRawData = DEFAULT_dialectAllowNoLengthOnRawData;
		
	
	private String dialectIgnoreIDFieldsInLogonResponse = DEFAULT_dialectIgnoreIDFieldsInLogonResponse;
		
	
	private String dialectInitializeCipherOncePerSession = DEFAULT_dialectInitializeCipherOncePerSession;
		
	
	private String dialectOrigSendingTimeInGapFill = DEFAULT_dialectOrigSendingTimeInGapFill;
		
	
	private String dialectProcessSkippedMessages = DEFAULT_dialectProcessSkippedMessages;
		
	

	/*_____________________________________________________________
	BASIC GETTERS / SETTERS
	_____________________________________________________________*/
	
	public String[] getAttributes(){
		return ATTRIBUTES;
	}
	
	public String[] getChildElements(){
		return CHILD_ELEMENTS;
	}
	
	/*_____________________________________________________________
	METHODS FOR ATTRIBUTES
	_____________________________________________________________*/
	
	
	public String getFixversion(){return fixversion;}
	/**
	 * Any string is stored, including values outside OPTIONS_fixversion.
	 */
	public void setFixversion(String fixversion){this.fixversion = fixversion;}

	public String getAutoLogoutResponse(){return autoLogoutResponse;}
	public void setAutoLogoutResponse(String autoLogoutResponse){this.autoLogoutResponse = autoLogoutResponse;}

	public String getCompid(){return compid;}
	public void setCompid(String compid){this.compid = compid;}

	public String getDialectAllowNoLengthOnRawData(){return dialectAllowNoLengthOnRawData;}
	public void setDialectAllowNoLengthOnRawData(String dialectAllowNoLengthOnRawData){this.dialectAllowNoLengthOnRawData = dialectAllowNoLengthOnRawData;}

	public String getDialectIgnoreIDFieldsInLogonResponse(){return dialectIgnoreIDFieldsInLogonResponse;}
	public void setDialectIgnoreIDFieldsInLogonResponse(String dialectIgnoreIDFieldsInLogonResponse){this.dialectIgnoreIDFieldsInLogonResponse = dialectIgnoreIDFieldsInLogonResponse;}

	public String getDialectInitializeCipherOncePerSession(){return dialectInitializeCipherOncePerSession;}
	public void setDialectInitializeCipherOncePerSession(String dialectInitializeCipherOncePerSession){this.dialectInitializeCipherOncePerSession = dialectInitializeCipherOncePerSession;}

	public String getDialectOrigSendingTimeInGapFill(){return dialectOrigSendingTimeInGapFill;}
	public void setDialectOrigSendingTimeInGapFill(String dialectOrigSendingTimeInGapFill){this.dialectOrigSendingTimeInGapFill = dialectOrigSendingTimeInGapFill;}

	public String getDialectProcessSkippedMessages(){return dialectProcessSkippedMessages;}
	public void setDialectProcessSkippedMessages(String dialectProcessSkippedMessages){this.dialectProcessSkippedMessages = dialectProcessSkippedMessages;}
	
	public String getHeartbeat(){return heartbeat;}
	public void setHeartbeat(String heartbeat){this.heartbeat = heartbeat;}

	public String getLocationid(){return locationid;}
	public void setLocationid(String locationid){this.locationid = locationid;}

	public String getSubid(){return subid;}
	public void setSubid(String subid){this.subid = subid;}

	/*_____________________________________________________________
	METHODS FOR ELEMENTS
	_____________________________________________________________*/
	
	
	public Persister getPersister(){return persister;}
	/**
	 * Passing null removes the persister child.
	 */
	public void setPersister(Persister persister){this.persister = persister;}

}
