/*
 * Walks the plugin folder of the install root depth-first and builds one bean per jar, filling the
 * title and version from each manifest's main attributes. getPluginVersionBeans starts the walk at
 * the root folder, and collect recurses into subfolders. Each jar's plugin is named by its
 * immediate folder, or left blank for jars directly in the root.
 */
package com.aldavio.library.util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The versions of the plugin jars of the installation (&lt;jboss.root.dir&gt;/lib/plugin.war and its
 * plugin folders), read from the jars' manifests.
 */
public class PluginJarVersionUtil {

  private PluginJarVersionUtil() {
  }

  /** One bean a plugin jar, ordered by plugin folder and jar name. */
  public static List<PluginVersionBean> getPluginVersionBeans() {
    List<PluginVersionBean> beans = new ArrayList<PluginVersionBean>();
    // Falls back to the working directory when jboss.root.dir is unset.
    File pluginDir = new File(System.getProperty("jboss.root.dir", "."), "lib" + File.separator + "plugin.war");
    collect(pluginDir, pluginDir, beans);
    return beans;
  }

  private static void collect(File pluginDir, File dir, List<PluginVersionBean> beans) {
    File[] files = dir.listFiles();
    // listFiles gives null for a missing or unreadable folder, so such a folder adds no beans
    // rather than failing.
    if (files == null) {
      return;
    }
    // Sorting by path keeps the order stable from run to run.
    Arrays.sort(files);
    for (File f : files) {
      if (f.isDirectory()) {
        collect(pluginDir, f, beans);
      } else if (f.getName().endsWith(".jar")) {
        // Example: lib/plugin.war/x.jar gets plugin "", while lib/plugin.war/fx/a/y.jar gets "a",
        // its direct parent folder.
        String plugin = dir.equals(pluginDir) ? "" : dir.getName();
        String title = "";
        String version = "";
        try {
          JarFile jar = new JarFile(f);
          try {
            Manifest manifest = jar.getManifest();
            if (manifest != null) {
              Attributes main = manifest.getMainAttributes();
              title = value(main.getValue(Attributes.Name.IMPLEMENTATION_TITLE));
              version = value(main.getValue(Attributes.Name.IMPLEMENTATION_VERSION));
            }
          } finally {
            // Closes the jar even when reading the manifest throws.
            jar.close();
          }
        } catch (IOException e) {
          // A jar that cannot be opened still gets a bean, with the error text put in its version.
          version = "unreadable: " + e.getMessage();
        }
        beans.add(new PluginVersionBean(plugin, f.getName(), title, version));
      }
    }
  }

  private static String value(String s) {
    // Missing manifest attributes become "" so the beans hold no nulls.
    return s == null ? "" : s;
  }

  /** The plugin folder, jar name and the manifest's implementation title and version of one jar. */
  public static class PluginVersionBean implements Serializable {
    private final String plugin;
    private final String jarName;
    private final String title;
    private final String version;

    public PluginVersionBean(String plugin, String jarName, String title, String version) {
      this.plugin = plugin;
      this.jarName = jarName;
      this.title = title;
      this.version = version;
    }

    public String getPlugin() {
      return plugin;
    }

    public String getJarName() {
      return jarName;
    }

    public String getTitle() {
      return title;
    }

    public String getVersion() {
      return version;
    }
  }
}
