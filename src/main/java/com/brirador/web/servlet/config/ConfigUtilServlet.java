package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.IConfigUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigUtilServlet extends HttpServlet
{
  public void doPost (HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    ObjectOutputStream oos = null;
    ObjectInputStream inputFromApplet = null;
    try
    {
      Log.notice("ConfigUtilServlet", "doPst",
        "Recieved request for wired execution from Applet");
      inputFromApplet = new ObjectInputStream(request.getInputStream());
      WrappedWireMethod wrappedWireMethod = null;
      IConfigUtil configUtil = null;
      Object obj = inputFromApplet.readObject();
      wrappedWireMethod = (WrappedWireMethod) obj;
      response.setContentType("application/x-java-serialized-object");
      oos = new ObjectOutputStream(response.getOutputStream());
      Log.notice("ConfigUtilServlet", "doPst",
        "Looking for Config Util Object in Registry withe key  " +
        wrappedWireMethod.getConfigUtilKey().toString());
      if (AppServerConfigUtilRegistry.isPresentInRegistry(wrappedWireMethod.
        getConfigUtilKey()))
      {
        configUtil = AppServerConfigUtilRegistry.getConfigUtil(
          wrappedWireMethod.getConfigUtilKey());
        if (obj instanceof WrappedWireMethod)
        {
          wrappedWireMethod = (WrappedWireMethod) obj;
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
            if (method == null)
            {
              throw new RuntimeException("no such method=" +
                wrappedWireMethod.getwMethod().name + " " +
                wrappedWireMethod.getwMethod().method);
            }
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
          "Not able to found configutil in registry");
      }
    }
    catch (IOException ex)
    {
      Log.notice("ConfigUtilServlet", "doPst",
        "Exception while executing method on Appserver configutil" +
        ex);
      throw ex;
    }
    catch (Exception ex)
    {
      Log.notice("ConfigUtilServlet", "doPst",
        "Exception while executing method on Appserver configutil" +
        ex);
    }
    finally
    {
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
