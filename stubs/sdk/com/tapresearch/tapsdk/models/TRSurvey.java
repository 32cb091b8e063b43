// Stand-in for the TapResearch SDK (not served by any registry): a native survey (none are listed).
package com.tapresearch.tapsdk.models;

public class TRSurvey {
    private String surveyId;
    private int lengthInMinutes;
    private double rewardAmount;

    public String getSurveyId() {
        return surveyId;
    }

    public int getLengthInMinutes() {
        return lengthInMinutes;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }
}
