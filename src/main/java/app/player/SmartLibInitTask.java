/*
 * Captures SmartLib's start-up arguments so that the init call can be posted and run later on
 * another thread.
 */
package app.player;

import tv.zenmetor.smartlib.SmartLib;

/**
 * Starts SmartLib with the portal's analytics address, nanoCDN host and domain names
 * (PlayerJsBridge.smartLibInit).
 */
public final class SmartLibInitTask implements Runnable {
    public final PlayerImpl owner;
    public final String analyticsAddress;
    public final String nanoCDNHost;
    public final String domainNames;

    public SmartLibInitTask(PlayerImpl owner, String analyticsAddress, String nanoCDNHost, String domainNames) {
        this.owner = owner;
        this.analyticsAddress = analyticsAddress;
        this.nanoCDNHost = nanoCDNHost;
        this.domainNames = domainNames;
    }

    @Override
    public final void run() {
        // Passes the application context, which outlives the activity, and hands the three strings
        // over unchanged. SmartLib is reached through its getInstance singleton.
        SmartLib.getInstance().init(this.owner.activity.getApplicationContext(), this.analyticsAddress, this.nanoCDNHost, this.domainNames);
    }
}
