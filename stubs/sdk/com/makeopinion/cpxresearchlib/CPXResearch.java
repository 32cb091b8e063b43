// Stand-in for the CPX Research SDK (not served by any registry): no surveys, the survey list
// and a survey open nothing.
package com.makeopinion.cpxresearchlib;

import android.app.Activity;

import com.makeopinion.cpxresearchlib.models.CPXConfiguration;
import com.makeopinion.cpxresearchlib.models.SurveyItem;

import java.util.ArrayList;
import java.util.List;

public final class CPXResearch {
    public static final Companion Companion = new Companion();

    private CPXResearch() {}

    public static final class Companion {
        private Companion() {}

        public CPXResearch init(CPXConfiguration configuration) {
            return new CPXResearch();
        }
    }

    public void openSurveyList(Activity activity) {}

    /** No survey is ever available. */
    public List<SurveyItem> getSurveys() {
        return new ArrayList<>();
    }

    public void openSurvey(Activity activity, String surveyId) {}
}
