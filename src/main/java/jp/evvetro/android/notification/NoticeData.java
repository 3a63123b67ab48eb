package jp.evvetro.android.notification;

import java.io.Serializable;
import java.util.List;

import jp.evvetro.android.obfuscated.frequency.FrequencyConfig;
import jp.evvetro.android.obfuscated.poi.PoiConfig;
import jp.evvetro.android.obfuscated.segment.SegmentGroup;

/**
 * A notice from a notice list or a push: its text, URL, publishing period, the data handed to
 * the app and the conditions (frequency, segments, POI, member group) it is shown under.
 */
public class NoticeData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Shown in the notification bar, or only handed to the app. */
    public enum DisplayType {
        NOTIFICATION_BAR,
        APPDATA_ONLY
    }

    private String noticeId;
    private String title;
    private String message;
    private String url;
    private String publishStart;
    private String publishEnd;
    private String distributionNoticeData;
    private String groupId;
    private boolean fromTag;
    private boolean backgroundDisabled;
    private DisplayType displayType;
    private FrequencyConfig frequencyConfig;
    private List<SegmentGroup> segments;
    private PoiConfig poiConfig;

    public String getNoticeId() { return noticeId; }
    public void setNoticeId(String noticeId) { this.noticeId = noticeId; }
    public String getId() { return noticeId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setPublishStart(String publishStart) { this.publishStart = publishStart; }
    public String getStartDate() { return publishStart; }
    public void setPublishEnd(String publishEnd) { this.publishEnd = publishEnd; }
    public String getEndDate() { return publishEnd; }
    public void setDistributionNoticeData(String data) { this.distributionNoticeData = data; }
    public String getExtraData() { return distributionNoticeData; }
    public String getAppData() { return distributionNoticeData; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getMemberGroupId() { return groupId; }
    /** Whether the notice was asked for through a tag (sendTagNotification). */
    public void setFromTag(boolean fromTag) { this.fromTag = fromTag; }
    public boolean isNoticeEvent() { return fromTag; }
    public boolean isBackgroundDisabled() { return backgroundDisabled; }
    public DisplayType getDisplayType() { return displayType; }
    public void setDisplayType(DisplayType displayType) { this.displayType = displayType; }
    public FrequencyConfig getFrequencyConfig() { return frequencyConfig; }
    public void setFrequencyConfig(FrequencyConfig frequencyConfig) { this.frequencyConfig = frequencyConfig; }
    public List<SegmentGroup> getSegments() { return segments; }
    public void setSegments(List<SegmentGroup> segments) { this.segments = segments; }
    public PoiConfig getPoiConfig() { return poiConfig; }
    public void setPoiConfig(PoiConfig poiConfig) { this.poiConfig = poiConfig; }
}
