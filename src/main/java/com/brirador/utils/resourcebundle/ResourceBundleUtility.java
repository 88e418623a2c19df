package com.brirador.utils.resourcebundle;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The messages of one resource bundle on the class path, with their placeholders filled in.
 */
public class ResourceBundleUtility {

  private final ResourceBundle bundle;

  private ResourceBundleUtility(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /** The utility of the bundle with this base name, such as "password" for password.properties. */
  public static ResourceBundleUtility getInstance(String bundleName) {
    return new ResourceBundleUtility(ResourceBundle.getBundle(bundleName));
  }

  /** The message of a key with {0}, {1}... replaced by args; null args leave it as written. */
  public String getMessage(String key, Object[] args) {
    String message = bundle.getString(key);
    return args == null ? message : MessageFormat.format(message, args);
  }
}
