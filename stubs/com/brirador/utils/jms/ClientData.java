/*
 * Stand-in for one GUI client connected to the trading servers' bus: see ClientDataSource.
 */
package com.brirador.utils.jms;

public class ClientData {

  private final String clientID;

  public ClientData(String clientID) {
    this.clientID = clientID;
  }

  public String getClientID() {
    return clientID;
  }
}
