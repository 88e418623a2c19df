/*
 * Runs a method call sent as one serialized WrappedWireMethod in a POST body against the caller's
 * ConfigUtil held in AppServerConfigUtilRegistry, and writes the return value back as a serialized
 * object. Reading is limited to the class names in WIRE_CLASSES. The call runs only when the
 * caller's session holds a ConfigUtil whose user and database key equals the key in the request,
 * that key is registered, the wrapped name field is "ConfigUtil" in any case, and the method is
 * public and not static. I/O errors go back to the container, and any other exception gives a 500
 * response.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.IConfigUtil;
import com.brirador.web.servlet.utilities.AppServerConfigUtilKey;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ConfigUtilServlet extends HttpServlet
{
  /**
   * The only classes read from a request: the wrapped call and its key, and the
   * parameter types and argument values of the ConfigUtil methods.
   */
  private static final Set WIRE_CLASSES = new HashSet(Arrays.asList(new String[] {
    WrappedWireMethod.class.getName(), WrappedWireMethod.WireMethod.class.getName(),
    AppServerConfigUtilKey.class.getName(), "[Ljava.lang.Class;", "[Ljava.lang.Object;",
    "java.lang.Object", "java.lang.String", "[Ljava.lang.String;", "[B", "boolean", "int",
    "java.lang.Boolean", "java.lang.Integer", "java.lang.Number", "java.util.List",
    "java.util.ArrayList", "java.util.Properties", "java.util.Hashtable",
    "com.aldavio.config.ConfigInfo", "com.brirador.utils.db.RemoteTableBean",
    "com.brirador.utils.properties.ConfigUtil$PropertiesBean",
    "com.brirador.web.servlet.config.AbstractConfigBean",
    "com.brirador.web.servlet.config.MultipleUserBean",
    "com.brirador.web.servlet.config.UserBean",
    "com.brirador.web.servlet.config.MultipleUserInfoBean"}));

  public void doPost (HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    ObjectOutputStream oos = null;
    ObjectInputStream inputFromApplet = null;
    try
    {
      Log.notice("ConfigUtilServlet", "doPst",
        "Recieved request for wired execution from Applet");
      // resolveClass is consulted for every class descriptor in the stream, including nested field
      // and array types, so one unlisted class aborts readObject with InvalidClassException, an
      // IOException that is rethrown below.
      inputFromApplet = new ObjectInputStream(request.getInputStream())
      {
        protected Class resolveClass(ObjectStreamClass desc)
          throws IOException, ClassNotFoundException
        {
          if (!WIRE_CLASSES.contains(desc.getName()))
          {
            throw new InvalidClassException(desc.getName(), "not a wire class");
          }
          return super.resolveClass(desc);
        }
      };
      WrappedWireMethod wrappedWireMethod = null;
      IConfigUtil configUtil = null;
      Object obj = inputFromApplet.readObject();
      // Any other top-level type fails here with ClassCastException, which ends as a 500 response.
      wrappedWireMethod = (WrappedWireMethod) obj;
      response.setContentType("application/x-java-serialized-object");
      // The stream header is written before any check, so a refused call returns only that header
      // and no object.
      oos = new ObjectOutputStream(response.getOutputStream());
      Log.notice("ConfigUtilServlet", "doPst",
        "Looking for Config Util Object in Registry withe key  " +
        wrappedWireMethod.getConfigUtilKey().toString());
      // Only the caller's own login: its session holds the ConfigUtil of the key.
      HttpSession session = request.getSession(false);
      ConfigUtil login = session == null ? null
        : (ConfigUtil) session.getAttribute(AbstractConfigServlet.ATTR_CONFIGUTIL);
      // The login's own key must equal the requested key, and the key must also be registered,
      // before any registry object is used.
      if (login != null && new AppServerConfigUtilKey(login.getUserDBUsr(),
        login.getUserDB()).equals(wrappedWireMethod.getConfigUtilKey()) &&
        AppServerConfigUtilRegistry.isPresentInRegistry(wrappedWireMethod.
        getConfigUtilKey()))
      {
        configUtil = AppServerConfigUtilRegistry.getConfigUtil(
          wrappedWireMethod.getConfigUtilKey());
        if (obj instanceof WrappedWireMethod)
        {
          wrappedWireMethod = (WrappedWireMethod) obj;
          // Only a wrapped call whose name field is "ConfigUtil" runs; any other name ends with
          // nothing written after the header.
          if (wrappedWireMethod.getwMethod().name.equalsIgnoreCase(
            "ConfigUtil"))
          {
            Log.notice("ConfigUtilServlet", "doPst",
              "Creating Method Object ");
            /**
             * get class of remote object and get same
             * method(methodName,parmType) from that class
             */
            Method method = configUtil.getClass().getMethod(
              wrappedWireMethod.getwMethod().method,
              wrappedWireMethod.getwMethod().parmType);
            Log.notice("ConfigUtilServlet", "doPst",
              "Method  object created ");
            // getMethod finds only public methods, inherited ones included, and throws
            // NoSuchMethodException when no name and parameter types match; static methods are
            // refused, so only calls on the registry object run.
            if (method == null || Modifier.isStatic(method.getModifiers()))
            {
              throw new RuntimeException("no such method=" +
                wrappedWireMethod.getwMethod().name + " " +
                wrappedWireMethod.getwMethod().method);
            }
            // An exception thrown by the invoked method arrives wrapped in
            // InvocationTargetException and becomes a 500 response.
            Log.notice("ConfigUtilServlet", "doPost",
              "Invoking method on Configutil Object via applet");
            /**
             * invoke the method on ConfigUtil object in 
             * Registry
             */
            Object result = method.invoke(configUtil,
              wrappedWireMethod.getwMethod().args);
            Log.notice("ConfigUtilServlet", "doPost",
              "Method Executed Successfully");
            /**
             * send the result of method invocation back to
             * caller
             */
            oos.writeObject(result);
            Log.notice("ConfigUtilServlet", "doPst",
              "Result sent back via wire  ");
          }
        }
      }
      else
      {
        Log.notice("ConfigUtilServlet", "doPost",
          "Not able to found configutil of the caller's login in registry");
      }
    }
    catch (IOException ex)
    {
      Log.notice("ConfigUtilServlet", "doPst",
        "Exception while executing method on Appserver configutil" +
        ex);
      // Rethrown so the container handles it, InvalidClassException from the class filter
      // included.
      throw ex;
    }
    catch (Exception ex)
    {
      Log.notice("ConfigUtilServlet", "doPst",
        "Exception while executing method on Appserver configutil" +
        ex);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    finally
    {
      // Each stream is closed in its own try, so a failure closing one still lets the other close;
      // close errors are only logged.
      if (inputFromApplet != null)
      {
        try
        {
          inputFromApplet.close();
        }
        catch (IOException e1)
        {
          Log.error(this.getClass().getName(), "doPost", e1);
        }
      }
      if (oos != null)
      {
        try
        {
          oos.close();
        }
        catch (IOException e1)
        {
          Log.error(this.getClass().getName(), "doPost", e1);
        }
      }
    }
  }
}
