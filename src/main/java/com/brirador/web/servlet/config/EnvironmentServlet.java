/*
 * Serves a page for viewing and editing environment settings. After a user check, it binds request
 * parameters onto a bean kept in the session, then either saves the edited properties or reloads
 * them from the database, and forwards to a JSP carrying a status code and message. Saving runs
 * the 'resolve-ext-jar-list' script task, then stores the properties. If the memory setting
 * changed, it also rewrites one max-size-bytes value in the server's standalone.xml. Static
 * helpers wrap the database load and save and the client-settings step for callers that report
 * errors to a PrintWriter.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.brirador.utils.ant.AntCall;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.EnvironmentProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EnvironmentServlet extends AbstractConfigServlet
{
  /**
   * Session attribute key; getEnvironmentBean reads the bean under it and stores a new one there
   * when none is present.
   */
  public static final String ATTR_ENVBEAN = "environmentBean";

  private static final String FORWARD_URL = "environment.jsp";

  @Override
  public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    // A failed check sends the user to login and returns before any bean is read or changed.
    boolean userValid = validateUser(request, "aldavio");

    if (!userValid)
    {
      try
      {
        LoginServlet.redirectToLogin(request, response);
      }
      catch (Throwable t)
      {
        // If the redirect itself fails, the error is logged and rendered as HTML straight into the
        // response.
        Log.logException(5, t);
        PrintWriter out = response.getWriter();
        LoginServlet.createErrorHTML(t, out);
      }
      // Returning here keeps the request from also being forwarded to the JSP after a redirect or
      // error output.
      return;
    }

    // Both are this request's, handed to the private helpers below.
    EnvironmentBean envBean = getEnvironmentBean(request);
    ConfigUtil configUtil = this.getConfigUtil(request);

    try
    {
      // Both mappings must run before getAction, since the action and the edited properties both
      // come from this request's parameters.
      this.mapRequest(request, envBean, "environmentBean.");
      this.mapBeanProperties(request, envBean);
      String action = envBean.getAction();

      // Only the exact string "Update" saves; any other value, including null, reloads from the
      // database.
      if ("Update".equals(action))
      {
        this.processUpdate(envBean, configUtil);
      }
      else
      {
        // default action...
        this.processRefresh(envBean, configUtil);
      }
    }
    catch (Throwable t)
    {
      // Any failure from update or refresh is shown on the page as status 1 with the exception
      // message, and the forward below still happens.
      envBean.setStatus(1);
      envBean.setStatusString(t.getMessage());
      Log.logException(5, t);
    }

    // The bean outlives the request in the session, so the action is reset here or "Update" would
    // stay on it.
    envBean.setAction(ValidatorBean.ACTION_NONE);
    RequestDispatcher rd = request.getRequestDispatcher(FORWARD_URL);
    rd.forward(request, response);
  }

  /**
   * Order matters: if saveClientSettings throws, nothing reaches the database. The old memory
   * value is read before the save so it can be compared with the new one afterwards.
   */
  private void processUpdate(EnvironmentBean envBean, ConfigUtil configUtil) throws Exception
  {
    Properties beanProps = envBean.getProperties();

    EnvironmentProperties ep = new EnvironmentProperties();
    ep.setFromProperties(beanProps);

    saveClientSettings(ep);

    // Retrieving old JBoss Memory setting before saving the data to database.  
    String oldJBossMemory = getOldJBossMemorySetting(configUtil);
    EnvironmentProperties.saveToDatabase(configUtil, ep);

    //Compare old Jboss Memory setting with the new one. Update serverPublishTopic's max-size-bytes only if 
    //old memory setting is different.
    if(oldJBossMemory == null || !oldJBossMemory.trim().toUpperCase().equals(ep.getJbossMemory().trim().toUpperCase())) 
    {
    	// The comparison trims and upper-cases both values, so " 512m" equals "512M". A null old
    	// value (no stored record, or a read error) always triggers the rewrite.
    	updateMaxSizeBytes(ep.getJbossMemory());
    }
    
    // updateMaxSizeBytes logs and swallows its own errors, so the status still reads updated when
    // the XML rewrite fails.
    envBean.setStatus(EnvironmentBean.STATUS_UPDATED);
    envBean.setStatusString("Environment Updated");
  }

  /**
   * This method will retrieve the old JBoss Memory Setting from the database.
   */
  private String getOldJBossMemorySetting(ConfigUtil configUtil)
  {
    // An SQLException is logged and handled like a missing record: null is returned, which forces
    // processUpdate to rewrite the XML value.
    try
    {
      EnvironmentProperties envProperties = EnvironmentProperties.loadFromDatabase(configUtil);
      if(envProperties == null)
      {
    	return null;
      }
      else
      {
         return envProperties.getJbossMemory();
      }
    }
    catch (SQLException e)
    {
      Log.error("EnvironmentServlet","getOldJBossMemorySetting()",e);
      return null;
    }
  }


  /**
   * This method updated the serverPublishTopic's max-size-bytes in standalone.xml
   */
  private void updateMaxSizeBytes(String jbossMemory)
  {
	  try
	  {
      // A null result means the memory text could not be parsed; the file is then left untouched.
      String newMemorySetting = calculateMaxSizeBytes(jbossMemory);

      if (newMemorySetting != null)//skip the processing if jboss memory setting retrieved is not valid
      {
        String filePath = obtainXMLPath();
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // External entities and external DTD loading are switched off, so parsing reads only the
        // file itself.
        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        docFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        File file = new File(filePath);
        //Obtain standalone.xml's document elements 
        Document document = docBuilder.parse(file);
        XPath xPath = XPathFactory.newInstance().newXPath();

        // local-name() matches the elements whatever their namespace. The predicate picks only the
        // address-setting whose match attribute is jms.topic.serverPublishTopic.
        String expression = "/*[local-name()='server']/*[local-name()='profile']/*[local-name()='subsystem']/*[local-name()='hornetq-server']/*[local-name()='address-settings']/*[local-name()='address-setting'][@match='jms.topic.serverPublishTopic']/*[local-name()='max-size-bytes']";
        XPathExpression xPathExpression = xPath.compile(expression);

        // With XPathConstants.NODE the result is the first matching node, or null if none matches.
        Node maxSizeBytesNode = (Node) xPathExpression.evaluate(document, XPathConstants.NODE);

        String currentMemorySetting = maxSizeBytesNode.getTextContent();

        maxSizeBytesNode.setTextContent(newMemorySetting);

        // The whole DOM is serialized back over the same file, replacing its contents.
        saveDocument(document, file);

        Log.notice("EnvironmentServlet", "updateMaxSizeBytes", "Updated max-size-bytes of serverPublishTopic address-setting from " + currentMemorySetting+" bytes to " + newMemorySetting+" bytes"+" in "+ file.getAbsolutePath());
      }
    }
    catch (Throwable t)
    {
      Log.error("EnvironmentServlet", "updateMaxSizeBytes", "Failed to update max-size-bytes of serverPublishTopic address-setting in standalone.xml.", t);
    }
  }

  /**
   * This method takes the specified memory option and convert it into bytes.
   */
  private String calculateMaxSizeBytes(String jbossMemory)
  {
  	try
  	{
      // Takes the text before the first 'M' or 'm', e.g. "512M" gives "512". Input with no M, such
      // as "1G", makes indexOf return -1; substring then throws, and the catch returns null.
      String memoryValue = jbossMemory.substring(0, jbossMemory.toUpperCase().indexOf("M")).trim();

      // 75% of the configured memory, in bytes
      Long memory = (long) (Long.parseLong(memoryValue) * 1024L *1024L * 0.75);

      // Worked example: 512 × 1024 × 1024 = 536870912, and × 0.75 = 402653184. The product is
      // computed as a double and truncated by the cast.
      return memory.toString();
    }catch (Exception e)
	{
      Log.error("EnvironmentServlet", "calculateMaxSizeBytes", "JBoss Memory is configured incorrectly with the value [ " + jbossMemory	+ " ]. Memory setting should be in the following format. Example: 128M ");
  		return null;
  	}
  }
  
  /**
   *  Obtain the static xml file path from the jboss component system properties.
   */
  private String obtainXMLPath()
  {
    // If jboss.root.dir is unset, the StringBuilder constructor throws NullPointerException, which
    // the catch in updateMaxSizeBytes logs. The result is
    // <root>/bin/jboss/standalone/configuration/standalone.xml.
    StringBuilder filePathBuilder = new StringBuilder(System.getProperty("jboss.root.dir"));
    filePathBuilder.append(File.separator).append("bin");
    filePathBuilder.append(File.separator).append("jboss");
    filePathBuilder.append(File.separator).append("standalone");
    filePathBuilder.append(File.separator).append("configuration");
    filePathBuilder.append(File.separator).append("standalone.xml");

    return filePathBuilder.toString();
  }
  
  /**
   * Save the updated changes to the standalone.xml
   */
  private void saveDocument(Document document, File file) throws TransformerException
  {
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    // A default Transformer with no output properties set, so the file is written as the DOM
    // serializes, not as originally formatted.
    Transformer transformer = transformerFactory.newTransformer();
    DOMSource source = new DOMSource(document);
    StreamResult result = new StreamResult(file);

    transformer.transform(source, result);
  }
  
  private void processRefresh(EnvironmentBean envBean, ConfigUtil configUtil) throws SQLException
  {
    // Replaces the bean's properties with the stored copy, discarding any edits mapped from this
    // request.
    EnvironmentProperties ep = EnvironmentProperties.loadFromDatabase(configUtil);
    Properties props = ep.getAsProperties();

    envBean.setProperties(props);
    // Status 0 with an empty message clears whatever an earlier request left on the session bean.
    envBean.setStatus(0);
    envBean.setStatusString("");
  }

  private static EnvironmentBean getEnvironmentBean(HttpServletRequest request)
  {
    HttpSession session = request.getSession();
    Object attrObject = session.getAttribute(ATTR_ENVBEAN);
    EnvironmentBean envBean;

    // instanceof is false for null as well, so a missing attribute, or one of another type, is
    // replaced by a new bean.
    if (attrObject instanceof EnvironmentBean)
    {
      envBean = (EnvironmentBean) attrObject;
    }
    else
    {
      envBean = new EnvironmentBean();
      session.setAttribute(ATTR_ENVBEAN, envBean);
    }

    return envBean;
  }

  private void mapBeanProperties(HttpServletRequest request, EnvironmentBean envBean)
  {
    // ex: environmentBean.properties.prop.executionmanager.company.name=someValue
    String prefix = "environmentBean.";
    String propPrefix = "environmentBean.properties.";
    int propPrefixLength = propPrefix.length();

    Properties beanProps = envBean.getProperties();

    Enumeration paramEnum = request.getParameterNames();
    while (paramEnum.hasMoreElements())
    {
      // Parameters not under the properties prefix are ignored here; mapRequest handles the other
      // bean fields.
      String param = (String) paramEnum.nextElement();
      Log.debug(this, "mapBeanProperties", "param=" + param);

      if (param.startsWith(propPrefix))
      {
        // For example, "environmentBean.properties.prop.x" becomes key "prop.x", set on the object
        // that getProperties returns.
        String propKey = param.substring(propPrefixLength);
        String value = request.getParameter(param);

        beanProps.setProperty(propKey, value);
      }
    }
  }

  /**
   * On any failure, writes the error as HTML to out and returns null, so callers must check for
   * null.
   */
  public static EnvironmentProperties loadFromDatabase(ConfigUtil configUtil, PrintWriter out)
  {
    try
    {
      EnvironmentProperties ret = EnvironmentProperties.loadFromDatabase(configUtil);
      return ret;
    }
    catch (Throwable t)
    {
      Log.logException(5, t);
      LoginServlet.createErrorHTML(t, out);
    }
    return null;
  }

  /**
   * Failures are only logged and written to printWriter; the caller gets no return value or
   * exception.
   */
  public static void saveToDatabase(ConfigUtil configUtil, PrintWriter printWriter, EnvironmentProperties ep)
  {

    try
    {
      EnvironmentProperties.saveToDatabase(configUtil, ep);
    }
    catch (Throwable t)
    {
      Log.logException(5, t);
      LoginServlet.createErrorHTML(t, printWriter);
    }
  }

  /**
   * Runs the 'resolve-ext-jar-list' task of liveUpdate.xml so that the client JNLP settings get the ext jar list.
   */
  public static void saveClientSettings(EnvironmentProperties envProps) throws Exception
  {
    Properties props = envProps.getAsProperties();
    String baseDir = envProps.getDbHome();
    String scriptPath = baseDir + File.separator + "bin" + File.separator + "scripts" + File.separator + "liveUpdate.xml";

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    File file = new File(scriptPath);
    // A missing or empty script aborts before the task runs, with the message also written into
    // the captured output that is logged.
    if (!file.exists() || file.length() == 0)
    {
      String msg = "Please make sure that db.server.home matches with Aldavio home directory";
      pw.println(msg);
      Log.error(EnvironmentServlet.class.getName(), "saveClientSettings", sw.toString() + "Pls check for LiveUpdate.xml" );
      throw new Exception(msg);
    }

    String extJarList = EnvironmentProperties.formatForJNLP(envProps.getJarSet());
    // ext.jar.list is set only when the formatted jar list is non-blank; basedir is always the db
    // home.
    if (!extJarList.trim().equals(""))
    {
      props.put("ext.jar.list", extJarList);
    }
    props.put("basedir", baseDir);

    // The task's output is captured in sw so that a failed run can be logged in full before
    // throwing.
    if (!AntCall.runTask(pw, "resolve-ext-jar-list", props, scriptPath))
    {
      String msg = "Error performing 'resolve-ext-jar-list' task.";
      pw.println(msg);
      pw.close();
      Log.error(EnvironmentServlet.class.getName(), "saveClientSettings", sw.toString());
      throw new Exception(msg);
    }
  }

  /**
   * Returns 3 on success and 4 on failure, printing the exception to printWriter.
   */
  public static int saveClientSettings(PrintWriter printWriter, EnvironmentProperties envProps)
  {
    try
    {
      saveClientSettings(envProps);
    }
    catch (Exception e)
    {
      printWriter.println(e);
      return 4;
    }
    return 3;
  }
}
