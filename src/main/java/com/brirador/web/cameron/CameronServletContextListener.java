/*
 * When the web application starts, this reads the context init parameters and acts only when the
 * enable flag is exactly "true". It builds the buy and sell URLs and passes them, with each side's
 * connect flag, to ApplicationSource.init. Shutdown does nothing.
 */
package com.brirador.web.cameron;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CameronServletContextListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent sce) {
        ServletContext servletContext = sce.getServletContext();
        if ("true".equals(servletContext.getInitParameter("enableCameron"))) {
            String buyHost = servletContext.getInitParameter("cameronBuyHost");
            String sellHost = servletContext.getInitParameter("cameronSellHost");
            String buyPort = servletContext.getInitParameter("cameronBuyPort");
            String sellPort = servletContext.getInitParameter("cameronSellPort");
            // Example: buy host h and port 1099 give "//h:1099/buy". Each side's connect flag is
            // true only for the exact string "true".
            ApplicationSource.init("//" + buyHost + ":" + buyPort + "/buy", "true".equals(servletContext.getInitParameter("enableCameronBuy")),
                    "//" + sellHost + ":" + sellPort + "/sell", "true".equals(servletContext.getInitParameter("enableCameronSell")));
        }
    }

    public void contextDestroyed(ServletContextEvent sce) {
    }
}
