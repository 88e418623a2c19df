package com.aldavio.base;

/**
 * Which platform process this JVM is, as its start-up declares it.
 */
public class AldavioProcess {

  /** The platform's processes. */
  public enum ProcessCode {
    APP_SERVER
  }

  private static final AldavioProcess INSTANCE = new AldavioProcess();

  private ProcessCode processCode;

  private AldavioProcess() {
  }

  public static AldavioProcess getInstance() {
    return INSTANCE;
  }

  public void setProcessCode(ProcessCode processCode) {
    this.processCode = processCode;
  }
}
