package com.brirador.web.servlet.config;

import java.io.File;

/**
 * One jar of the hot-fix page: the deploy page's jar data plus the text of the META-INF entry shown.
 */
public class ShowHotFixBean extends DeployJarBean
{
   private String metaData;

   public void setJarFile(File f)
   {
      setFile(f);
   }
   public File getJarFile()
   {
      return getFile();
   }

   public void setMetaData(String s)
   {
      metaData = s;
   }
   public String getMetaData()
   {
      return metaData;
   }
}
