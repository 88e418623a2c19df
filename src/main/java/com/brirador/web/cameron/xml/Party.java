/*
 * Describes a party element, marked deprecated. Its string attributes are listed in ATTRIBUTES and
 * its four child elements are Session, Scheduling, Connections and SessionManager. Each attribute
 * that has a DEFAULT_ constant starts at that value; compid, subid, locationid, keyStore and
 * trustStore start as null. A set of bespoke getters reads FIX version, comp and sub IDs and
 * heartbeat through the Session child rather than through this element's own fields.
 */
package com.brirador.web.cameron.xml;

@Deprecated
public class Party implements IElement{

	
	/**
	 * Attribute names in declaration order. The "class" entry is backed by _class, since class
	 * cannot be a Java field name.
	 */
	public static final String[] ATTRIBUTES = {"class","compid","subid","locationid","keyStore","keyStorePassword","keyPassword","needClientAuth","side","startTask","stopTask","trustStore","trustStorePassword"};

	public static final String[] CHILD_ELEMENTS = {"Session", 
                                                    "Scheduling", 
                                                    "Connections", 
                                                    "SessionManager" };

	
	public static final String DEFAULT_class = "com.cameronsystems.fix.Party";
		/**
		 * Both key passwords default to null, so they stay unset until a setter is called.
		 */
		public static final String DEFAULT_keyStorePassword = null;
		public static final String DEFAULT_keyPassword = null;
		public static final String DEFAULT_needClientAuth = "false";
		/**
		 * OPTIONS_ arrays list the accepted strings for choice attributes. The setters below store
		 * any string without checking it against these lists.
		 */
		public static final String[] OPTIONS_needClientAuth = {"true","false"};
		public static final String DEFAULT_side = "sell";
		public static final String[] OPTIONS_side = {"buy","sell"};
		public static final String DEFAULT_startTask = "com.cameronsystems.fix.task.StartTask";
		public static final String DEFAULT_stopTask = "com.cameronsystems.fix.task.StopTask";
		public static final String DEFAULT_trustStorePassword = "password";
	/*_____________________________________________________________
	TABLE OF ELEMENTS
	_____________________________________________________________*/
	
	
		private Session session;
	

		private Scheduling scheduling;
	

		private Connections connections;
	

		private SessionManager sessionManager;
	

	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String _class = "com.cameronsystems.fix.Party";
		
	
	private String compid;
		
	
	private String subid;
		
	
	private String locationid;
		
	
	private String keyStore;
		
	
	private String keyStorePassword = DEFAULT_keyStorePassword;
		
	
	private String keyPassword = DEFAULT_keyPassword;
		
	
	private String needClientAuth = DEFAULT_needClientAuth;
		
	
	private String side = DEFAULT_side;
		
	
	private String startTask = DEFAULT_startTask;
		
	
	private String stopTask = DEFAULT_stopTask;
		
	
	private String trustStore;
		
	
	private String trustStorePassword = DEFAULT_trustStorePassword;
		
	

	/*_____________________________________________________________
	BASIC GETTERS / SETTERS - BESPOKE
	_____________________________________________________________*/
	
	public String getFixVersion(){
		// Every bespoke getter returns null when no Session child has been set, instead of
		// throwing.
		if (session == null) return null;
		return session.getFixversion();
	}
	
	public String getLocalCompID(){
		if (session == null) return null;
		// This reads the Session child's compid, which is stored separately from this Party's own
		// compid attribute; getCompid can therefore return a different value.
		return session.getCompid();
	}

	public String getLocalSubID(){
		if (session == null) return null;
		return session.getSubid();
	}

	public String getHeartbeat(){
		if (session == null) return null;
		return session.getHeartbeat();
	}

	/**
	 * Both arrays are returned directly, so callers share the static arrays.
	 */
	public String[] getChildElements(){
		return CHILD_ELEMENTS;
	}
	public String[] getAttributes(){
		return ATTRIBUTES;
	}
	/*_____________________________________________________________
	METHODS FOR ATTRIBUTES
	_____________________________________________________________*/
	
	
	public String getCompid(){return compid;}
	public void setCompid(String compid){this.compid = compid;}

	public String getKeyPassword(){return keyPassword;}
	public void setKeyPassword(String keyPassword){this.keyPassword = keyPassword;}

	public String getKeyStore(){return keyStore;}
	public void setKeyStore(String keyStore){this.keyStore = keyStore;}

	public String getKeyStorePassword(){return keyStorePassword;}
	public void setKeyStorePassword(String keyStorePassword){this.keyStorePassword = keyStorePassword;}

	public String getLocationid(){return locationid;}
	public void setLocationid(String locationid){this.locationid = locationid;}

	public String getNeedClientAuth(){return needClientAuth;}
	public void setNeedClientAuth(String needClientAuth){this.needClientAuth = needClientAuth;}

	public String getSide(){return side;}
	public void setSide(String side){this.side = side;}

	public String getStartTask(){return startTask;}
	public void setStartTask(String startTask){this.startTask = startTask;}

	public String getStopTask(){return stopTask;}
	public void setStopTask(String stopTask){this.stopTask = stopTask;}

	public String getSubid(){return subid;}
	public void setSubid(String subid){this.subid = subid;}

	public String getTrustStore(){return trustStore;}
	public void setTrustStore(String trustStore){this.trustStore = trustStore;}

	public String getTrustStorePassword(){return trustStorePassword;}
	public void setTrustStorePassword(String trustStorePassword){this.trustStorePassword = trustStorePassword;}

	
	/*_____________________________________________________________
	METHODS FOR ELEMENTS
	_____________________________________________________________*/
	
	
	public Session getSession(){return session;}
	public void setSession(Session session){this.session = session;}


	public Scheduling getScheduling(){return scheduling;}
	public void setScheduling(Scheduling scheduling){this.scheduling = scheduling;}


	/**
	 * Backs the "class" attribute, initialised to DEFAULT_class.
	 */
	public String get_class(){return _class;}
	public void set_class(String _class){this._class = _class;}


	public Connections getConnections(){return connections;}
	public void setConnections(Connections connections){this.connections = connections;}


	public SessionManager getSessionManager(){return sessionManager;}
	public void setSessionManager(SessionManager sessionManager){this.sessionManager = sessionManager;}


}
