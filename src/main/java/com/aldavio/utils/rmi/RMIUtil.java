package com.aldavio.utils.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

/**
 * RMI registries and exported objects of the platform, over SSL when RMI SSL is enabled (with the
 * keystore given to setSslKeystore as key and trust store).
 */
public class RMIUtil {

  private static boolean rmiSslEnabled;

  private RMIUtil() {
  }

  public static synchronized boolean isRmiSslEnabled() {
    return rmiSslEnabled;
  }

  public static synchronized void setRmiSslEnabled(boolean enabled) {
    rmiSslEnabled = enabled;
  }

  /** Makes a keystore (JCEKS) this JVM's SSL key store and trust store. */
  public static void setSslKeystore(String file, String password) {
    System.setProperty("javax.net.ssl.keyStore", file);
    System.setProperty("javax.net.ssl.keyStorePassword", password);
    System.setProperty("javax.net.ssl.keyStoreType", "JCEKS");
    System.setProperty("javax.net.ssl.trustStore", file);
    System.setProperty("javax.net.ssl.trustStorePassword", password);
    System.setProperty("javax.net.ssl.trustStoreType", "JCEKS");
  }

  /**
   * Creates a registry on a port of this machine (host); it throws when the port is taken or this
   * JVM has a registry already.
   */
  public static Registry createRegistry(String host, int port) throws RemoteException {
    if (isRmiSslEnabled()) {
      return LocateRegistry.createRegistry(port, new SslRMIClientSocketFactory(), new SslRMIServerSocketFactory());
    }
    return LocateRegistry.createRegistry(port);
  }

  /** A reference to the registry at host:port. */
  public static Registry getRegistry(String host, int port) throws RemoteException {
    if (isRmiSslEnabled()) {
      return LocateRegistry.getRegistry(host, port, new SslRMIClientSocketFactory());
    }
    return LocateRegistry.getRegistry(host, port);
  }

  /** Exports an object on a port (0: any free port) and returns its stub. */
  public static Remote exportObject(Remote obj, int port) throws RemoteException {
    if (isRmiSslEnabled()) {
      return UnicastRemoteObject.exportObject(obj, port, new SslRMIClientSocketFactory(), new SslRMIServerSocketFactory());
    }
    return UnicastRemoteObject.exportObject(obj, port);
  }
}
