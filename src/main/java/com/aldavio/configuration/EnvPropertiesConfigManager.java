package com.aldavio.configuration;

/**
 * The environments that the configuration manager holds: the configuration "/Environments" has
 * one child per environment, whose children are its settings (such as SERVER_ROOT, the
 * installation root of its servers), and the child ACTIVE_ENVIRONMENT, whose value is the key of
 * the environment in use.
 */
public class EnvPropertiesConfigManager {

  public static final String ENVIRONMENTS = "/Environments";
  public static final String ACTIVE_ENVIRONMENT = "ACTIVE_ENVIRONMENT";
  public static final String SERVER_ROOT = "SERVER_ROOT";

  private final IConfigManager configManager;

  public EnvPropertiesConfigManager(IConfigManager configManager) {
    this.configManager = configManager;
  }

  /** The environment in use, or null when the configuration manager names none. */
  public Config getActiveEnvironment() throws Exception {
    Config environments = configManager.getConfig(ENVIRONMENTS);
    if (environments == null) {
      return null;
    }
    Config active = environments.getChild(ACTIVE_ENVIRONMENT);
    return active == null || active.getValue() == null ? null : environments.getChild(active.getValue());
  }
}
