package com.brirador.utils.properties;

import java.util.prefs.Preferences;

/**
 * The configuration store of one database login.
 */
public interface IConfigUtil {

  /** The preferences node that a stored properties set is imported into and exported from. */
  Preferences CONFIG_PREFERENCES = Preferences.userRoot().node("com/brirador/config");
}
