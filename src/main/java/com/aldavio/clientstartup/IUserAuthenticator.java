package com.aldavio.clientstartup;

import java.rmi.Remote;

/**
 * The app server's remote object through which the GUI clients authenticate at start-up.
 */
public interface IUserAuthenticator extends Remote {
}
