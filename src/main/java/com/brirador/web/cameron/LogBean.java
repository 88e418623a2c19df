/*
 * Form state for a log viewer page: the file names to choose from, the chosen file, and search
 * inputs for a regular expression, its capturing group and a client order ID. It also holds which
 * of five filter modes applies. The bean only holds values; no filtering happens here.
 */
package com.brirador.web.cameron;

/**
 * <p>Bean representative of a Cameron-Viewer-powered form.</p>
 *
 */
public class LogBean {
  
  /**
   * Display labels for the filter choices. The selected value is the label text itself, so
   * renaming an entry changes which fixFilter values match.
   */
  public static final String[] OPTIONS_fixFilter = new String[] {
    "FIX Messages Only",
    "Order History",
    "Orders with Busts/Corrections",
    "Regular Expression Search",
    "Entire File"
  };
  
  public static final String DEFAULT_fixFilter = OPTIONS_fixFilter[0];

  private String[] logFileNames;
  private String logFile;
  private String regularExpression;
  private String clientOrderID;
  /**
   * Starts at the first option, so a new bean has a filter before the form sets one.
   */
  private String fixFilter = DEFAULT_fixFilter;
  /**
   * Kept as a string; nothing here checks that it names a group present in regularExpression.
   */
  private String regExpCapturingGroup;

  /**
   * Constructs a new instance.
   */
  public LogBean() {
  }

  public String getClientOrderID() {
    return clientOrderID;
  }

  public void setClientOrderID(String clientOrderID) {
    this.clientOrderID = clientOrderID;
  }

  public String getFixFilter() {
    return fixFilter;
  }

  public void setFixFilter(String fixFilter) {
    this.fixFilter = fixFilter;
  }

  public String getLogFile() {
    return logFile;
  }

  public void setLogFile(String logFile) {
    this.logFile = logFile;
  }

  public String[] getLogFileNames() {
    return logFileNames;
  }

  public void setLogFileNames(String[] logFileNames) {
    this.logFileNames = logFileNames;
  }

  public String getRegularExpression() {
    return regularExpression;
  }

  public void setRegularExpression(String regularExpression) {
    this.regularExpression = regularExpression;
  }
  
  public String getRegExpCapturingGroup() {
    return regExpCapturingGroup;
  }
  
  public void setRegExpCapturingGroup(String regExpCapturingGroup) {
    this.regExpCapturingGroup = regExpCapturingGroup;
  }

}
