// Stand-in for the TheoremReach SDK (not served by any registry): no survey is ever available;
// a new availability listener hears so on the main looper. Nothing credits points.
package theoremreach.com.theoremreach;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TheoremReach {
    private static final TheoremReach INSTANCE = new TheoremReach();

    private TheoremReach() {}

    public static void initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId,
            Activity activity) {}

    public static TheoremReach getInstance() {
        return INSTANCE;
    }

    public void setTheoremReachSurveyAvailableListener(TheoremReachSurveyAvailableListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.theoremreachSurveyAvailable(false));
    }

    public void setTheoremReachRewardListener(TheoremReachRewardListener listener) {}

    public boolean isSurveyAvailable() {
        return false;
    }

    public void showRewardCenter() {}
}
