package com.brirador.web.cameron;

import static org.junit.Assert.fail;

import com.brirador.web.TestWebApp;

import fixengine.FixEngineStandIn;

/**
 * The stand-in FIX engines of the tests, on the port that the web app's context parameters name
 * (the system property webapp.cameronBuyPort).
 */
class Engines {

  private static FixEngineStandIn engine;

  /** Starts the engines from their files, unless they run already. */
  static synchronized FixEngineStandIn start() throws Exception {
    if (engine == null) {
      engine = FixEngineStandIn.start(Integer.getInteger("webapp.cameronBuyPort", 1099),
          FixEngineStandIn.read("stubs/fixengine/buy.xml"), FixEngineStandIn.read("stubs/fixengine/sell.xml"));
    }
    return engine;
  }

  static synchronized void stop() throws Exception {
    engine.stop();
    engine = null;
  }

  /** Starts the engines and waits until the web app is connected to both. */
  static FixEngineStandIn connected(TestWebApp app) throws Exception {
    FixEngineStandIn e = start();
    long end = System.currentTimeMillis() + 40000;
    while (app.get("/aldavio/config/connections/").contains("engine is DOWN")) {
      if (System.currentTimeMillis() > end) fail("the web app did not connect to the engines");
      Thread.sleep(500);
    }
    return e;
  }
}
