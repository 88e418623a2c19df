/*
 * Starts the web app and checks what its startup services register. These are the two remote
 * objects in the RMI registry on the configured port, the shutdown object bound only when the
 * setting allows it, and JNLP generation by the environment service that runs only once. The rule
 * keeps the war and JNLP files, and TestRows keeps the GLOBAL config rows, so the files and
 * settings these tests change are kept.
 */
package com.brirador.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldavio.clientstartup.IUserAuthenticator;
import com.aldavio.services.appserver.AppServerShutdownService;
import com.aldavio.shutdown.client.IShutdown;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.EnvironmentProperties;
import com.brirador.utils.properties.PropertyFile;
import com.brirador.web.TestRows;
import com.brirador.web.TestWebApp;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * What the web app starts: the service registry's services and the remote objects in the RMI
 * registry, as a client looks them up.
 */
public class AppServiceRegistryTest {

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("lib/hotfix.war", "lib/client.war", "lib/aldavio.war/webstart/client.jnlp");

  /** Keeps the stored settings and the record that the JNLPs were generated. */
  private TestRows rows;

  @Before
  public void setUp() throws Exception {
    rows = new TestRows("svc");
    // Keeps the GLOBAL environment settings and the PermGenStatus record, which the JNLP test
    // overwrites and deletes.
    rows.keep("config", "user_id = 'GLOBAL' AND type IN (?, ?)", "environment.global", "PermGenStatus");
  }

  @After
  public void tearDown() throws Exception {
    rows.close();
  }

  @Test
  public void remoteObjectsAreBoundAtStartup() throws Exception {
    new TestWebApp();
    // Looks the objects up as a client would, through the registry port the app was given.
    Registry registry = LocateRegistry.getRegistry("localhost", Integer.parseInt(System.getProperty("webapp.remoteAuthenticationPort")));
    assertTrue(registry.lookup("RemoteUserAuthenticator") instanceof IUserAuthenticator);
    assertTrue(registry.lookup("AldavioRemoteObject_Shutdown") instanceof IShutdown);
  }

  @Test
  public void shutdownObjectIsBoundOnlyWhenAllowed() throws Exception {
    int port;
    // Port 0 lets the system pick a free port. The socket is closed at once so the new registry
    // can take that port.
    ServerSocket s = new ServerSocket(0);
    port = s.getLocalPort();
    s.close();
    ContextHandler context = new ContextHandler();
    context.setInitParameter("remoteAuthenticationPort", String.valueOf(port));
    Registry registry = LocateRegistry.createRegistry(port);

    // Reaches into the loaded PropertyFile settings to switch shutdown off for one start. finally
    // removes the entry, so the second start runs with the setting absent.
    Field field = PropertyFile.class.getDeclaredField("properties");
    field.setAccessible(true);
    Properties settings = (Properties) field.get(PropertyFile.getInstance());
    settings.setProperty("SHOULD_ALLOW_APPSERVER_SHUTDOWN", "false");
    try {
      new AppServerShutdownService(context.getServletContext()).start();
      try {
        registry.lookup("AldavioRemoteObject_Shutdown");
        fail("bound although not allowed");
      } catch (NotBoundException expected) {
      }
    } finally {
      settings.remove("SHOULD_ALLOW_APPSERVER_SHUTDOWN");
    }
    // With the setting absent, the service binds the shutdown object, so absence counts as
    // allowed.
    new AppServerShutdownService(context.getServletContext()).start();
    assertTrue(registry.lookup("AldavioRemoteObject_Shutdown") instanceof IShutdown);
  }

  @Test
  public void environmentServiceGeneratesTheJnlpsOnce() throws Exception {
    ConfigUtil configUtil = ConfigUtil.getDefaultInstance();
    EnvironmentProperties env = EnvironmentProperties.loadFromDatabase(configUtil);
    Properties home = new Properties();
    // Points db.server.home at the jboss.root.dir folder and saves it; the JNLP checked below lies
    // under that folder.
    home.setProperty("db.server.home", new File(System.getProperty("jboss.root.dir")).getAbsolutePath());
    env.setFromProperties(home);
    EnvironmentProperties.saveToDatabase(configUtil, env);
    // Deleting the PermGenMemoryUpdated record lets the next start treat the JNLPs as not yet
    // generated.
    rows.update("DELETE FROM config WHERE user_id = 'GLOBAL' AND type = 'PermGenStatus' AND name = 'PermGenMemoryUpdated'");
    File jnlp = new File(System.getProperty("jboss.root.dir"), "lib/aldavio.war/webstart/client.jnlp");

    jnlp.delete();
    new EnviornmentPropertiesUpdateService().start();
    assertTrue("generate-jnlps ran", jnlp.isFile());
    // The first start writes client.jnlp and stores TRUE under PermGenMemoryUpdated. With that
    // record present, the second start generates nothing, so the deleted file stays gone.
    assertEquals(Boolean.TRUE, configUtil.loadObject("GLOBAL", "PermGenStatus", "PermGenMemoryUpdated"));

    jnlp.delete();
    new EnviornmentPropertiesUpdateService().start();
    assertFalse("it ran once only", jnlp.exists());
  }
}
