// Stand-in for the SmartLib SDK (proprietary, not served): one stream's session, with its custom
// parameters and the ad listeners the app registers.
package tv.zenmetor.smartlib.session.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.zenmetor.smartlib.ad.AdManager;

public class StreamingSession extends AbstractSession {
    public final Map<String, String> customParameters = new LinkedHashMap<>();
    public boolean advertising;
    public AdManager.AdEventsListener adEventsListener;
    public AdManager.AdDataListener adDataListener;

    public void setCustomParameter(String key, String value) {
        customParameters.put(key, value);
    }

    public void activateAdvertising() {
        advertising = true;
    }

    public void setAdEventsListener(AdManager.AdEventsListener listener) {
        adEventsListener = listener;
    }

    public void setAdDataListener(AdManager.AdDataListener listener) {
        adDataListener = listener;
    }
}
