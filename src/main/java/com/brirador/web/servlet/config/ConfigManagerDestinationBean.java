/*
 * Carries one destination's name and remote ID plus a flag saying whether it may be copied, which
 * is true until setAbleToCopy changes it.
 */
package com.brirador.web.servlet.config;

public class ConfigManagerDestinationBean {
  private int id;
  private String destName;
  private String remoteID;
  private boolean ableToCopy = true;
  
  public String getDestName() {
    return destName;
  }
  public void setDestName(String destName) {
    this.destName = destName;
  }
  public String getRemoteID() {
    return remoteID;
  }
  public void setRemoteID(String remoteID) {
    this.remoteID = remoteID;
  }

  public void setAbleToCopy(boolean ableToCopy) {
    this.ableToCopy = ableToCopy;
  }
  public boolean isAbleToCopy() {
    return ableToCopy;
  }
}
