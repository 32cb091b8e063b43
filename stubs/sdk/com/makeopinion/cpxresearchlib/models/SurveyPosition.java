// Stand-in for the CPX Research SDK (not served by any registry): banner position.
package com.makeopinion.cpxresearchlib.models;

public enum SurveyPosition {
    ScreenCenterBottom
}
