/*
 * Runs WEBADMIN_API stored functions and one procedure over JDBC and turns their cursors into
 * sorted sets of comp ID strings, Destination beans or User beans, or a text result for an
 * assignment. Each method that touches the database takes a connection from CommonDBLayer and
 * closes its result set, statement and connection in finally, so no JDBC object outlives a call.
 * On SQLException the readers log it and return what they had gathered, while assignDestinations
 * returns a failure text. getDestinationsWithRemoteCompIds reuses getAllDestinations and filters
 * in memory.
 */
package com.brirador.web.dwr.assigndestination;

import com.brirador.utils.Log;
import com.brirador.web.dwr.common.CommonDBLayer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class AssignManagerDBLayer {
    /**
     * The class has no other field and every method works only on local variables, so this one
     * instance carries no data between calls.
     */
    private static volatile AssignManagerDBLayer singleton = null;

    private AssignManagerDBLayer() {
    }

    /**
     * Synchronizing the whole method makes the null check and the assignment one step, so two
     * threads arriving together cannot each create an instance.
     */
    static public synchronized AssignManagerDBLayer getInstance() {
        if (singleton == null) {
            singleton = new AssignManagerDBLayer();
        }
        return singleton;
    }

    public Set getDestinationsWithRemoteCompIds(String[] remoteCompIds) {
        Set<Destination> destinations = new TreeSet<Destination>();
        // Fetches every destination in one database call; the remoteCompIds filter below is
        // applied in memory, not by the stored function.
        destinations = getAllDestinations();
        Set returnSet = new TreeSet();
        // Keeps each destination whose compId equals any entry of remoteCompIds, stopping the
        // inner loop at the first match. For IDs {"A","C"} over destinations with compIds A, B, C,
        // the first and third are kept; an empty array keeps none. The TreeSet orders the result
        // by destName.
        Iterator iter = destinations.iterator();
        while (iter.hasNext()) {
            Destination dest = (Destination) iter.next();
            for (int i = 0; i < remoteCompIds.length; i++) {
                if (remoteCompIds[i].equals(dest.getCompId())) {
                    returnSet.add(dest);
                    break;
                }
            }
        }
        return returnSet;
    }

    /**
     * Collects the COMPID column of every GETCOMPIDS row into a TreeSet, giving distinct IDs in
     * ascending order; after a SQLException it returns the IDs read before the failure.
     */
    public Set getAllRemoteCompIds() {
        Set<String> remoteCompIDs = new TreeSet<String>();
        CallableStatement cs = null;
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = CommonDBLayer.getInstance().getConnection();
            // The PL/SQL block assigns the function result to bind 1, which is registered as a
            // cursor so getObject(1) can be read back as a ResultSet.
            cs = conn.prepareCall("begin ? := WEBADMIN_API.GETCOMPIDS(); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.executeQuery();
            rs = (ResultSet) cs.getObject(1);
            while (rs.next()) {
                String compid = rs.getString("COMPID");
                // A null COMPID would make TreeSet.add throw NullPointerException, which the
                // SQLException catch does not handle; the finally block still closes everything.
                remoteCompIDs.add(compid);
            }
            // Returning inside try still runs finally first, so the set is handed back only after
            // rs, cs and conn are closed.
            return remoteCompIDs;
        }
        catch (SQLException e) {
            Log.warning(this.getClass().getName(), "getAllRemoteCompIds", e.getMessage());
            e.printStackTrace();
        }
        finally {
            // Each close has its own try so a failure on one does not skip the rest; the order is
            // result set, statement, connection.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllRemoteCompIds ", e);
            }
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllRemoteCompIds ", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllRemoteCompIds ", e);
            }
        }
        return remoteCompIDs;
    }

    /**
     * Calls GETDESTINATIONS with all 17 filter arguments null and builds one Destination per row
     * from COMPID and DESTNAME.
     */
    public Set getAllDestinations() {
        Set<Destination> destinations = new TreeSet<Destination>();
        CallableStatement cs = null;
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = CommonDBLayer.getInstance().getConnection();
            cs = conn.prepareCall("begin ? := WEBADMIN_API.GETDESTINATIONS(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, null);
            cs.setString(3, null);
            cs.setString(4, null);
            cs.setString(5, null);
            cs.setObject(6, null);
            cs.setString(7, null);
            cs.setString(8, null);
            cs.setString(9, null);
            cs.setString(10, null);
            cs.setString(11, null);
            cs.setString(12, null);
            cs.setString(13, null);
            cs.setString(14, null);
            cs.setObject(15, null);
            cs.setObject(16, null);
            cs.setString(17, null);
            // The last argument has a collection type, so its null is bound with Types.ARRAY and
            // the SQL type name USERID_VARRAY rather than with setString.
            cs.setNull(18, Types.ARRAY,"USERID_VARRAY");
            cs.executeQuery();
            rs = (ResultSet) cs.getObject(1);
            // Ids run 1, 2, 3 in cursor order, but the TreeSet orders by destName and drops a row
            // whose name is already present, so ids can skip: rows X, Y, X get ids 1, 2, 3 and the
            // set keeps X(1) and Y(2).
            int count = 1;
            while (rs.next()) {
                Destination destinationBean = new Destination();
                destinationBean.setCompId(rs.getString("COMPID"));
                destinationBean.setDestName(rs.getString("DESTNAME"));
                destinationBean.setId(count++);
                destinations.add(destinationBean);
            }
            return destinations;
        }
        catch (SQLException e) {
            Log.warning(this.getClass().getName(), "getAllDestinations", e.getMessage());
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllDestinations ", e);
            }
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllDestinations ", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllDestinations ", e);
            }
        }
        return destinations;
    }

    /**
     * compIds is sent as a single ALDAVIO.COMPID_VARRAY argument. This method returns only after
     * the finally block; on SQLException it returns the users read so far, possibly none.
     */
    public Set getUsersWithCompIds(String[] compIds) {
        CallableStatement cs = null;
        Connection conn = null;
        ResultSet rs = null;
        Set<User> users = new TreeSet<User>();
        try {
            conn = CommonDBLayer.getInstance().getConnection();
            cs = conn.prepareCall("begin ? := WEBADMIN_API.GETUSERSBYCOMPID(?); end;");
            // The descriptor is resolved by SQL type name over conn, so it can only be created
            // after getConnection, and the ARRAY is built on that same connection.
            ArrayDescriptor destdesc = ArrayDescriptor.createDescriptor("ALDAVIO.COMPID_VARRAY", conn);
            ARRAY compidsarray = new ARRAY(destdesc, conn, compIds);
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setArray(2, compidsarray);
            cs.executeQuery();
            rs = (ResultSet) cs.getObject(1);
            // Users are numbered from 1 in cursor order; their order in the set and which rows
            // count as duplicates follow User's compareTo.
            int count = 1;
            while (rs.next()) {
                User user = new User(count++, rs.getString("USERID"), rs.getString("COMPID"));
                users.add(user);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
            Log.warning(this.getClass().getName(), "getUsersWithCompIds", "Failed. " + e.getMessage());
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getUsersWithCompIds ", e);
            }
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getUsersWithCompIds ", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getUsersWithCompIds ", e);
            }
        }
        return users;
    }


    /**
     * Same flow as getAllRemoteCompIds, but reads COMPID from the cursor of
     * WEBADMIN_API.GETUSERCOMPIDS.
     */
    public Set getAllCompIds() {
        Set<String> compIDs = new TreeSet<String>();
        CallableStatement cs = null;
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = CommonDBLayer.getInstance().getConnection();
            cs = conn.prepareCall("begin ? := WEBADMIN_API.GETUSERCOMPIDS(); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.executeQuery();
            rs = (ResultSet) cs.getObject(1);
            while (rs.next()) {
                String compid = rs.getString("COMPID");
                compIDs.add(compid);
            }
            return compIDs;
        }
        catch (SQLException e) {
            Log.warning(this.getClass().getName(), "getAllCompIds", e.getMessage());
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllCompIds ", e);
            }
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllCompIds ", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllCompIds ", e);
            }
        }
        return compIDs;
    }

    /**
     * Calls GETUSERS with every filter null and turns each row's USERID and COMPID into a User
     * numbered from 1 in cursor order.
     */
    public Set getAllUsers() {
        Set<User> users = new TreeSet<User>();
        CallableStatement cs = null;
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = CommonDBLayer.getInstance().getConnection();
            cs = conn.prepareCall("begin ? := WEBADMIN_API.GETUSERS(?, ?, ?, ?, ?, ?, ? , ? , ? , ?, ?, ?, ?, ?); end;");
            cs.registerOutParameter(1, OracleTypes.CURSOR);
            cs.setString(2, null);
            cs.setString(3, null);
            cs.setString(4, null);
            cs.setString(5, null);
            cs.setString(6, null);
            cs.setString(7, null);
            cs.setString(8, null);
            cs.setObject(9,null);
            cs.setObject(10,null);
            ArrayDescriptor compiddesc = ArrayDescriptor.createDescriptor("ALDAVIO.COMPID_VARRAY", conn);
            ArrayDescriptor userdesc = ArrayDescriptor.createDescriptor("ALDAVIO.USERID_VARRAY", conn);
            new ARRAY(compiddesc, conn, null);
            new ARRAY(userdesc, conn, null);
            // Both collection-typed arguments take their null through setNull with the SQL type
            // name, COMPID_VARRAY and USERID_VARRAY.
            cs.setNull(11, Types.ARRAY,"COMPID_VARRAY");
            cs.setNull(12, Types.ARRAY,"USERID_VARRAY");
            cs.setString(13, null);
            cs.setString(14, null);
            cs.setString(15, null);
            cs.executeQuery();
            rs = (ResultSet) cs.getObject(1);
            int count = 1;
            while (rs.next()) {
                User user = new User(count++, rs.getString("USERID"), rs.getString("COMPID"));
                users.add(user);
            }
            return users;
        }
        catch (SQLException e) {
            Log.warning(this.getClass().getName(), "getAllUsers", e.getMessage());
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllUsers ", e);
            }
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllUsers ", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "getAllUsers ", e);
            }
        }
        return users;
    }

    /**
     * Sends the destination names and user names as two varrays in one ASSIGNDESTINATIONS call.
     * Returns the summary text on success or "Fail: " plus the driver message, so no SQLException
     * reaches the caller.
     */
    public String assignDestinations(Collection<Destination> fromDestinations, Collection<User> toUsers) {
        CallableStatement cs = null;
        Connection conn = null;
        List<String> destinationList = new ArrayList<String>();
        Iterator iter = fromDestinations.iterator();
        StringBuffer sb = new StringBuffer();
        sb.append("Success: assigned the following destinations:");
        // The literal is a backslash followed by n, two characters rather than a line break; the
        // same pair separates every section of the message.
        sb.append("\\n");
        // Names enter destinationList in the collection's iteration order, so the array sent to
        // the database matches the order in the message.
        while (iter.hasNext()) {
            String name = ((Destination) iter.next()).getDestName();
            destinationList.add(name);
            sb.append(name);
            sb.append(',');
        }
        // Removes the comma after the last name; with an empty collection it would remove the n of
        // the separator instead. For destinations A and B the text now ends in the separator then
        // A,B.
        sb.deleteCharAt(sb.length()-1);
        sb.trimToSize();

        sb.append("\\n");
        sb.append("To following users:");
        sb.append("\\n");
        List<String> userList = new ArrayList<String>();
        iter = toUsers.iterator();
        while (iter.hasNext()) {
            String name = ((User) iter.next()).getUserName();
            userList.add(name);
            sb.append(name);
            sb.append(',');
        }
        // The same trim for users, so destinations A, B and user u1 give the header, separator,
        // A,B, separator, To following users:, separator, u1.
        sb.deleteCharAt(sb.length()-1);
        sb.trimToSize();


        String[] destinationNames = destinationList.toArray(new String[0]);
        String[] userNames = userList.toArray(new String[0]);
        try {
            conn = CommonDBLayer.getInstance().getConnection();
            // ASSIGNDESTINATIONS is a procedure with no result bind, so executeUpdate is used and
            // nothing is read back.
            cs = conn.prepareCall("begin WEBADMIN_API.ASSIGNDESTINATIONS(?,?); end;");
            ArrayDescriptor destdesc = ArrayDescriptor.createDescriptor("ALDAVIO.DESTINATION_VARRAY", conn);
            ArrayDescriptor userdesc = ArrayDescriptor.createDescriptor("ALDAVIO.USERID_VARRAY", conn);
            ARRAY dnames = new ARRAY(destdesc, conn, destinationNames);
            ARRAY unames = new ARRAY(userdesc, conn, userNames);
            cs.setArray(1, dnames);
            cs.setArray(2, unames);
            cs.executeUpdate();
            Log.warning(this.getClass().getName(), "assignDestinations", sb.toString());
            return sb.toString();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Log.warning(this.getClass().getName(), "assignDestinations", "Fail: " + e.getMessage());
            return "Fail: " + e.getMessage();
        }
        finally {
            // No result set is opened here, so only the statement and then the connection are
            // closed, each in its own try.
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "assignDestinations ", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                Log.error(this.getClass().getName(), "assignDestinations ", e);
            }
        }
    }
}
