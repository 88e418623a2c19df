/*
 * Serves the page for viewing and editing the party lists of two FIX applications, a buy side and
 * a sell side, taken from ApplicationSource. Each request runs through doPost. After a login
 * check, doPost takes its per-session state from the HttpSession: a RequestBeanMapper, one
 * ConfigCodec per side and a PartiesBean. Each side's parties are loaded through
 * acquirePartiesBean, which builds a table model for them. The "source" and "action" parameters
 * then open a form (advancedParty, modifyParty), add or delete parties, or apply a submitted form,
 * after which the whole list is written back with ConfigCodec.setParties. Form submissions that
 * omit buyOrSell work on the side remembered in the PartiesBean by an earlier request that named
 * it.
 */
package com.brirador.web.cameron;

import com.cameronsystems.fix.rmi.ICameronFixApplication;
import com.brirador.web.cameron.xml.AdvancedSocketAdapter;
import com.brirador.web.cameron.xml.ConfigCodec;
import com.brirador.web.cameron.xml.Connections;
import com.brirador.web.cameron.xml.MessageProcessors;
import com.brirador.web.cameron.xml.Party;
import com.brirador.web.cameron.xml.Session;
import com.brirador.web.cameron.xml.SessionManager;
import com.brirador.web.cameron.xml.SocketAdapter;
import com.brirador.web.cameron.xml.SocketConnection;
import com.brirador.web.servlet.bean.RequestBeanMapper;
import com.brirador.web.servlet.config.LoginServlet;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PartiesServlet extends HttpServlet {

	/**
	 * GET is handled exactly like POST, so every action can also be triggered through a query
	 * string.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Either the "aldavio" or the "indigo" login is enough. Otherwise the user is redirected
		// and nothing else runs. A failed redirect is only printed, and the request still ends
		// here.
		if (!LoginServlet.validateUser(request, "aldavio") && !LoginServlet.validateUser(request, "indigo")) {
            try {
                LoginServlet.redirectToLogin(request, response);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return;
        }
		
		// Passing false creates no new session, so the attributes below are read from the session
		// that already exists.
		HttpSession session = request.getSession(false);

		// The mapper is kept in the session and reused by later requests; it is created only on
		// first use.
		RequestBeanMapper requestBeanMapper = (RequestBeanMapper) session.getAttribute("requestBeanMapper");
		if (requestBeanMapper == null) {
			requestBeanMapper = new RequestBeanMapper();
			session.setAttribute("requestBeanMapper", requestBeanMapper);
		}

		// Both applications are fetched on every request, and either may be null. A null app is
		// handled below by dropping that side's codec and list.
		ICameronFixApplication buyApp = ApplicationSource.getInstance().getBuyFixApplication().getApplication();
		ICameronFixApplication sellApp = ApplicationSource.getInstance().getSellFixApplication().getApplication();

		// Each side keeps its own codec in the session, so the codec that loaded a side's parties
		// is also the one that saves them.
		ConfigCodec buyConfigCodec = (ConfigCodec) session.getAttribute("buyConfigCodec");
		if (buyConfigCodec == null) {
			buyConfigCodec = new ConfigCodec();
			session.setAttribute("buyConfigCodec", buyConfigCodec);
		}
		ConfigCodec sellConfigCodec = (ConfigCodec) session.getAttribute("sellConfigCodec");
		if (sellConfigCodec == null) {
			sellConfigCodec = new ConfigCodec();
			session.setAttribute("sellConfigCodec", sellConfigCodec);
		}

		// Only sides whose list is still null are loaded. A list cleared after a failed save, or
		// because its app was absent, is fetched again on a later request.
		PartiesBean partiesBean = acquirePartiesBean(buyConfigCodec, sellConfigCodec, buyApp, sellApp, session);
		// A side is alive while its app is present and its parties are loaded; a failed load
		// in acquirePartiesBean leaves the list null.
		partiesBean.setBuyConnectionAlive(buyApp != null && partiesBean.getBuyParties() != null);
		partiesBean.setSellConnectionAlive(sellApp != null && partiesBean.getSellParties() != null);

		// Dropping the codec and list while the app is absent means a fresh codec is created and
		// the parties are reloaded once the app returns.
		if (buyApp == null) {
			session.removeAttribute("buyConfigCodec");
			partiesBean.setBuyParties(null);
		}

		if (sellApp == null) {
			session.removeAttribute("sellConfigCodec");
			partiesBean.setSellParties(null);
		}

		// Names the side this request edits. When it is absent, the side stored in the PartiesBean
		// by an earlier request is used instead.
		String buyOrSell = ParamUtil.getParam(request, "buyOrSell");

		String source = ParamUtil.getParam(request, "source");
		String action = ParamUtil.getParam(request, "action");

		Party party;

		// Without both source and action, the request only renders the list page.
		if (source != null && action != null) {
			ICameronFixApplication editingApp = null;
			ConfigCodec configCodec = null;
			List parties = null;

			// Naming a side stores its list, app and codec as the editing state, so later form
			// submissions without buyOrSell keep working on the same side. Any value other than
			// "buy" or "sell" leaves all three null, and nothing is edited.
			if (buyOrSell != null) {
				if ("buy".equals(buyOrSell)) {
					partiesBean.setEditingParties(parties = partiesBean.getBuyParties());
					editingApp = buyApp;
					partiesBean.setEditingApp(buyApp);
					configCodec = buyConfigCodec;
					partiesBean.setEditingConfigCodec(configCodec);
				} else if ("sell".equals(buyOrSell)) {
					partiesBean.setEditingParties(parties = partiesBean.getSellParties());
					editingApp = sellApp;
					partiesBean.setEditingApp(sellApp);
					configCodec = sellConfigCodec;
					partiesBean.setEditingConfigCodec(configCodec);
				}
			} else {
				// Reuses what an earlier request stored. If a side's list has since been replaced,
				// for example by a reload, the identity checks below match neither side and
				// buyOrSell stays null.
				parties = partiesBean.getEditingParties();
				editingApp = partiesBean.getEditingApp();
				configCodec = partiesBean.getEditingConfigCodec();
				// The side whose list is being edited, so a failed save below marks it down.
				buyOrSell = parties == partiesBean.getBuyParties() ? "buy" : parties == partiesBean.getSellParties() ? "sell" : null;
			}

			// All three must be present. If the chosen side's list failed to load or its app is
			// gone, the request falls through to the list page.
			if (parties != null && editingApp != null && configCodec != null) {
				// source names the page that sent the request: the list itself ("parties") or one
				// of the two edit forms.
				if ("parties".equals(source)) {
					if ("advanced".equals(action)) {
						// Only the first selected row is used. Its value is parsed as a position
						// in the party list.
						String[] indexStr = request.getParameterValues("selectedRows");
						if (indexStr != null && indexStr.length > 0) {
							int index = Integer.parseInt(indexStr[0]);

							party = (Party) parties.get(index);
							// advancedParty stores four form models in the session for
							// edit_party.jsp. The edit_party branch later reads back only
							// "partyFormModel".
							advancedParty(session, party);

							request.getRequestDispatcher("edit_party.jsp").forward(request, response);
							return;
						}
					} else if ("modify".equals(action)) {
						String[] indexStr = request.getParameterValues("selectedRows");
						if (indexStr != null && indexStr.length > 0) {
							int index = Integer.parseInt(indexStr[0]);

							party = (Party) parties.get(index);
							// modifyParty wraps the party in a DestinationBean form model that the
							// edit_party_basic branch reads back on submit.
							modifyParty(session, party, "Modify");

							request.getRequestDispatcher("edit_party_basic.jsp").forward(request, response);
							return;
						}
					} else if ("add".equals(action)) {
						// The new party gets every nested object that modifyParty and the execute
						// branches dereference: a Session, one SocketConnection at index 0, and a
						// SessionManager with MessageProcessors and an AdvancedSocketAdapter. It
						// is not put in the list here. The execute branch adds it when the form is
						// submitted.
						party = new Party();
						party.setSession(new Session());
						Connections connections = new Connections();
				        List socketConnections = connections.getSocketConnection();
				        socketConnections.add(new SocketConnection());
						party.setConnections(connections);
						party.setSessionManager(new SessionManager());
						party.getSessionManager().setMessageProcessors(new MessageProcessors());
						party.getSessionManager().getMessageProcessors().setAdvancedSocketAdapter(new AdvancedSocketAdapter());
						modifyParty(session, party, "Add");

						request.getRequestDispatcher("edit_party_basic.jsp").forward(request, response);
						return;
					} else if ("delete".equals(action) && request.getParameterValues("selectedRows") != null) {
						String[] indexStr = request.getParameterValues("selectedRows");

						int[] index = new int[indexStr.length];
						for (int i = indexStr.length - 1; i >= 0; i--)
							index[i] = Integer.parseInt(indexStr[i]);

						// Sorting lets removal run from the highest position down. Because
						// index[i] is an int, List.remove(int) removes by position, not by object.
						// For example, selecting rows 3 and 1 gives [1, 3]: row 3 is removed first
						// and then row 1, so both intended parties go.
						Arrays.sort(index);

						// remove from the highest index down so earlier indices stay valid
						for (int i = index.length - 1; i >= 0; i--)
							parties.remove(index[i]);

						// Writes the whole list back to the application. On failure the side is
						// marked down and its list cleared so it reloads later.
						try {
							configCodec.setParties(parties, editingApp);
						} catch (Throwable t) {
							t.printStackTrace();
							if ("buy".equals(buyOrSell)) {
								partiesBean.setBuyConnectionAlive(false);
								partiesBean.setBuyParties(null);
							} else if ("sell".equals(buyOrSell)) {
								partiesBean.setSellConnectionAlive(false);
								partiesBean.setSellParties(null);
							}
						}
					}
				} else if ("edit_party".equals(source)) {
					// Applies the advanced form that edit_party.jsp submitted.
					if ("execute".equals(action)) {
						// The bean is the Party that advancedParty was given. For a row opened
						// from the list, that is the same object held in the list.
						WebFormModel partyFormModel = (WebFormModel) session.getAttribute("partyFormModel");
						party = (Party) partyFormModel.getBean();
						if (party != null) {
							// A party taken from the list is the same object, so contains finds it
							// and no second copy is added.
							if (!parties.contains(party)) {
								parties.add(party);
							}

							// These prefixes are the same ones advancedParty gave its four form
							// models, so each group of parameters reaches the object whose form
							// rendered it.
							requestBeanMapper.map(request, party, "Party.");
							requestBeanMapper.map(request, party.getSession(), "Session.");
							requestBeanMapper.map(request, party.getConnections().getSocketConnection().get(0), "SocketConnection.");

							MessageProcessors messageProcessors = party.getSessionManager().getMessageProcessors();
							// The flag counts as set whenever the parameter is present, whatever
							// its value. An unticked checkbox sends no parameter at all.
							boolean isAdvancedType = request.getParameter("SocketAdapter.advancedType") != null;
							// The swap happens before mapping, so the SocketAdapter parameters
							// land on the adapter type now selected.
							swapSocketAdapters(messageProcessors, isAdvancedType);

							if (isAdvancedType) {
								AdvancedSocketAdapter advancedSocketAdapter = messageProcessors.getAdvancedSocketAdapter();
								requestBeanMapper.map(request, advancedSocketAdapter, "SocketAdapter.");
							} else {
								SocketAdapter socketAdapter = messageProcessors.getSocketAdapter();
								requestBeanMapper.map(request, socketAdapter, "SocketAdapter.");
							}

							// Saves the whole list back, with the same failure handling as the
							// delete branch.
							try {
								configCodec.setParties(parties, editingApp);
							} catch (Throwable t) {
								t.printStackTrace();
								if ("buy".equals(buyOrSell)) {
									partiesBean.setBuyConnectionAlive(false);
									partiesBean.setBuyParties(null);
								} else if ("sell".equals(buyOrSell)) {
									partiesBean.setSellConnectionAlive(false);
									partiesBean.setSellParties(null);
								}
							}
						}
					}
				} else if ("edit_party_basic".equals(source)) {
					if ("execute".equals(action)) {
						// Reads the model that modifyParty stored. Its DestinationBean holds
						// either a list member (modify) or the fresh party built by add.
						WebFormModel destinationFormModel = (WebFormModel) session.getAttribute("destinationFormModel");
						DestinationBean destination = (DestinationBean) destinationFormModel.getBean();
						if (destination != null) {
							// The form values are mapped onto the DestinationBean first. They are
							// then copied field by field onto the party below, the reverse of what
							// modifyParty did.
							requestBeanMapper.map(request, destination, "DestinationBean.");
							party = destination.getParty();

							// A party created by add joins the list here, on its first submission.
							if (!parties.contains(party)) {
								parties.add(party);
							}

							// The local CompID goes to the party's Session and the remote CompID
							// to the Party itself, mirroring modifyParty.
							party.getSession().setCompid(destination.getLocalCompid());
							party.setCompid(destination.getCompid());
							party.getSession().setFixversion(destination.getFixVersion());
							String heartBeat;
							// A missing or empty heartbeat defaults to "60"; any value already set
							// is kept.
							if ((heartBeat = party.getSession().getHeartbeat()) == null || heartBeat.length() == 0)
								party.getSession().setHeartbeat("60");

							// Only the first socket connection is edited. Any later ones are left
							// unchanged.
							SocketConnection socketConnection = (SocketConnection) party.getConnections().getSocketConnection().get(0);
							socketConnection.setHostname(destination.getHost());
							socketConnection.setPort(destination.getPort());

							MessageProcessors messageProcessors = party.getSessionManager().getMessageProcessors();
							// The local port is written to whichever adapter is active after the
							// swap.
							swapSocketAdapters(messageProcessors, destination.getAdvancedType());
							if (destination.getAdvancedType()) {
								messageProcessors.getAdvancedSocketAdapter().setPort(destination.getLocalPort());
							} else {
								messageProcessors.getSocketAdapter().setPort(destination.getLocalPort());
							}

							try {
								configCodec.setParties(parties, editingApp);
							} catch (Throwable t) {
								t.printStackTrace();
								if ("buy".equals(buyOrSell)) {
									partiesBean.setBuyConnectionAlive(false);
									partiesBean.setBuyParties(null);
								} else if ("sell".equals(buyOrSell)) {
									partiesBean.setSellConnectionAlive(false);
									partiesBean.setSellParties(null);
								}
							}
						}
					}
				}
			}
		}

		// Every path that has not already forwarded ends here, including failed saves and actions
		// that match no branch.
		request.getRequestDispatcher("parties.jsp").forward(request, response);
	}

	/**
	 * Returns the session's PartiesBean, creating it on first use, and loads each side whose list
	 * is still null through that side's codec. A load that throws is printed, and it leaves the
	 * list null with that side marked not alive. This method never marks a side alive; doPost
	 * derives that from the loaded lists. A successful load also builds that side's table model.
	 */
	private PartiesBean acquirePartiesBean(ConfigCodec buyConfigCodec, ConfigCodec sellConfigCodec,
			ICameronFixApplication buyApp,
			ICameronFixApplication sellApp, HttpSession session) {
		PartiesBean partiesBean = (PartiesBean) session.getAttribute("partiesBean");
		if (partiesBean == null) {
			partiesBean = new PartiesBean();
			session.setAttribute("partiesBean", partiesBean);
		}
		if (partiesBean.getBuyParties() == null) {
			try {
				if (buyApp == null) {
					partiesBean.setBuyConnectionAlive(false);
				} else {
					partiesBean.setBuyParties(buyConfigCodec.getParties(buyApp));
					// The table model is rebuilt only when a side's list is loaded, not on every
					// request.
					initModels(session, partiesBean.getBuyParties(), "Buy Connections", "buyPartyTableModel", "buyPartiesForm");
				}
			} catch (Throwable t) {
				t.printStackTrace();
				partiesBean.setBuyConnectionAlive(false);
			}
		}
		if (partiesBean.getSellParties() == null) {
			try {
				if (sellApp == null) {
					partiesBean.setSellConnectionAlive(false);
				} else {
					partiesBean.setSellParties(sellConfigCodec.getParties(sellApp));
					initModels(session, partiesBean.getSellParties(), "Sell Connections", "sellPartyTableModel", "sellPartiesForm");
				}
			} catch (Throwable t) {
				t.printStackTrace();
				partiesBean.setSellConnectionAlive(false);
			}
		}
		return partiesBean;
	}

	/**
	 * Copies the fields shown on the basic form from the party and its nested objects into a new
	 * DestinationBean. It then stores a form model over that bean under "destinationFormModel".
	 * The party must have a SocketConnection at index 0 and a SessionManager with
	 * MessageProcessors. The local port comes from whichever adapter is currently active.
	 * executeName, "Add" or "Modify" from doPost, is passed to the form model.
	 */
	private void modifyParty(HttpSession session, Party party, String executeName) {
		DestinationBean destination = new DestinationBean();
		destination.setParty(party);
		destination.setCompid(party.getCompid());
		destination.setFixVersion(party.getSession().getFixversion());
		SocketConnection socketConnection = (SocketConnection) party.getConnections().getSocketConnection().get(0);
		destination.setHost(socketConnection.getHostname());
		destination.setLocalCompid(party.getSession().getCompid());
		destination.setPort(socketConnection.getPort());
		MessageProcessors messageProcessors = party.getSessionManager().getMessageProcessors();
		destination.setAdvancedType(messageProcessors.getAdvancedType());
		if (messageProcessors.getAdvancedType())
			destination.setLocalPort(messageProcessors.getAdvancedSocketAdapter().getPort());
		else
			destination.setLocalPort(messageProcessors.getSocketAdapter().getPort());
		// The prefix "DestinationBean." must match the one the edit_party_basic branch passes to
		// the mapper, or the submitted fields will not reach the bean.
		WebFormModel destinationFormModel = new WebFormModel();
		session.setAttribute("destinationFormModel", destinationFormModel);
		destinationFormModel.setPrefix("DestinationBean.");
		destinationFormModel.setFormName("destinationForm");
		destinationFormModel.setCreateHiddenTags(true);
		destinationFormModel.setBean(destination);
		destinationFormModel.setTitle("Destination");
		destinationFormModel.setExecuteName(executeName);
		destinationFormModel.addTextField("Remote CompID", "compid", true);
		destinationFormModel.addTextField("Remote Host", "host", true);
		destinationFormModel.addTextField("Remote Port", "port", true);
		destinationFormModel.addTextField("Local CompID", "localCompid", true);
		destinationFormModel.addTextField("Local Port", "localPort", true);
		destinationFormModel.addCombobox("FIX Version", "fixVersion", Session.OPTIONS_fixversion, true);
		destinationFormModel.addCheckbox("Use AdvancedSocketAdapter", "advancedType", true);
	}

	/**
	 * Builds four form models over the party, its Session, its first SocketConnection and its
	 * active socket adapter. All four share the form name "partyForm", and only the party model
	 * creates hidden tags. Each prefix must match the one the edit_party branch uses when mapping
	 * the request.
	 */
	private void advancedParty(HttpSession session, Party party) {

		WebFormModel partyFormModel = new WebFormModel();
		session.setAttribute("partyFormModel", partyFormModel);
		partyFormModel.setPrefix("Party.");
		partyFormModel.setFormName("partyForm");
		partyFormModel.setCreateHiddenTags(true);
		partyFormModel.setBean(party);
		partyFormModel.setTitle("Party");
		partyFormModel.setExecuteName("Update");
		partyFormModel.addTextField("CompID", "compid", true);
		partyFormModel.addTextField("SubID", "subid", false);
		partyFormModel.addTextField("LocationID", "locationid", false);
		partyFormModel.addCombobox("Side", "side", Party.OPTIONS_side, true);
		partyFormModel.addCombobox("Need Client Auth", "needClientAuth", Party.OPTIONS_needClientAuth, true);
		partyFormModel.addTextField("Class", "_class", false);
		partyFormModel.addTextField("Key Store", "keyStore", false);
		partyFormModel.addTextField("Key Store Password", "keyStorePassword", false);
		partyFormModel.addTextField("Key Password", "keyPassword", false);
		partyFormModel.addTextField("Start Task", "startTask", false);
		partyFormModel.addTextField("Stop Task", "stopTask", false);
		partyFormModel.addTextField("Trust Store", "trustStore", false);
		partyFormModel.addTextField("Trust Store Password", "trustStorePassword", false);

		WebFormModel sessionFormModel = new WebFormModel();
		session.setAttribute("sessionFormModel", sessionFormModel);
		sessionFormModel.setPrefix("Session.");
		sessionFormModel.setFormName("partyForm");
		sessionFormModel.setCreateHiddenTags(false);
		sessionFormModel.setBean(party.getSession());
		sessionFormModel.setTitle("Session");
		sessionFormModel.setExecuteName("Update");
		sessionFormModel.addCombobox("FIX Version", "fixversion", Session.OPTIONS_fixversion, true);
		sessionFormModel.addCombobox("Auto-logout Response", "autoLogoutResponse", Session.OPTIONS_autoLogoutResponse, true);
		sessionFormModel.addCombobox("Dialect Allow No Length On Raw Data", "dialectAllowNoLengthOnRawData",
				Session.OPTIONS_dialectAllowNoLengthOnRawData, true);
		sessionFormModel.addCombobox("Dialect Ignore ID Fields In Logon Response", "dialectIgnoreIDFieldsInLogonResponse",
				Session.OPTIONS_dialectIgnoreIDFieldsInLogonResponse, true);
		sessionFormModel.addCombobox("Dialect Initialize Cipher Once Per Session", "dialectInitializeCipherOncePerSession",
				Session.OPTIONS_dialectInitializeCipherOncePerSession, true);
		sessionFormModel.addCombobox("Dialect Orig Sending Time In Gap Fill", "dialectOrigSendingTimeInGapFill",
				Session.OPTIONS_dialectOrigSendingTimeInGapFill, true);
		sessionFormModel.addCombobox("Dialect Process Skipped Messages", "dialectProcessSkippedMessages",
				Session.OPTIONS_dialectProcessSkippedMessages, true);
		sessionFormModel.addTextField("Heartbeat", "heartbeat", false);
		sessionFormModel.addTextField("CompID", "compid", false);
		sessionFormModel.addTextField("SubID", "subid", false);
		sessionFormModel.addTextField("LocationID", "locationid", false);

		WebFormModel connectionFormModel = new WebFormModel();
		session.setAttribute("connectionFormModel", connectionFormModel);
		connectionFormModel.setPrefix("SocketConnection.");
		connectionFormModel.setFormName("partyForm");
		connectionFormModel.setCreateHiddenTags(false);
		connectionFormModel.setBean(party.getConnections().getSocketConnection().get(0));
		connectionFormModel.setTitle("Connection");
		connectionFormModel.setExecuteName("Update");
		connectionFormModel.addTextField("Host Name", "hostname", false);
		connectionFormModel.addTextField("Port", "port", false);
		connectionFormModel.addTextField("Listen Port", "listenport", false);
		connectionFormModel.addTextField("Local Port", "localport", false);
		connectionFormModel.addTextField("Local Host", "localhost", false);

		WebFormModel socketAdapterFormModel = new WebFormModel();
		session.setAttribute("socketAdapterFormModel", socketAdapterFormModel);
		socketAdapterFormModel.setPrefix("SocketAdapter.");
		socketAdapterFormModel.setFormName("partyForm");
		socketAdapterFormModel.setCreateHiddenTags(false);
		// Binds whichever adapter is active now. If the submitted checkbox asks for the other
		// type, the edit_party branch swaps adapters on submit.
		if (party.getSessionManager().getMessageProcessors().getAdvancedType())
			socketAdapterFormModel.setBean(party.getSessionManager().getMessageProcessors().getAdvancedSocketAdapter());
		else
			socketAdapterFormModel.setBean(party.getSessionManager().getMessageProcessors().getSocketAdapter());
		socketAdapterFormModel.setTitle("Socket Adapter");
		socketAdapterFormModel.setExecuteName("Update");
		socketAdapterFormModel.addTextField("Port", "port", false);
		socketAdapterFormModel.addTextField("Ack Timeout", "ackTimeout", false);
		socketAdapterFormModel.addTextField("ID", "id", false);
		socketAdapterFormModel.addTextField("Transformer", "transformer", false);
		socketAdapterFormModel.addCheckbox("Use AdvancedSocketAdapter", "advancedType", true);
	}

	/**
	 * Replaces the adapter only when the requested type differs from the current one. The port is
	 * carried over from the old adapter when there is one. For example, a plain adapter on port
	 * 9000 with advancedType true becomes a new AdvancedSocketAdapter on port 9000. No other
	 * setting of the old adapter is copied.
	 */
	private void swapSocketAdapters(MessageProcessors messageProcessors, boolean advancedType) {
		if (advancedType) {
			if (!messageProcessors.getAdvancedType()) {
				SocketAdapter socketAdapter = messageProcessors.getSocketAdapter();
				AdvancedSocketAdapter advancedSocketAdapter = new AdvancedSocketAdapter();
				if (socketAdapter != null)
					advancedSocketAdapter.setPort(socketAdapter.getPort());
				messageProcessors.setAdvancedSocketAdapter(advancedSocketAdapter);
			}
		} else {
			if (messageProcessors.getAdvancedType()) {
				AdvancedSocketAdapter advancedSocketAdapter = messageProcessors.getAdvancedSocketAdapter();
				SocketAdapter socketAdapter = new SocketAdapter();
				if (advancedSocketAdapter != null)
					socketAdapter.setPort(advancedSocketAdapter.getPort());
				messageProcessors.setSocketAdapter(socketAdapter);
			}
		}
	}

	/**
	 * Builds a seven-column table over the party list, marks the local CompID and SubID columns
	 * STRONG, and stores the table under tableModelName for the list page.
	 */
	private void initModels(HttpSession session, List parties, String title, String tableModelName, String formName) {
		WebTableModel partyTableModel = new WebTableModel();
		partyTableModel.setTableTitle(title);
		partyTableModel.setColumnNames(new String[]{
				"Local CompID", "Local SubID",
				"Remote CompID", "Remote SubID",
				"Side",
				"FIX",
				"HB"
		});
		// Field names pair by position with the column names above and the column types below, so
		// all three arrays must keep the same length and order.
		partyTableModel.setFieldNames(new String[]{
				"localCompID", "localSubID",
				"compid", "subid",
				"side",
				"fixVersion",
				"heartbeat"
		});
		partyTableModel.setColumnTypes(new Integer[] {
				WebTableModel.STRONG, WebTableModel.STRONG,
				WebTableModel.NORMAL, WebTableModel.NORMAL,
				WebTableModel.NORMAL,
				WebTableModel.NORMAL,
				WebTableModel.NORMAL
		});
		partyTableModel.setShowActionButtons(true);
		partyTableModel.setShowCommands(false);
		partyTableModel.setShowRadioButtons(false);
		partyTableModel.setRows(parties);
		partyTableModel.setFormName(formName);
		session.setAttribute(tableModelName, partyTableModel);
	}
}
