/*
 * Describes a scheduling block that holds Task, Schedule and EventList children, each as a raw
 * List that starts empty. Its single attribute, active, is a string that defaults to "true". As
 * with the other elements, getters return the live lists, so children are added by mutating the
 * returned list.
 */
package com.brirador.web.cameron.xml;

import java.util.ArrayList;
import java.util.List;

public class Scheduling implements IElement{

	
	public static final String[] ATTRIBUTES = {"active"};

	public static final String[] CHILD_ELEMENTS = {"Task", 
                                                    "Schedule", 
                                                    "EventList" };

	
	public static final String DEFAULT_active = "true";
		/**
		 * Lists the allowed values for active. setActive does not check against it.
		 */
		public static final String[] OPTIONS_active = {"true","false"};
	/*_____________________________________________________________
	TABLE OF ELEMENTS
	_____________________________________________________________*/
	
	
		private List task = new ArrayList();
	

		private List schedule = new ArrayList();
	

		private List eventList = new ArrayList();
	

	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private String active = DEFAULT_active;
		
	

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
	
	
	public List getEventList(){return eventList;}
	/**
	 * Replaces the list reference outright, so lists obtained earlier from the getter stop
	 * affecting this element.
	 */
	public void setEventList(List eventList){this.eventList = eventList;}

	public List getSchedule(){return schedule;}
	public void setSchedule(List schedule){this.schedule = schedule;}

	public List getTask(){return task;}
	public void setTask(List task){this.task = task;}

	/*_____________________________________________________________
	METHODS FOR ATTRIBUTES
	_____________________________________________________________*/
	
	
	public String getActive(){return active;}
	public void setActive(String active){this.active = active;}

}
