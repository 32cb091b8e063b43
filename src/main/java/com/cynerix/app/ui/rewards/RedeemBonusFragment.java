/*
 * Shows the redeem bonus notice after a redemption. The points, title and message come from the
 * fragment arguments. A reward sound plays when the view is built, and the OK button finishes the
 * host activity. The arguments bundle must be set before the view is created.
 */
package com.cynerix.app.ui.rewards;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynerix.app.R;
import com.belrolio.util.AudioUtil;

public class RedeemBonusFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.giftcard_redeem_bonus_fragment, parent, false);
		Bundle args = this.getArguments();
		String redeemBonusTitle = args.getString("redeem_bonus_title");
		String redeemBonusMsg = args.getString("redeem_bonus_msg");
		String redeemBonusPointsStr = args.getString("plus_points_str");
		
		TextView bonusPoints = (TextView)root.findViewById(R.id.bonus_points);
		bonusPoints.setText(redeemBonusPointsStr);
		
		TextView bonusTitle = (TextView)root.findViewById(R.id.bonus_title);
		bonusTitle.setText(redeemBonusTitle);
		
		TextView bonusDesc = (TextView)root.findViewById(R.id.bonus_desc);
		bonusDesc.setText(redeemBonusMsg);
		
		Button bonusOkBtn = (Button)root.findViewById(R.id.bonus_ok_btn);
		bonusOkBtn.setOnClickListener(new BonusOkClickListener(this));
		
		// The sound plays on every view creation, not only the first time the notice appears.
		AudioUtil.playNewRewardNotice(this.getActivity());
		return root;
	}

	/**
	 * Static nested listener that keeps an explicit reference to its fragment.
	 */
	private static class BonusOkClickListener implements View.OnClickListener {
		private final RedeemBonusFragment fragment;

		BonusOkClickListener(RedeemBonusFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Tapping OK closes the whole host activity, not just this fragment.
			fragment.getActivity().finish();
		}
	}
}
