/*
 * Describes a schedule element that can nest further Schedule elements along with Include and
 * Exclude children, giving a recursive tree. Each child kind is kept in its own raw List, and
 * every list starts empty rather than null. The attributes id, refid and timeZone are plain
 * strings with no defaults.
 */
package com.brirador.web.cameron.xml;

import java.util.ArrayList;
import java.util.List;

public class Schedule implements IElement{

	
	public static final String[] ATTRIBUTES = {"id","refid","timeZone"};

	/**
	 * "Schedule" lists this same class as a child name, which is what allows schedules to nest.
	 */
	public static final String[] CHILD_ELEMENTS = {"Schedule", 
                                                    "Include", 
                                                    "Exclude" };

	
	/*_____________________________________________________________
	TABLE OF ELEMENTS
	_____________________________________________________________*/
	
	
		private List schedule = new ArrayList();
	

		private List include = new ArrayList();
	

		private List exclude = new ArrayList();
	

	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String id;
		
	
	private String refid;
		
	
	private String timeZone;
		
	

	/*_____________________________________________________________
	BASIC GETTERS / SETTERS
	_____________________________________________________________*/
	
	public String[] getChildElements(){
		return CHILD_ELEMENTS;
	}
	
	public String[] getAttributes(){
		return ATTRIBUTES;
	}
	
	/*_____________________________________________________________
	METHODS FOR ELEMENTS
	_____________________________________________________________*/
	
	
	public List getExclude(){return exclude;}
	public void setExclude(List exclude){this.exclude = exclude;}

	/*_____________________________________________________________
	METHODS FOR ATTRIBUTES AND ELEMENTS
	_____________________________________________________________*/
	
	
	public String getId(){return id;}
	public void setId(String id){this.id = id;}

	public List getInclude(){return include;}
	public void setInclude(List include){this.include = include;}

	public String getRefid(){return refid;}
	/**
	 * Has no default, so this stays null until set.
	 */
	public void setRefid(String refid){this.refid = refid;}

	public List getSchedule(){return schedule;}
	public void setSchedule(List schedule){this.schedule = schedule;}

	public String getTimeZone(){return timeZone;}
	public void setTimeZone(String timeZone){this.timeZone = timeZone;}

}
