// Stand-in for the CPX Research SDK (not served by any registry): it lists the surveys handed to
// it in SURVEYS (none unless a test or run adds them); the survey list and a survey open nothing.
package com.makeopinion.cpxresearchlib;

import android.app.Activity;

import com.makeopinion.cpxresearchlib.models.CPXConfiguration;
import com.makeopinion.cpxresearchlib.models.SurveyItem;

import java.util.ArrayList;
import java.util.List;

public final class CPXResearch {
    public static final Companion Companion = new Companion();
    /** The surveys the SDK has for the user. */
    public static final List<SurveyItem> SURVEYS = new ArrayList<>();

    private CPXResearch() {}

    public static final class Companion {
        private Companion() {}

        public CPXResearch init(CPXConfiguration configuration) {
            return new CPXResearch();
        }
    }

    public void openSurveyList(Activity activity) {}

    public List<SurveyItem> getSurveys() {
        return new ArrayList<>(SURVEYS);
    }

    public void openSurvey(Activity activity, String surveyId) {}
}
