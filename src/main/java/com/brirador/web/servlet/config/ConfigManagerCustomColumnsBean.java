package com.brirador.web.servlet.config;

/**
 * One custom blotter column of a user on the config manager page. getToString is the text that
 * the page posts for it and that ConfigUtil.duplicateCustomColumn and deleteCustomColumn read:
 * subID,compID,iptsdata,columnName.
 */
public class ConfigManagerCustomColumnsBean {
  private String subID;
  private String compID;
  private long iptsdata;
  private String columnName;
  private boolean ableToCopy = true;

  public String getSubID() {
    return subID;
  }
  public void setSubID(String subID) {
    this.subID = subID;
  }
  public String getCompID() {
    return compID;
  }
  public void setCompID(String compID) {
    this.compID = compID;
  }
  public long getIptsdata() {
    return iptsdata;
  }
  public void setIptsdata(long iptsdata) {
    this.iptsdata = iptsdata;
  }
  public String getColumnName() {
    return columnName;
  }
  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  public String getToString() {
    return subID + "," + compID + "," + iptsdata + "," + columnName;
  }

  public void setAbleToCopy(boolean ableToCopy) {
    this.ableToCopy = ableToCopy;
  }
  public boolean isAbleToCopy() {
    return ableToCopy;
  }
}
