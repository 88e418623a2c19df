/*
 * Renders a page for picking one user ID and managing which other user IDs are shared with it,
 * posting every form back to the same servlet. GET is handled as POST; each request sets no-cache
 * headers, ensures the session-held Bean exists, checks login, dispatches on the "action"
 * parameter and then either redirects or re-renders. The Bean under session attribute "bean" holds
 * the sorted list of all user IDs, the selected user and the derived assigned and unassigned
 * lists. The ConfigUtil under "config_util" performs the share changes, so both attributes must be
 * present before any action runs.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.servlet.HTMLUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ShareBasketsServlet extends HttpServlet {

	/**
	 * Per-session page state; stored once in the session by initSession and then mutated in place
	 * by the action handlers.
	 */
	private class Bean {
		
		private String userID;
		/**
		 * Every known user ID, sorted once when the Bean is created and not refreshed for the rest
		 * of the session.
		 */
		private String[] userIDs;
		/**
		 * Users currently shared with userID, recomputed by add, remove and selectUser.
		 */
		private String[] assignedUsers;
		/**
		 * All user IDs minus the assigned ones and minus userID itself, so the selected user is
		 * never offered to itself.
		 */
		private String[] unassignedUsers;
		/**
		 * The user last added or removed; quoted in the confirmation message and reset to null
		 * when another user is selected.
		 */
		private String addedRemoved;

		public String getAddedRemoved() {
			return addedRemoved;
		}
		public void setAddedRemoved(String addedRemoved) {
			this.addedRemoved = addedRemoved;
		}		
		public String[] getAssignedUsers() {
			return assignedUsers;
		}
		public void setAssignedUsers(String[] assignedUsers) {
			this.assignedUsers = assignedUsers;
		}
		public String[] getUnassignedUsers() {
			return unassignedUsers;
		}
		public void setUnassignedUsers(String[] unassignedUsers) {
			this.unassignedUsers = unassignedUsers;
		}
		public String getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public String[] getUserIDs() {
			return userIDs;
		}
		public void setUserIDs(String[] userIDs) {
			this.userIDs = userIDs;
		}	
		
	}
	
	/**
	 * Statuses 0 and 1 end in a redirect; every other status renders the page, and 3 or 4 also
	 * choose a confirmation message.
	 */
	public static final int STATUS_LOGOUT = 0;
	public static final int STATUS_MENU = 1;
	public static final int STATUS_NO_ACTION = 2;
	public static final int STATUS_ADDED_USER = 3;
	public static final int STATUS_REMOVED_USER = 4;
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	
		doPost(request, response);
		
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	
		PrintWriter out = null;
		
		try {
			
			// Runs before the login check so the Bean exists for every later step in the request.
			initSession(request);
			
			response.setContentType("text/html");
			response.setHeader("Expires", "0");
			response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
			response.setHeader("Pragma", "public");
			out = response.getWriter();
			
			request.getSession(false);
			
			if (!LoginServlet.validateUser(request, "aldavio")) {
				LoginServlet.redirectToLogin(request, response);
				return;
			}
			
			// Any Throwable thrown from here on, including from the handlers, is turned into an
			// error page by the catch below.
			int status = processRequest(request, out);
			
			switch (status) {
				
				case STATUS_LOGOUT:
					LoginServlet.redirectToLogin(request, response);
					return; 
					
				case STATUS_MENU:
					ContentDeliveryServlet.redirectToMenu(request, response);
					return;
					
				default:
					createShareBasketsHTML(status, request, out);
					break;
				
			}
			
		} catch (Throwable t) {
			
			LoginServlet.createErrorHTML(t, out);
			out.close();
			
			return;
			
		}
		
		out.close();
		
	}
	
	private void initSession(HttpServletRequest request) throws Throwable {
		
		HttpSession session = request.getSession(false);
		// Without a session nothing is stored; the login check that follows then redirects.
		if (session == null) return;
		
		ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
		
		Bean b = (Bean) session.getAttribute("bean");
		
		if (b == null) {
			b = new Bean();
			b.setUserIDs(configUtil.getUserIDs());
			// Sorted in place, so the array kept in the Bean is itself the sorted one.
			Arrays.sort(b.getUserIDs(), ConfigServlet.STRING_COMPARATOR);
			session.setAttribute("bean", b);
		}	
		
	}

	private int logout(HttpServletRequest request, PrintWriter out) {
		
		String menuStr = request.getParameter("menu");

		// The menu and logout buttons share one form that posts action=logout, so a non-blank
		// "menu" value tells them apart.
		if (menuStr != null && menuStr.trim().length() != 0) return STATUS_MENU;
		
		return STATUS_LOGOUT;
		
	}
	
	private int processRequest(HttpServletRequest request, PrintWriter out) throws Throwable {
		
		String action = ContentDeliveryServlet.getParameter(request, "action");

		// No action means a plain page view from the existing Bean state.
		if (action == null) return STATUS_NO_ACTION;
		
		if ("add".equals(action)) {
		
			return add(request, out);
			
		} else if ("remove".equals(action)) {
		
			return remove(request, out);
			
		} else if ("select_user".equals(action)) {
			
			// Its result is not returned; control falls through to STATUS_NO_ACTION, so no
			// confirmation message is shown.
			selectUser(request, out);
			
		} else if ("logout".equals(action)) {
			
			return logout(request, out);
			
		}

		return STATUS_NO_ACTION;
		
	}
	
	private int add(HttpServletRequest request, PrintWriter out) throws Throwable {
		
		HttpSession session = request.getSession(false);
		
		ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
		
		Bean b = (Bean) session.getAttribute("bean");
		
		//Add the user here
		String addedUser = request.getParameter("add");
		configUtil.shareWithUser(b.getUserID(), addedUser);
		b.setAddedRemoved(addedUser);
 		
		//Get the users that the basket is shared with
		String[] assigned = configUtil.getSharedUsers(b.getUserID());
		Arrays.sort(assigned, ConfigServlet.STRING_COMPARATOR);
		b.setAssignedUsers(assigned);
		
		//Now calculate which ones are left
		Set assignedSet = new HashSet(Arrays.asList(assigned));
		Set destSet = new HashSet(Arrays.asList(b.getUserIDs()));
		
		destSet.removeAll(assignedSet);
		
		//Take out the current user
		destSet.remove(b.getUserID());
		// The HashSet order is arbitrary, so the array is sorted in place right after it is built.
		b.setUnassignedUsers((String[]) destSet.toArray(new String[destSet.size()]));
		Arrays.sort(b.getUnassignedUsers(), ConfigServlet.STRING_COMPARATOR);		
		
		return STATUS_ADDED_USER;
		
	}
	
	private int remove(HttpServletRequest request, PrintWriter out) throws Throwable {
		
		HttpSession session = request.getSession(false);
		
		ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
		
		Bean b = (Bean) session.getAttribute("bean");
		
		//Remove the user here
		String removedUser = request.getParameter("remove");
		// After unsharing, the lists are rebuilt from ConfigUtil rather than edited locally, so
		// they follow the stored state.
		configUtil.unshareWithUser(b.getUserID(), removedUser);
		b.setAddedRemoved(removedUser);
		
		//Get the users that the basket is shared with
		String[] assigned = configUtil.getSharedUsers(b.getUserID());
		Arrays.sort(assigned, ConfigServlet.STRING_COMPARATOR);
		b.setAssignedUsers(assigned);
		
		//Now calculate which ones are left
		Set assignedSet = new HashSet(Arrays.asList(assigned));
		Set destSet = new HashSet(Arrays.asList(b.getUserIDs()));
		
		destSet.removeAll(assignedSet);
		
		//Take out the current user
		destSet.remove(b.getUserID());
		b.setUnassignedUsers((String[]) destSet.toArray(new String[destSet.size()]));
		Arrays.sort(b.getUnassignedUsers(), ConfigServlet.STRING_COMPARATOR);	
		
		return STATUS_REMOVED_USER;
		
	}	
	
	private int selectUser(HttpServletRequest request, PrintWriter out) throws Throwable {
		
		HttpSession session = request.getSession(false);
		
		ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
		
		Bean b = (Bean) session.getAttribute("bean");
		
		String userID = request.getParameter("select_user");
		
		b.setUserID(userID);
		// Clears the last add or remove so no stale user name carries over to the new selection.
		b.setAddedRemoved(null);
		
		String[] assigned = configUtil.getSharedUsers(b.getUserID());
		Arrays.sort(assigned, ConfigServlet.STRING_COMPARATOR);
		b.setAssignedUsers(assigned);
		
		//Now calculate which ones are left
		Set assignedSet = new HashSet(Arrays.asList(assigned));
		Set destSet = new HashSet(Arrays.asList(b.getUserIDs()));
		
		destSet.removeAll(assignedSet);
		
		//Take out the current user
		destSet.remove(b.getUserID());
		b.setUnassignedUsers((String[]) destSet.toArray(new String[destSet.size()]));
		Arrays.sort(b.getUnassignedUsers(), ConfigServlet.STRING_COMPARATOR);	
		
		return STATUS_NO_ACTION;
		
	}
	
	private void createShareBasketsHTML(int status, HttpServletRequest request, PrintWriter out) {
		
		try {
			
			HttpSession session = request.getSession(false);
			
			ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
			
			Bean b = (Bean) session.getAttribute("bean");
			
			HTMLUtil.openHTML(out);
			
			// Without any users nothing can be shared; the per-user forms are skipped.
			if (b.getUserIDs().length == 0) {
				
				HTMLUtil.createMessage("There are no users.", out);
				
			} else {
				
				// The assigned and unassigned lists exist only after a user has been selected, so
				// this block is skipped on the first view.
				if (b.getUserID() != null) {
					
					if (status == STATUS_ADDED_USER) {
						
						HTMLUtil.createMessage("Assigned user " + b.getAddedRemoved() + " to user " + b.getUserID() + ".", out);
						
					} else if (status == STATUS_REMOVED_USER) {

						HTMLUtil.createMessage("Unassigned user " + b.getAddedRemoved() + " for user " + b.getUserID() + ".", out);
						
					}
					
					String[] assigned = b.getAssignedUsers();
					String[] unassigned = b.getUnassignedUsers();
					
					if (assigned.length == 0) {
						
						HTMLUtil.createMessage("There are no users assigned to user " + b.getUserID() + ".", out);
						
					} else {
					
						HTMLUtil.createMessage(b.getUserID() + " Users", true, out);
						HTMLUtil.openUnorderedList(out);
						
						for (int i = 0; i < assigned.length; i++) HTMLUtil.addListItem(assigned[i], out);
						
						HTMLUtil.closeUnorderedList(out);					
						
						HTMLUtil.hr(out);	
						
					}
				
					// The add form appears only when some user is left to assign; its combo box
					// posts the chosen ID as parameter "add".
					if (unassigned.length > 0) {
						
						HTMLUtil.openForm("POST", "/aldavio/config/share_baskets", out);
						
						HTMLUtil.createHidden("action", "add", out);					
							
						HTMLUtil.openTable(out);
						HTMLUtil.createComboBox(unassigned, unassigned, "User", "add", null, out);
						HTMLUtil.closeTable(out);
						
						HTMLUtil.createSubmit("add", "add", out);
						
						HTMLUtil.closeForm(out);
						
						HTMLUtil.hr(out);		
						
					}
					
					// The remove form posts the chosen assigned ID as parameter "remove", which
					// remove() reads.
					if (assigned.length > 0) {
					
						HTMLUtil.openForm("POST", "/aldavio/config/share_baskets", out);
						
						HTMLUtil.createHidden("action", "remove", out);					
							
						HTMLUtil.openTable(out);
						HTMLUtil.createComboBox(assigned, assigned, "User", "remove", null, out);
						HTMLUtil.closeTable(out);
						
						HTMLUtil.createSubmit("remove", "remove", out);
						
						HTMLUtil.closeForm(out);			
						
						HTMLUtil.hr(out);
						
					}
									
				}
				
			}
			
			String[] userIDs = b.getUserIDs();
			
			if (userIDs.length == 0) {
				
				HTMLUtil.createMessage("There are no users.", out);
				
			} else {
			
				HTMLUtil.openForm("POST", "/aldavio/config/share_baskets", out);
				
				HTMLUtil.createHidden("action", "select_user", out);
				
				HTMLUtil.openTable(out);
				// The currently selected user is passed as the preselected value so the combo box
				// keeps the choice.
				HTMLUtil.createComboBox(userIDs, userIDs, "User", "select_user", b.getUserID(), out);		
				HTMLUtil.closeTable(out);
				
				HTMLUtil.createSubmit("select", "select", out);
				
				HTMLUtil.closeForm(out);					
				
				HTMLUtil.hr(out);	
				
			}
			
			HTMLUtil.openForm("POST", "/aldavio/config/share_baskets", out);
			
			HTMLUtil.createHidden("action", "logout", out);					
			
			HTMLUtil.createSubmit("menu", "menu", out);
			HTMLUtil.createSubmit("logout", "logout", out);
			
			HTMLUtil.closeForm(out);
			
		} catch (Throwable t) {
			
			LoginServlet.createErrorHTML(t, out);
			
		} finally {
		
			HTMLUtil.closeHTML(out);
			
		}
		
	}
	
}
