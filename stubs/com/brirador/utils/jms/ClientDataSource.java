/*
 * Stand-in for the list of GUI clients connected to the trading servers, which the servers
 * publish on their JMS bus; neither the servers nor the bus can be had here. The connected
 * clients are the comma-separated client IDs of the system property CONNECTED_CLIENTS (none when
 * it is unset), read on each call.
 */
package com.brirador.utils.jms;

import java.util.ArrayList;
import java.util.List;

public class ClientDataSource {

  public List<ClientData> getClientDatas() {
    List<ClientData> clients = new ArrayList<ClientData>();
    String ids = System.getProperty("CONNECTED_CLIENTS", "");
    for (String id : ids.split(",")) {
      if (id.trim().length() > 0) {
        clients.add(new ClientData(id.trim()));
      }
    }
    return clients;
  }
}
