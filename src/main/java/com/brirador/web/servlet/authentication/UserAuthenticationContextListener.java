/*
 * Publishes one RemoteUserAuthenticator over RMI while the web application is deployed, and
 * withdraws it when the application is undeployed. On start it reads the registry port and an
 * optional export port from context init parameters. It turns on RMI over SSL when the RMI_SSL
 * system property is true and adds the BouncyCastle provider. It then gets a localhost registry
 * from RMIUtil and binds the exported stub under "RemoteUserAuthenticator". On shutdown it
 * unexports the registry and then the authenticator, and nulls both fields so a later start builds
 * them again. Both callbacks are synchronized and print failures rather than throwing them to the
 * container.
 */
package com.brirador.web.servlet.authentication;

import com.brirador.basketserver.RemoteUserAuthenticator;
import com.brirador.utils.Log;
import com.brirador.utils.properties.PropertyFile;
import com.aldavio.clientstartup.IUserAuthenticator;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.utils.rmi.RMIUtil;

import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.Security;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class UserAuthenticationContextListener implements ServletContextListener
{
    private RemoteUserAuthenticator remoteUserAuthenticator;
    private IUserAuthenticator remoteUserAuthenticatorStub;
    private Registry rmiRegistry;

    public synchronized void contextInitialized(ServletContextEvent servletContextEvent)
    {
        try
        {
            ServletContext servletContext = servletContextEvent.getServletContext();
            // A missing or non-numeric remoteAuthenticationPort throws here; the catch below
            // prints it and nothing is published.
            int port = Integer.parseInt(servletContext.getInitParameter("remoteAuthenticationPort"));

            // Stays 0 when remoteAuthenticationPort2 is absent or blank; the value is trimmed
            // first, so " 2000 " parses as 2000.
            int port2 = 0;
            String port2Str = servletContext.getInitParameter("remoteAuthenticationPort2");
            if (port2Str != null)
            {
                port2Str = port2Str.trim();
                if (port2Str.length() > 0)
                {
                    port2 = Integer.parseInt(port2Str);
                }
            }

            boolean rmiSslEnabled = PropertyFile.isTrue(System.getProperty("RMI_SSL"));
            if (rmiSslEnabled)
            {
                RMIUtil.setRmiSslEnabled(rmiSslEnabled);
                RMIUtil.setSslKeystore(ConfigHelper.getSSLKeyStoreFile(), ConfigHelper.getSSLKeyStorePassword());
                Log.info(this.getClass().getName(), "contextInitialized", "RMI SSL enabled");
            }

            System.out.println("Installing RemoteUserAuthenticator...");
            Security.addProvider(new BouncyCastleProvider());
            rmiRegistry = RMIUtil.createRegistry("localhost", port);
            if (rmiRegistry == null)
            {
                System.out.println("Failed to locate/create RMI registry.");
                return;
            }

            // The authenticator is exported only once, so a second start with no destroy in
            // between just rebinds the stub it already has.
            if (remoteUserAuthenticator == null)
            {
                remoteUserAuthenticator = new RemoteUserAuthenticator();
                remoteUserAuthenticatorStub = (IUserAuthenticator)RMIUtil.exportObject(remoteUserAuthenticator, port2);
            }
            rmiRegistry.rebind("RemoteUserAuthenticator", remoteUserAuthenticatorStub);
            System.out.println("RemoteUserAuthenticator installed.");
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public synchronized void contextDestroyed(ServletContextEvent servletContextEvent)
    {
        try
        {
            // The registry goes with its bindings, so a redeploy can create it again.
            if (rmiRegistry != null)
            {
                UnicastRemoteObject.unexportObject(rmiRegistry, true);
                rmiRegistry = null;
            }
            if (remoteUserAuthenticator != null)
            {
                // Passing true unexports the object even if remote calls are still running.
                UnicastRemoteObject.unexportObject(remoteUserAuthenticator, true);
                remoteUserAuthenticator = null;
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
