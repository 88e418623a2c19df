package com.aldavio.services.core;

import com.aldavio.library.util.AbstractService;
import com.brirador.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts its services in the order they were added and stops them in the reverse order. A service
 * that fails to start or stop is logged, and the others go on.
 */
public class DefaultServicesRegistry implements ServiceRegistry {

  private static final String CLASS_NAME = DefaultServicesRegistry.class.getName();

  private final List<AbstractService> services = new ArrayList<AbstractService>();

  private final List<AbstractService> started = new ArrayList<AbstractService>();

  public synchronized void addService(AbstractService service) {
    services.add(service);
  }

  /** Adds the services that the installation configures; this installation configures none. */
  public void addConfigurableServices() {
  }

  public synchronized void start() {
    for (AbstractService service : services) {
      if (started.contains(service)) {
        continue;
      }
      try {
        Log.info(CLASS_NAME, "start", "Starting " + service.getName());
        service.start();
        started.add(service);
      } catch (Exception e) {
        Log.error(CLASS_NAME, "start", "Service " + service.getName() + " failed to start", e);
      }
    }
  }

  public synchronized void stop() {
    for (int i = started.size() - 1; i >= 0; i--) {
      AbstractService service = started.get(i);
      try {
        Log.info(CLASS_NAME, "stop", "Stopping " + service.getName());
        service.stop();
      } catch (Exception e) {
        Log.error(CLASS_NAME, "stop", "Service " + service.getName() + " failed to stop", e);
      }
    }
    started.clear();
  }
}
