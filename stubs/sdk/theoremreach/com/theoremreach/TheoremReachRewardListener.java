// Stand-in for the TheoremReach SDK (not served by any registry): reward listener (never called).
package theoremreach.com.theoremreach;

public interface TheoremReachRewardListener {
    void onReward(int rewardAmount);
}
