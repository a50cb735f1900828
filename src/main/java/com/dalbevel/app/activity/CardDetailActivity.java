/*
 * Shows one card's type, number, balance and pin state, and renders its number as a square QR
 * code. onCreate sets up US currency and integer formats and reads the card before initUI, which
 * sizes the QR code from the screen width, starts CreateQRBitmapTask and fills the fields through
 * reloadFields. The pin stays masked until mTH.showCardPin is set. The pin button opens
 * CardVerifyPasswordActivity, and onRestart calls reloadFields again so the pin state is re-read
 * on return; onPause cancels the QR task.
 */
package com.dalbevel.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.model.Card;

import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Shows one card's balance, pin and a QR code of its number. The card arrives as the
 * "com.dalbevel.mobile.card" parcelable extra.
 */
public class CardDetailActivity extends THActivity {

	/**
	 * Pixel colors in ARGB with full alpha, used for set and unset QR modules.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	private AsyncTask<?, ?, ?> mCreateQRTask;

	private ImageView mQR;
	private Card mCard;
	private int mScreenWidth;

	private NumberFormat mCurrencyFormat, mIntegerFormat;

	private final View.OnClickListener mShowPinOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTH.sendEvent(DalbeVel.GA_SCREEN_GIFT_CARD_VER_PASS, DalbeVel.GA_EVT_GIFT_CARD_SHOW_PIN);
			
			Intent intent = new Intent(CardDetailActivity.this, CardVerifyPasswordActivity.class);
			CardDetailActivity.this.startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_details);

		mCurrencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
		mIntegerFormat = NumberFormat.getIntegerInstance(Locale.US);
		// getExtras() returns null for an intent without extras, so the caller must supply the
		// card under this key.
		mCard = getIntent().getExtras().getParcelable("com.dalbevel.mobile.card");

		initUI();

		if (mApp.dalbeVel.isAuthenticated) {
			mTH.sendEvent(DalbeVel.GA_SCREEN_GIFT_CARD_DETAIL, DalbeVel.GA_EVT_GIFT_CARD_DETAIL_VIEW);
		} else {
			logoff();
		}
	}

	@Override
	protected void initUI() {
		super.initUI();

		// Compute the QR code size
		if (Integer.valueOf(Build.VERSION.SDK) < 13) {
			// Build.VERSION.SDK holds the API level as a string; below 13 the width comes from the
			// older Display.getWidth, and from 13 on from getSize.
			Display display = getWindowManager().getDefaultDisplay();
			mScreenWidth = display.getWidth(); // deprecated
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			mScreenWidth = size.x;
		}
		// The QR code is drawn square with this side, e.g. a 1080-pixel-wide screen gives an
		// 830-pixel code.
		mScreenWidth -= 250;

		this.mQR = (ImageView) findViewById(R.id.ivCardQR);

		// Create the QR code off the UI thread.
		mCreateQRTask = new CreateQRBitmapTask().execute();

		TextView tvCardDetailsNumber = (TextView) findViewById(R.id.tvCardDetailsNumber);
		tvCardDetailsNumber.setText(String.valueOf(mCard.cardNumber));
		
		// Gift card is checked before sharpening, so a card flagged as both is titled as a gift
		// card.
		if (mCard.isGiftCard) {
			((TextView) findViewById(R.id.tvCardTitle)).setText("Gift Card Number");
		} else if (mCard.isSharpening) {
			((TextView) findViewById(R.id.tvCardTitle)).setText("Sharpening Card Number");
		} else {
			((TextView) findViewById(R.id.tvCardTitle)).setText("Card Number");
		}

		final Button btnCardShowPin = (Button) findViewById(R.id.btnCardShowPin);
		btnCardShowPin.setOnClickListener(mShowPinOnClickListener);

		reloadFields();
	}
	
	private void reloadFields() {
		Button btnCardShowPin = (Button) findViewById(R.id.btnCardShowPin);

		// Sharpening cards show a count, e.g. 1200 as "1,200", and have no pin or pin button;
		// other cards show money in US currency format, e.g. 25 as "$25.00".
		if (mCard.isSharpening)
		{
			((ImageView) findViewById(R.id.ivCardDetailType)).setImageResource(R.drawable.card_sharpen);
			((TextView) findViewById(R.id.tvCardBalanceLabel)).setText("Sharpenings Remaining");
			((TextView) findViewById(R.id.tvCardBalance)).setText(String.valueOf(mIntegerFormat.format(mCard.amountLeft)));
			((TextView) findViewById(R.id.tvCardPin)).setText("");
			btnCardShowPin.setVisibility(View.INVISIBLE);
		}
		else
		{
			((ImageView) findViewById(R.id.ivCardDetailType)).setImageResource(R.drawable.card_skate);
			((TextView) findViewById(R.id.tvCardBalanceLabel)).setText("Balance");
			((TextView) findViewById(R.id.tvCardBalance)).setText(String.valueOf(mCurrencyFormat.format(mCard.amountLeft)));
			
			if (mTH.showCardPin)
			{
				// A pin of zero or less, which is what the create screen stores for no pin, leaves
				// the pin text as it was before.
				if (mCard.pin > 0)
					((TextView) findViewById(R.id.tvCardPin)).setText("Pin: " + String.valueOf(mCard.pin));
				
				btnCardShowPin.setVisibility(View.INVISIBLE);
			}
			else
			{
				((TextView) findViewById(R.id.tvCardPin)).setText("Pin: XXXXX");
				btnCardShowPin.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();

		reloadFields();
	}

	@Override
	protected void onPause() {
		if (mCreateQRTask != null)
			mCreateQRTask.cancel(true);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!mApp.dalbeVel.isAuthenticated) {
			logoff();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class CreateQRBitmapTask extends AsyncTask<Void, Void, Integer> {
		private Bitmap mQRImage;

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// A WriterException is swallowed, leaving mQRImage null so onPostExecute shows the
				// failure text; the returned 0 is not used.
				mQRImage = encodeAsBitmap(String.valueOf(mCard.cardNumber), BarcodeFormat.QR_CODE, mScreenWidth, mScreenWidth);
			} catch (WriterException e) {
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mQRImage != null) {
				CardDetailActivity.this.mQR.setImageBitmap(mQRImage);
				CardDetailActivity.this.mQR.setVisibility(View.VISIBLE);
				findViewById(R.id.tvCardLoadingQR).setVisibility(View.GONE);
			} else {
				((TextView)findViewById(R.id.tvCardLoadingQR)).setText("Failed to load QR image.  Please use the card number listed below.");
			}
		}

	}
	
	static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
		String characterSet = "UTF-8";
		Hashtable<EncodeHintType, Object> hints = null;

		if (characterSet != null) {
			hints = new Hashtable<EncodeHintType, Object>(2);
			hints.put(EncodeHintType.CHARACTER_SET, characterSet);
		}
		
		MultiFormatWriter writer = new MultiFormatWriter();
		// The hints ask for UTF-8. The matrix's own width and height are read back below, and the
		// pixel array is filled row by row, e.g. at width 830 the module (x=2, y=1) lands at index
		// 832.
		BitMatrix result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals the width because pixels holds the rows back to back with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
