/*
 * Carries one classpath version, an identifier paired with its classpath text, between callers and
 * the database layer, with a readable toString and a hash combining both fields.
 */
package com.brirador.web.dwr.createcpversion;

public class ClassPathBean
{
	private String versionId;
	
	private String classPathData;


	public ClassPathBean()
	{
	}

	public void setVersionId(String s_versionid)
	{
		versionId = s_versionid;
	}
	
	public String getVersionId()
	{
		return versionId;
	}
	
	public void setClassPathData(String s_classpathdata)
	{
		classPathData = s_classpathdata;
	}
	
	public String getClassPathData()
	{
		return classPathData;
	}

	public String toString()
	{
		return "version id = " + versionId + " , classpathdata = " + classPathData;
	}
	
	public int hashCode()
	{
		// Product of the two string hashes; int overflow simply wraps.
		return versionId.hashCode() * classPathData.hashCode();
	}
	
}
