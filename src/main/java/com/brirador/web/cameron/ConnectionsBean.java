/*
 * Session-held state for one side's connection page: the typed command and its output text, the
 * table model of sessions, and a flag the servlet sets false when the remote application is
 * missing or a call fails.
 */
package com.brirador.web.cameron;

/**
 * <p>Bean representative of a Cameron-powered form.</p>
 *
 */
public class ConnectionsBean {

    private String commandInput;
    private String commandOutput;
    private WebTableModel webTableModel;
    private boolean connectionAlive = true;

    public ConnectionsBean() {
    }

    public String getCommandInput() {
        return commandInput;
    }

    public void setCommandInput(String commandInput) {
        this.commandInput = commandInput;
    }

    public String getCommandOutput() {
        return commandOutput;
    }

    public void setCommandOutput(String commandOutput) {
        this.commandOutput = commandOutput;
    }

    /**
     * Resets the command text and marks the connection alive again, but keeps the table model, so
     * rows and commands survive between submissions.
     */
    public void clear() {
        commandInput = null;
        commandOutput = null;
        connectionAlive = true;
    }

    public WebTableModel getWebTableModel() {
        return webTableModel;
    }

    public void setWebTableModel(WebTableModel webTableModel) {
        this.webTableModel = webTableModel;
    }

    public boolean getConnectionAlive() {
        return connectionAlive;
    }

    public void setConnectionAlive(boolean connectionAlive) {
        this.connectionAlive = connectionAlive;
    }

}
