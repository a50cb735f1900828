/*
 * Builds the rewards screen from mTH.rewards. onCreate inflates the layout and runs initUI, which
 * fills the labels and the progress view and starts a background task that encodes the rewards
 * number as a square QR bitmap. onPause cancels that task. A signed-out user is sent through
 * logoff once the screen is built.
 */
package com.dalbevel.app.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.model.Rewards;
import com.dalbevel.app.view.RewardsView;

import timber.log.Timber;

/**
 * Shows the rewards card of mTH.rewards: its number as a QR code, its level, its points toward the
 * next 300 and the amount available.
 */
public class RewardsActivity extends THActivity {

	private AsyncTask<?, ?, ?> mCreateQRTask;
	private ImageView mQR;
	private int mQRSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rewards);

		initUI();

		if (mApp.dalbeVel.isAuthenticated) {
			mTH.sendEvent(DalbeVel.GA_SCREEN_REWARDS_QR_PAGE, DalbeVel.GA_EVT_QR_CODE_VIEW);
		} else {
			logoff();
		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		Rewards rewards = mTH.rewards;

		// Same 250 px margin as the card QR code.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// Example: a display 1080 px wide gives an 830 px square QR code.
		mQRSize = size.x - 250;

		mQR = (ImageView) findViewById(R.id.ivRewardsQR);
		// The size must be set before execute, because doInBackground reads mQRSize on the worker
		// thread.
		mCreateQRTask = new CreateQRBitmapTask().execute(rewards.rewardsNumber);

		((TextView) findViewById(R.id.tvRewardsNumber)).setText(rewards.rewardsNumber);
		((TextView) findViewById(R.id.tvRewardsLevel)).setText(rewards.getRewardsLevel());
		((TextView) findViewById(R.id.tvRewardsPoints)).setText(String.valueOf(rewards.getCurrentRewards()));
		((TextView) findViewById(R.id.tvRewardsAvailable)).setText(rewards.getAvailableRewards());

		RewardsView rewardsView = (RewardsView) findViewById(R.id.rewardsView);
		rewardsView.setDensity(getResources().getDisplayMetrics().density);
		// The float literal keeps the division from truncating, so 150 points gives 0.5 of the
		// bar.
		rewardsView.setRewardsPercentage(rewards.getCurrentRewards() / 300.f, true);
	}

	@Override
	protected void onPause() {
		// A cancelled task skips onPostExecute.
		if (mCreateQRTask != null) {
			mCreateQRTask.cancel(true);
		}
		super.onPause();
	}

	private class CreateQRBitmapTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... contents) {
			try {
				return CardDetailActivity.encodeAsBitmap(contents[0], BarcodeFormat.QR_CODE, mQRSize, mQRSize);
			} catch (WriterException e) {
				Timber.w("QR code failed: " + e.getMessage());
				// With a null result onPostExecute sets nothing, and the QR image stays empty.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				mQR.setImageBitmap(bitmap);
			}
		}
	}
}
