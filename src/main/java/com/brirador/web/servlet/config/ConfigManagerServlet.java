/*
 * Lets a user pick a source user and a destination user, then copy or remove destinations, views,
 * layouts, custom columns and profiles between them. processRequest checks access with
 * validateUser and runs initialize to fill the session's ConfigManagerBean with the sorted user
 * lists and the chosen source and destination. It then passes the action parameter to a copy or
 * remove helper for each category named in the bean's pointOfView list. refreshTableView reloads
 * both users' lists through the session's ConfigUtil and marks items found on both sides as not
 * copyable; the copy helpers later act only on items still marked copyable in those cached lists.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The only fields are static constants, so all per-user data is kept in the HTTP session under
 * ATTR_CMBEAN and "config_util", never on the servlet instance.
 */
public class ConfigManagerServlet extends AbstractConfigServlet {
    
    public static final String CLASSNAME = "ConfigManagerServlet";
    /**
     * Session attribute key of the ConfigManagerBean. getConfigManagerBean reads it, and every
     * copy and delete helper reads it directly, so all of them share one bean per session.
     */
    public static final String ATTR_CMBEAN = "configManagerBean";
    
    /**
     * Page used after a plain action. The lists shown there are not reloaded, so it sees whatever
     * refreshTableView last stored.
     */
    private static final String FORWARD_URL = "configManager.jsp";
    /**
     * Page used when selectedPage is "1", after refreshTableView has reloaded the source and
     * destination lists.
     */
    private static final String RESULT_URL = "result.jsp";
    
    /**
     * The option strings are compared with the entries of the bean's pointOfView list, which the
     * "select option" action fills from the submitted viewOption values, so the page must send
     * exactly these strings, including the space in "custom columns".
     */
    public static final String VIEW_DESTINATIONS_OPTION = "destinations";
    public static final String VIEW_VIEWS_OPTION = "views";
    public static final String VIEW_LAYOUTS_OPTION = "layouts";
    public static final String VIEW_CUSTOM_COLUMNS_OPTION = "custom columns";
    public static final String VIEW_FILTERS_OPTION = "filters";
    public static final String VIEW_PROFILES_OPTION = "profiles";
    
    /**
     * Read as a request parameter, not a session attribute; only the exact value "true" makes
     * arbitrateAndCopyConfigs duplicate instead of copy.
     */
    public static final String ATTR_DUPLICABLE = "duplicable";
    
    
    /**
     * Runs as gate, initialize, action dispatch, then forward. Any Throwable from an action helper
     * ends the request with an error page and skips the forward, so the bean's action is then left
     * unchanged.
     */
    @Override
    public void processRequest(HttpServletRequest request, 
  	  HttpServletResponse response) throws Throwable {
        
        //check user authorization
        if (!validateUser(request, "indigo")
        && !validateUser(request, "aldavio")) {
            try {
                LoginServlet.redirectToLogin(request, response);
            } catch(Throwable t) {
                // If the redirect itself throws, the exception is logged and an error page is
                // written instead, so the request still gets a response.
                Log.logException(5, t);
                LoginServlet.createErrorHTML(t, response.getWriter());
            }
            // Returning here keeps an unauthorized request from reaching initialize or any copy or
            // delete helper.
            return;
        }
        // Must run before the action dispatch: the helpers read the source and destination user
        // IDs that initialize writes into the bean from this request's parameters.
        initialize(request, response);
        
        //get beans
        ConfigManagerBean cmBean;
        cmBean = getConfigManagerBean(request);
        
        //check parameters
        try {
            String action = getParameter(request, "action");
            // This is the bean's own list, not a copy, so the clear and add calls under "select
            // option" change the saved selection directly.
            ArrayList pointOfView = cmBean.getPointOfView();
            
            // Each category present in pointOfView is copied in turn, in the order destinations,
            // views, layouts, custom columns, profiles. If one throws, the categories after it are
            // not processed, while those already done keep their changes.
            if ("copy to".equals(action)) {
                if (pointOfView.contains(VIEW_DESTINATIONS_OPTION)) {
                    copyDestination(request);
                }
                if (pointOfView.contains(VIEW_VIEWS_OPTION)) {
                    copyViews(request);
                }
                if (pointOfView.contains(VIEW_LAYOUTS_OPTION)) {
                    copyLayouts(request);
                }
                if (pointOfView.contains(VIEW_CUSTOM_COLUMNS_OPTION)) {
                    copyCustomColumns(request);
                }
                if (pointOfView.contains(VIEW_PROFILES_OPTION)) {
                    copyProfiles(request);
                }
                
            } else if ("remove".equals(action)) {
                if (pointOfView.contains(VIEW_DESTINATIONS_OPTION)) {
                    unassignDestination(request);
                }
                if (pointOfView.contains(VIEW_VIEWS_OPTION)) {
                    deleteViews(request);
                }
                if (pointOfView.contains(VIEW_LAYOUTS_OPTION)) {
                    deleteLayouts(request);
                }
                if (pointOfView.contains(VIEW_CUSTOM_COLUMNS_OPTION)) {
                    deleteCustomColumns(request);
                }
                if (pointOfView.contains(VIEW_PROFILES_OPTION)) {
                    deleteProfiles(request);
                }
                
            } else if ("select option".equals(action)) {
                // Replaces the whole selection rather than adding to it. Submitting "views" and
                // "layouts" leaves pointOfView holding just those two, in submitted order.
                String[] allValues = request.getParameterValues("viewOption");
                pointOfView.clear();
                for (int i = 0; i < allValues.length; i++) {
                    Log.warning(CLASSNAME, "processRequest", allValues[i]);
                    pointOfView.add(allValues[i]);
                }
            }
            
        } catch(Throwable t) {
            // Status 1 and the exception message are stored on the bean so a later page can show
            // them; the error HTML is written straight to this response.
            cmBean.setStatus(1);
            cmBean.setStatusString(t.getMessage());
            t.printStackTrace();
            LoginServlet.createErrorHTML(t, response.getWriter());
            return;
        }
        // Cleared only after a successful dispatch, so the next request starts with no pending
        // action.
        cmBean.setAction(ConfigManagerBean.ACTION_NONE);
        
        //clean up, forward to jsp and return
        request.getSession(false).setAttribute(ATTR_CMBEAN, cmBean);
        // Only this path reloads the lists from ConfigUtil and recomputes the ableToCopy flags
        // before showing the result page.
        if ("1".equals(getParameter(request, "selectedPage"))) {
            refreshTableView(request);
            request.getRequestDispatcher(RESULT_URL).
            forward(request, response);
        } else {
            request.getRequestDispatcher(FORWARD_URL).
        	  forward(request, response);
        }
    }
    
    /**
     * Creates the bean lazily, once per session, and stores it at once so later lookups return the
     * same object. getSession(false) does not create a session, so a session must already exist.
     */
    private ConfigManagerBean getConfigManagerBean(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        ConfigManagerBean cmBean =
        (ConfigManagerBean) session.getAttribute(ATTR_CMBEAN);
        if (cmBean == null) {
            cmBean = new ConfigManagerBean();
            session.setAttribute(ATTR_CMBEAN, cmBean);
        }
        
        return cmBean;
    }
    
    /**
     * Derives source and destination from the sorted user IDs and the sourceUserID and
     * destinationUserID parameters. Request parameters override values already in the bean, and
     * missing ones fall back to the first user in the relevant list.
     */
    public void initialize(HttpServletRequest request,
        HttpServletResponse response) throws Throwable {
        ConfigManagerBean cmBean;
        
        cmBean = getConfigManagerBean(request);
        
        // The ConfigUtil is taken from the session under "config_util"; initialize and every
        // helper expect something else to have put it there.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        HttpSession session;
        session = request.getSession(false);
        String[] users =
        (String[]) session.getAttribute("userIDArray");
        // The first call per session fetches and sorts the user IDs and caches the array in the
        // session; later requests reuse it, so users added later are not seen until the session
        // attribute is replaced.
        if (users == null) {
            users = configUtil.getUserIDs();
            Arrays.sort(users, ConfigServlet.STRING_COMPARATOR);
            session.setAttribute("userIDArray", users);
        }
        ArrayList userList;
        // Arrays.asList gives a fixed-size view over the array, so it is copied into an ArrayList,
        // which can then be cloned and have the source removed.
        List list = Arrays.asList(users);
        userList = new ArrayList(list);
        cmBean.setSourceUserIDs(userList);
        
        // With sorted users [a, b, c] and no earlier choice, the source defaults to a.
        if (cmBean.getSourceUserID() == null) {
            cmBean.setSourceUserID((String) userList.get(0));
        }
        
        // Lists the other users as destination choices, leaving out the source: the one that the
        // sourceUserID parameter below sets, else the current one.
        ArrayList cloneUserList;
        // The clone is shallow, so removing the source from it leaves the bean's source list
        // intact.
        cloneUserList = (ArrayList) userList.clone();
        cloneUserList.remove(getParameter(request, "sourceUserID") != null
            ? getParameter(request, "sourceUserID") : cmBean.getSourceUserID());
        
        // Applied after the list is built so that the source removed above and the stored source
        // are the same user.
        if (getParameter(request,
        "sourceUserID") != null) {
            cmBean.setSourceUserID(getParameter(request,
            "sourceUserID"));
        }
        
        // A submitted destination is stored as given, even if it equals the source; the check
        // below replaces it in that case.
        if (getParameter(request,
        "destinationUserID") != null) {
            cmBean.setDestinationUserID(getParameter(request,
            "destinationUserID"));
        }
        
        // The destination list stored for the page never contains the current source.
        cmBean.setDestinationUserIDs(cloneUserList);
        
        // A first visit with users [a, b, c] and source a gets destination b, the head of [b, c].
        if (cmBean.getDestinationUserID() == null) {
            cmBean.setDestinationUserID((String) cloneUserList.get(0));
        }
        
        // A destination equal to the source becomes the first user of the destination list,
        // which leaves out the source. Example: with users a, b, c, a request that picks source b
        // and destination b gets the list [a, c] and destination a.
        if (cmBean.getDestinationUserID().equals(cmBean.getSourceUserID())) {
            cmBean.setDestinationUserID((String) cloneUserList.get(0));
            if (cmBean.getDestinationUserID().equals(cmBean.getSourceUserID())) {
                cmBean.setDestinationUserID((String) cloneUserList.get(1));
            }
        }
        request.getSession(false).setAttribute(ATTR_CMBEAN, cmBean);
    }
    
    /**
     * Only categories in pointOfView are reloaded; lists for other categories keep their previous
     * contents. Each category fetches the source list and the destination list, stores both on the
     * bean, and then marks the entries the two sides share.
     */
    private void refreshTableView(HttpServletRequest request)
    throws Throwable{
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        ConfigManagerBean cmBean = getConfigManagerBean(request);
        ArrayList destArrayList,sourceArrayList;
        
        if (cmBean.getPointOfView().contains(VIEW_CUSTOM_COLUMNS_OPTION)) {
            // Both lists are read back from the bean right after being set, so the duplicate check
            // changes the very objects the page and the copy helpers later use.
            cmBean.setDestCustomColumns(configUtil.
            selectCustomColumnsConfigurationWithUserName(cmBean.getDestinationUserID()));
            cmBean.setSourceCustomColumns(configUtil.
            selectCustomColumnsConfigurationWithUserName(cmBean.getSourceUserID()));
            destArrayList   = cmBean.getDestCustomColumns();
            sourceArrayList = cmBean.getSourceCustomColumns();
            indicateDuplicateCustomColumns(destArrayList,sourceArrayList);
        }
        
        if (cmBean.getPointOfView().contains(VIEW_DESTINATIONS_OPTION)) {
            cmBean.setSourceDestinations(configUtil.
            selectRemoteDestinationWithUserName(cmBean.getSourceUserID()));
            cmBean.setDestDestinations(configUtil.
            selectRemoteDestinationWithUserName(cmBean.getDestinationUserID()));
            // Destinations are matched by remote ID, not by a numeric ID like views, layouts and
            // profiles.
            indicateDuplicateDestinations(cmBean);
        }
        
        if (cmBean.getPointOfView().contains(VIEW_FILTERS_OPTION)) {
        }
        
        if (cmBean.getPointOfView().contains(VIEW_LAYOUTS_OPTION)) {
            cmBean.setSourceLayouts(configUtil.
            selectLayoutsConfigurationWithUserName(cmBean.getSourceUserID()));
            cmBean.setDestLayouts(configUtil.
            selectLayoutsConfigurationWithUserName(cmBean.getDestinationUserID()));
            destArrayList   = cmBean.getDestLayouts();
            sourceArrayList = cmBean.getSourceLayouts();
            // Views, layouts and profiles share one numeric-ID duplicate check.
            indicateDuplicateConfigs(destArrayList,sourceArrayList);
        }
        
        if (cmBean.getPointOfView().contains(VIEW_PROFILES_OPTION)) {
            cmBean.setSourceProfiles(configUtil.
            selectProfilesConfigurationWithUserName(cmBean.getSourceUserID()));
            cmBean.setDestProfiles(configUtil.
            selectProfilesConfigurationWithUserName(cmBean.getDestinationUserID()));
            destArrayList   = cmBean.getDestProfiles();
            sourceArrayList = cmBean.getSourceProfiles();
            indicateDuplicateConfigs(destArrayList,sourceArrayList);
        }
        
        if (cmBean.getPointOfView().contains(VIEW_VIEWS_OPTION)) {
            cmBean.setSourceViews(configUtil.
            selectViewsConfigurationWithUserName(cmBean.getSourceUserID()));
            cmBean.setDestViews(configUtil.
            selectViewsConfigurationWithUserName(cmBean.getDestinationUserID()));
            destArrayList   = cmBean.getDestViews();
            sourceArrayList = cmBean.getSourceViews();
            indicateDuplicateConfigs(destArrayList,sourceArrayList);
        }
        
        // Stored again so the page that is forwarded to next sees the freshly loaded lists.
        request.getSession(false).setAttribute(ATTR_CMBEAN, cmBean);
    }
    
    /**
     * CheckDuplicate
     * The source array will be the source table and the destination array
     * will be the destination table.
     */
    public void indicateDuplicateConfigs(ArrayList destArrayList,
        ArrayList sourceArrayList) {
        ConfigManagerBasicBean cmdbd,cmdbs;
        
        // Compares every destination item with the source items by numeric ID and clears
        // ableToCopy on both members of each matching pair. Flags are only ever set to false here.
        // Example: destination IDs [3, 5] and source IDs [5, 7] leave only 5 on each side marked,
        // so 3 and 7 stay copyable.
        for (int i = 0; i < destArrayList.size(); i++) {
            cmdbd = (ConfigManagerBasicBean)destArrayList.get(i);
            for (int j = 0; j < sourceArrayList.size(); j++) {
                cmdbs = (ConfigManagerBasicBean)sourceArrayList.get(j);
                if (cmdbd.getId() == cmdbs.getId()) {
                    cmdbd.setAbleToCopy(false);
                    cmdbs.setAbleToCopy(false);
                    // Stops at the first source match, so if the source list held ID 5 twice, only
                    // the first of them would be marked by this destination item.
                    break;
                }
            }
        }
    }
    
    /**
     * A custom column counts as present on both sides only if compID, iptsdata and column name all
     * match. Matching compID alone is not enough, so two columns with the same name and compID but
     * different iptsdata both stay copyable.
     */
    public void indicateDuplicateCustomColumns(ArrayList destArrayList,
        ArrayList sourceArrayList) {
        ConfigManagerCustomColumnsBean cmccbd,cmccbs;
        
        for (int i = 0; i < destArrayList.size(); i++) {
            cmccbd = (ConfigManagerCustomColumnsBean)destArrayList.get(i);
            for (int j = 0; j < sourceArrayList.size(); j++) {
                cmccbs = (ConfigManagerCustomColumnsBean)sourceArrayList.get(j);
                if (cmccbd.getCompID().equals(cmccbs.getCompID())) {
                    if ( (cmccbd.getIptsdata() == cmccbs.getIptsdata()) &&
                        (cmccbd.getColumnName().equals(cmccbs.getColumnName())) ) {
                        cmccbd.setAbleToCopy(false);
                        cmccbs.setAbleToCopy(false);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Same pairing as indicateDuplicateConfigs, but by remote ID string via equals. getRemoteID is
     * called on both beans, so each is expected to be non-null.
     */
    public void indicateDuplicateDestinations(ConfigManagerBean cmBean) {
        ConfigManagerDestinationBean cmdbd,cmdbs;
        ArrayList destDestinations = cmBean.getDestDestinations();
        ArrayList sourceDestinations = cmBean.getSourceDestinations();
        
        for (int i = 0; i < destDestinations.size(); i++) {
            cmdbd = (ConfigManagerDestinationBean)destDestinations.get(i);
            for (int j = 0; j < sourceDestinations.size(); j++) {
                cmdbs = (ConfigManagerDestinationBean)sourceDestinations.get(j);
                if (cmdbd.getRemoteID().equals(cmdbs.getRemoteID())) {
                    cmdbd.setAbleToCopy(false);
                    cmdbs.setAbleToCopy(false);
                    break;
                }
            }
        }
    }
    
    /**
     * copyCustomColumns
     * Source-> dest    [parameters]
     */
    public void copyCustomColumns(HttpServletRequest request)
    throws Throwable{
        // Only custom columns in the source list cached by the last refresh can be copied, and
        // only those still flagged ableToCopy, so a column already present for the destination is
        // skipped.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,selectedCustomColumnsString[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        selectedCustomColumnsString =
        request.getParameterValues("source_customColumns");
        
        // No selection, or an empty one, means nothing to copy; this is not an error.
        if (selectedCustomColumnsString==null) {
            return;
        }
        if (selectedCustomColumnsString.length == 0) {
            return;
        }
        ConfigManagerCustomColumnsBean cmdb;
        ArrayList sourceCustomColumns,allowedActionList;
        allowedActionList = new ArrayList();
        sourceCustomColumns = cmb.getSourceCustomColumns();
        
        for (int i = 0; i < selectedCustomColumnsString.length; i++) {
            for (int j = 0; j < sourceCustomColumns.size(); j++) {
                cmdb = (ConfigManagerCustomColumnsBean)sourceCustomColumns.get(j);
                // Selected values are matched against each bean's getToString key, and that same
                // key is what duplicateCustomColumn receives.
                if (cmdb.getToString().equals(selectedCustomColumnsString[i])) {
                    if (cmdb.isAbleToCopy()) {
                        allowedActionList.add(selectedCustomColumnsString[i]);
                    }
                    // The break stops at the first matching source entry whether or not it was
                    // copyable, so a later entry with the same key is never considered.
                    break;
                }
            }
        }
        
        // Duplication runs once per allowed key, toward the destination user only; the source user
        // is not passed.
        for (int i = 0; i < allowedActionList.size(); i++) {
            /*Here running the process of Duplicating a custom column*/
            configUtil.duplicateCustomColumn(destUser, (String)allowedActionList.get(i));
            Log.warning(CLASSNAME, "copyCustomColumns", "configUtil.duplicateCustomColumn");
        }
    }
    
    /**
     * copyDestination
     * Source-> dest    [parameters]
     */
    public void copyDestination(HttpServletRequest request)
    throws Throwable{
        
        // Copies remote destinations to the destination user by name, using the remote IDs
        // selected in the cached source list.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,selectedRemoteIDs[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        selectedRemoteIDs =
        request.getParameterValues("source_destinations");
        
        if (selectedRemoteIDs==null) {
            return;
        }
        if (selectedRemoteIDs.length == 0) {
            return;
        }
        ConfigManagerDestinationBean cmdb;
        ArrayList sourceDestinations,allowedActionList;
        allowedActionList   = new ArrayList();
        sourceDestinations  = cmb.getSourceDestinations();
        
        for (int i = 0; i < selectedRemoteIDs.length; i++) {
            for (int j = 0; j < sourceDestinations.size(); j++) {
                cmdb = (ConfigManagerDestinationBean)sourceDestinations.get(j);
                // The form submits remote IDs, but assignDestination is called with the matching
                // destination name, so each ID is mapped to its name here.
                if (cmdb.getRemoteID().equals(selectedRemoteIDs[i])) {
                    if (cmdb.isAbleToCopy()) {
                        allowedActionList.add(cmdb.getDestName());
                    }
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            // With source destinations {r1 → alpha, r2 → beta}, where only r2 is still copyable,
            // selecting both assigns only beta to the destination user.
            configUtil.assignDestination(destUser, (String)allowedActionList.get(i));
        }
    }
    
    /**
     * copyLayouts
     * Source-> dest    [parameters]
     */
    public void copyLayouts(HttpServletRequest request)
    throws Throwable{
        // Copies layouts through arbitrateAndCopyConfigs, so the duplicable parameter decides
        // between duplicating and copying from the source user.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,fromUser,selectedLayoutIDs[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        fromUser    = cmb.getSourceUserID();
        selectedLayoutIDs =
        request.getParameterValues("source_layouts");
        
        if (selectedLayoutIDs==null) {
            return;
        }
        if (selectedLayoutIDs.length == 0) {
            return;
        }
        ConfigManagerBasicBean cmdb;
        ArrayList sourceLayouts,allowedActionList;
        allowedActionList   = new ArrayList();
        sourceLayouts  = cmb.getSourceLayouts();
        
        for (int i = 0; i < selectedLayoutIDs.length; i++) {
            for (int j = 0; j < sourceLayouts.size(); j++) {
                cmdb = (ConfigManagerBasicBean)sourceLayouts.get(j);
                // Each selected value is parsed as an int; a non-numeric value makes
                // Integer.parseInt throw NumberFormatException, which ends the action in
                // processRequest's catch block.
                if (cmdb.getId() == Integer.parseInt(selectedLayoutIDs[i])) {
                    if (cmdb.isAbleToCopy()) {
                        // The ID passed on is rebuilt from the bean's int, so it carries no
                        // leading zeros that the submitted text may have had.
                        allowedActionList.add(Integer.toString(cmdb.getId()));
                    }
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            // Each allowed layout is handled on its own; an exception partway through leaves the
            // layouts before it already processed.
            arbitrateAndCopyConfigs(request,configUtil,fromUser,destUser,(String)allowedActionList.get(i));
        }
    }
    
    /**
     * copyProfiles
     * Source-> dest    [parameters]
     */
    public void copyProfiles(HttpServletRequest request)
    throws Throwable{
        // Same flow as copyLayouts, for profiles selected under source_profiles.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,fromUser,selectedProfilesIds[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        fromUser    = cmb.getSourceUserID();
        selectedProfilesIds =
        request.getParameterValues("source_profiles");
        
        if (selectedProfilesIds==null) {
            return;
        }
        if (selectedProfilesIds.length == 0) {
            return;
        }
        ConfigManagerBasicBean cmdb;
        ArrayList sourceProfiles,allowedActionList;
        allowedActionList   = new ArrayList();
        sourceProfiles  = cmb.getSourceProfiles();
        
        for (int i = 0; i < selectedProfilesIds.length; i++) {
            for (int j = 0; j < sourceProfiles.size(); j++) {
                cmdb = (ConfigManagerBasicBean)sourceProfiles.get(j);
                if (cmdb.getId() == Integer.parseInt(selectedProfilesIds[i])) {
                    if (cmdb.isAbleToCopy()) {
                        // Unlike copyLayouts and copyViews, this passes the submitted text on as
                        // given: a value of "07" matches ID 7 here but reaches ConfigUtil as "07".
                        allowedActionList.add(selectedProfilesIds[i]);
                    }
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            arbitrateAndCopyConfigs(request,configUtil,fromUser,destUser,(String)allowedActionList.get(i));
        }
    }
    
    /**
     * copyViews
     * Source-> dest    [parameters]
     */
    public void copyViews(HttpServletRequest request)
    throws Throwable{
        // Same flow as copyLayouts, for views selected under source_views.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,fromUser,selectedViewIDs[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        fromUser    = cmb.getSourceUserID();
        selectedViewIDs =
        request.getParameterValues("source_views");
        
        if (selectedViewIDs==null) {
            return;
        }
        if (selectedViewIDs.length == 0) {
            return;
        }
        ConfigManagerBasicBean cmdb;
        ArrayList sourceViews,allowedActionList;
        allowedActionList   = new ArrayList();
        sourceViews         = cmb.getSourceViews();
        
        for (int i = 0; i < selectedViewIDs.length; i++) {
            for (int j = 0; j < sourceViews.size(); j++) {
                cmdb = (ConfigManagerBasicBean)sourceViews.get(j);
                if (cmdb.getId() == Integer.parseInt(selectedViewIDs[i])) {
                    if (cmdb.isAbleToCopy()) {
                        allowedActionList.add(Integer.toString(cmdb.getId()));
                    }
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            // fromUser and destUser come from the bean, as set by initialize on this request, not
            // from the form fields of the copy.
            arbitrateAndCopyConfigs(request,configUtil,fromUser,destUser,(String)allowedActionList.get(i));
        }
    }
    
    /**
     * deleteCustomColumns
     */
    public void deleteCustomColumns(HttpServletRequest request)
    throws Throwable{
        // Deletes custom columns selected on either side. Entries are deleted by their getToString
        // key alone; neither user ID is passed to deleteCustomColumn.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,selectedCCsIDss[],selectedCCsIDsd[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        String srcUser = cmb.getSourceUserID();
        selectedCCsIDss =
        request.getParameterValues("source_customColumns");
        selectedCCsIDsd =
        request.getParameterValues("dest_customColumns");
        
        // A missing parameter becomes an empty array, so a request may select on just one side;
        // only when both sides are empty does it return early.
        if (selectedCCsIDss==null) {
            selectedCCsIDss = new String[0];
        }
        if (selectedCCsIDsd==null) {
            selectedCCsIDsd = new String[0];
        }
        if ( (selectedCCsIDss.length == 0) && (selectedCCsIDsd.length == 0) ) {
            return;
        }
        ArrayList allowedActionList = new ArrayList();
        ConfigManagerCustomColumnsBean cmdb;
        
        ArrayList sourceCustomColumns = cmb.getSourceCustomColumns();
        
        // The outer loop runs over the cached list and the inner loop over the selection, so each
        // cached column is added at most once even if its key was submitted twice.
        for (int i = 0; i < sourceCustomColumns.size(); i++) {
            for (int j = 0; j < selectedCCsIDss.length; j++) {
                cmdb = (ConfigManagerCustomColumnsBean)sourceCustomColumns.get(i);
                if (cmdb.getToString().equals(selectedCCsIDss[j])) {
                    allowedActionList.add(selectedCCsIDss[j]);
                    break;
                }
            }
        }
        
        // Source-side deletions finish before the destination side is even matched.
        for (int i = 0; i < allowedActionList.size(); i++) {
            configUtil.deleteCustomColumn((String)allowedActionList.get(i));
        }
        
        // The list is reused for the destination side, so it is cleared first to keep the source
        // keys from being deleted a second time.
        allowedActionList.clear();
        
        ArrayList destCustomColumns = cmb.getDestCustomColumns();
        
        for (int i = 0; i < destCustomColumns.size(); i++) {
            for (int j = 0; j < selectedCCsIDsd.length; j++) {
                cmdb = (ConfigManagerCustomColumnsBean)destCustomColumns.get(i);
                if (cmdb.getToString().equals(selectedCCsIDsd[j])) {
                    allowedActionList.add(selectedCCsIDsd[j]);
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            configUtil.deleteCustomColumn((String)allowedActionList.get(i));
        }
    }
    
    /**
     * deleteProfiles
     */
    public void deleteProfiles(HttpServletRequest request)
    throws Throwable{
        // Deletes selected profiles from each side's own user: source selections for the source
        // user, destination selections for the destination user.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,srcUser,selectedProfilesIDss[],selectedProfilesIDsd[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        srcUser = cmb.getSourceUserID();
        selectedProfilesIDss =
        request.getParameterValues("source_profiles");
        selectedProfilesIDsd =
        request.getParameterValues("dest_profiles");
        
        if (selectedProfilesIDss==null) {
            selectedProfilesIDss = new String[0];
        }
        if (selectedProfilesIDsd==null) {
            selectedProfilesIDsd = new String[0];
        }
        if ( (selectedProfilesIDss.length == 0) && (selectedProfilesIDsd.length == 0) ) {
            return;
        }
        ArrayList allowedActionList = new ArrayList();
        ConfigManagerBasicBean cmdb;
        
        ArrayList sourceProfiles = cmb.getSourceProfiles();
        
        // Only selected IDs that appear in the cached source list are deleted, so an ID typed into
        // the request but never listed is ignored.
        for (int i = 0; i < sourceProfiles.size(); i++) {
            for (int j = 0; j < selectedProfilesIDss.length; j++) {
                cmdb = (ConfigManagerBasicBean)sourceProfiles.get(i);
                if (cmdb.getId() == Integer.parseInt(selectedProfilesIDss[j])) {
                    allowedActionList.add(Integer.toString(cmdb.getId()));
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            // With srcUser a, a cached source list of IDs [4, 9] and source_profiles ["9", "12"],
            // only deleteConfig(a, "9") runs.
            configUtil.deleteConfig(srcUser,(String)allowedActionList.get(i));
        }
        // Cleared so the destination pass below starts from an empty list.
        allowedActionList.clear();
        
        ArrayList destProfiles = cmb.getDestProfiles();
        
        // Matched against the cached destination list and deleted for destUser; the same ID
        // selected on both sides is deleted once for each user.
        for (int i = 0; i < destProfiles.size(); i++) {
            for (int j = 0; j < selectedProfilesIDsd.length; j++) {
                cmdb = (ConfigManagerBasicBean)destProfiles.get(i);
                if (cmdb.getId() == Integer.parseInt(selectedProfilesIDsd[j])) {
                    allowedActionList.add(Integer.toString(cmdb.getId()));
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            configUtil.deleteConfig(destUser,(String)allowedActionList.get(i));
        }
    }
    
    /**
     * deleteViews
     */
    public void deleteViews(HttpServletRequest request)
    throws Throwable{
        // Same two-pass deletion as deleteProfiles, using the source_views and dest_views
        // selections and the cached view lists.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,srcUser,selectedViewsIDss[],selectedViewsIDsd[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        srcUser = cmb.getSourceUserID();
        selectedViewsIDss =
        request.getParameterValues("source_views");
        selectedViewsIDsd =
        request.getParameterValues("dest_views");
        
        if (selectedViewsIDss==null) {
            selectedViewsIDss = new String[0];
        }
        if (selectedViewsIDsd==null) {
            selectedViewsIDsd = new String[0];
        }
        if ( (selectedViewsIDss.length == 0) && (selectedViewsIDsd.length == 0) ) {
            return;
        }
        ArrayList allowedActionList = new ArrayList();
        ConfigManagerBasicBean cmdb;
        
        ArrayList sourceViews = cmb.getSourceViews();
        
        for (int i = 0; i < sourceViews.size(); i++) {
            for (int j = 0; j < selectedViewsIDss.length; j++) {
                cmdb = (ConfigManagerBasicBean)sourceViews.get(i);
                if (cmdb.getId() == Integer.parseInt(selectedViewsIDss[j])) {
                    allowedActionList.add(Integer.toString(cmdb.getId()));
                    break;
                }
            }
        }
        
        // Views selected on the source side are removed from the source user, not from the
        // destination.
        for (int i = 0; i < allowedActionList.size(); i++) {
            configUtil.deleteConfig(srcUser,(String)allowedActionList.get(i));
        }
        allowedActionList.clear();
        
        ArrayList destViews = cmb.getDestViews();
        
        for (int i = 0; i < destViews.size(); i++) {
            for (int j = 0; j < selectedViewsIDsd.length; j++) {
                cmdb = (ConfigManagerBasicBean)destViews.get(i);
                if (cmdb.getId() == Integer.parseInt(selectedViewsIDsd[j])) {
                    allowedActionList.add(Integer.toString(cmdb.getId()));
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            configUtil.deleteConfig(destUser,(String)allowedActionList.get(i));
        }
    }
    
    /**
     * deleteLayouts
     */
    public void deleteLayouts(HttpServletRequest request)
    throws Throwable{
        // Same two-pass deletion as deleteProfiles, using the source_layouts and dest_layouts
        // selections and the cached layout lists.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,srcUser,selectedLayoutsIDss[],selectedLayoutsIDsd[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        srcUser = cmb.getSourceUserID();
        selectedLayoutsIDss =
        request.getParameterValues("source_layouts");
        selectedLayoutsIDsd =
        request.getParameterValues("dest_layouts");
        
        if (selectedLayoutsIDss==null) {
            selectedLayoutsIDss = new String[0];
        }
        if (selectedLayoutsIDsd==null) {
            selectedLayoutsIDsd = new String[0];
        }
        if ( (selectedLayoutsIDss.length == 0) && (selectedLayoutsIDsd.length == 0) ) {
            return;
        }
        ArrayList allowedActionList = new ArrayList();
        ConfigManagerBasicBean cmdb;
        
        ArrayList sourceLayouts = cmb.getSourceLayouts();
        
        for (int i = 0; i < sourceLayouts.size(); i++) {
            for (int j = 0; j < selectedLayoutsIDss.length; j++) {
                cmdb = (ConfigManagerBasicBean)sourceLayouts.get(i);
                // parseInt is called for each pair of a cached item and a selected value, so any
                // non-numeric selection throws as soon as the source list is not empty.
                if (cmdb.getId() == Integer.parseInt(selectedLayoutsIDss[j])) {
                    allowedActionList.add(Integer.toString(cmdb.getId()));
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            configUtil.deleteConfig(srcUser,(String)allowedActionList.get(i));
        }
        
        allowedActionList.clear();
        
        ArrayList destLayouts = cmb.getDestLayouts();
        
        for (int i = 0; i < destLayouts.size(); i++) {
            for (int j = 0; j < selectedLayoutsIDsd.length; j++) {
                cmdb = (ConfigManagerBasicBean)destLayouts.get(i);
                if (cmdb.getId() == Integer.parseInt(selectedLayoutsIDsd[j])) {
                    allowedActionList.add(Integer.toString(cmdb.getId()));
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            configUtil.deleteConfig(destUser,(String)allowedActionList.get(i));
        }
    }
    
    /**
     * destinations
     */
    public void unassignDestination(HttpServletRequest request)
    throws Throwable{
        // Unassigns destinations on both sides by name, after mapping each selected remote ID to
        // its name through the cached lists.
        ConfigUtil configUtil = (ConfigUtil) request.getSession(false).
        getAttribute("config_util");
        
        ConfigManagerBean cmb;
        String destUser,srcUser,selectedRemoteIDss[],selectedRemoteIDsd[];
        cmb = (ConfigManagerBean)request.getSession(false).
        getAttribute(ATTR_CMBEAN);
        destUser    = cmb.getDestinationUserID();
        srcUser = cmb.getSourceUserID();
        selectedRemoteIDss =
        request.getParameterValues("source_destinations");
        selectedRemoteIDsd =
        request.getParameterValues("dest_destinations");
        
        if (selectedRemoteIDss==null) {
            selectedRemoteIDss = new String[0];
        }
        if (selectedRemoteIDsd==null) {
            selectedRemoteIDsd = new String[0];
        }
        if ( (selectedRemoteIDss.length == 0) && (selectedRemoteIDsd.length == 0) ) {
            return;
        }
        ArrayList allowedActionList = new ArrayList();
        ConfigManagerDestinationBean cmdb;
        
        ArrayList sourceDestinations = cmb.getSourceDestinations();
        
        for (int i = 0; i < sourceDestinations.size(); i++) {
            for (int j = 0; j < selectedRemoteIDss.length; j++) {
                cmdb = (ConfigManagerDestinationBean)sourceDestinations.get(i);
                // Compares the cached remote ID with the submitted one, so a submitted ID with no
                // cached entry is skipped without error.
                if (cmdb.getRemoteID().equals(selectedRemoteIDss[j])) {
                    allowedActionList.add(cmdb.getDestName());
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            // Source-side names are unassigned from the source user; destination-side names are
            // unassigned from the destination user below.
            configUtil.unassignDestination(srcUser,(String)allowedActionList.get(i));
        }
        allowedActionList.clear();
        
        ArrayList destDestinations = cmb.getDestDestinations();
        
        for (int i = 0; i < destDestinations.size(); i++) {
            for (int j = 0; j < selectedRemoteIDsd.length; j++) {
                cmdb = (ConfigManagerDestinationBean)destDestinations.get(i);
                if (cmdb.getRemoteID().equals(selectedRemoteIDsd[j])) {
                    allowedActionList.add(cmdb.getDestName());
                    break;
                }
            }
        }
        
        for (int i = 0; i < allowedActionList.size(); i++) {
            configUtil.unassignDestination(destUser,(String)allowedActionList.get(i));
        }
    }
    
    /**
     * Chooses duplication when the duplicable parameter is exactly "true" and copying otherwise,
     * including when it is missing. Example: duplicable=true with configID 12 calls
     * duplicateConfig(to, "12"); without it, copyConfig(from, to, "12").
     */
    public void arbitrateAndCopyConfigs(HttpServletRequest request,
        ConfigUtil configUtil, String fromUserID,String toUserID, String configID)
        throws Throwable {
        String isDuplicable = getParameter(request, ATTR_DUPLICABLE);
        if ("true".equals(isDuplicable)) {
            duplicateConfigs(configUtil, toUserID, configID);
        } else {
            copyConfigs(configUtil, fromUserID, toUserID, configID);
        }
    }
    
    /**
     * Passes only the target user and config ID; the source user plays no part in this branch.
     */
    public void duplicateConfigs(ConfigUtil configUtil,
        String toUserID, String configID) throws Throwable {
        configUtil.duplicateConfig(toUserID, configID);
    }
    
    /**
     * Passes both user IDs, so ConfigUtil is told which user the config is copied from.
     */
    public void copyConfigs(ConfigUtil configUtil, String fromUserID,
        String toUserID, String configID) throws Throwable {
        configUtil.copyConfig(fromUserID, toUserID, configID);
    }
}
