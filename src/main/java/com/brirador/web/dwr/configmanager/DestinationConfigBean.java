/*
 * Holds one destination's identity, a remote ID and a destination name, plus a
 * DestinationConfigDetailBean for its remaining settings. Beans are ordered by remote ID first and
 * then by name. The long constructor builds the detail bean from its arguments; the setters allow
 * the detail bean to be swapped afterwards.
 */
package com.brirador.web.dwr.configmanager;

public class DestinationConfigBean implements Comparable{
	private String remoteID;
	private String destinationName;
	private DestinationConfigDetailBean detail;

	public DestinationConfigBean() {
	}
	public DestinationConfigBean(String remoteID, String destinationName,
			String id, String subid, String compid, String accntname, String ruleid,
			String exdestination, String routeid, String translator, String onbehalf,
			String orderaccepted, String deliverto, String fixaccnt, String sendercompid,
			String orderdir, boolean hide, String group) {
		this.remoteID = remoteID;
		this.destinationName = destinationName;
		this.detail = new DestinationConfigDetailBean(subid, compid, exdestination,
				translator, onbehalf, deliverto, fixaccnt, sendercompid, orderdir, hide, group);
	}
	/**
	 * @return the remoteID
	 */
	public String getRemoteID() {
		return remoteID;
	}
	/**
	 * @param remoteID the remoteID to set
	 */
	public void setRemoteID(String remoteID) {
		this.remoteID = remoteID;
	}
	/**
	 * @return the destinationName
	 */
	public String getDestinationName() {
		return destinationName;
	}
	/**
	 * @param destinationName the destinationName to set
	 */
	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}
	public void setDetail(DestinationConfigDetailBean detail) {
		this.detail = detail;
	}
	public DestinationConfigDetailBean getDetail() {
		return this.detail;
	}
	@Override
	public int compareTo(Object o){
		if( o != null && o instanceof DestinationConfigBean ){
			DestinationConfigBean dest = (DestinationConfigBean)o;
      		if( (this.remoteID != null) && this.remoteID.compareTo(dest.getRemoteID())==0 ){
           		if( (this.destinationName != null) && this.destinationName.compareTo(dest.getDestinationName())==0 ){
            		return 0;
            	}else if( this.destinationName != null ){
              		return this.destinationName.compareTo(dest.getDestinationName());
              	}
        		// Reached when remote IDs match but this destinationName is null.
        		return -1;
			}else if( this.remoteID != null ){
        		return this.remoteID.compareTo(dest.getRemoteID());
        	}
            return -1;
     	}
      	return -1;
      
	}
}
