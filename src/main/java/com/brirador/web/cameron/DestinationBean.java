/*
 * Plain holder for one destination's connection settings: remote comp id, host and port, local
 * comp id and port, FIX version, a Party object and an advanced-type flag. Ports are kept as
 * strings, and nothing here checks any field's format.
 */
package com.brirador.web.cameron;

import com.brirador.web.cameron.xml.Party;

/**
 * <p>Bean representing authorized Destination server.</p>
 *
 */
public class DestinationBean {
  
  private String compid;
  private String host;
  private String port;
  private String localCompid;
  private String fixVersion;
  private Party party;
  private String localPort;
  private boolean advancedType;

  public DestinationBean() {
  }

  public String getCompid() {
    return compid;
  }

  public void setCompid(String compid) {
    this.compid = compid;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getLocalCompid() {
    return localCompid;
  }

  public void setLocalCompid(String localCompid) {
    this.localCompid = localCompid;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public String getFixVersion() {
    return fixVersion;
  }

  public void setFixVersion(String fixVersion) {
    this.fixVersion = fixVersion;
  }

  public Party getParty() {
    return party;
  }

  public void setParty(Party party) {
    this.party = party;
  }

  public String getLocalPort() {
    return localPort;
  }

  public void setLocalPort(String localPort) {
    this.localPort = localPort;
  }

  /**
   * Uses the get prefix rather than is; bean introspection accepts either for a boolean, so the
   * property is still advancedType.
   */
  public boolean getAdvancedType() {
    return advancedType;
  }

  public void setAdvancedType(boolean advancedType) {
    this.advancedType = advancedType;
  }

}
