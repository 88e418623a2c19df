/*
 * Holds one destination row as a serializable JavaBean with a no-argument constructor and getter
 * and setter pairs; ConfigUtil fills it column by column in getDestination and reads it back to
 * insert or update the remotetable row. Fields stay null, or false for the two flags, until set.
 */
package com.brirador.utils.db;

import java.io.Serializable;

/**
 * One row of the destination ("remote") table.
 */
public class RemoteTableBean implements Serializable {

  /**
   * Key of the row: ConfigUtil.replaceRemoteDestination updates the row whose destname equals this
   * value, so changing it points the update at another destination rather than renaming one.
   */
  private String destinationName;
  private String compID;
  private String senderCompID;
  private String orderDirection;
  /**
   * Stored as the integer 1 for true and 0 for false; when reading, only 1 becomes true.
   */
  private boolean queueInFixEngine;
  private String subID;
  private String exDestination;
  private String translatorClass;
  private String onBehalfOfCompID;
  private String deliverToCompID;
  /**
   * Read from and written to the fixaccnt column.
   */
  private String fxAccnt;
  /**
   * Stored as 1 or 0 like queueInFixEngine.
   */
  private boolean hide;
  private String groupName;

  public RemoteTableBean() {
  }

  public String getDestinationName() {
    return destinationName;
  }

  public void setDestinationName(String destinationName) {
    this.destinationName = destinationName;
  }

  public String getCompID() {
    return compID;
  }

  public void setCompID(String compID) {
    this.compID = compID;
  }

  public String getSenderCompID() {
    return senderCompID;
  }

  public void setSenderCompID(String senderCompID) {
    this.senderCompID = senderCompID;
  }

  public String getOrderDirection() {
    return orderDirection;
  }

  public void setOrderDirection(String orderDirection) {
    this.orderDirection = orderDirection;
  }

  public boolean isQueueInFixEngine() {
    return queueInFixEngine;
  }

  public void setQueueInFixEngine(boolean queueInFixEngine) {
    this.queueInFixEngine = queueInFixEngine;
  }

  public String getSubID() {
    return subID;
  }

  public void setSubID(String subID) {
    this.subID = subID;
  }

  public String getExDestination() {
    return exDestination;
  }

  public void setExDestination(String exDestination) {
    this.exDestination = exDestination;
  }

  public String getTranslatorClass() {
    return translatorClass;
  }

  public void setTranslatorClass(String translatorClass) {
    this.translatorClass = translatorClass;
  }

  public String getOnBehalfOfCompID() {
    return onBehalfOfCompID;
  }

  public void setOnBehalfOfCompID(String onBehalfOfCompID) {
    this.onBehalfOfCompID = onBehalfOfCompID;
  }

  public String getDeliverToCompID() {
    return deliverToCompID;
  }

  public void setDeliverToCompID(String deliverToCompID) {
    this.deliverToCompID = deliverToCompID;
  }

  public String getFxAccnt() {
    return fxAccnt;
  }

  public void setFxAccnt(String fxAccnt) {
    this.fxAccnt = fxAccnt;
  }

  public boolean isHide() {
    return hide;
  }

  public void setHide(boolean hide) {
    this.hide = hide;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
}
