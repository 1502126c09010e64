// Stand-in for the SmartLib SDK (proprietary, not served): one ad of an ad break.
package tv.zenmetor.smartlib.ad;

/**
 * Fields are final; StreamingSession sets skipPosition to -1 when an ad is too short to skip.
 */
public final class AdData {
    private final String creativeId;
    private final String adId;
    private final long startPosition;
    private final long skipPosition;
    private final long duration;
    private final int index;
    private final String clickURL;

    public AdData(String creativeId, String adId, long startPosition, long skipPosition, long duration, int index, String clickURL) {
        this.creativeId = creativeId;
        this.adId = adId;
        this.startPosition = startPosition;
        this.skipPosition = skipPosition;
        this.duration = duration;
        this.index = index;
        this.clickURL = clickURL;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdId() {
        return adId;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getSkipPosition() {
        return skipPosition;
    }

    public long getDuration() {
        return duration;
    }

    public int getIndex() {
        return index;
    }

    public String getClickURL() {
        return clickURL;
    }
}
