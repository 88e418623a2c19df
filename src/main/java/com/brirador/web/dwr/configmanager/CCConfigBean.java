/*
 * Row of column configuration: a sub id, a numeric blotter key (iptsdata), a column name and a
 * CCConfigDetailBean with the column's display settings. The blotter name is derived from iptsdata
 * through BlotterType.getBlotterName, right away in the full constructor and on first read in
 * getBlottername for beans filled through setters. compareTo orders rows by sub id, then iptsdata,
 * then column name.
 */
package com.brirador.web.dwr.configmanager;

import com.brirador.neuron.gui.blotter.BlotterType;

public class CCConfigBean implements Comparable
{
	private String subid;
	private long iptsdata;
	private String columnname;
	private CCConfigDetailBean detail;
	private String blottername;
	
	public CCConfigBean()
	{}

	public CCConfigBean(String id, long ipts, String cname, int columnno, String classname, int type, String formula, int decimal, int summable, String prefix)
	{
		this.subid = id;
		this.iptsdata = ipts;
		// The long goes through a String to make an Integer, so a value outside int range, e.g.
		// 3000000000, throws NumberFormatException.
		this.blottername = BlotterType.getBlotterName(new Integer(String.valueOf(ipts)));
		this.columnname = cname;
		this.detail = new CCConfigDetailBean(columnno, classname, type, formula, decimal, summable,prefix);
	}

	public void setSubid(String id)
	{
		this.subid = id;
	}

	public String getSubid()
	{
		return this.subid;
	}

	public void setIptsdata(long ipts)
	{
		this.iptsdata = ipts;
	}

	public long getIptsdata()
	{
		return this.iptsdata;
	}

	public void setColumnname(String cname)
	{
		this.columnname = cname;
	}

	public String getColumnname()
	{
		return this.columnname;
	}

	public CCConfigDetailBean getDetail()
	{
		return this.detail;
	}

	public void setDetail(CCConfigDetailBean detail)
	{
		this.detail = detail;
	}

	public String getBlottername()
	{
		// Resolved once and then cached; a later setIptsdata does not clear the cached name.
		if(this.blottername == null)
		{
			this.blottername = BlotterType.getBlotterName(new Integer(String.valueOf(this.iptsdata)));
		}
		return this.blottername;
	}
	
	public void setBlottername(String blotterName)
	{
		this.blottername = blotterName;
	}
	
	public int compareTo(Object obj)
	{
		// Null or a different type returns -1, so this bean sorts first.
		if(obj == null || !(obj instanceof CCConfigBean))
		{
			return -1;
		}
		CCConfigBean row = (CCConfigBean)obj;
		// A null subid on this side gives -1 even when the other subid is also null; a non-null
		// subid compared with a null one throws NullPointerException in String.compareTo.
		if(this.subid == null || this.subid.compareTo(row.getSubid())!=0)
		{
			if(this.subid != null)
			{
				return this.subid.compareTo(row.getSubid());
			}
			return -1;
		}
		// Compared explicitly rather than by subtraction, e.g. 5 against 3 gives 1, and 3 against
		// 5 gives -1.
		if(this.iptsdata != row.getIptsdata())
		{
			if(this.iptsdata > row.getIptsdata())
			{
				return 1;
			}
			return -1;
		}
		// Same null handling as for subid.
		if(this.columnname == null || this.columnname.compareTo(row.getColumnname())!=0)
		{
			if(this.columnname != null)
			{
				return this.columnname.compareTo(row.getColumnname());
			}
			return -1;
		}
		return 0;
	}
}
