/*
 * Drives the validator page: updating the BasketServer validator class in the property set of user
 * server, and deploying a Java source file. setUp has DestinationsTestData keep that set's
 * property_value rows and records the current value. That recorded value lets the test show that
 * Update alone changes nothing.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The BasketServer validator class of the server set (user "server") through /config/validator/.
 */
public class ValidatorServletTest {

  private static final String PAGE = "/aldavio/config/validator/";

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("lib/plugin.war");

  /**
   * Reads BasketServer_VALIDATOR from the property set that userinfo.properties_config_id links to
   * user server.
   */
  private static final String VALUE = "SELECT v.value FROM property_value v JOIN userinfo u ON u.properties_config_id = v.config_id"
      + " WHERE u.subid = 'server' AND v.key = 'BasketServer_VALIDATOR'";

  private DestinationsTestData data;

  private String oldValue;

  @Before
  public void setUp() throws Exception {
    data = new DestinationsTestData();
    // keep is given the table and a condition selecting the server set's rows before any test
    // changes them.
    data.keep("property_value", "config_id = (SELECT properties_config_id FROM userinfo WHERE subid = 'server')");
    oldValue = data.first(VALUE);
  }

  @After
  public void tearDown() throws Exception {
    data.close();
  }

  @Test
  public void updateAsksThenStores() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    app.get(PAGE);
    assertEquals(200, app.status);

    String validator = "destt.v" + data.suffix + ".V";
    String page = app.post(PAGE, "validatorBean.action", "Update", "validatorBean.newValidatorClass", validator);
    assertTrue(page, page.contains("Are you sure you want to update the validator?"));
    // Update only asks for confirmation, so the stored value is still the one read in setUp.
    assertEquals(oldValue, data.first(VALUE));

    page = app.post(PAGE, "validatorBean.action", "Confirm Update", "validatorBean.newValidatorClass", validator);
    // Confirm Update stores the class. The page writes the quotes around its name as &#034;, and
    // the class also shows as the old one.
    assertTrue(page, page.contains("Updated validator to &#034;" + validator + "&#034;."));
    assertTrue(page, page.contains("<span id=\"old\">" + validator + "</span>"));
    assertEquals(validator, data.first(VALUE));
  }

  @Test
  public void deployReportsTheClassOrFailure() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String pkg = "destt.v" + data.suffix;

    // The package and class name of the source give the reported class pkg.DesttValidator. The
    // second file declares class Other in a file named DesttValidator.java, and the deploy is
    // refused.
    String page = app.postFile(PAGE, "validatorBean.validatorJavaFile", "DesttValidator.java",
        ("package " + pkg + ";\npublic class DesttValidator {\n}\n").getBytes("UTF-8"), "validatorBean.action", "Deploy");
    assertTrue(page, page.contains("Deployed Java file: DesttValidator.java."));
    assertTrue(page, page.contains("value=\"" + pkg + ".DesttValidator\""));

    page = app.postFile(PAGE, "validatorBean.validatorJavaFile", "DesttValidator.java",
        ("package " + pkg + ";\npublic class Other {\n}\n").getBytes("UTF-8"), "validatorBean.action", "Deploy");
    assertTrue(page, page.contains("Unable to deploy Java file."));
  }
}
