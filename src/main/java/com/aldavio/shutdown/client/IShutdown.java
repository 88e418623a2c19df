package com.aldavio.shutdown.client;

import java.rmi.Remote;

/**
 * The app server's remote object through which it can be shut down from outside.
 */
public interface IShutdown extends Remote {
}
