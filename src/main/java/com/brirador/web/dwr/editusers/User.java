package com.brirador.web.dwr.editusers;

/**
 * A user of the user pickers: its number in the list, user ID and comp ID. Identity and order
 * are the user ID alone.
 */
public class User implements Comparable {

	private int count;

	private String userID;

	private String compId;

	public User(int count, String userID, String compID) {
		this.count = count;
		this.userID = userID;
		this.compId = compID;
	}

	public int getCount() {
		return count;
	}

	public String getUserID() {
		return userID;
	}

	public String getCompId() {
		return compId;
	}

	public boolean equals(Object object) {
		return object instanceof User && ((User) object).getUserID().equals(userID);
	}

	public int hashCode() {
		return userID.hashCode();
	}

	public int compareTo(Object o) {
		if (o instanceof User) {
			return getUserID().compareTo(((User) o).getUserID());
		}
		return -1;
	}
}
