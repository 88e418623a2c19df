/*
 * Copies a stored "properties" byte blob from one user/application pair to another, using an HTML
 * form that this servlet renders itself. GET and POST both go through doPost. There,
 * processRequest stores the chosen source and destination in the session, runs the requested
 * action and returns a status code. doPost then either redirects (logout or menu) or renders the
 * page for that status. The session must already hold "config_util". The sorted pair array cached
 * under "pair_array" is built when the page is rendered, and the next request uses it to resolve
 * the submitted indexes.
 */
package com.brirador.web.servlet.config;

import com.brirador.basketserver.PreferencesNotFoundException;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.ConfigUtil.UserIDApplicationPair;
import com.brirador.web.servlet.HTMLUtil;
import com.aldavio.exception.PreferencesNotFoundError;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.prefs.Preferences;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import static com.brirador.utils.properties.ConfigUtil.APPLICATION_MAP;
import static com.brirador.utils.properties.ConfigUtil.REVERSE_APPLICATION_MAP;

public class CopyPropertiesServlet extends HttpServlet
{
   /**
    * Status codes returned by processRequest, copy and logout; 0 and 1 cause a redirect, and every
    * other value is passed to createCopyPropertiesHTML.
    */
   public static final int STATUS_LOGOUT              = 0;
   public static final int STATUS_MENU                = 1;
   public static final int STATUS_NO_ACTION           = 2;
   public static final int STATUS_PROPERTIES_COPIED   = 3;
   public static final int STATUS_BAD_COPY            = 4;
   public static final int STATUS_SAME_USER           = 5;

   @Override
   public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      // GET requests are handled exactly like POST.
      doPost(request, response);
   }

   @Override
   public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      // Set the mime type.
      response.setContentType("text/html");

      // Don't let the browser cache.
      response.setHeader("Expires", "0");
      response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
      response.setHeader("Pragma", "public");

      PrintWriter out = response.getWriter();

      try
      {
         // Any exception from processing, such as a non-numeric index or a failed copy, is caught
         // below and written as an error page instead of the form.
         int status = processRequest(request, out);
         switch (status)
         {
            case STATUS_LOGOUT:
            {
               // Go back to login servlet.
               LoginServlet.redirectToLogin(request, response);
               // Returning here skips the final out.close(), so the writer is not closed after a
               // redirect.
               return;
            }

            case STATUS_MENU:
            {
               // Go back to content delivery servlet. Don't close writer.
               ContentDeliveryServlet.redirectToMenu(request, response);
               return;
            }

            // Covers no action, same user and a successful copy; each of these renders the page.
            default:
            {
               // Add status information to HTML output.
               createCopyPropertiesHTML(status, request, out);
               break;
            }
         }
      }
      catch (Throwable t)
      {
         LoginServlet.createErrorHTML(t, out);
         out.close();
         return;
      }
      out.close();
   }

   /**
    * Combo-box values are indexes into the session's cached pair array, not IDs. For example, a
    * submitted userid_application_s of "2" stores pairs[2] as "pairS". Selections are stored
    * before the action is checked, so they stay in the session and are preselected when the form
    * is shown again.
    */
   private int processRequest(HttpServletRequest request, PrintWriter out) throws Throwable
   {
      String indexStr = ContentDeliveryServlet.getParameter(request, "userid_application_s");
      if (indexStr != null && indexStr.trim().length() > 0)
      {
         // parseInt throws on non-numeric text, and the index must lie within the array cached
         // when the form was last rendered.
         int index = Integer.parseInt(indexStr);
         HttpSession session = request.getSession(false);
         UserIDApplicationPair[] pairs = (UserIDApplicationPair [])session.getAttribute("pair_array");
         session.setAttribute("pairS", pairs[index]);
      }

      indexStr = ContentDeliveryServlet.getParameter(request, "userid_application_d");
      if (indexStr != null && indexStr.trim().length() > 0)
      {
         int index = Integer.parseInt(indexStr);
         HttpSession session = request.getSession(false);
         UserIDApplicationPair[] pairs = (UserIDApplicationPair [])session.getAttribute("pair_array");
         session.setAttribute("pairD", pairs[index]);
      }


      // A missing action, or any value other than copy or logout, just redisplays the form.
      String action = ContentDeliveryServlet.getParameter(request, "action");
      if (action == null)
         return STATUS_NO_ACTION;

      if ("copy".equals(action))
         return copy(request, out);

      if ("logout".equals(action))
      {
         return logout(request, out);
      }

      return STATUS_NO_ACTION;
   }

   /**
    * Both pairS and pairD must have been chosen in this request or an earlier one. Their
    * application fields hold display names, set in getUserIDApplicationPairs, so
    * REVERSE_APPLICATION_MAP maps them back to the keys that loadBytes and saveBytes use.
    */
   private int copy(HttpServletRequest request, PrintWriter out) throws Throwable
   {
      HttpSession session = request.getSession(false);
      ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");

      UserIDApplicationPair pairS = (UserIDApplicationPair)session.getAttribute("pairS");
      UserIDApplicationPair pairD = (UserIDApplicationPair)session.getAttribute("pairD");

      // A pair equal to itself in both user ID and application is rejected before anything is
      // loaded.
      if (pairS.getApplication().equals(pairD.getApplication()) && pairS.getUserID().equals(pairD.getUserID()))
         return STATUS_SAME_USER;

      byte[] buffer = null;
      Preferences prefs = ConfigUtil.CONFIG_PREFERENCES;
      String name = (String)REVERSE_APPLICATION_MAP.get(pairS.getApplication());
      buffer = configUtil.loadBytes(pairS.getUserID(), "properties", name);
      // Absent or empty source data throws PreferencesNotFoundException, which doPost renders as
      // an error page; in that case saveBytes is never reached.
      if (buffer == null || buffer.length == 0)
         throw new PreferencesNotFoundException(PreferencesNotFoundError.configuration_not_found_to_copy_error, new Object[]{ pairS.getUserID(), "properties", name });

      // The loaded buffer is saved unchanged under the destination user and the key of the
      // destination application.
      configUtil.saveBytes(pairD.getUserID(), "properties", (String)REVERSE_APPLICATION_MAP.get(pairD.getApplication()), buffer);

      return STATUS_PROPERTIES_COPIED;
   }

   /**
    * Both the menu and logout buttons post action=logout; only the menu button adds a non-blank
    * "menu" parameter, and that selects STATUS_MENU.
    */
   private int logout(HttpServletRequest request, PrintWriter out)
   {
      String menuStr = request.getParameter("menu");
      if (menuStr != null && menuStr.trim().length() != 0)
         return STATUS_MENU;
      return STATUS_LOGOUT; // logout button clicked.
   }

   /**
    * Builds the pair list once per session and caches it under "pair_array". Later calls return
    * the same array, so form indexes keep pointing at the same entries. Entries are sorted by user
    * ID, then by application display name. For example, (bob,B), (alice,Z), (bob,A) become alice
    * Z, bob A, bob B.
    */
   private UserIDApplicationPair[] getUserIDApplicationPairs(HttpServletRequest request) throws Throwable
   {
      HttpSession session = request.getSession(false);
      ConfigUtil configUtil = (ConfigUtil)session.getAttribute("config_util");

      UserIDApplicationPair[] pairs = (UserIDApplicationPair [])session.getAttribute("pair_array");
      if (pairs == null)
      {
         pairs = configUtil.getUserIDApplicationPairs();
         // The array is cached before it is modified, but it is the same array object, so the
         // session copy also gets the display names and the sorted order.
         session.setAttribute("pair_array", pairs);

         // Replace application keys with their display names.
         for (int i = pairs.length - 1; i>=0; i--)
            pairs[i].setApplication((String)APPLICATION_MAP.get(pairs[i].getApplication()));

         Arrays.sort(pairs,
                     new Comparator()
                     {
                        public boolean equals(Object obj)
                        {
                           return false;
                        }

                        public int compare(Object obj1, Object obj2)
                        {
                           UserIDApplicationPair p1 = (UserIDApplicationPair)obj1;
                           UserIDApplicationPair p2 = (UserIDApplicationPair)obj2;
                           if (p1.getUserID().equals(p2.getUserID()))
                           {
                              return p1.getApplication().compareTo(p2.getApplication());
                           }
                           return p1.getUserID().compareTo(p2.getUserID());
                        }
                    });
      }
      return pairs;
   }

   /**
    * Creates the HTML page for copying properties from one user to another.
    * @param status
    * @param request
    * @param out
    */
   private void createCopyPropertiesHTML(int status, HttpServletRequest request, PrintWriter out)
   {
      // After a successful copy, only a confirmation message is shown. Otherwise the copy form is
      // rendered with earlier selections preselected. The menu/logout form is added in both cases,
      // and closeHTML in the finally block runs even after an error page is written.
      UserIDApplicationPair pairS = null;
      UserIDApplicationPair pairD = null;
      try
      {
         HttpSession session = request.getSession(false);
         pairS = (UserIDApplicationPair)session.getAttribute("pairS");
         pairD = (UserIDApplicationPair)session.getAttribute("pairD");

         UserIDApplicationPair[] pairs = getUserIDApplicationPairs(request);

         HTMLUtil.openHTML(out);

         if (status == STATUS_PROPERTIES_COPIED)
         {
            HTMLUtil.createMessage("Copied properties from '"+pairS.getUserID()+"' to '"+pairD.getUserID()+"'.", out);
         }
         else
         {
            // Start of form (action)
            HTMLUtil.openForm("POST", "/aldavio/config/copy_properties", out);

            HTMLUtil.createHidden("action", "copy", out);

            String[] displayNames = new String[pairs.length];
            String[] index = new String[pairs.length];
            String selectedItemIDS = null;
            String selectedItemIDD = null;
            // Matches pairs by user ID and application value rather than by reference. For
            // example, if pairS is (bob,A) at sorted position 1, selectedItemIDS becomes "1". If
            // nothing matches, the selection stays null.
            for (int i = pairs.length - 1; i>=0; i--)
            {
               displayNames[i] = pairs[i].getUserID() + " ("+pairs[i].getApplication()+")";
               // Option values are array positions as strings, which processRequest parses back
               // into indexes.
               index[i] = ""+i;

               if (pairS != null && pairs[i].getUserID().equals(pairS.getUserID()) && pairs[i].getApplication().equals(pairS.getApplication()))
                  selectedItemIDS = index[i];

               if (pairD != null && pairs[i].getUserID().equals(pairD.getUserID()) && pairs[i].getApplication().equals(pairD.getApplication()))
                  selectedItemIDD = index[i];
            }

            HTMLUtil.openTable(out);

            // Error text for a rejected copy appears inside the table, above the two combo boxes.
            if (status == STATUS_BAD_COPY)
               HTMLUtil.createError("Error copying properties.", out);
            else if (status == STATUS_SAME_USER)
               HTMLUtil.createError("Select different source and destination users.", out);

            HTMLUtil.createComboBox(displayNames, index, "Source User ID", "userid_application_s", selectedItemIDS, out);

            HTMLUtil.createComboBox(displayNames, index, "Destination User ID", "userid_application_d", selectedItemIDD, out);

            HTMLUtil.closeTable(out);

            // Start of form buttons.
            HTMLUtil.createSubmit("copy", "copy", out);

            // End of form.
            HTMLUtil.closeForm(out);
         }

         // New form for menu/logout buttons. Can't nest forms.
         HTMLUtil.hr(out);
         HTMLUtil.openForm("POST", "/aldavio/config/copy_properties", out);

         HTMLUtil.createHidden("action", "logout", out); // needed to distinguish between menu and logout.

         HTMLUtil.createSubmit("menu", "menu", out);
         HTMLUtil.createSubmit("logout", "logout", out);

         // End of form.
         HTMLUtil.closeForm(out);
      }
      catch (Throwable t)
      {
         LoginServlet.createErrorHTML(t, out);
         return;
      }
      finally
      {
         HTMLUtil.closeHTML(out);
      }
   }

}
