/*
 * Describes one destination with its identifiers, order direction, two flags and translator
 * settings, filled either by the full constructor or by setters. Beans order by name alone, which
 * makes sorted sets keep one bean per name, and toString prints every field in declaration order.
 * The allowed order directions are offered through a fixed shared array.
 */
package com.brirador.web.dwr.createdestination;

public class DestinationBean implements Comparable
{

	private String name;

	private String compID;

	private String senderCompID;

	private String orderDir;

	/**
	 * DestinationDBLayer stores this and hide as 1 or 0 and reads only 1 back as true.
	 */
	private boolean queueInFixEngine;

	private boolean hide = false;
	private String groupName;
	private String subID;
	// translator fields-start
	private String exDest;
	private String translatorClass;
	private String onBehalf;
	private String deliverTo; // on target
	private String fixAccnt;
	// translator fields-end

	private static final String[] ORDER_DIRS =
	    {"IN", "OUT"};

	/**
	 * Takes all thirteen fields in declaration order; most are Strings, so swapped arguments still
	 * compile.
	 */
	public DestinationBean(String name, String compID, String senderCompID, String orderDir, boolean queueInFixEngine,
	        boolean hide, String groupName, String subID, String exDest, String translatorClass, String onBehalf,
	        String deliverTo, String fixAccnt)
	{

		// fill in up
		this.name = name;
		this.compID = compID;
		this.senderCompID = senderCompID;
		this.orderDir = orderDir;
		this.queueInFixEngine = queueInFixEngine;
		this.hide = hide;
		this.groupName = groupName;
		this.subID = subID;
		this.exDest = exDest;
		this.translatorClass = translatorClass;
		this.onBehalf = onBehalf;
		this.deliverTo = deliverTo;
		this.fixAccnt = fixAccnt;
	}

	/**
	 * Sets every field to null or false, the same as the field defaults, so setters can fill the
	 * bean one column at a time.
	 */
	public DestinationBean()
	{
		this.name = null;
		this.compID = null;
		this.senderCompID = null;
		this.orderDir = null;
		this.queueInFixEngine = false;
		this.hide = false;
		this.groupName = null;
		this.subID = null;
		this.exDest = null;
		this.translatorClass = null;
		this.onBehalf = null;
		this.deliverTo = null;
		this.fixAccnt = null;

	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCompID()
	{
		return compID;
	}

	public void setCompID(String compID)
	{
		this.compID = compID;
	}

	public String getSenderCompID()
	{
		return senderCompID;
	}

	public void setSenderCompID(String compID)
	{
		this.senderCompID = compID;
	}

	public String getOrderDir()
	{
		return orderDir;
	}

	public void setOrderDir(String direction)
	{
		orderDir = direction;
	}

	public boolean isQueueInFixEngine()
	{
		return queueInFixEngine;
	}

	public void setQueueInFixEngine(boolean queueInFixEngine)
	{
		this.queueInFixEngine = queueInFixEngine;
	}

	public boolean isHide()
	{
		return hide;
	}

	public void setHide(boolean hide)
	{
		this.hide = hide;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getSubID()
	{
		return subID;
	}

	public void setSubID(String subID)
	{
		this.subID = subID;
	}

	public String getExDest()
	{
		return exDest;
	}

	public void setExDest(String exDest)
	{
		this.exDest = exDest;
	}

	public String getTranslatorClass()
	{
		return translatorClass;
	}

	public void setTranslatorClass(String translator)
	{
		this.translatorClass = translator;
	}

	public String getOnBehalf()
	{
		return onBehalf;
	}

	public void setOnBehalf(String compID)
	{
		this.onBehalf = compID;
	}

	public String getDeliverTo()
	{
		return deliverTo;
	}

	public void setDeliverTo(String compID)
	{
		this.deliverTo = compID;
	}

	public String getFixAccnt()
	{
		return fixAccnt;
	}

	public void setFixAccnt(String fixAccnt)
	{
		this.fixAccnt = fixAccnt;
	}

	/**
	 * Returns the static array itself, not a copy, so every bean hands back the same "IN" and
	 * "OUT" array.
	 */
	public String[] getOrderDirections()
	{
		return ORDER_DIRS;
	}

	/**
	 * Compares names with String.compareTo, by char value, so "Zeta" sorts before "alpha". Any
	 * object that is not a DestinationBean compares as -1.
	 */
	public int compareTo(Object object)
	{

		if (object instanceof DestinationBean)
		{
			DestinationBean dbean = (DestinationBean)object;
			return name.compareTo(dbean.name);
		}

		return -1;
	}

	/**
	 * Fields are joined by single spaces; null fields print as "null" and flags as true or false,
	 * e.g. "D1 C1 S1 IN true false null ...".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.name);
		sb.append(' ');
		sb.append(this.compID);
		sb.append(' ');
		sb.append(this.senderCompID);
		sb.append(' ');
		sb.append(this.orderDir);
		sb.append(' ');
		sb.append(this.queueInFixEngine);
		sb.append(' ');
		sb.append(this.hide);
		sb.append(' ');
		sb.append(this.groupName);
		sb.append(' ');
		sb.append(this.subID);
		sb.append(' ');
		sb.append(this.exDest);
		sb.append(' ');
		sb.append(this.translatorClass);
		sb.append(' ');
		sb.append(this.onBehalf);
		sb.append(' ');
		sb.append(this.deliverTo);
		sb.append(' ');
		sb.append(this.fixAccnt);

		return sb.toString();
	}
}
