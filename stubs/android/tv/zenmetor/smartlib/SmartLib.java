// Stand-in for the SmartLib SDK (proprietary, not served): the members the portal calls. It keeps
// what it is given (and prints it, as the SDK's log would) and makes a streaming session per stream;
// it reports to no analytics server.
package tv.zenmetor.smartlib;

import android.content.Context;

import tv.zenmetor.smartlib.session.streaming.StreamingSession;

/**
 * One shared instance, made at class load; init and setUUID are synchronized so each sets its
 * fields together.
 */
public final class SmartLib {
    private static final SmartLib INSTANCE = new SmartLib();

    private String analyticsAddress;
    private String nanoCDNHost;
    private String domainNames;
    private String uuid;

    public static SmartLib getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String analyticsAddress, String nanoCDNHost, String domainNames) {
        this.analyticsAddress = analyticsAddress;
        this.nanoCDNHost = nanoCDNHost;
        this.domainNames = domainNames;
        System.out.println("  smartlib: init, analytics " + analyticsAddress + ", nanoCDN " + nanoCDNHost + ", domains " + domainNames);
    }

    public synchronized void setUUID(String uuid) {
        this.uuid = uuid;
        System.out.println("  smartlib: uuid " + uuid);
    }

    public StreamingSession createStreamingSession() {
        return new StreamingSession();
    }
}
