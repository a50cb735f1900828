/*
 * Lets the user create, edit or remove one skate sharpening profile, received as the "skate" extra
 * or started empty. Startup loads the sharpening types into mSharpeningTypes, then fills the name
 * and cut rows. Three rows open cut-picker dialogs that write the chosen type and cut into
 * mSkateProfile. Create, update and remove each set mSkateServiceCallType and then refetch the
 * account's skates, and mGetAccountSkatesListener reads that field to update the stored default
 * skate and pick the success message. Dismissing that success dialog returns RESULT_OK and
 * finishes.
 */
package com.dalbevel.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.api.WebService.CreateAccountSkateListener;
import com.dalbevel.app.api.WebService.GetAccountSkatesListener;
import com.dalbevel.app.api.WebService.GetSkateSharpeningTypesListener;
import com.dalbevel.app.api.WebService.RemoveAccountSkateListener;
import com.dalbevel.app.api.WebService.UpdateAccountSkateListener;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.SharpeningType;
import com.dalbevel.app.model.SharpeningType.SharpeningCut;
import com.dalbevel.app.model.Skate;

import java.util.ArrayList;
import java.util.Map;

/**
 * Screen for one skate profile; all server calls are asynchronous and end in one of the listener
 * fields below.
 */
public class SkateProfileActivity extends THActivity {
	/**
	 * Operation codes stored in mSkateServiceCallType so the shared skate-refetch listener knows
	 * which operation succeeded; 0 means none is pending.
	 */
	private static final int SKATE_ADD = 1;
	private static final int SKATE_UPDATE = 2;
	private static final int SKATE_REMOVE = 3;

	private ToggleButton mSelectedSkate;
	private EditText mSkateName;	
	private Button mDeleteBtn;
	/**
	 * Sharpening types keyed by type name ("FBV", "ROH", "A-Trap"); stays null until the types
	 * request succeeds.
	 */
	Map<String, SharpeningType> mSharpeningTypes;
	private Skate mSkateProfile;	
	/**
	 * Written by the remove dialog and the create, update and remove listeners, read by
	 * mGetAccountSkatesListener, then reset to 0 there.
	 */
	private int mSkateServiceCallType;

	/**
	 * Swaps the toggle's background so the on/off images follow the checked state.
	 */
	private final OnCheckedChangeListener mOnCheckedChangedListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked)
				buttonView.setBackgroundResource(R.drawable.toggle_on);
			else
				buttonView.setBackgroundResource(R.drawable.toggle_off);
		}
	};

	private final View.OnClickListener mFBVOnClickListener = new View.OnClickListener() {
    	public void onClick(View view) {
    	    AlertDialog.Builder builder = new AlertDialog.Builder(SkateProfileActivity.this);
    	    builder.setTitle("Flat Bottom V (FBV)");
    	    // Cut names and sType.cuts must be in the same order, because the tapped index picks
    	    // the cut below. mSharpeningTypes is set only after the sharpening types load
    	    // successfully; until then a tap does nothing.
    	    if (mSharpeningTypes == null) return;
    	    // Map.get returns null if the server sent no "FBV" entry, so this call needs that key
    	    // to be present.
    	    final CharSequence[] cuts = mSharpeningTypes.get("FBV").getCutNames(); 

    	    builder.setItems(cuts, new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int item) {
    	        	// The type string must match one that updateSkateCutUI compares against, or no
    	        	// row shows the new cut.
    	        	mSkateProfile.sharpenType = "FBV";
    	        	SharpeningType sType = mSharpeningTypes.get(mSkateProfile.sharpenType);
    	        	SharpeningCut cut = sType.cuts.get(item);
    	        	mSkateProfile.sharpenCutId = cut.cutId;
    	        	mSkateProfile.cutDescription = cut.cutDescription;
        		    updateSkateCutUI();
    	            dialog.dismiss();
    	        }
    	    });
    	    
    	    AlertDialog alert = builder.create();
    	    alert.show();

    	}
    };

    /**
     * Same picker as the FBV row, but for the "ROH" entry of the map.
     */
    private final View.OnClickListener mROHOnClickListener = new View.OnClickListener() {
    	public void onClick(View view) {
    	    AlertDialog.Builder builder = new AlertDialog.Builder(SkateProfileActivity.this);
    	    builder.setTitle("Radius of Hollow (ROH)");
    	    if (mSharpeningTypes == null) return;
    	    final CharSequence[] cuts = mSharpeningTypes.get("ROH").getCutNames(); 

    	    builder.setItems(cuts, new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int item) {
    	        	mSkateProfile.sharpenType = "ROH";
    	        	SharpeningType sType = mSharpeningTypes.get(mSkateProfile.sharpenType);
    	        	SharpeningCut cut = sType.cuts.get(item);
    	        	mSkateProfile.sharpenCutId = cut.cutId;
    	        	mSkateProfile.cutDescription = cut.cutDescription;
        		    updateSkateCutUI();
    	            dialog.dismiss();
    	        }
    	    });
    	    
    	    AlertDialog alert = builder.create();
    	    alert.show();
    	}
    };

    /**
     * Same picker as the FBV row, but for the "A-Trap" entry of the map.
     */
    private final View.OnClickListener mATRAPOnClickListener = new View.OnClickListener() {
    	public void onClick(View view) {
    	    AlertDialog.Builder builder = new AlertDialog.Builder(SkateProfileActivity.this);
    	    builder.setTitle("A-Trapezoidal (A-Trap)");
    	    if (mSharpeningTypes == null) return;
    	    final CharSequence[] cuts = mSharpeningTypes.get("A-Trap").getCutNames(); 

    	    builder.setItems(cuts, new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int item) {
    	        	mSkateProfile.sharpenType = "A-Trap";
    	        	SharpeningType sType = mSharpeningTypes.get(mSkateProfile.sharpenType);
    	        	SharpeningCut cut = sType.cuts.get(item);
    	        	mSkateProfile.sharpenCutId = cut.cutId;
    	        	mSkateProfile.cutDescription = cut.cutDescription;
        		    updateSkateCutUI();
    	            dialog.dismiss();
    	        }
    	    });
    	    
    	    AlertDialog alert = builder.create();
    	    alert.show();

    	}
    };

	private final View.OnClickListener mDoneOnClickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			// Checks run in order: a missing name is reported first, then a missing type or cut;
			// only when both pass is a server call made.
			if (mSkateName.getText().toString().isEmpty()) {
				String messageString = "Name is required.";
				new AlertDialog.Builder(SkateProfileActivity.this)
				.setTitle("Error")
				.setMessage(messageString)
				.setIcon(R.drawable.ic_launcher)
				.setNeutralButton("OK", null)
				.show();
			}
			else if (mSkateProfile.sharpenType != null && mSkateProfile.cutDescription != null) {
				// A productId of 0 or below is treated as a profile the server doesn't have yet,
				// so it is created; a positive one is updated.
				if (mSkateProfile.productId <= 0) {
					startActivityIndicator();
			    	WebService service = mTH.getWebService();
			    	// The create call sends only the name and cut id; the toggle's default state
			    	// is applied later, in setDefaultSkate.
			    	service.createAccountSkate(mSkateName.getText().toString(), mSkateProfile.sharpenCutId, mCreateAccountSkateListener);
				}
				else {
					if (mSkateProfile.productId > 0) {
						startActivityIndicator();
				    	WebService service = mTH.getWebService();
				    	service.updateAccountSkate(mSkateProfile.productId, mSkateName.getText().toString(), mSkateProfile.sharpenCutId, mUpdateAccountSkateListener);
					}
				}
				
			}
	    	else {
				String messageString = "Please select a skate sharpening type.";
				new AlertDialog.Builder(SkateProfileActivity.this)
				.setTitle("Error")
				.setMessage(messageString)
				.setIcon(R.drawable.ic_launcher)
				.setNeutralButton("OK", null)
				.show();	    		
	    	}
		} 
	};
	
	
	private final View.OnClickListener mRemoveOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			String messageString = "Are you sure you want to permanently remove this skate sharpening profile?";
			AlertDialog ad = new AlertDialog.Builder(SkateProfileActivity.this).setTitle("Warning")
			.setMessage(messageString)
			.setIcon(R.drawable.ic_launcher)
			.setPositiveButton("YES", mDialogRemoveOnClickListener)
			.setNegativeButton("CANCEL", null)
			.create();
			ad.show();
		}
	};

	/**
	 * Runs on YES in the confirmation dialog; the indicator started here is stopped by the remove
	 * or refetch listener.
	 */
	private final DialogInterface.OnClickListener mDialogRemoveOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			startActivityIndicator();	
			mSkateServiceCallType = SKATE_REMOVE;			// SET THE TYPE
	    	WebService service = mTH.getWebService(); 
			service.removeAccountSkate(mSkateProfile.productId, mRemoveAccountSkateListener);	    			
		}
	};
	/**
	 * Attached only to the success dialog, so the caller gets RESULT_OK only after a finished
	 * operation, whichever way the dialog is closed.
	 */
	private final DialogInterface.OnDismissListener mOnDismissSuccessListener= new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			Intent returnIntent = new Intent();
	        setResult(RESULT_OK,returnIntent);
		    finish();
		}
	};
	
	private final GetSkateSharpeningTypesListener mGetSkateSharpeningTypesListener = new GetSkateSharpeningTypesListener() {
		@Override
		public void onAfter(APIResult result, Map<String, SharpeningType> sharpeningTypes) {
			// When maybeHandleResult returns true, nothing below runs, including
			// stopActivityIndicator.
			if (!maybeHandleResult(result)) {
				if (result.statusCode == WebService.API_STATUS_OK && result.success) {
					// The map must be stored before loadSkateProfileDetails, which looks the
					// profile's type up in it.
					mSharpeningTypes = sharpeningTypes;
					loadSkateProfileDetails();
				}
				else {
					String messageString = "There was a problem, please try again later.";
					new AlertDialog.Builder(SkateProfileActivity.this)
					.setTitle("Failed")
					.setMessage(messageString)
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("Ok", null)
					.show();
				}
				stopActivityIndicator();
			}
		}
	};
	
	private final CreateAccountSkateListener mCreateAccountSkateListener = new CreateAccountSkateListener() {									  
		@Override
		public void onAfter(APIResult result) {
			if (!maybeHandleResult(result)) {
				if (result.statusCode == WebService.API_STATUS_OK && result.success) {
					// The create response isn't used for the new id; the full skate list is
					// refetched and searched in setDefaultSkate.
					mSkateServiceCallType = SKATE_ADD;			// SET THE TYPE
			    	WebService service = mTH.getWebService(); 
					service.getAccountSkates(mGetAccountSkatesListener);
				}
				else {
					stopActivityIndicator();
					String messageString = "There was a problem, please try again later.";
					AlertDialog ad = new AlertDialog.Builder(SkateProfileActivity.this).setTitle("Failed")
					.setMessage(messageString)
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("Ok", null)
					.create();
					ad.show();
				}
			}			
		}
    };
	
	private final UpdateAccountSkateListener mUpdateAccountSkateListener = new UpdateAccountSkateListener() {									  
		@Override
		public void onAfter(APIResult result) {
			if (!maybeHandleResult(result)) {
				if (result.statusCode == WebService.API_STATUS_OK && result.success) {
					// The analytics save event is sent only for updates, not for creates.
					mTH.sendEvent(DalbeVel.GA_SCREEN_SKATE_SHARPEN_DETAIL, DalbeVel.GA_EVT_SKATE_SHARPEN_SAVE);
					mSkateServiceCallType = SKATE_UPDATE;			// SET THE TYPE
			    	WebService service = mTH.getWebService(); 
					service.getAccountSkates(mGetAccountSkatesListener);
				}
				else {
					stopActivityIndicator();
					String messageString = "There was a problem, please try again later.";
					AlertDialog ad = new AlertDialog.Builder(SkateProfileActivity.this).setTitle("Failed")
					.setMessage(messageString)
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("Ok", null)
					.create();
					ad.show();
				}
			}			
		}
    };	
	
	private final RemoveAccountSkateListener mRemoveAccountSkateListener = new RemoveAccountSkateListener() {									  
		@Override
		public void onAfter(APIResult result) {
			if (!maybeHandleResult(result)) {
				if (result.statusCode == WebService.API_STATUS_OK && result.success) {
					mSkateServiceCallType = SKATE_REMOVE;			// SET THE TYPE
					WebService service = mTH.getWebService(); 
					service.getAccountSkates(mGetAccountSkatesListener);	
				}
				else {
					stopActivityIndicator();
					String messageString = "There was a problem, please try again later.";
					AlertDialog ad = new AlertDialog.Builder(SkateProfileActivity.this).setTitle("Failed")
					.setMessage(messageString)
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("Ok", null)
					.create();
					ad.show();
				}
			}			
		}
    };	
    
	private final GetAccountSkatesListener mGetAccountSkatesListener = new GetAccountSkatesListener() {									  
		@Override
		public void onAfter(APIResult result, ArrayList<Skate> skates) {
			if (!maybeHandleResult(result)) {
				// Stopped before the result is checked so the indicator ends on both success and
				// failure.
				stopActivityIndicator();
				if (result.statusCode == WebService.API_STATUS_OK && result.success) {
					// setDefaultSkate runs before the new list is handed to mTH.setSkates.
					setDefaultSkate(mSkateServiceCallType, skates);
					mTH.setSkates(skates);
					AlertDialog ad = new AlertDialog.Builder(SkateProfileActivity.this).setTitle("Success")
					.setMessage(getSkateAPIResultMessage(mSkateServiceCallType))
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("OK", null)
					.create();
					ad.setOnDismissListener(mOnDismissSuccessListener);
					ad.show();
				}
				else {
					String messageString = "There was a problem, please try again later.";
					new AlertDialog.Builder(SkateProfileActivity.this)
					.setTitle("Failed")
					.setMessage(messageString)
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("Ok", null)
					.show();
				}
				// Cleared after either outcome so a later refetch doesn't reuse a stale operation
				// code.
				mSkateServiceCallType = 0;
			}  			
		}
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skate_profile);
        // Callers that pass any extras must include "skate", since getParcelable returns null for
        // a missing key.
        if (getIntent().getExtras() != null) 
	    	 mSkateProfile = getIntent().getExtras().getParcelable("skate");
        else mSkateProfile = new Skate();
        
        // initUI reads mSkateProfile, so the profile must be assigned first.
        initUI();
     
    	// The indicator stays up until mGetSkateSharpeningTypesListener finishes, so the user
    	// waits for the cut lists.
    	startActivityIndicator();
    	WebService service = mTH.getWebService();  		
		service.getSkateSharpeningTypes(mGetSkateSharpeningTypesListener);
		
		mTH.sendEvent(DalbeVel.GA_SCREEN_SKATE_SHARPEN_DETAIL, DalbeVel.GA_EVT_SHARPEN_DETAIL_VIEW);
    }
	

    @Override
    protected void initUI() {
    	super.initUI();

        mSelectedSkate = (ToggleButton)findViewById(R.id.toggleSelectedSkate);
        mSelectedSkate.setOnCheckedChangeListener(mOnCheckedChangedListener);
        // The listener is attached before setChecked so a true initial state also sets the "on"
        // background.
        mSelectedSkate.setChecked(mSkateProfile.isDefault);
        
        findViewById(R.id.llFBV).setOnClickListener(mFBVOnClickListener);
        findViewById(R.id.llROH).setOnClickListener(mROHOnClickListener);
        findViewById(R.id.llATRAP).setOnClickListener(mATRAPOnClickListener);
        findViewById(R.id.tvDone).setOnClickListener(mDoneOnClickListener);
        
        mSkateName = (EditText)findViewById(R.id.etSkateProfile); 
        mDeleteBtn = (Button)findViewById(R.id.btnDelete);
        mDeleteBtn.setOnClickListener(mRemoveOnClickListener);
        
        // A profile not yet on the server can't be removed, and its default-skate row is hidden;
        // the toggle still holds isDefault for setDefaultSkate.
        if (mSkateProfile.productId <= 0) {         	
        	findViewById(R.id.llSelectedSkate).setVisibility(View.GONE);
        	mDeleteBtn.setVisibility(View.GONE);
        }
        else mDeleteBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * Called only after the types load; fills the name and looks up the cut id from the stored cut
     * description.
     */
    private void loadSkateProfileDetails() {
        if (mSkateProfile.description != null) {
        	// For an existing profile, the cut is found by its description within the profile's
        	// type; a null sharpenType or an unknown type name makes get return null here.
        	SharpeningCut cut = mSharpeningTypes.get(mSkateProfile.sharpenType).getSharpeningCut(mSkateProfile.cutDescription);
        	mSkateProfile.sharpenCutId = cut.cutId;
        	mSkateName.setText(mSkateProfile.description);
        }
        
        updateSkateCutUI();
	}
    
    /**
     * Shows the current cut in the row of its type and resets the other two to "[SELECT]"; with no
     * type chosen, the rows keep their layout text.
     */
    public void updateSkateCutUI()
    {
		if (mSkateProfile.sharpenType != null) {
			if (mSkateProfile.sharpenType.equalsIgnoreCase("FBV")) {
				((TextView)findViewById(R.id.tvFBV)).setText(mSkateProfile.cutDescription);
				((TextView)findViewById(R.id.tvROH)).setText("[SELECT]");
				((TextView)findViewById(R.id.tvATRAP)).setText("[SELECT]");
			}
			else if (mSkateProfile.sharpenType.equalsIgnoreCase("ROH")) {
				((TextView)findViewById(R.id.tvROH)).setText(mSkateProfile.cutDescription);
				((TextView)findViewById(R.id.tvFBV)).setText("[SELECT]");
				((TextView)findViewById(R.id.tvATRAP)).setText("[SELECT]");
			}
			else if (mSkateProfile.sharpenType.equalsIgnoreCase("A-Trap")) {
				((TextView)findViewById(R.id.tvATRAP)).setText(mSkateProfile.cutDescription);
				((TextView)findViewById(R.id.tvROH)).setText("[SELECT]");	
				((TextView)findViewById(R.id.tvFBV)).setText("[SELECT]");			}
		}       	
    }
    
    /**
     * Updates the stored "selected_skate" id from the refetched list: stored when the toggle is on
     * after a create or update, cleared otherwise if it named this skate.
     */
    private void setDefaultSkate(int skateServiceCallType, ArrayList<Skate> skates) {
		SharedPreferences prefs = mTH.getPreferences(this);
		// The check reads the field mSkateServiceCallType, which the listener has already set to
		// the same value as the parameter.
		if (mSelectedSkate.isChecked() && mSkateServiceCallType != SKATE_REMOVE) {
			for (Skate s : skates) {
				// A match is by name and cut description, ignoring case, because a new skate's id
				// is known only from the list; if several skates match, the last one's id is
				// written.
				if (s.description.equalsIgnoreCase(mSkateName.getText().toString()) 
						&& s.cutDescription.equalsIgnoreCase(mSkateProfile.cutDescription)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("selected_skate", s.productId);
					editor.commit();
				}
			}
		}
		else {
			// -1 means no default is stored; the > 0 check also stops a new profile (id 0 or
			// below) from clearing anything.
			int selectedSkateNumber = prefs.getInt("selected_skate", -1);
			if (selectedSkateNumber > 0 && selectedSkateNumber == mSkateProfile.productId) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove("selected_skate");			
				editor.commit();
				// The in-memory selection is cleared together with the stored id so both agree.
				mTH.selectedSkate = null;
			}
		}
    }

    /**
     * Maps an operation code to the success text; 0 or any other value falls back to the generic
     * "saved" message.
     */
    public String getSkateAPIResultMessage(int serviceCallType) {
    	String messageString;
    	switch (serviceCallType) {
			case SKATE_ADD: messageString = "Your skate sharpening profile was successfully created."; break;
			case SKATE_UPDATE: messageString = "Your skate sharpening profile was successfully updated."; break;
			case SKATE_REMOVE: messageString = "Your skate sharpening profile was successfully removed."; break;
			default: messageString = "Your skate sharpening profile was successfully saved.";
		}
    	return messageString;
    }
}
