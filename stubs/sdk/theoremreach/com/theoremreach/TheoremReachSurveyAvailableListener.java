// Stand-in for the TheoremReach SDK (not served by any registry): survey availability listener.
package theoremreach.com.theoremreach;

public interface TheoremReachSurveyAvailableListener {
    void theoremreachSurveyAvailable(boolean isSurveyAvailable);
}
