/*
 * Serves the connection statistics page for GET and POST alike. After a login check it gets the
 * session's request-to-bean mapper and one ConnectionsBean per side. It runs any input for the
 * side named by the "source" parameter, then refreshes both sides' tables from an "s_stats all"
 * query and forwards to connections.jsp. Beans and the mapper live in the HTTP session, so a
 * submitted row index refers to the rows built on the previous request. Failures are printed and
 * reach the page only through each bean's connectionAlive flag.
 */
package com.brirador.web.cameron;

import com.cameronsystems.fix.rmi.ICameronFixApplication;
import com.cameronsystems.util.text.table.Table;
import com.cameronsystems.util.text.table.TableSet;
import com.brirador.web.servlet.bean.RequestBeanMapper;
import com.brirador.web.servlet.config.LoginServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Implements the Connection Statistics page, showing the sessions of the
 * buy and sell FIX applications and sending commands to them.</p>
 *
 */
public class ConnectionsServlet extends HttpServlet {

    /**
     * Service an HTTP GET request.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * Service an HTTP POST request.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Access needs either of two validateUser checks to pass. Otherwise the user is sent to
        // login and no beans are touched; exceptions from the redirect are printed and swallowed
        // so the method still returns.
        if (!LoginServlet.validateUser(request, "aldavio") && !LoginServlet.validateUser(request, "indigo")) {
            try {
                LoginServlet.redirectToLogin(request, response);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }

        HttpSession session = request.getSession(true);

        //allocate / obtain request <---> form bean mapper
        RequestBeanMapper requestBeanMapper = (RequestBeanMapper) session.getAttribute("requestBeanMapper");
        // The mapper is created once per session and reused on later requests.
        if (requestBeanMapper == null) {
            requestBeanMapper = new RequestBeanMapper();
            session.setAttribute("requestBeanMapper", requestBeanMapper);
        }

        //acquire FIX applications
        ICameronFixApplication buyApp = ApplicationSource.getInstance().getBuyFixApplication().getApplication();
        // Either handle is null while its monitor thread is not connected; processInput and
        // acquireStats treat null as a dead connection.
        ICameronFixApplication sellApp = ApplicationSource.getInstance().getSellFixApplication().getApplication();

        //acquire connections form beans
        ConnectionsBean buyConnectionsBean = acquireConnectionsBean("buyConnectionsBean", "buyConnectionsForm", "Buy Connection Statistics", session);
        ConnectionsBean sellConnectionsBean = acquireConnectionsBean("sellConnectionsBean", "sellConnectionsForm", "Sell Connection Statistics", session);

        //process form submission
        String source = request.getParameter("source");
        // Only the side named by source handles input. Any other or missing value skips input and
        // just refreshes both tables.
        if ("buy".equals(source)) {
            processInput(request, buyConnectionsBean, "buyConnectionsBean.", buyApp, requestBeanMapper);
        } else if ("sell".equals(source)) {
            processInput(request, sellConnectionsBean, "sellConnectionsBean.", sellApp, requestBeanMapper);
        }

        //acquire statistics
        acquireStats(buyConnectionsBean, buyApp);
        // Stats are fetched after input, so the rows reflect state after any command sent above.
        // Both sides are refreshed whatever the source.
        acquireStats(sellConnectionsBean, sellApp);

        //forward request to connections.jsp to render output.
        request.getRequestDispatcher("connections.jsp").forward(request, response);
    }

    /**
     * Does the work of acquiring a connections bean (either a buy bean or a sell bean).
     */
    private ConnectionsBean acquireConnectionsBean(String id, String formName, String tableName, HttpSession session) {
        // Returns the session bean under id, building its table model on first use so table setup
        // happens once per session.
        ConnectionsBean connectionsBean = (ConnectionsBean) session.getAttribute(id);

        if (connectionsBean == null) {
            connectionsBean = new ConnectionsBean();

            WebTableModel webTableModel = new WebTableModel();

            //setup name of table
            webTableModel.setFormName(formName);
            webTableModel.setTableTitle(tableName);

            //setup columns
            webTableModel.setColumnNames(ConnectionsTableRow.COLUMN_NAMES);
            webTableModel.setFieldNames(ConnectionsTableRow.FIELD_NAMES);
            webTableModel.setColumnTypes(ConnectionsTableRow.COLUMN_TYPES);

            //setup action buttons
            webTableModel.setShowActionButtons(false);

            //setup commands
            webTableModel.setCommands(new String[]{"s_connect", "s_disconnect", "s_reset", "s_drop", "s_block", "s_unblock", "s_list", "s_stats"});
            // The order of the command list fixes the commandIndex values the page submits: index
            // 0 is s_connect and index 7 is s_stats.
            webTableModel.setShowCommands(true);

            webTableModel.setShowRadioButtons(true);

            connectionsBean.setWebTableModel(webTableModel);

            session.setAttribute(id, connectionsBean);
        }

        // Set alive on every request; processInput and acquireStats set it false again if their
        // side is down.
        connectionsBean.setConnectionAlive(true);

        return connectionsBean;
    }

    /**
     * Does work of processing input.
     */
    private void processInput(HttpServletRequest request, ConnectionsBean connectionsBean, String parseID, ICameronFixApplication app, RequestBeanMapper requestBeanMapper) {
        try {

            if (app == null) {
                connectionsBean.setConnectionAlive(false);
                return;
            }

            // clear runs before mapping so values from the last submission do not carry into this
            // one when the form omits them.
            connectionsBean.clear();

            //parse the form elements using the requestBeanMapper
            requestBeanMapper.map(request, connectionsBean, parseID);

            connectionsBean.setConnectionAlive(true);

            WebTableModel webTableModel = connectionsBean.getWebTableModel();

            // A "help" action runs the help command. A "command" action runs a table command
            // against the selected row. Any other non-null action runs the free-text input, and a
            // null action runs nothing.
            String action = request.getParameter("action");

            if ((app != null) && (action != null)) {
                if ("help".equals(action)) {
                    TableSet tableSet = app.getCommandLine().processCommand("help");
                    connectionsBean.setCommandOutput(tableSet.toString().trim());
                } else if ("command".equals(action)) {
                    String commandIndex = request.getParameter("commandIndex");
                    // commandIndex indexes the command list set in acquireConnectionsBean; "2"
                    // selects s_reset. A missing or non-numeric value throws, and the outer catch
                    // turns that into connectionAlive false.
                    String command = (String) webTableModel.getCommands().get(Integer.parseInt(commandIndex));

                    String rowIndex = request.getParameter("selectedRows");
                    if (rowIndex != null) {
                        // selectedRows indexes the rows built by the previous request's
                        // acquireStats, because this runs before this request's refresh.
                        ConnectionsTableRow row = (ConnectionsTableRow) webTableModel.getRows().get(Integer.parseInt(rowIndex));
                        String sessionNum = row.getSessionNumber();
                        // The session number already carries a leading "#", so command index 2 on
                        // session "#5" sends "s_reset #5".
                        TableSet tableSet = app.getCommandLine().processCommand(command + " " + sessionNum);
                        connectionsBean.setCommandOutput(tableSet.toString().trim());
                    }

                } else {
                    String input = connectionsBean.getCommandInput();
                    // Whitespace-only input is ignored, but the text sent on the next lines is the
                    // untrimmed original.
                    if (input != null) {
                        input = input.trim();
                        if (input.length() > 0) {
                            TableSet tableSet = app.getCommandLine().processCommand(connectionsBean.getCommandInput());
                            connectionsBean.setCommandOutput(tableSet.toString().trim());
                        }
                    }
                }
            }

            // Pauses 1.25 seconds after any handled input, even when no command ran, before doPost
            // goes on to the statistics query.
            Thread.sleep(1250);

        } catch (Throwable t) {
            // Any failure, such as a bad index or a remote exception, is printed and shown only as
            // connectionAlive false; output set before the failure stays.
            t.printStackTrace();
            connectionsBean.setConnectionAlive(false);
        }
    }

    /**
     * Does the work of acquiring statistics for a given application.
     */
    private void acquireStats(ConnectionsBean connectionsBean, ICameronFixApplication app) {
        try {

            if (app == null) {
                connectionsBean.setConnectionAlive(false);
                return;
            }

            // Only the first table of the result is read. Each data row is indexed at positions 0
            // to 6 as session, target, sender, status, blocked, in and out sequence numbers.
            TableSet tableSet = app.getCommandLine().processCommand("s_stats all");
            Table t = tableSet.get(0);

            WebTableModel webTableModel = connectionsBean.getWebTableModel();

            // A missing first table empties the page table rather than keeping the old rows.
            if (t == null) {
                webTableModel.setRows(new ConnectionsTableRow[0]);
            } else {
                String[][] data = t.getData();

                ConnectionsTableRow[] rows = new ConnectionsTableRow[data.length];
                String[] d;
                ConnectionsTableRow row;

                for (int r = 0; r < data.length; r++) {
                    d = data[r];

                    row = new ConnectionsTableRow();

                    // Example: a raw session value "5" becomes "#5", the form later appended to
                    // table commands.
                    row.setSessionNumber("#" + d[0]);
                    row.setTargetCompId(d[1]);
                    row.setSenderCompId(d[2]);
                    // Status "DOWN" in any letter case shows red (#FF0000); every other value
                    // shows green (#009900).
                    row.setStatus(new SolidField(d[3], ("DOWN".equalsIgnoreCase(d[3]) ? "#FF0000" : "#009900")));
                    row.setBlocked(d[4]);
                    row.setInSeqNo(d[5]);
                    row.setOutSeqNo(d[6]);

                    rows[r] = row;
                }

                // Rows replace the model's rows only after all are built. A row with fewer than
                // seven columns throws first, leaving the previous rows in place and the flag
                // false.
                webTableModel.setRows(rows);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            connectionsBean.setConnectionAlive(false);
        }
    }

}
