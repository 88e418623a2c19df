/*
 * Rebuilds a Java Web Start descriptor from the jars in a hotfix directory and reports its steps
 * on an HTML page. doPost checks the login and the hotfix path. It then echoes the named file's
 * lines when fileName is a regular file, and works out the path of webstart/a.jnlp one level above
 * the context's real path. getJarSet collects the sorted .jar paths, and writeJnlp overwrites that
 * descriptor with one jar element per entry. trace writes HTML-escaped text to the current
 * request's writer. That writer lives in a ThreadLocal, which is set at the start of doPost and
 * removed in its finally block.
 */
package com.brirador.web.servlet;

import com.brirador.utils.Log;
import com.brirador.web.servlet.config.LoginServlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

@SuppressWarnings("rawtypes")
public class WriteJnlpServlet extends HttpServlet {

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    /** The writer of the request that the current thread serves, for trace. */
    private final ThreadLocal<PrintWriter> traceWriter = new ThreadLocal<PrintWriter>();

    @SuppressWarnings("unchecked")
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Vector vec = new Vector();
        String key = null;
        PrintWriter writer = null;
        try {
            // Either role is enough. Failed users are redirected, and the finally block still
            // clears the thread-local.
            if (!LoginServlet.validateUser(req, "aldavio") && !LoginServlet.validateUser(req, "indigo")) {
                try {
                    LoginServlet.redirectToLogin(req, resp);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return;
            }
            resp.setHeader("Expires", "0");
            resp.setContentType("text/html");
            writer = resp.getWriter();
            traceWriter.set(writer);
            writer.write("<HTML><BODY><PRE>");
            String fileName = req.getParameter("fileName");
            // Only the hotfix folder, whose jars the JNLP's ../../hotfix/ links name, and what it holds
            File hotfixDir = new File(System.getProperty("jboss.root.dir"), "lib" + File.separator + "hotfix.war");
            // Only paths whose canonical form lies under lib/hotfix.war of the directory named by
            // the jboss.root.dir system property pass. A null fileName skips this check.
            if (fileName != null
                    && !new File(fileName).getCanonicalFile().toPath().startsWith(hotfixDir.getCanonicalFile().toPath())) {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            String pp = null;
            BufferedReader reader = null;
            if (fileName != null) {
                // Trace contents of file to this web-page
                File file = new File(fileName);
                // Only a regular file is echoed. A directory skips this branch and is used just
                // for the jar listing below.
                if (file.isFile()) {
                    try {
                        trace("Start of file=" + fileName);
                        reader = new BufferedReader(new FileReader(file));
                        // All lines are read into vec before any is traced, so a read error only
                        // cuts the echo short.
                        while ((pp = reader.readLine()) != null) {
                            vec.add(pp);
                        }
                    } catch (Exception ex) {
                        trace("Error=" + ex.getMessage());
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                                Log.error(getClass().getName(), "doPost", e);
                            }
                        }
                    }
                    for (int loop = 0; loop < vec.size(); loop++) {
                        pp = (String) vec.elementAt(loop);
                        trace(pp);
                    }
                }
            }
            trace("fileName=" + fileName);
            String qq = req.getPathInfo();
            trace("Context=" + req.getContextPath());
            // Example: a real path /a/b/ctx becomes /a/b after the last separator is cut, and then
            // /a/b/webstart/a.jnlp.
            String rr = req.getRealPath(req.getContextPath());
            trace("Real=" + rr);
            rr = rr.substring(0, rr.lastIndexOf(File.separator));
            trace("Real Up1=" + rr);
            rr += File.separator + "webstart" + File.separator + "a.jnlp";
            // vec is replaced here, so the echoed lines play no part in the descriptor.
            vec = getJarSet(fileName, 0);
            writeJnlp(vec, rr);
            writer.println("GoodBye ");
            writer.println("</PRE></BODY></HTML>");
        } finally {
            // Removing the entry stops a pooled thread from keeping this response's writer for a
            // later request.
            traceWriter.remove();
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    Log.error(getClass().getName(), "doPost", e);
                }
            }
        }
    }

    /**
     * Works only while doPost has set the writer for this thread; otherwise get() returns null.
     * Example: "a<b" is written as "a&lt;b".
     */
    public void trace(String msg) {
        traceWriter.get().println(StringEscapeUtils.escapeHtml(msg));
    }

    @SuppressWarnings("unused")
    public Vector getJarSet(String hotFixDir, int type) {
        Vector jarSet = new Vector();
        trace("Invoke JarSet=" + hotFixDir);
        File file = new File(hotFixDir);
        trace("Invoke file=" + file);
        URL url = null;
        String str = null;
        if (file.exists()) {
            // listFiles returns null when the path is a regular file, so only a directory can add
            // jars, and a file gives an empty set.
            if (file.listFiles() != null) {
                File[] fileList = file.listFiles();
                trace("fileCnt=" + fileList.length);
                str = null;
                String name = null;
                File tempFile = null;
                for (int i = 0; i < fileList.length; i++) {
                    try {
                        tempFile = fileList[i];
                        name = tempFile.getName();
                        // The match is case sensitive, so a name ending in ".JAR" is left out.
                        if (name.endsWith(".jar")) {
                            str = tempFile.getAbsolutePath();
                            trace("File=" + str);
                            jarSet.add(str);
                        }
                    } catch (Exception ex) {
                        trace("Error=" + ex.getMessage());
                    }
                }
            }
        }
        // Sorting the absolute paths gives a fixed jar order in the descriptor from one run to the
        // next.
        Collections.sort(jarSet);
        return jarSet;
    }

    String jarHrefPrefix = "<jar href='../../hotfix/";

    /**
     * Overwrites the file only when it already exists as a regular file; otherwise nothing is
     * written. Errors are printed, not rethrown.
     */
    public void writeJnlp(Vector vec, String fileName) {
        File file = new File(fileName);
        BufferedWriter writer = null;
        String str = null;
        if (file.isFile()) {
            try {
                trace("Start of file=" + fileName);
                writer = new BufferedWriter(new FileWriter(file));
                // write the JNLP header
                writer.write(preJnlp);
                writer.newLine();
                for (int loop = 0; loop < vec.size(); loop++) {
                    str = (String) vec.elementAt(loop);
                    // Keeps only the file name. Example: .../hotfix.war/x.jar gives <jar
                    // href='../../hotfix/x.jar'/>.
                    int off = str.lastIndexOf(File.separator);
                    str = str.substring(off + 1);
                    writer.write(jarHrefPrefix + str + "'/>");
                    writer.newLine();
                }
                // Closes the resources element and the descriptor opened by preJnlp; the jar lines
                // written in the loop sit between them.
                writer.write(postJnlp);
                writer.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The text is written as is; any $$ or x_ markers in it are not replaced.
     */
    String preJnlp = "<?xml version='1.0' encoding='utf-8'?> "
            + "<!-- JNLP File for Northwind Professional Application --> "
            + "<jnlp spec='1.0+' codebase='$$codebase'> "
            + " <information> "
            + "<title>Northwind Application (x_db.host_x)</title> "
            + "<vendor>Northwind LLC</vendor> " + "<icon href='images/pwlogo.jpg'/>"
            + "</information> " + " <security>  \t<all-permissions/>    </security>   <resources>";

    String postJnlp = "  </resources>   " + "<component-desc/> </jnlp>";

}
