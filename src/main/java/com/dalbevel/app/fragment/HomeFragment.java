/*
 * Builds the home dashboard from state already held on mTH: the user's name, summed card balances,
 * rewards progress and level, and an optional advertisement. Each tile's click listener either
 * switches content inside HomeActivity by URI or starts a separate activity. When no rewards exist
 * yet, the rewards tile starts CreateRewardsActivity for a result. Everything is filled once in
 * onCreateView, so later changes to mTH appear only when the view is created again.
 */
package com.dalbevel.app.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevel.app.BuildConfig;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.R;
import com.dalbevel.app.activity.CreateRewardsActivity;
import com.dalbevel.app.activity.HomeActivity;
import com.dalbevel.app.activity.OrdersActivity;
import com.dalbevel.app.activity.RewardsActivity;
import com.dalbevel.app.model.Card;
import com.dalbevel.app.model.User;
import com.dalbevel.app.utility.ImageDownloader;
import com.dalbevel.app.view.RewardsView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HomeFragment extends THScreenFragment {
	public static final String TAG = HomeFragment.class.getSimpleName();
	private static final String SCHEME = "settings";
	private static final String AUTHORITY = "home";
	public static final Uri URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();
	private static final int CREATE_REWARDS = 1;
	
	/**
	 * Formats with the US locale whatever the device locale, so 12.5 becomes $12.50.
	 */
	private static NumberFormat mCurrencyFormat = NumberFormat.getCurrencyInstance(Locale.US);

	private LinearLayout mRewardsLayout;
	private LinearLayout mRewardsCreateLayout;
	private RewardsView mRewardsView;

	private final View.OnClickListener llRewardsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i;
			// Rewards that are already loaded open RewardsActivity; without them,
			// CreateRewardsActivity is started with request code CREATE_REWARDS.
			if(mTH.rewards != null) {
				i = new Intent(getActivity(), RewardsActivity.class);
				startActivity(i);
			} else {
				i = new Intent(getActivity(), CreateRewardsActivity.class);
				startActivityForResult(i, CREATE_REWARDS);
			}
		}
	};
	
	/**
	 * Each of these tile listeners swaps content through updateContent, which needs the hosting
	 * activity to be a HomeActivity.
	 */
	private final View.OnClickListener llMessagesOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((HomeActivity) getActivity()).updateContent(MessageFragment.URI);
		}
	};

	private final View.OnClickListener llSkateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((HomeActivity) getActivity()).updateContent(SkateFragment.URI);
		}
	};

	private final View.OnClickListener llStoresOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((HomeActivity) getActivity()).updateContent(StoresFragment.URI);
		}
	};

	private final View.OnClickListener llCardCenterOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Card Center tile does nothing until mTH.cards has been loaded.
			if(mTH.cards != null) {
				((HomeActivity) getActivity()).updateContent(CardsFragment.URI);
			}

		}
	};
	
	private final View.OnClickListener llPurchasesOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), OrdersActivity.class);
			startActivity(i);
		}
	};
	
	private final View.OnClickListener llShopOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String shopUrl = mTH.adInfo.getHomePageInfo().getClickURL();
			((HomeActivity)getActivity()).updateContent(Uri.parse(shopUrl));		
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home, container, false);

		initUI(view);
		
		// The PRODUCT_TL flavor replaces the Skate tile with a Messages tile and hides the
		// sharpening count; other flavors keep Skate.
		if(BuildConfig.FLAVOR.equalsIgnoreCase(DalbeVel.PRODUCT_TL)){
			view.findViewById(R.id.llSkate).setVisibility(View.GONE);
			view.findViewById(R.id.llMessagesGrid).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llMessagesGrid).setOnClickListener(llMessagesOnClickListener);
			view.findViewById(R.id.tvSharpensRemainingLabel).setVisibility(View.GONE);
			view.findViewById(R.id.tvSharpensRemaining).setVisibility(View.GONE);
			
		}else{
			view.findViewById(R.id.llSkate).setOnClickListener(llSkateOnClickListener);
		}
		User user = mTH.user;
		if (user != null) {
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			// Without a user, the name view keeps the text from its layout.
			tvName.setText(user.firstName + " " + user.lastName);
		}

		mRewardsLayout = (LinearLayout) view.findViewById(R.id.llRewards);
		mRewardsLayout.setOnClickListener(llRewardsOnClickListener);

		view.findViewById(R.id.llStores).setOnClickListener(llStoresOnClickListener);
		view.findViewById(R.id.llCardCenter).setOnClickListener(llCardCenterOnClickListener);
		view.findViewById(R.id.llPurchases).setOnClickListener(llPurchasesOnClickListener);

		mRewardsView = (RewardsView) view.findViewById(R.id.rewardsView);
		
		ArrayList<Card> cards = mTH.cards;
		if (cards != null) {
			// Gift card amounts add up to a currency balance and sharpening cards add up to a
			// plain count. A card flagged as both counts only as a gift card, and a card that is
			// neither is ignored. For example, gift cards of 10 and 2.5 show $12.50.
			BigDecimal gcbalance = new BigDecimal(0);
			BigDecimal sharpens = new BigDecimal(0);
			
			for (Card card : cards) {
				if (card.isGiftCard) {
					BigDecimal amt = new BigDecimal(card.amountLeft);
					gcbalance = gcbalance.add(amt);
				} else if (card.isSharpening) {
					BigDecimal amt = new BigDecimal(card.amountLeft);
					sharpens = sharpens.add(amt);
				}
			}
			TextView tvCardBalances = (TextView) view.findViewById(R.id.tvCardBalances);
			tvCardBalances.setText(mCurrencyFormat.format(gcbalance));
			
			TextView tvSharpensRemaining = (TextView) view.findViewById(R.id.tvSharpensRemaining);
			tvSharpensRemaining.setText(sharpens.toString());
		} else {
			// With no cards loaded, the two fields show $0.00 and 0.
			TextView tvCardBalances = (TextView) view.findViewById(R.id.tvCardBalances);
			tvCardBalances.setText(mCurrencyFormat.format(0.0));

			TextView tvSharpensRemaining = (TextView) view.findViewById(R.id.tvSharpensRemaining);
			tvSharpensRemaining.setText("0");
		}

		if (mTH.rewards != null) {
			TextView tvCurrentReward = (TextView) view.findViewById(R.id.tvCurrentRewards);
			tvCurrentReward.setText(""+mTH.rewards.getCurrentRewards());
			
			// Frame count scales with current rewards. For example, 150 gives 150 / 300 * 31 =
			// 15.5, which rounds to 16 frames; any rewards show at least the first; 0 shows none.
			float fImageCount = ((float)mTH.rewards.getCurrentRewards() / 300.0F) * 31;
			int imageCount = Math.max(1, Math.round(fImageCount));
			
			final AnimationDrawable animation = new AnimationDrawable();
			animation.setOneShot(true);
			
			Resources res = getResources();
			// Frames are looked up by name from rewards_interface_infograph_1 up to the computed
			// count, each shown for 75 ms; setOneShot above makes the animation stop on its last
			// frame.
			for(int x = 1; x <= imageCount; x++){
					String imageName = "rewards_interface_infograph_" + x;
					String packageName = getActivity().getPackageName();
					int resId = res.getIdentifier(imageName, "drawable", packageName);
					animation.addFrame(res.getDrawable(resId), 75);
			}

			ImageView ivBreakaway = (ImageView)view.findViewById(R.id.ivBreakaway);
			// Checks the unrounded value, so zero rewards skip the one-frame animation built above
			// and show the first image as a still.
			if(fImageCount > 0){
				ivBreakaway.setImageDrawable(animation);
				// start is posted to the view's queue so the animation begins only after the
				// drawable has been attached.
				ivBreakaway.post(new Runnable() {
				    public void run() {
				              animation.start();
				    }
				});
			} else {
				ivBreakaway.setImageResource(R.drawable.rewards_interface_infograph_1);
			}
			
			// A rewardsType of zero or less shows --- instead of a level.
			if (mTH.rewards.rewardsType > 0) {
				TextView tvRewardsLevel = (TextView) view.findViewById(R.id.tvRewardsLevel);
				tvRewardsLevel.setText(mTH.rewards.getRewardsLevel());
			}else{
				TextView tvRewardsLevel = (TextView) view.findViewById(R.id.tvRewardsLevel);
				tvRewardsLevel.setText("---");				
			}
			//!! TODO - get the formatted rewards amount
			if(mTH.rewards.getAvailableRewards().equalsIgnoreCase("0")){
				// The string "0" is shown as $0.00; any other value is shown exactly as
				// getAvailableRewards returns it, without currency formatting.
				TextView tvRewardAmount = (TextView) view.findViewById(R.id.tvRewardsAmount);
				tvRewardAmount.setText(mCurrencyFormat.format(0.0));
			} else {
				TextView tvRewardAmount = (TextView) view.findViewById(R.id.tvRewardsAmount);
				tvRewardAmount.setText(mTH.rewards.getAvailableRewards());	//!! TODO - get the formatted rewards amount
			}
		}
		
		//Handle an advertisement
		if(mTH.adInfo != null){
			ImageDownloader imageDownloader = new ImageDownloader();
			ImageView ivAd = (ImageView)view.findViewById(R.id.ivAd);
			
			DisplayMetrics metrics = new DisplayMetrics();

			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// The ad image URL is chosen by the screen density in dpi, and the download fills
			// ivAd.
			imageDownloader.download(mTH.adInfo.getHomePageInfo().getAdURL(metrics.densityDpi), ivAd, null);

			ivAd.setOnClickListener(llShopOnClickListener);
		}

		return view;
	}

    
}
