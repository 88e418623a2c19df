/*
 * Holds the values and per-field error messages of the database login form, plus a page-level
 * error and exception. Default database name and port come from the DB_URL system property, with
 * constants used when it cannot be parsed. clearErrors resets only the messages, and clearAll also
 * drops the user name and password.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;

public class LoginBean {
    
    private String dbHostError;
    private String dbHost;
    private String dbNameError;
    private String dbName;
    private String dbUserNameError;
    private String dbUserName;
    private String dbPasswordError;
    private String dbPassword;
    private String dbPortError;
    private String dbPort;
    /**
     * Page-level error text and exception, separate from the per-field messages.
     */
    private String pageError = null;
    private Throwable pageException = null;
    
    public static final String DEFAULT_DB_NAME = "PTS";
    /**
     * Not final, so any code can change these defaults at runtime.
     */
    public static String DEFAULT_DB_HOST = "localhost";
    public static String DEFAULT_DB_PORT = "1521";

    public String getDbHost() {
        return dbHost;
    }

    public void setDbHost(String dbHost) {
        this.dbHost = dbHost;
    }

    public String getDbHostError() {
        return dbHostError;
    }

    public void setDbHostError(String dbHostError) {
        this.dbHostError = dbHostError;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbNameError() {
        return dbNameError;
    }

    public void setDbNameError(String dbNameError) {
        this.dbNameError = dbNameError;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getDbPasswordError() {
        return dbPasswordError;
    }

    public void setDbPasswordError(String dbPasswordError) {
        this.dbPasswordError = dbPasswordError;
    }

    public String getDbPort() {
        return dbPort;
    }

    public void setDbPort(String dbPort) {
        this.dbPort = dbPort;
    }

    public String getDbPortError() {
        return dbPortError;
    }

    public void setDbPortError(String dbPortError) {
        this.dbPortError = dbPortError;
    }

    public String getDbUserName() {
        return dbUserName;
    }

    public void setDbUserName(String dbUserName) {
        this.dbUserName = dbUserName;
    }

    public String getDbUserNameError() {
        return dbUserNameError;
    }

    public void setDbUserNameError(String dbUserNameError) {
        this.dbUserNameError = dbUserNameError;
    }

    public String getPageError() {
        return pageError;
    }

    public void setPageError(String pageError) {
        this.pageError = pageError;
    }

    public Throwable getPageException() {
        return pageException;
    }

    public void setPageException(Throwable pageException) {
        this.pageException = pageException;
    }
    
    /**
     * Reads the third part of DB_URL; any other shape falls back to DEFAULT_DB_NAME.
     */
    public static String getDefaultDBName(){
        String defaultDBName = null;
        String urlItems[] = parseDBURL();
        // Exactly three parts are required; host:port/service style URLs split into two parts and
        // use the default.
        if (urlItems != null && urlItems.length == 3){            
            defaultDBName = urlItems[2];
        }else{
            defaultDBName = DEFAULT_DB_NAME;
            // An array prints as a type and identity string, or "null", not as its contents.
            Log.info(LoginBean.class.getName(), "getDefaultDBName", "Cannot parse the urlItems "+urlItems+" Hence pointing to defautDBName "+DEFAULT_DB_NAME);
        }
        return defaultDBName;
    }
    
    /**
     * Reads the second part of DB_URL, falling back to DEFAULT_DB_PORT.
     */
    public static String getDefaultDBPort(){
        String defaultDBPort= null;
        String urlItems[] = parseDBURL();
        if (urlItems != null && urlItems.length == 3){            
            defaultDBPort = urlItems[1];
        }else{
            defaultDBPort = DEFAULT_DB_PORT;
            Log.info(LoginBean.class.getName(), "getDefaultDBPort", "Cannot parse the urlItems "+urlItems+" Hence pointing to defaultDBPort "+DEFAULT_DB_PORT);
        }
        return defaultDBPort;
    }
    
    public static String[] parseDBURL(){
        String dbURL = System.getProperty("DB_URL"); //ex: jdbc:oracle:thin:@203.0.113.10:1521:PTS
        String urlItems[] = null;
        try{
            String rightPart = dbURL.substring(dbURL.lastIndexOf("@")+1);
            urlItems = rightPart.split(":");
        }catch(Exception e){
            Log.error(LoginBean.class.getName(), "parseDBURL", "Cannot parse the dbURL , Reason : "+e.getMessage());
        }
        return urlItems;
    }

    /**
     * Resets only the messages and keeps the entered values, so a redrawn form stays filled.
     */
    public void clearErrors() {
        dbHostError = null;
        dbNameError = null;
        dbUserNameError = null;
        dbPasswordError = null;
        dbPortError = null;
        pageError = null;
        pageException = null;
    }

    /**
     * Also clears the credentials but keeps host, name and port.
     */
    public void clearAll() {
        clearErrors();
        dbUserName = null;
        dbPassword = null;
    }
}
