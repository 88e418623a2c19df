package com.brirador.basketserver;

import com.aldavio.clientstartup.IUserAuthenticator;

/**
 * The app server's user authenticator for the GUI clients, exported over RMI and bound as
 * "RemoteUserAuthenticator".
 */
public class RemoteUserAuthenticator implements IUserAuthenticator {

  public RemoteUserAuthenticator() {
  }
}
