/*
 * Holds one session row of the connection statistics table. The three static arrays describe its
 * columns to WebTableModel and must stay index-aligned: position i of each gives the heading, the
 * matching property name and the display style. For example, index 3 pairs "Status" with the
 * status property, a SolidField carrying text and colour, in SOLID style.
 */
package com.brirador.web.cameron;

/**
 * <p>Class representative of the model bean
 * for a row in the connections table presented on
 * the Connection Statistics screen.</p>
 *
 */
public class ConnectionsTableRow {

    /**
     * Headings of the seven columns in display order.
     */
    public static final String[] COLUMN_NAMES =
            new String[]{"Session", "TargetCompId", "SenderCompId", "Status", "Blocked", "InSeqNo", "OutSeqNo"};

    /**
     * Each name matches a getter below, for example inSeqNo to getInSeqNo.
     */
    public static final String[] FIELD_NAMES =
            new String[]{"sessionNumber", "targetCompId", "senderCompId", "status", "blocked", "inSeqNo", "outSeqNo"};

    /**
     * The session number is marked STRONG, the status SOLID and the rest NORMAL.
     */
    public static final Integer[] COLUMN_TYPES =
            new Integer[]{
                WebTableModel.STRONG, WebTableModel.NORMAL, WebTableModel.NORMAL, WebTableModel.SOLID, WebTableModel.NORMAL, WebTableModel.NORMAL, WebTableModel.NORMAL
            };


    /**
     * ConnectionsServlet stores this with a "#" prefix and appends it as is to table commands.
     */
    private String sessionNumber;
    private String targetCompId;
    private String senderCompId;
    private SolidField status;
    private String blocked;
    private String inSeqNo;
    private String outSeqNo;

    /**
     * Constructs a new instance.
     */
    public ConnectionsTableRow() {
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getInSeqNo() {
        return inSeqNo;
    }

    public void setInSeqNo(String inSeqNo) {
        this.inSeqNo = inSeqNo;
    }

    public String getOutSeqNo() {
        return outSeqNo;
    }

    public void setOutSeqNo(String outSeqNo) {
        this.outSeqNo = outSeqNo;
    }

    public String getSenderCompId() {
        return senderCompId;
    }

    public void setSenderCompId(String senderCompId) {
        this.senderCompId = senderCompId;
    }

    public String getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(String sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public SolidField getStatus() {
        return status;
    }

    public void setStatus(SolidField status) {
        this.status = status;
    }

    public String getTargetCompId() {
        return targetCompId;
    }

    public void setTargetCompId(String targetCompId) {
        this.targetCompId = targetCompId;
    }

}
