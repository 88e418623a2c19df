/*
 * Wraps one remote FIX application, found by RMI Naming lookup at a URL, and keeps its handle
 * current through a background monitor thread. The thread starts only when shouldConnect is true.
 * It retries the lookup every 3 seconds until it succeeds, then calls getCommandLine every 10
 * seconds as a liveness check and clears the handle when that fails. getApplication returns
 * whatever handle the thread last published, so callers get null before the first connection,
 * after a loss, and always when the thread never started.
 */
package com.brirador.web.cameron;

import com.cameronsystems.fix.rmi.ICameronFixApplication;

import java.rmi.Naming;

public class FixApplication {

    private volatile ICameronFixApplication cameronFixApplication;

    private String appUrl;

    private ApplicationMonitor applicationMonitor;

    FixApplication(String appUrl, boolean shouldConnect) {
        // A null URL fails at once, before any thread is made; ApplicationSource passes null here
        // when init has not run.
        if (appUrl == null) {
            throw new RuntimeException("ApplicationUrl not set.");
        }
        this.appUrl = appUrl;
        applicationMonitor = new ApplicationMonitor(appUrl);
        if (shouldConnect) {
            applicationMonitor.start();
        }
    }

    public ICameronFixApplication getApplication() {
        return cameronFixApplication;
    }

    public void shutdown() {
        applicationMonitor.shutdown();
    }

    private class ApplicationMonitor extends Thread {

        final long connectRetryMilliseconds = (1000L * 3);
        final long pingApplicationMilliseconds = (1000L * 10);

        private String appUrl;
        private boolean connected = false;
        /**
         * Starting at true while connected starts false makes the first attempt print "Connecting
         * to". After that, messages print only when the state flips, so repeated retries stay
         * quiet.
         */
        private boolean lastConnectedState = true;
        /**
         * Volatile so a shutdown from another thread is seen; the loop exits at its next check,
         * after any sleep in progress ends.
         */
        private volatile boolean running = true;

        public ApplicationMonitor(String appUrl) {
            this.appUrl = appUrl;
        }

        public void shutdown() {
            running = false;
        }

        @Override
        public void run() {
            ICameronFixApplication app = null;
            while (running) {
                try {
                    while (running) {
                        if (!connected) {
                            //not connected, so attempt to connect
                            if (lastConnectedState != connected) {
                                System.out.println("Connecting to " + appUrl + "...");
                            }
                            try {
                                app = (ICameronFixApplication) Naming.lookup(appUrl);
                                // Calling getCommandLine right after lookup proves the stub
                                // answers before the handle is published to callers.
                                app.getCommandLine();
                                System.out.println("Connected to " + appUrl + ".");
                                // The field is volatile, so request threads see the new handle as
                                // soon as it is set.
                                cameronFixApplication = app;
                                connected = true;
                            } catch (Throwable t) {
                                // On a failed lookup or check, waits 3 seconds and tries again
                                // with connected still false.
                                Thread.sleep(connectRetryMilliseconds);
                            }
                        } else {
                            //connected, so ping every so often
                            try {
                                app.getCommandLine();
                                Thread.sleep(pingApplicationMilliseconds);
                            } catch (Throwable t) {
                                connected = false;
                                if (lastConnectedState != connected) {
                                    System.out.println("Lost connection to " + appUrl + ": " + t.getMessage() + ".");
                                }
                                cameronFixApplication = null;
                            }
                        }
                        lastConnectedState = connected;
                    }
                } catch (Throwable t) {
                    // Reached when a retry sleep throws, for example on interruption. It logs once
                    // per state change and waits, and the outer loop resumes while running stays
                    // true.
                    try {
                        if (lastConnectedState != connected) {
                            System.out.println("Fatal error connecting to " + appUrl + ".");
                            t.printStackTrace();
                        }
                        Thread.sleep(connectRetryMilliseconds);
                        lastConnectedState = connected;
                    } catch (Throwable e) {
                        //swallow
                    }
                }
            }
        }

    }
}
