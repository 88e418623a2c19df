package com.brirador.web.service;

import com.aldavio.library.util.AbstractService;
import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;

import java.sql.Connection;

/**
 * Checks at start that the app server's database (the default ConfigUtil's) answers, and logs it.
 * A database that does not answer fails the start of this service.
 */
public class DBEngineStatusService extends AbstractService {

  private static final String CLASS_NAME = DBEngineStatusService.class.getName();

  private static final DBEngineStatusService INSTANCE = new DBEngineStatusService();

  private DBEngineStatusService() {
    super("DB_ENGINE_STATUS_SERVICE", "Checks that the database answers", "Automatic");
  }

  public static DBEngineStatusService getInstance() {
    return INSTANCE;
  }

  public void start() throws Exception {
    Connection connection = ConfigUtil.getDefaultInstance().getConnection();
    if (!connection.isValid(10)) {
      throw new Exception("The database " + ConfigUtil.getDefaultInstance().getUserDB() + " does not answer");
    }
    Log.info(CLASS_NAME, "start", "The database " + ConfigUtil.getDefaultInstance().getUserDB() + " answers");
  }

  public void stop() throws Exception {
  }
}
