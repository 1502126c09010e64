// Stand-in for the SmartLib SDK (proprietary, not served): an ad break of a stream.
package tv.zenmetor.smartlib.ad;

import java.util.List;

/**
 * Fields are final; getAdCount counts a null ad list as 0.
 */
public final class AdBreakData {
    private final String id;
    private final long startPosition;
    private final long duration;
    private final List<AdData> ads;

    public AdBreakData(String id, long startPosition, long duration, List<AdData> ads) {
        this.id = id;
        this.startPosition = startPosition;
        this.duration = duration;
        this.ads = ads;
    }

    public String getId() {
        return id;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getDuration() {
        return duration;
    }

    public List<AdData> getAds() {
        return ads;
    }

    public int getAdCount() {
        return ads == null ? 0 : ads.size();
    }
}
