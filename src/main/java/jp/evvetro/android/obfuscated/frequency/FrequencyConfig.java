package jp.evvetro.android.obfuscated.frequency;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * How often notices may be shown: per day in all (maxNoticeCountDaily) and at least
 * userPushIntervalTime minutes apart; each notice at most pushLimit times and pushIntervalTime
 * minutes apart; never between ngStartTime and ngEndTime ("HH:mm"). resetFrequencyDate holds the
 * dates on which the counts start again; configUpdateDay when the config was made.
 */
public class FrequencyConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pushLimit;
    private int pushIntervalTime;
    private int userPushIntervalTime;
    private int maxNoticeCountDaily;
    private String ngStartTime;
    private String ngEndTime;
    private HashMap<String, String> resetFrequencyDate;
    private Date configUpdateDay = new Date();

    public int getPushLimit() { return pushLimit; }
    public void setPushLimit(int pushLimit) { this.pushLimit = pushLimit; }
    public int getPerNotificationLimit() { return pushLimit; }
    public int getPushIntervalTime() { return pushIntervalTime; }
    public void setPushIntervalTime(int minutes) { this.pushIntervalTime = minutes; }
    public int getNotificationIntervalMinutes() { return pushIntervalTime; }
    public int getUserPushIntervalTime() { return userPushIntervalTime; }
    public void setUserPushIntervalTime(int minutes) { this.userPushIntervalTime = minutes; }
    public int getIntervalMinutes() { return userPushIntervalTime; }
    public int getMaxNoticeCountDaily() { return maxNoticeCountDaily; }
    public void setMaxNoticeCountDaily(int count) { this.maxNoticeCountDaily = count; }
    public void setMaxNoticeCount(int count) { this.maxNoticeCountDaily = count; }
    public int getDailyLimit() { return maxNoticeCountDaily; }
    public String getNgStartTime() { return ngStartTime; }
    public void setNgStartTime(String time) { this.ngStartTime = time; }
    public String getStartTime() { return ngStartTime; }
    public String getNgEndTime() { return ngEndTime; }
    public void setNgEndTime(String time) { this.ngEndTime = time; }
    public String getEndTime() { return ngEndTime; }
    public HashMap<String, String> getDates() { return resetFrequencyDate; }
    public void setResetFrequencyDate(HashMap<String, String> dates) { this.resetFrequencyDate = dates; }
    public Date getConfigUpdateDay() { return configUpdateDay; }
    public void setConfigUpdateDay(Date day) { this.configUpdateDay = day; }
    public Date getUpdatedAt() { return configUpdateDay; }
}
