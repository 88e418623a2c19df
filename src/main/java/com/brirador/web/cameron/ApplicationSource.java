/*
 * Holds one process-wide pair of FIX application handles, one for the buy side and one for the
 * sell side. The pair is created on the first getInstance call from the URLs and connect flags
 * that init stored in static fields. The private constructor reads those statics only once, so
 * init must run before any other getInstance call. A later init updates the fields but leaves the
 * existing instance unchanged.
 */
package com.brirador.web.cameron;

public final class ApplicationSource {

    private static volatile ApplicationSource applicationSource = null;
    private static volatile String buyUrl = null;
    private static volatile String sellUrl = null;
    private static volatile boolean shouldBuyConnect = false;
    private static volatile boolean shouldSellConnect = false;

    private FixApplication buyFixApplication;
    private FixApplication sellFixApplication;

    public static void init(String buyUrl, boolean shouldBuyConnect, String sellUrl, boolean shouldSellConnect) {
        ApplicationSource.buyUrl = buyUrl;
        ApplicationSource.shouldBuyConnect = shouldBuyConnect;

        ApplicationSource.sellUrl = sellUrl;
        ApplicationSource.shouldSellConnect = shouldSellConnect;

        getInstance();
    }

    /**
     * Gets the single ApplicationSource instance.
     *
     * @return the single ApplicationSource instance.
     */
    public static ApplicationSource getInstance() {
        // The volatile field lets callers skip the lock once the instance exists, and the second
        // check inside the lock stops two threads from both constructing it.
        if (applicationSource == null) {
            synchronized (ApplicationSource.class) {
                if (applicationSource == null) {
                    applicationSource = new ApplicationSource();
                }
            }
        }
        return applicationSource;
    }

    private ApplicationSource() {
        buyFixApplication = new FixApplication(buyUrl, shouldBuyConnect);
        sellFixApplication = new FixApplication(sellUrl, shouldSellConnect);
    }

    public FixApplication getBuyFixApplication() {
        return buyFixApplication;
    }

    public FixApplication getSellFixApplication() {
        return sellFixApplication;
    }

}
