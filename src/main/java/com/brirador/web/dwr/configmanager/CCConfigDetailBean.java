/*
 * Holds the display settings of one configured column: its position, class name, numeric type,
 * formula, decimal count, summable flag and prefix, plus tooltip, absolute-value flag, reference
 * column, sum type and group formula. The seven-argument constructor sets only the first group.
 * The other five fields are set only through setters and otherwise keep their defaults of null or
 * false. CCConfigBean builds one of these in its full constructor. Getters and setters read and
 * write the fields directly, with no checks or conversion.
 */
package com.brirador.web.dwr.configmanager;

public class CCConfigDetailBean
{
	private int columnno;
	private String classname;
	private int type;
	private String formula;
	private int decimal;
	/**
	 * Kept as an int; nothing in this class limits it to particular values.
	 */
	private int summable;
	private String prefix;
	private String toolTip;
	private boolean absValue;
	private String refColumn;
	private String sumType;
	private String groupFormula;

	/**
	 * Leaves every int at 0, every String null and absValue false until setters fill them.
	 */
	public CCConfigDetailBean()
	{}

	public CCConfigDetailBean(int columnno, String classname, int type, String formula, int decimal, int summable, String prefix)
	{
		this.columnno = columnno;
		this.classname = classname;
		this.type = type;
		this.formula = formula;
		this.decimal = decimal;
		this.summable = summable;
		this.prefix = prefix;
	}

	public int getColumnno()
	{
		return this.columnno;
	}

	public void setColumnno(int columnno)
	{
		this.columnno = columnno;
	}

	public String getClassname()
	{
		return this.classname;
	}

	public void setClassname(String className)
	{
		this.classname = className;
	}

	public int getType()
	{
		return this.type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getFormula()
	{
		return this.formula;
	}

	public void setFormula(String formula)
	{
		this.formula = formula;
	}

	public int getDecimal()
	{
		return this.decimal;
	}

	public void setDecimal(int decimal)
	{
		this.decimal = decimal;
	}

	public int getSummable()
	{
		return this.summable;
	}

	public void setSummable(int summable)
	{
		this.summable = summable;
	}
	
	public String getPrefix()
	{
		return this.prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	public String getToolTip()
	{
		return this.toolTip;
	}

	public void setToolTip(String toolTip)
	{
		this.toolTip = toolTip;
	}

	public String getSumType()
	{
		return this.sumType;
	}

	public void setSumType(String sumType)
	{
		this.sumType = sumType;
	}

	public String getGroupFormula()
	{
		return this.groupFormula;
	}

	public void setGroupFormula(String groupFormula)
	{
		this.groupFormula = groupFormula;
	}

	public String getRefColumn()
	{
		return this.refColumn;
	}

	public void setRefColumn(String refColumn)
	{
		this.refColumn = refColumn;
	}


	/**
	 * Returns false for any bean where setAbsValue was never called.
	 */
	public boolean getAbsValue()
	{
		return this.absValue;
	}

	public void setAbsValue(boolean absValue)
	{
		this.absValue = absValue;
	}
	
	
}
