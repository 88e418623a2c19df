package com.brirador.web.dwr.configmanager;

/**
 * Holder for destination settings. Fields take constructor or setter input unchecked, so any
 * String may be null.
 */
public class DestinationConfigDetailBean {
	private String subid;
	private String compid;
	private String exdestination;
	private String translator;
	private String onbehalf;
	private String deliverto;
	private String fixaccnt;
	private String sendercompid;
	private String orderdir;
	private boolean hide;
	private String group;

	/**
	 * Leaves every String null and hide false.
	 */
	public DestinationConfigDetailBean() {
	}
	/**
	 * The argument order must match the positional call in DestinationConfigBean's constructor.
	 * Reordering parameters here needs the same change there, or values land in the wrong fields
	 * without any compile error, since most are Strings.
	 */
	public DestinationConfigDetailBean(String subid, String compid, String exdestination,
			String translator, String onbehalf, String deliverto, String fixaccnt,
			String sendercompid, String orderdir, boolean hide, String group) {
		this.subid = subid;
		this.compid = compid;
		this.exdestination = exdestination;
		this.translator = translator;
		this.onbehalf = onbehalf;
		this.deliverto = deliverto;
		this.fixaccnt = fixaccnt;
		this.sendercompid = sendercompid;
		this.orderdir = orderdir;
		this.hide = hide;
		this.group = group;
	}
	
	/**
	 * @return the subId
	 */
	public String getSubId() {
		return subid;
	}
	/**
	 * @param subid the subId to set
	 */
	public void setSubId(String subid) {
		this.subid = subid;
	}
	/**
	 * @return the compid
	 */
	public String getCompid() {
		return compid;
	}
	/**
	 * @param compid the compid to set
	 */
	public void setCompid(String compid) {
		this.compid = compid;
	}
	/**
	 * @return the exdestination
	 */
	public String getExdestination() {
		return exdestination;
	}
	/**
	 * @param exdestination the exdestination to set
	 */
	public void setExdestination(String exdestination) {
		this.exdestination = exdestination;
	}
	/**
	 * @return the translator
	 */
	public String getTranslator() {
		return translator;
	}
	/**
	 * @param translator the translator to set
	 */
	public void setTranslator(String translator) {
		this.translator = translator;
	}
	/**
	 * @return the onbehalf
	 */
	public String getOnbehalf() {
		return onbehalf;
	}
	/**
	 * @param onbehalf the onbehalf to set
	 */
	public void setOnbehalf(String onbehalf) {
		this.onbehalf = onbehalf;
	}
	/**
	 * @return the deliverto
	 */
	public String getDeliverto() {
		return deliverto;
	}
	/**
	 * @param deliverto the deliverto to set
	 */
	public void setDeliverto(String deliverto) {
		this.deliverto = deliverto;
	}
	/**
	 * @return the fixaccnt
	 */
	public String getFixaccnt() {
		return fixaccnt;
	}
	/**
	 * @param fixaccnt the fixaccnt to set
	 */
	public void setFixaccnt(String fixaccnt) {
		this.fixaccnt = fixaccnt;
	}
	/**
	 * @return the sendercompid
	 */
	public String getSendercompid() {
		return sendercompid;
	}
	/**
	 * @param sendercompid the sendercompid to set
	 */
	public void setSendercompid(String sendercompid) {
		this.sendercompid = sendercompid;
	}
	/**
	 * @return the orderdir
	 */
	public String getOrderdir() {
		return orderdir;
	}
	/**
	 * @param orderdir the orderdir to set
	 */
	public void setOrderdir(String orderdir) {
		this.orderdir = orderdir;
	}
	/**
	 * @return the hide
	 */
	public boolean isHide() {
		return hide;
	}
	/**
	 * @param hide the hide to set
	 */
	public void setHide(boolean hide) {
		this.hide = hide;
	}
	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}
	/**
	 * @param group the group to set
	 */
	public void setGroup(String group) {
		this.group = group;
	}
}
