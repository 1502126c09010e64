// Stand-in for the SmartLib SDK (proprietary, not served): the ad listeners a session calls.
package tv.zenmetor.smartlib.ad;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Only two listener interfaces; the private constructor allows no instances.
 */
public final class AdManager {
    private AdManager() {
    }

    public interface AdDataListener {
        void onAdData(ArrayList adData) throws IOException;
    }

    public interface AdEventsListener {
        void onAdBegin(AdData adData, AdBreakData adBreakData) throws IOException;

        void onAdBreakBegin(AdBreakData adBreakData) throws IOException;

        void onAdBreakEnd(AdBreakData adBreakData) throws IOException;

        void onAdEnd(AdData adData, AdBreakData adBreakData);

        void onAdSkippable(AdData adData, AdBreakData adBreakData, long skipPositionRelative, long adEndPositionRelative,
                long adBreakEndPositionRelative) throws IOException;
    }
}
