/*
 * Mutable bean describing a jar: its name, plus last-modified time and length stored as strings.
 * It also holds the File itself, four raw lists of related beans, a deleted flag, a displayed flag
 * and an upload option. Each property is a plain field with a getter and setter and no validation;
 * uploadOption starts as "default" and displayed as false.
 */
package com.brirador.web.servlet.config;

import java.io.File;
import java.util.ArrayList;

public class DeployJarBean extends AbstractConfigBean
{
   private String name;
   private String lastModified;
   private String length;
   private File file;
   /**
    * The lists are stored and returned by reference, so a caller that changes a returned list
    * changes this bean's list too.
    */
   private ArrayList hotFixBeans;
   private ArrayList pluginBeans;
   private ArrayList clientBeans;
   private ArrayList externalBeans;

   private boolean deleted;
   private String uploadOption = "default";
   private boolean displayed = false;
   
   /**
    * The same values 2, 3 and 4 as CopyPropertiesServlet's codes; nothing in this class reads
    * them.
    */
   public static final int STATUS_NO_ACTION = 2;
   public static final int STATUS_FILE_UPLOADED = 3;
   public static final int STATUS_BAD_UPLOAD = 4;
   
   public void setName(String s)
   {
      name = s;
   }
   public String getName()
   {
      return name;
   }

   public void setLastModified(String s)
   {
      lastModified = s;
   }
   public String getLastModified()
   {
      return lastModified;
   }

   public void setLength(String s)
   {
      length = s;
   }
   public String getLength()
   {
      return length;
   }

   public void setFile(File f)
   {
      file = f;
   }
   public File getFile()
   {
      return file;
   }

   public ArrayList getHotFixBeans()
   {
      return hotFixBeans;
   }
   public void setHotFixBeans(ArrayList list)
   {
      hotFixBeans = list;
   }

   public ArrayList getPluginBeans()
   {
      return pluginBeans;
   }
   public void setPluginBeans(ArrayList list)
   {
      pluginBeans = list;
   }

   public ArrayList getClientBeans()
   {
      return clientBeans;
   }
   public void setClientBeans(ArrayList list)
   {
      clientBeans = list;
   }

   public ArrayList getExternalBeans()
   {
      return externalBeans;
   }
   public void setExternalBeans(ArrayList list)
   {
      externalBeans = list;
   }

   public boolean isDeleted()
   {
      return deleted;
   }
   public void setDeleted(boolean yes)
   {
      deleted = yes;
   }

   public void setUploadOption(String s)
   {
      uploadOption = s;
   }
   public String getUploadOption()
   {
      return uploadOption;
   }
   
   public void setDisplayed(boolean b)
   {
   	displayed = b;
   }
   public boolean isDisplayed()
   {
   	return displayed;
   }
}
