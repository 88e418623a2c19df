package com.brirador.utils.properties;

import com.aldavio.config.ConfigInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * The configuration store of one database login.
 */
public interface IConfigUtil {

  /** The preferences node that a stored properties set is imported into and exported from. */
  Preferences CONFIG_PREFERENCES = Preferences.userRoot().node("com/brirador/config");

  /** The user's stored configs that match any of the criteria. */
  List<ConfigUtil.UserConfigBean> loadObjects(List<ConfigInfo> criteria, String userName) throws SQLException;
}
