/*
 * Publishes an application-server shutdown object over RMI. The constructor that takes a
 * ServletContext must run before start(): it registers the BouncyCastle security provider, reads
 * the registry port and the optional export port from servlet init parameters, and turns on RMI
 * SSL when the RMI_SSL system property is true. start() checks a property flag, then creates or
 * locates a registry, exports a new AppServerShutDownProcess and binds it under a fixed name.
 */
package com.aldavio.services.appserver;

import com.brirador.utils.Log;
import com.brirador.utils.properties.PropertyFile;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.library.util.AbstractService;
import com.aldavio.shutdown.client.IShutdown;
import com.aldavio.shutdown.service.AppServerShutDownProcess;
import com.aldavio.shutdown.util.ClientIPValidator;
import com.aldavio.utils.rmi.RMIUtil;

import java.rmi.Remote;
import java.rmi.registry.Registry;
import java.security.Security;

import javax.servlet.ServletContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This class acts as Service implementation for application server shutdown.
 *
 * @see AbstractService
 */
public class AppServerShutdownService extends AbstractService {

    public static final String SERVICE_NAME = "Shutdown Service";
    private static final String CLASS_NAME = AppServerShutdownService.class.getName();
    private ServletContext context;
    private int port;
    private int port2;
    private AppServerShutDownProcess appServerShutDownProcess;
    private IShutdown appServerShutdownServiceStub;

    /**
     * This constructor reads no configuration, so context stays null and both ports stay 0.
     */
    public AppServerShutdownService() { super(SERVICE_NAME, "App Server ShutDown Service", "Automatic");}

    public AppServerShutdownService(ServletContext contextIn) {
        this();
        this.context = contextIn;
        initializeRegistry();
    }

    public void start() throws Exception {
        Log.notice(CLASS_NAME, "start", "Attempting to start AppServerService");

        // true is passed as the fallback, so shutdown stays allowed unless the property says
        // otherwise.
        boolean shouldAllowJbossSHutdown = PropertyFile.getInstance().getBoolean("SHOULD_ALLOW_APPSERVER_SHUTDOWN", true);
        if (!shouldAllowJbossSHutdown) {
            Log.notice(CLASS_NAME, "start", "App server not configured to allow shutdown externally");
            return;
        }
        exportAppserverShutdownService();
    }

    /**
     * Intentionally empty; nothing exported in start() is unexported here.
     */
    public void stop() throws Exception {
    }

    private void exportAppserverShutdownService() throws Exception {
        // The null implementation is never read; exportRMIObject always exports a fresh
        // AppServerShutDownProcess.
        exportRMIObject("AldavioRemoteObject_Shutdown", null);
    }

    private void initializeRegistry() {

        Log.notice(CLASS_NAME, "initializeRegistry", "Attempting to Install Remote Authenticator");

        // The JCA ignores a repeat addProvider for an already installed provider name, so building
        // a second instance adds no duplicate.
        Security.addProvider(new BouncyCastleProvider());
        // A missing or non-numeric parameter makes parseInt throw NumberFormatException out of the
        // constructor.
        this.port = Integer.parseInt(this.context.getInitParameter("remoteAuthenticationPort"));
        // The second port is optional; if it is absent or blank it stays 0, and " 2099 " is
        // trimmed and parsed to 2099.
        String value = this.context.getInitParameter("remoteAuthenticationPort2");
        if (value != null) {
            value = value.trim();
            if (value.length() > 0) {
                this.port2 = Integer.parseInt(value);
            }
        }
        if (PropertyFile.isTrue(System.getProperty("RMI_SSL"))) {
            try {
                // SSL failures are only logged, so construction still finishes without SSL.
                initializeSSL();
            } catch (Exception e) {
                Log.error(getClass().getName(), "initializeRegistry", e.getMessage(), e);
            }

        }
        Log.notice(CLASS_NAME, "initializeRegistry", "Remote Authenticator Installation Done");
    }

    private void exportRMIObject(String name, Remote implementation) {

        Log.notice(CLASS_NAME, "exportRMIObject", "Attempting to export Remote object with name : " + name);

        Registry rmiRegistry = null;

        // try to create new RMI registry
        try {
            Log.notice(CLASS_NAME, "exportRMIObject", "exportRMIObject",
                    new Object[] { "Attempting to Create registry on port : " + this.port });
            rmiRegistry = RMIUtil.createRegistry("localhost", this.port);
            Log.notice(CLASS_NAME, "exportRMIObject", "Registry creation successful on port  " + this.port);
        } catch (Exception e) {
            // Any creation failure is treated as an existing registry or a busy port; the next
            // block then tries a lookup.
            Log.warning(getClass().getName(), "init", "registry already present or port no." + this.port + " already in use.");
        }

        // if the registry could not be created, try to locate an existing one
        try {
            if (rmiRegistry == null)
                rmiRegistry = RMIUtil.getRegistry(ClientIPValidator.getServerIP(), this.port);
            if (rmiRegistry == null) {
                System.out.println("Failed to locate/create RMI registry.");
                return;
            }
            this.appServerShutDownProcess = new AppServerShutDownProcess();
            this.appServerShutdownServiceStub =
                (IShutdown)RMIUtil.exportObject(this.appServerShutDownProcess, this.port2);
            // rebind replaces any earlier binding under this name instead of failing because the
            // name is already bound.
            rmiRegistry.rebind(name, this.appServerShutdownServiceStub);
            Log.info(getClass().getName(), "init", "App Server Shut Down binding successful on port " + this.port2);
        } catch (Exception e) {
            // Errors are logged and not thrown, so start() returns normally even when the export
            // fails.
            Log.error(getClass().getName(), "init", "Failed Exporting App Server  Shutdown process");
            Log.logException(5, e);
        }
    }

    private void initializeSSL() throws Exception {
        // The flag lives in RMIUtil and is shared, so the keystore is loaded only the first time
        // SSL is switched on.
        if (!RMIUtil.isRmiSslEnabled()) {
            RMIUtil.setRmiSslEnabled(true);
        } else {
            return;
        }
        try {
            RMIUtil.setSslKeystore(ConfigHelper.getSSLKeyStoreFile(), ConfigHelper.getSSLKeyStorePassword());
            Log.notice(getClass().getName(), "init", "RMI SSL enabled");
        } catch (Exception e) {
            Log.error(getClass().getName(), "Initialize SSL", "SSL initialization failed, Reason : " + e.getMessage());
            // Rethrown so that initializeRegistry logs the full exception.
            throw e;
        }
    }
}
