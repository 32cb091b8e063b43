// Stand-in for the in-store scan SDK's sniff-and-tell (beacon survey) config. Beacon ranging is not
// rebuilt: the values are kept on this object and save() stores nothing.
package com.nortafen.m2m.internal.data;

import android.content.Context;

public class SniffAndTellConfig {
    public String survey_id;
    public long surveyTimestamp;
    public long range_for_survey;
    public long range_for_next_notify_wild;
    public long sleep_for_next_notify_wild;

    public SniffAndTellConfig(Context context) {
    }

    public void setSurvey_id(String survey_id) { this.survey_id = survey_id; }
    public void setSurveyTimesatamp(long timestamp) { this.surveyTimestamp = timestamp; }
    public void setRange_for_survey(long range) { this.range_for_survey = range; }
    public void setRange_for_next_notify_wild(long range) { this.range_for_next_notify_wild = range; }
    public void setSleep_for_next_notify_wild(long sleep) { this.sleep_for_next_notify_wild = sleep; }
    public long getRange_for_next_notify_wild() { return range_for_next_notify_wild; }
    public long getSleep_for_next_notify_wild() { return sleep_for_next_notify_wild; }

    public void save() {
    }
}
