/*
 * Collects a card number and an optional pin from two text fields, checks that a card number was
 * entered, and saves the card through the web service's createCards call. The save runs as an
 * AsyncTask kept in mSaveCardTask so that onPause can cancel it. Its listener clears both fields,
 * then either closes the screen on success or shows the server's error message. An unauthenticated
 * user is logged off right after the UI is built.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalbevel.app.R;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Card;

public class CardCreateActivity extends THActivity {
	private AsyncTask<?, ?, ?> mSaveCardTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_card_new_details);

		initUI();

		if (!this.mApp.dalbeVel.isAuthenticated) {
			logoff();
		}
	}

	@Override
	protected void onPause() {
		if (mSaveCardTask != null) {
			mSaveCardTask.cancel(true);
		}

		super.onPause();
	}

	@Override
	protected void initUI() {
		super.initUI();

		Button btnCardNewSave = (Button) findViewById(R.id.btnCardNewSave);
		btnCardNewSave.setOnClickListener(mSaveCardOnClickListener);

		ImageView imgInfoIcon = (ImageView) findViewById(R.id.ivCardNewInfoIcon);
		imgInfoIcon.setOnClickListener(mInfoIconOnClickListener);
	}
	
	private final View.OnClickListener mInfoIconOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(CardCreateActivity.this)
			.setTitle("Info").setMessage("The pin is only required for gift cards.")
			.setIcon(R.drawable.ic_launcher)
			.setNeutralButton("Ok", null)
			.show();
		}
	};
	
	private final View.OnClickListener mSaveCardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Card c = new Card();

			String cardNumber = ((EditText) findViewById(R.id.etCardNewCardNumber)).getText().toString();
			String pin = ((EditText) findViewById(R.id.etCardNewPin)).getText().toString();
			boolean isValid = false;
			
			if (cardNumber != null)
			{
				try
				{
					// Input that is not a whole number or is beyond int range, e.g. "12a" or
					// "4000000000", throws and leaves cardNumber as it was, so validate decides.
					c.cardNumber = Integer.parseInt(cardNumber);
				}
				catch(NumberFormatException ex)
				{
					// Silently ignore invalid parse.  Validation will fail instead.
				}
			}
			
			try
			{
				// Leading zeros are lost: a pin typed as "0123" is stored as 123, and an empty
				// field throws and ends up as 0.
				if (pin != null)
					c.pin = Integer.parseInt(pin);
				else
					c.pin = 0;
			}
			catch(NumberFormatException ex)
			{
				// An invalid pin is treated as no pin.
				c.pin = 0;
			}
			
			isValid = validate(v, c);
			
			if (isValid)
			{
				startActivityIndicator("Saving...");
	
				mSaveCardTask = mApp.dalbeVel.getWebService().createCards(c, mCreateCardListener);
			}
		}
		
		private boolean validate(View v, Card c) {
			boolean isValid = true;
			
			// Zero counts as missing, so a number typed as "0" is refused the same way as an empty
			// field.
			if (c.cardNumber == 0)
			{
				isValid = false;
		        new AlertDialog.Builder(CardCreateActivity.this)
		 			.setTitle("Alert").setMessage("Card Number is required.")
		    		.setIcon(R.drawable.ic_launcher)
		    		.setNeutralButton("Ok", null)
		    		.show();
			}

			return isValid;
		}
	};
	
	private final WebService.CreateCardsListener mCreateCardListener = new WebService.CreateCardsListener() {
		@Override
		public void onAfter(APIResult result) {
			((EditText) findViewById(R.id.etCardNewCardNumber)).setText("");
			((EditText) findViewById(R.id.etCardNewPin)).setText("");
			
			// Both fields are already cleared above whatever the result, so on an error the user
			// must retype the card before trying again.
			if (result.statusCode == WebService.API_STATUS_OK) {
				stopActivityIndicator();
				finish();
			} else {
				stopActivityIndicator();
				new AlertDialog.Builder(CardCreateActivity.this)
				.setTitle("Error").setMessage(result.errorMessage)
				.setIcon(R.drawable.ic_launcher)
				.setNeutralButton("Ok", null)
				.show();

			}
		}
	};
}
