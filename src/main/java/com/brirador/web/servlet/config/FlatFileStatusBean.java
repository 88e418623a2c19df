/*
 * Mutable holder of six string fields describing a flat file's status, each with a plain getter
 * and setter. Values are stored and returned unchanged, with no validation, conversion or defaults
 * other than null.
 */
package com.brirador.web.servlet.config;

public class FlatFileStatusBean 
{

	private String cacheID;
	private String fileName;
	/**
	 * Kept as a string, so any date formatting is done by whoever sets it.
	 */
	private String lastModified;
	private String filePointer;
	private String flatFileSizeOS;
	private String message;

	
	public String getCacheID() 
	{
		return cacheID;
	}
	
	public void setCacheID(String cacheID) 
	{
		this.cacheID = cacheID;
	}
	
	public String getFileName() 
	{
		return fileName;
	}
	
	public void setFileName(String fileName) 
	{
		this.fileName = fileName;
	}
	
	public String getLastModified() 
	{
		return lastModified;
	}
	
	public void setLastModified(String lastModified) 
	{
		this.lastModified = lastModified;
	}
	
	public String getFilePointer()
	{
		return filePointer;
	}
	
	public void setFilePointer(String filePointer) 
	{
		this.filePointer = filePointer;
	}
	
	public String getFlatFileSizeOS() 
	{
		return flatFileSizeOS;
	}
	
	public void setFlatFileSizeOS(String flatFileSizeOS)
	{
		this.flatFileSizeOS = flatFileSizeOS;
	}

	public String getMessage() 
	{
		return message;
	}
	public void setMessage(String message) 
	{
		this.message = message;
	}
}
