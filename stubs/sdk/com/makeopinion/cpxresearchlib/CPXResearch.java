// Stand-in for the CPX Research SDK (not served by any registry): the survey list opens nothing.
package com.makeopinion.cpxresearchlib;

import android.app.Activity;

import com.makeopinion.cpxresearchlib.models.CPXConfiguration;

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
}
