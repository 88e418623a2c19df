package com.brirador.web.service;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the app server's service registry with the web app and stops it with the web app.
 */
public class AppServiceRegistryListener implements ServletContextListener {

  public void contextInitialized(ServletContextEvent event) {
    AppServiceRegistry.getInstance(event.getServletContext()).start();
  }

  public void contextDestroyed(ServletContextEvent event) {
    AppServiceRegistry.getInstance(event.getServletContext()).stop();
  }
}
