// Stand-in for the TapResearch SDK (not served by any registry): a native survey of a placement.
package com.tapresearch.tapsdk.models;

public class TRSurvey {
    private String surveyId;
    private int lengthInMinutes;
    private double rewardAmount;

    public TRSurvey(String surveyId, int lengthInMinutes, double rewardAmount) {
        this.surveyId = surveyId;
        this.lengthInMinutes = lengthInMinutes;
        this.rewardAmount = rewardAmount;
    }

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
