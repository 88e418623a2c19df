/*
 * Serves the destination configuration page. It admits only requests that pass validateUser for
 * "indigo" or "aldavio", binds the form or a multipart upload into a DestinationBean held in the
 * session, and runs the submitted action under that user's rules before always forwarding to
 * destination.jsp. The "aldavio" path can create, replace and delete destinations, while the
 * "indigo" path refuses deletes and new names and, on replace, stores only the translator class.
 * Changes to existing rows take two requests: Create/Replace on a known name only sets a
 * confirming status, and the write happens on a later Confirm Replace or Confirm Delete. Every
 * handler ends in processView, which reloads the sorted destination list and, when asked, the
 * selected row.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.JavaDeployer;
import com.brirador.utils.Log;
import com.brirador.utils.db.RemoteTableBean;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.MultipartProcessor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUpload;

public class DestinationServlet extends AbstractConfigServlet
{

  // SESSION ATTRIBUTES
  public static final String ATTR_DESTBEAN = "destinationBean";
  
  // FILE KEYS
  private static final String TRANSLATOR_FILE = 
    ATTR_DESTBEAN + ".translatorJavaFile";
    
  // FORWARDS
  private static final String FORWARD_URL = "destination.jsp";

  /**
   * Errors from the action handlers never escape this method. A SQLException becomes the bean's
   * DB-error status with the driver message, and anything else becomes status 1 with the exception
   * text; the page is forwarded in either case.
   */
  @Override
  public void processRequest(HttpServletRequest request, HttpServletResponse
    response) throws ServletException, IOException
  {
    // A request that passes neither check goes to the login page. If the redirect itself fails,
    // the error is logged and written as HTML instead of forwarding.
    if (!validateUser(request, "indigo") && !validateUser(request, "aldavio"))
    {
      try
      {
        LoginServlet.redirectToLogin(request, response);
      }
      catch (Throwable t)
      {
        Log.logException(5, t);
        LoginServlet.createErrorHTML(t, response.getWriter());
      }
      return;
    }
    
    
    // "indigo" is tested first, so a user who passes both checks gets the restricted indigo
    // handling.
    String dbUser;
    if (validateUser(request, "indigo"))
      dbUser = "indigo";
    else if (validateUser(request, "aldavio"))
      dbUser = "aldavio";
    else
    {
      try
      {
        LoginServlet.redirectToLogin(request, response);
      }
      catch (Throwable t)
      {
        t.printStackTrace();
        LoginServlet.createErrorHTML(t, response.getWriter());
      }
      return;
    }
    
    
    
    // This request's deployer and upload, shared with no other request.
    JavaDeployer javaDeployer = new JavaDeployer();
    MultipartProcessor mpProcessor = new MultipartProcessor();
    
    // getSession(false) does not create a session, so one must already exist here. The bean is
    // reused across requests, so form values survive between the request that asks for
    // confirmation and the one that confirms.
    DestinationBean destBean = getDestinationBean(request.getSession(false));
    
    destBean.setDatabaseUser(dbUser);
    
    try
    {
      // For uploads, only the action parameter is copied to the bean, and the uploaded files go to
      // the deployer for a later Deploy; the other bean fields keep their session values. For
      // ordinary posts, mapRequest is given the "destinationBean." prefix.
      if (FileUpload.isMultipartContent(request))
      {
        mpProcessor.process(request);
        
        Map uploadMap = mpProcessor.getFileMap();
        javaDeployer.addSourceFiles(uploadMap);
        
        destBean.setAction(mpProcessor.getParameter(ATTR_DESTBEAN + ".action"));
      }
      else
        mapRequest(request, destBean, ATTR_DESTBEAN + ".");
      
      if ("aldavio".equals(dbUser))
        processUserAldavio(request, response, javaDeployer, mpProcessor);
      else
        processUserIndigo(request, response, javaDeployer, mpProcessor);
    }
    catch (SQLException se)
    {
      destBean.setStatus(DestinationBean.STATUS_DB_ERROR);
      destBean.setStatusString(se.getMessage());
    }
    catch (Throwable t)
    {
      destBean.setStatus(1);
      destBean.setStatusString(t.toString());
    }

    // The action is cleared after every dispatch, whether it succeeded or not, so the bean that
    // the JSP renders and the next request starts from carries no pending action.
    destBean.setAction(DestinationBean.ACTION_NONE);
    
    request.getRequestDispatcher(FORWARD_URL).forward(request, response);
  }
  
  
  /**
   * Handles the restricted user. Deletes always end in "Access denied.", Confirm Replace updates
   * only the translator class of an existing row, and Create/Replace on an unknown name is
   * refused. Deploy and the default view behave as for the full user.
   */
  private void processUserIndigo (HttpServletRequest request,
                            HttpServletResponse response, JavaDeployer javaDeployer,
                            MultipartProcessor mpProcessor)
    throws Throwable
  {
    HttpSession session = request.getSession(false);
    DestinationBean destBean = getDestinationBean(session);
    ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
    
    String action = destBean.getAction();
    
    if ("Confirm Delete".equals(action)){
      destBean.setStatus(DestinationBean.STATUS_NO_ACCESS);
      destBean.setStatusString("Access denied.");
      processView(true, destBean, configUtil);
    }
    else if ("Confirm Replace".equals(action)){
      // checkRequiredFields also sets per-field error flags on the bean, next to the status
      // message set here.
      if (checkRequiredFields(destBean) == 0)
          processConfirmReplaceIndigo(destBean, configUtil);
      else
      {
        destBean.setStatus(1);
        destBean.setStatusString(
                "A required field is missing or invalid.");
      }
    }
    else if ("Create/Replace".equals(action)){
      if (checkRequiredFields(destBean) == 0){
        processCreateReplaceIndigo(destBean, configUtil);
      }
      else
      {
        destBean.setStatus(1);
        destBean.setStatusString(
                "A required field is missing or invalid.");
      }
      // The assign-destinations list is rebuilt even when validation failed or the create was
      // refused.
      refreshListOnAssignDestinationPage(request, response);

    }
    else if ("Delete".equals(action)){
      destBean.setStatus(DestinationBean.STATUS_NO_ACCESS);
      destBean.setStatusString("Access denied.");
      refreshListOnAssignDestinationPage(request, response);      
      processView(true, destBean, configUtil);
    }
    else if ("Deploy".equals(action)){
      processDeploy(request, destBean, configUtil, javaDeployer, mpProcessor);
    }
    else
    {
      processDefaultAction(destBean, configUtil);
    }
  }
  
  /**
   * Rebuilds the session's AssignDestinationsBean from the database, with user IDs and destination
   * names each sorted by ConfigServlet.STRING_COMPARATOR. A SQLException is only printed, so the
   * calling action still reports its own status.
   */
  public void refreshListOnAssignDestinationPage(
                       HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
        HttpSession session = request.getSession(false);
        ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");
        // Removing the attribute first means the lookup below finds nothing, so the bean is
        // rebuilt from current data on each call.
        session.removeAttribute("AssignDestinationsBean");
        AssignDestinationsBean b = (AssignDestinationsBean)session.getAttribute
                ("AssignDestinationsBean");
        if(b ==null)
        {
            b = new AssignDestinationsBean();
            b.setUserIDs(configUtil.getUserIDs());
            Arrays.sort(b.getUserIDs(), ConfigServlet.STRING_COMPARATOR);
            b.setDestinations(configUtil.getRemoteDestinations());
            Arrays.sort(b.getDestinations(), ConfigServlet.STRING_COMPARATOR);
            session.setAttribute("AssignDestinationsBean", b);
        }
    }
    catch (SQLException e)
    {
        e.printStackTrace();
    }
  }


  /**
   * Handles the full user, with each action mapped to one handler. The assign-destinations list is
   * refreshed after a confirmed delete and after a Create/Replace that passed validation.
   */
  private void processUserAldavio(HttpServletRequest request, HttpServletResponse response,
    JavaDeployer javaDeployer, MultipartProcessor mpProcessor) 
    throws
      Throwable  
  {
    HttpSession session = request.getSession(false);
    DestinationBean destBean = getDestinationBean(session);
    ConfigUtil configUtil = (ConfigUtil) session.getAttribute("config_util");
    
    String action = destBean.getAction();
    
    if ("Confirm Delete".equals(action))
    {
      // Confirm Delete removes the row without rechecking required fields; only the name is used.
      processConfirmDelete(destBean, configUtil);  
      refreshListOnAssignDestinationPage(request, response);
    }
    else if ("Confirm Replace".equals(action))
    {
      if (checkRequiredFields(destBean) == 0)
        processConfirmReplace(destBean, configUtil);
      else
      {
        destBean.setStatus(1);
        destBean.setStatusString(
                "A required field is missing or invalid.");
      }
    }
    else if ("Create/Replace".equals(action))
    {
      if (checkRequiredFields(destBean) == 0)
      {
        processCreateReplace(destBean, configUtil);
        // processCreateReplace may only ask for confirmation here, yet the list is refreshed in
        // both outcomes.
        refreshListOnAssignDestinationPage(request, response);
      }
      else
      {
        destBean.setStatus(1);
        destBean.setStatusString(
                "A required field is missing or invalid.");
        
      }
    }
    else if ("Delete".equals(action))
    {
      // Delete writes nothing. It only moves the bean into the confirming-delete state with a
      // question for the user.
      processDelete(destBean, configUtil);
    }
    else if ("Deploy".equals(action))
    {
      processDeploy(request, destBean, configUtil, javaDeployer, mpProcessor);
    }
    else
      processDefaultAction(destBean, configUtil);
  }
  
  /**
   * Deletes by the bean's name, then clears the selection. processView then selects the first
   * remaining name in case-insensitive order and loads its row.
   */
  private void processConfirmDelete(DestinationBean destBean, ConfigUtil
      configUtil) throws SQLException
  {
    configUtil.removeRemoteDestination(destBean.getName());

    destBean.setStatus(DestinationBean.STATUS_DELETED);
    destBean.setStatusString("Deleted destination " + destBean.getName() + ".");
    destBean.setSelectedName(DestinationBean.SELECTEDNAME_NONE);
    
    processView(true, destBean, configUtil);
  }
  
 /**
  * Overwrites the stored row with every form field via getRemoteTableBean. It then keeps the
  * replaced name selected and reloads it, so the page shows what was stored.
  */
 private void processConfirmReplace(DestinationBean destBean, ConfigUtil
      configUtil) throws SQLException
  {
    configUtil.replaceRemoteDestination(getRemoteTableBean( destBean));

    destBean.setStatus(DestinationBean.STATUS_REPLACED);
    destBean.setStatusString("Replaced destination " + destBean.getName() +
        ".");
    destBean.setSelectedName(destBean.getName());
    
    processView(true, destBean, configUtil);
  }
  
 /**
  * Writes only the translator class of the named destination and ignores every other form field;
  * the reload then shows the stored values.
  */
 private void processConfirmReplaceIndigo(DestinationBean destBean, ConfigUtil
      configUtil) throws SQLException 
  { 
    configUtil.updateRemoteDestination(destBean.getName(), destBean.getTranslatorClass()); 
    destBean.setStatus(DestinationBean.STATUS_REPLACED);
    destBean.setStatusString("Replaced destination " + destBean.getName() +".");
    destBean.setSelectedName(destBean.getName()); 
    processView(true, destBean, configUtil); 
  }
 
 /**
  * Counts rows with this name. With a count of 1 or more it writes nothing, asks for confirmation
  * and skips the reload, so the user's entries stay in the form. With 0 it inserts the form
  * values, then selects and reloads the new row.
  */
 private void processCreateReplace(DestinationBean destBean, ConfigUtil
      configUtil) throws SQLException
  {
    int destCount;
    destCount = configUtil.countRemoteDest(destBean.getName());
    
    if (destCount > 0)
    {
      destBean.setStatus(DestinationBean.STATUS_CONFIRMING_REPLACE);
      destBean.setStatusString(
        "Are you sure you want to replace existing destination " +
        destBean.getName() + "?");
        
      processView(false, destBean, configUtil);
    }
    else
    {
      configUtil.addRemoteDestination(getRemoteTableBean(destBean));

      destBean.setStatus(DestinationBean.STATUS_CREATED);
      destBean.setStatusString("Created destination " + destBean.getName()
          + ".");
      destBean.setSelectedName(destBean.getName());
      
      processView(true, destBean, configUtil);
    }
  }

 /**
  * Uses the same existence check as processCreateReplace, but a name with no existing row is
  * refused rather than inserted. The refused name is selected for the reload.
  */
 private void processCreateReplaceIndigo(DestinationBean destBean, ConfigUtil
      configUtil) throws SQLException 
  { 
  int destCount; 
  destCount = configUtil.countRemoteDest(destBean.getName());
  if (destCount > 0)
  { 
    destBean.setStatus(DestinationBean.STATUS_CONFIRMING_REPLACE); 
    destBean.setStatusString( "Are you sure you want to replace existing destination " + destBean.getName() + "?"); 
    processView(false, destBean, configUtil);
  } 
  else
  {
    destBean.setStatus(DestinationBean.STATUS_NO_ACCESS); 
    destBean.setStatusString("Access denied creating new destination "+destBean.getName() );
    destBean.setSelectedName(destBean.getName()); 
    processView(true, destBean, configUtil); 
  } 
 }

  
  /**
   * Any unrecognised or missing action lands here. It sets status 0 with the empty message, then
   * reloads the selected destination from storage.
   */
  private void processDefaultAction(DestinationBean destBean, ConfigUtil
      configUtil) throws SQLException
  {
    destBean.setStatus(0);
    destBean.setStatusString(DestinationBean.STATUSMSG_NONE);
    
    processView(true, destBean, configUtil);
  }
  
  private void processDelete(DestinationBean destBean, ConfigUtil
      configUtil) throws SQLException
  {
    destBean.setStatus(DestinationBean.STATUS_CONFIRMING_DELETE);
    destBean.setStatusString(
      "Are you sure you want to delete destination " +
      destBean.getName() + "?");
    
    processView(true, destBean, configUtil);
  }
  
  /**
   * Compiles the sources collected from the upload with JavaDeployer, then derives the translator
   * class name from the file named by the translatorJavaFile parameter. The name joins the package
   * read from the file's bytes to the class name from its path with a dot, e.g. package a.b and
   * class Foo give a.b.Foo. It is set only on the bean, so storing it needs a later
   * Create/Replace. The view is not reloaded, so the new class name and the other form values stay
   * as entered.
   */
  private void processDeploy(HttpServletRequest request, DestinationBean destBean, ConfigUtil
      configUtil, JavaDeployer javaDeployer, MultipartProcessor mpProcessor) throws Throwable
  {
    final String method = "processDeploy";

    boolean deploySuccess = javaDeployer.deploy();
    
    if (deploySuccess)
    {
      try
      {
        String filePath = mpProcessor.getParameter(TRANSLATOR_FILE);
        byte[] fileData = mpProcessor.getFileData(filePath);
        
        // A missing file parameter or missing upload data becomes the status-1 message below
        // rather than a failure of the whole request.
        if (filePath == null || fileData == null)
          throw new Exception("Translator file is null.");
          
        String packageName = JavaDeployer.getPackageName(fileData);
        
        String className = packageName + "." + JavaDeployer.getClassName(
          filePath);
          
        destBean.setTranslatorClass(className);
        destBean.setStatus(DestinationBean.STATUS_DEPLOYED);
        destBean.setStatusString("Deployed Java file '" + className +
          "'. Press the Create/Replace button to update the destination.");
      }
      catch (Exception e)
      {
        destBean.setStatus(1);
        destBean.setStatusString(
          "Unable to deploy Java file (" + e.getMessage() + ").");
      }
    }
    else
    {
      // On a failed compile, the deployer output goes to the log under this method name, while the
      // user sees only a generic message.
      Log.error(this.getClass().getName(), method, 
        javaDeployer.getDeployOutput());
      destBean.setStatus(1);
      destBean.setStatusString(
        "Unable to deploy Java file.");
    }
    
    processView(false, destBean, configUtil);
  }
  
  /**
   * Reloads the list of destination names on every call, sorted case-insensitively, so "b", "A"
   * becomes "A", "b". With refresh set, the selected destination's stored values replace the form
   * fields; an unknown name yields an empty RemoteTableBean, which blanks them.
   */
  private void processView(boolean refresh, DestinationBean destBean, 
      ConfigUtil configUtil) throws SQLException
  {
    String destNames[] = configUtil.getRemoteDestinations();
    Arrays.sort(destNames, String.CASE_INSENSITIVE_ORDER);
    destBean.setNames(destNames);

    // With nothing selected and at least one name, the first sorted name becomes the selection.
    // With no names, the selection is left as it is.
    if (destBean.getSelectedName() == DestinationBean.SELECTEDNAME_NONE && destNames.length > 0)
      destBean.setSelectedName(destNames[0]);

    if (refresh)
    {
      RemoteTableBean rtBean = configUtil.getDestination(
        destBean.getSelectedName());
        
      if (rtBean == null)
        rtBean = new RemoteTableBean();
    
      transferData(rtBean, destBean);
    }
  }
  
  /**
   * Check the required fields and flag the ones that are missing.
   *
   * @param destBean 
   * @return 0 if all required fields have values, number of missing fields otherwise 
   */
  private static int checkRequiredFields( DestinationBean destBean ) 
  {
      // Each of the four fields is checked on its own, so a flag from an earlier check is cleared
      // once its field is filled. For example, an empty name and a null compID return 2, with only
      // those two flags set.
      int missingCount = 0;
      String emptyString = new String();
      
      String destName = destBean.getName( );
      if( destName == null || emptyString.equals( destName )) {
          destBean.setNameError( true );
          missingCount++;
      } else {
          destBean.setNameError( false );
      }
      
      String compID = destBean.getCompID( );
      if( compID == null || emptyString.equals( compID )) {
          destBean.setCompIdError( true );
          missingCount++;
      } else {
          destBean.setCompIdError( false );
      }
      
      String senderCompID = destBean.getSenderCompID( );
      if( senderCompID == null || emptyString.equals( senderCompID )) {
          destBean.setSenderCompIdError( true );
          missingCount++;
      } else {
          destBean.setSenderCompIdError( false );
      }
      
      String orderDir = destBean.getOrderDirection( );
      if( orderDir == null || emptyString.equals( orderDir )) {
          destBean.setOrderDirectionError( true );
          missingCount++;
      } else {
          destBean.setOrderDirectionError( false );
      }
      
      return( missingCount );
  }
  
  /**
   * Returns the session's DestinationBean, creating and storing a new one when the attribute is
   * missing or of another type. The forwarded JSP sees this same instance under that attribute
   * name.
   */
  private static DestinationBean getDestinationBean(HttpSession session)
  {
    Object destAttr = session.getAttribute(ATTR_DESTBEAN);
    DestinationBean destBean;

    if (destAttr instanceof DestinationBean)
      destBean = (DestinationBean) destAttr;
    else
    {
      destBean = new DestinationBean();
      session.setAttribute(ATTR_DESTBEAN, destBean);
    }
    
    return destBean;
  }
  
  /**
   * Copies a stored destination row into the form bean. It mirrors getRemoteTableBean field by
   * field, so a field handled in only one of the two is lost on load or on save.
   */
  private static void transferData(RemoteTableBean rtBean, DestinationBean
      destBean)
  {
    destBean.setName(rtBean.getDestinationName());
    destBean.setCompID(rtBean.getCompID());
    destBean.setSenderCompID(rtBean.getSenderCompID());
    destBean.setOrderDirection(rtBean.getOrderDirection());
    destBean.setQueueInFixEngine(rtBean.isQueueInFixEngine());
    destBean.setSubID(rtBean.getSubID());
    destBean.setExDestination(rtBean.getExDestination());
    destBean.setTranslatorClass(rtBean.getTranslatorClass());
    destBean.setOnBehalf(rtBean.getOnBehalfOfCompID());
    destBean.setDeliverTo(rtBean.getDeliverToCompID());
    destBean.setFixAccnt(rtBean.getFxAccnt());
    destBean.setHide(rtBean.isHide());
    destBean.setGroupName(rtBean.getGroupName());
    
  }
    
  /**
   * Builds a new row object from the form bean for an insert or a full replace; it is the inverse
   * of transferData.
   */
  private static RemoteTableBean getRemoteTableBean(DestinationBean destBean)
  {
    RemoteTableBean rtBean = new RemoteTableBean();
    
    rtBean.setDestinationName(destBean.getName());
    rtBean.setCompID(destBean.getCompID());
    rtBean.setSenderCompID(destBean.getSenderCompID());
    rtBean.setOrderDirection(destBean.getOrderDirection());
    rtBean.setQueueInFixEngine(destBean.getQueueInFixEngine());
    rtBean.setSubID(destBean.getSubID());
    rtBean.setExDestination(destBean.getExDestination());
    rtBean.setTranslatorClass(destBean.getTranslatorClass());
    rtBean.setOnBehalfOfCompID(destBean.getOnBehalf());
    rtBean.setDeliverToCompID(destBean.getDeliverTo());
    rtBean.setFxAccnt(destBean.getFixAccnt());
    rtBean.setHide(destBean.isHide());
    rtBean.setGroupName(destBean.getGroupName());
    
    return rtBean;
  }
}
