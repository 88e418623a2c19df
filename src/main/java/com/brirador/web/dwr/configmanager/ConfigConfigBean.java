/*
 * Plain record of one configuration entry with an id, a type, a name and a detail string.
 * compareTo orders entries by id, then type, then name. detail plays no part in the ordering, so
 * two entries that differ only in detail compare as equal. toString shows type, name and id but
 * not detail.
 */
package com.brirador.web.dwr.configmanager;

public class ConfigConfigBean implements Comparable
{
	private String id;
	private String type;
	private String name;
	private String detail;

	public ConfigConfigBean()
	{}

	public ConfigConfigBean(String id, String type, String name, String detail)
	{
		this.id = id;
		this.type = type;
		this.name = name;
		this.detail = detail;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return this.type;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	public String getDetail()
	{
		return this.detail;
	}

	public int compareTo(Object obj)
	{
		// Null or a different type returns -1, putting this entry first.
		if(obj == null || !(obj instanceof ConfigConfigBean))
		{
			return -1;
		}
		ConfigConfigBean row = (ConfigConfigBean)obj;
		// A null field on this side gives -1 even when the other field is null too, while a
		// non-null field against a null one throws NullPointerException; type and name below
		// follow the same rule.
		if(this.id == null || this.id.compareTo(row.getId())!=0)
		{
			if(this.id != null)
			{
				return this.id.compareTo(row.getId());
			}
			return -1;
		}
		if(this.type == null || this.type.compareTo(row.getType())!=0)
		{
			if(this.type != null)
			{
				return this.type.compareTo(row.getType());
			}
			return -1;
		}
		if(this.name == null || this.name.compareTo(row.getName())!=0)
		{
			if(this.name != null)
			{
				return this.name.compareTo(row.getName());
			}
			return -1;
		}
		return 0;
	}

	public String toString()
	{
		// For type "X", name "Y" and id "1" this yields " Type : X | Name : Y | ID : 1", with a
		// leading space.
		StringBuilder buffer = new StringBuilder();
		buffer.append(" Type : " + this.type);
		buffer.append(" | Name : " + this.name);
		buffer.append(" | ID : " + this.id);
		return buffer.toString();
	}
}
