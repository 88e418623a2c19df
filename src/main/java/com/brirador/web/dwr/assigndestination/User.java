/*
 * Holds one user's numeric ID, user name and comp ID. Equality, hash and order come from the user
 * name only, so two users with the same name and different IDs count as one in sets and sort as
 * equal.
 */
package com.brirador.web.dwr.assigndestination;

/**
 * A user on the assign page. Like Destination, identity and order are the user name alone.
 */
public class User implements Comparable {

    private int id;

    private String userName;

    private String compId;

    public User() {
    }

    public User(int id, String userName, String compId) {
        this.id = id;
        this.userName = userName;
        this.compId = compId;
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getCompId() {
        return compId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public boolean equals(Object object) {
        // Calls equals on the argument's name, so a User argument whose name is null throws
        // NullPointerException.
        return object instanceof User && ((User) object).getUserName().equals(userName);
    }

    public int hashCode() {
        // Hashes only the name, which keeps it consistent with equals. A null name throws here.
        return userName.hashCode();
    }

    public int compareTo(Object o) {
        if (o instanceof User) {
            // Lexicographic String order, for example "anna" before "bob".
            return getUserName().compareTo(((User) o).getUserName());
        }
        // Any non-User argument gives -1, so this user sorts before it.
        return -1;
    }
}
