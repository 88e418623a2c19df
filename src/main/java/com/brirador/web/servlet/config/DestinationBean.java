/*
 * Holds the form state for the destination configuration page: field values, one error flag per
 * validated field, the list of destination names to choose from, the selected name, and the action
 * and status codes the page uses. The constructor starts the bean with no action and no status,
 * every field empty and every error flag true. After that, the accessors only store and return
 * values; the exceptions are setNames, which replaces null, and getTitle, which builds a label
 * from the name.
 */
package com.brirador.web.servlet.config;

/**
 * This class holds destination information.
 */
public class DestinationBean extends AbstractConfigBean
{
	/**
	 * These are the choices for order direction. getOrderDirections returns this shared static
	 * array itself, not a copy.
	 */
	private static final String[] ORDER_DIRS = { "IN", "OUT" };
	/**
	 * getFormAction returns this fixed path as the target the form posts to.
	 */
	private static final String FORM_ACTION = "/aldavio/config/destination/";
	private static final String TITLE_BASE = "Destination";
	public static final String ACTION_CONFIRM_DELETE = "Confirm Delete";
	public static final String ACTION_CONFIRM_REPLACE = "Confirm Replace";
	public static final String ACTION_CREATE_REPLACE = "Create/Replace";
	public static final String ACTION_DELETE = "Delete";
	public static final String ACTION_DEPLOY = "Deploy";
	public static final String ACTION_VIEW = "View";
	/**
	 * Null marks that no destination is selected, which matches the constructor's initial
	 * selectedName.
	 */
	public static final String SELECTEDNAME_NONE = null;
	/**
	 * These status codes start at 2 because the constructor uses 0 for no status; they are set
	 * into the inherited status field.
	 */
	public static final int STATUS_CONFIRMING_DELETE = 2;
	public static final int STATUS_CONFIRMING_REPLACE = 3;
	public static final int STATUS_CREATED = 4;
	public static final int STATUS_DELETED = 5;
	public static final int STATUS_REPLACED = 6;
	public static final int STATUS_DB_ERROR = 7;
	public static final int STATUS_NO_ACCESS = 8;
	public static final int STATUS_DEPLOYED = 9;
	private String compID;
	private boolean compIdError;
	private String dbUser;
	private String deliverTo;
	private String exDest;
	private String name; // name of the destination
	private boolean nameError;
	private String[] names; // all destinations to choose from
	private String onBehalf;
	private String orderDir;
	private boolean orderDirError;
	private String selectedName;
	private String senderCompID;
	private boolean senderCompIdError;
	private String subID;
	private String translatorClass;
	private boolean queueInFixEngine;
	private boolean queueInFixEngineError;
	private String fixAccnt;
	private boolean groupNameError;
	private String groupName;
	private boolean hide = Boolean.FALSE;

	public DestinationBean()
	{
		// no actions initially
		setAction(ACTION_NONE);

		// target comp ID
		compID = null;
		// Every error flag starts true, so a new bean reports each checked field as in error until
		// a caller clears the flag.
		compIdError = true;

		// database user
		dbUser = null;

		// deliver to comp ID
		deliverTo = null;
		
		// exdestination
		exDest = null;

		// destination name
		name = null;
		nameError = true;

		// choices
		names = new String[0];

		// on behalf comp ID
		onBehalf = null;

		// order direction
		orderDir = null;
		orderDirError = true;

		// selected destination name
		selectedName = null;

		// sender comp ID
		senderCompID = null;
		senderCompIdError = true;

		// no status
		status = 0;
		// status and statusString are inherited from AbstractConfigBean; this sets them to the
		// empty state.
		statusString = STATUSMSG_NONE;

		// sub ID
		subID = null;

		// order translator class
		translatorClass = null;
		
		// queue in FIX engine
		queueInFixEngine = false;
		// This flag is set here but has no accessor in this class.
		queueInFixEngineError = true;
		
		fixAccnt = null;
		
		groupName = null;
		groupNameError = true;
		
		// hide is already false from its initialiser; it is set again to match the other defaults.
		hide = false;
	}

	public String getCompID()
	{
		return (compID);
	}

	public void setCompID(String compID)
	{
		this.compID = compID;
	}

	public String getDatabaseUser()
	{
		return (dbUser);
	}

	public void setDatabaseUser(String user)
	{
		this.dbUser = user;
	}

	public String getDeliverTo()
	{
		return (deliverTo);
	}

	public void setDeliverTo(String compID)
	{
		this.deliverTo = compID;
	}
	
	public String getExDestination()
	{
		return (exDest);
	}
	
	// set exdestination
	public void setExDestination(String exDest)
	{
		this.exDest = exDest;
	}

	public String getFormAction()
	{
		return (FORM_ACTION);
	}

	public String getName()
	{
		return (name);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String[] getNames()
	{
		return (names);
	}

	/**
	 * A null argument is replaced by an empty array, and this is the only assignment after
	 * construction, so getNames never returns null and callers can loop over it without a check.
	 */
	public void setNames(String[] names)
	{
		if (names == null)
		{
			names = new String[0];
		}

		this.names = names;
	}

	public String getOnBehalf()
	{
		return (onBehalf);
	}

	public void setOnBehalf(String compID)
	{
		this.onBehalf = compID;
	}

	public String getOrderDirection()
	{
		return (orderDir);
	}

	public void setOrderDirection(String direction)
	{
		this.orderDir = direction;
	}

	public String[] getOrderDirections()
	{
		return (ORDER_DIRS);
	}

	public String getSelectedName()
	{
		return (selectedName);
	}

	public void setSelectedName(String destName)
	{
		this.selectedName = destName;
	}

	public String getSenderCompID()
	{
		return (senderCompID);
	}

	public void setSenderCompID(String compID)
	{
		this.senderCompID = compID;
	}

	public String getSubID()
	{
		return (subID);
	}

	public void setSubID(String subID)
	{
		this.subID = subID;
	}

	// title of the page
	public String getTitle()
	{
		// The title is just the base text when there is no name; for example, name "ABC" gives
		// "Destination: ABC".
		if (this.name == null)
		{
			return (TITLE_BASE);
		}

		return (TITLE_BASE + ": " + this.name);
	}

	public String getTranslatorClass()
	{
		return (translatorClass);
	}

	public void setTranslatorClass(String translator)
	{
		this.translatorClass = translator;
	}
	
	public boolean getQueueInFixEngine()
	{
		return (queueInFixEngine);
	}
	
	public void setQueueInFixEngine(boolean queueInFixEngine)
	{
		this.queueInFixEngine = queueInFixEngine;
	}

	public boolean getCompIdError()
	{
		return (compIdError);
	}

	public void setCompIdError(boolean error)
	{
		this.compIdError = error;
	}

	public boolean getNameError()
	{
		return (nameError);
	}

	public void setNameError(boolean error)
	{
		this.nameError = error;
	}

	public boolean getOrderDirectionError()
	{
		return (orderDirError);
	}

	public void setOrderDirectionError(boolean error)
	{
		this.orderDirError = error;
	}

	public boolean getSenderCompIdError()
	{
		return (senderCompIdError);
	}

	public void setSenderCompIdError(boolean error)
	{
		this.senderCompIdError = error;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public boolean isGroupNameError()
	{
		return groupNameError;
	}

	public void setGroupNameError(boolean groupNameError)
	{
		this.groupNameError = groupNameError;
	}

	public String getFixAccnt()
	{
		return fixAccnt;
	}

	public void setFixAccnt(String fixAccnt)
	{
		this.fixAccnt = fixAccnt;
	}

	public boolean isHide()
	{
		return hide;
	}

	public void setHide(boolean hide)
	{
		this.hide = hide;
	}
}
