// Stand-in for the CPX Research SDK (not served by any registry): banner style (unused).
package com.makeopinion.cpxresearchlib.models;

public final class CPXStyleConfiguration {
    public CPXStyleConfiguration(SurveyPosition position, String text, int textSize, String textColor,
            String backgroundColor, boolean roundedCorners) {}
}
