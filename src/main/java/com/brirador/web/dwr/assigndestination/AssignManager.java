/*
 * Passes each query for comp IDs, destinations and users straight to the shared
 * AssignManagerDBLayer instance and returns its result unchanged. Only assignDestinations adds a
 * check of its own before any database work starts.
 */
package com.brirador.web.dwr.assigndestination;

import java.util.Collection;
import java.util.Set;

public class AssignManager {

    public AssignManager(){
    }

    public Set getAllRemoteCompIds() {
        return AssignManagerDBLayer.getInstance().getAllRemoteCompIds();
    }

    public Set getAllCompIds() {
        return AssignManagerDBLayer.getInstance().getAllCompIds();
    }

    public Set getAllDestinations() {
        return AssignManagerDBLayer.getInstance().getAllDestinations();
    }

    public Set getAllUsers() {
        return AssignManagerDBLayer.getInstance().getAllUsers();
    }

    public Set getDestinationsWithRemoteCompIds(String[] remoteCompIds) {
        return AssignManagerDBLayer.getInstance().getDestinationsWithRemoteCompIds(remoteCompIds);
    }

    public Set getUsersWithCompIds(String[] compIds) {
        return AssignManagerDBLayer.getInstance().getUsersWithCompIds(compIds);
    }

    public String assignDestinations(Collection<Destination> fromDestinations, Collection<User> toUsers) {
        // Either empty collection ends the call here with no database call, so the DB layer's
        // message builder, which strips a trailing comma, gets at least one destination and one
        // user from this path.
        if (fromDestinations.size() == 0) {
            return "Nothing is assigned/copied";
        }
        if (toUsers.size() == 0) {
            return "Nothing is assigned/copied";
        }
        return AssignManagerDBLayer.getInstance().assignDestinations(fromDestinations, toUsers);
    }
}
