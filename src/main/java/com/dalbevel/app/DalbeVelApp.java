/*
 * At process start, stamps the first-launch time in the shared preference file and then creates
 * the DalbeVel instance that other code reaches through the dalbeVel field. overrideFonts
 * separately restyles the text views in a view tree with asset typefaces cached in fields, and
 * enlarges their text.
 */
package com.dalbevel.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;

/**
 * Owns the single DalbeVel instance and the cached custom typefaces.
 */
public class DalbeVelApp extends Application {

	// ======================================================
	// Constants
	// ======================================================

	public static final String TAG = DalbeVelApp.class.getSimpleName();
	
	private static final String CUSTOM_FONT_REGULAR = "regular";
	private static final String CUSTOM_FONT_BOLD = "bold";
	
	/**
	 * Evaluated once when the class loads, from the external storage directory; DIR_IMAGES is a
	 * folder inside it.
	 */
	public static final String DIR_STORAGE = Environment.getExternalStorageDirectory() + File.separator + "DalbeVel";
	public static final String DIR_IMAGES = DIR_STORAGE + File.separator + "Images";


	// ======================================================
	// Fields
	// ======================================================
	
    private Typeface mRegular = null;
    /**
     * Each typeface is loaded from assets the first time overrideFonts needs it and reused
     * afterwards.
     */
    private Typeface mBold = null;
    private Typeface mItalic = null;
    
    //Google Analytics
    public static int GENERAL_TRACKER = 0;
    
    public DalbeVel dalbeVel;

	// ======================================================
	// Public Methods
	// ======================================================

	@Override
	public void onCreate() {

		super.onCreate();
		// Runs before DalbeVel is built, so the first-launch key is written or queued before its
		// constructor opens the same preference file.
		initPreferences();

		// Open the URLs resource and close it again
		try {
			// Only an IOException from close is caught; it is printed and start-up continues.
			getResources().openRawResource(R.raw.urls).close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Instantiate a global object
		this.dalbeVel = new DalbeVel(getApplicationContext());
	}

	private void initPreferences() {

		// Stamp first usage of app
		{
			SharedPreferences preferences = this.getSharedPreferences(DalbeVel.PREF_ID, Context.MODE_PRIVATE);

			// Get first launch time
			long firstLaunch = preferences.getLong(DalbeVel.PREF_KEY_FIRST_LAUNCH, 0l);

			// Stamp first launch time
			if (firstLaunch == 0l) {
				// A stored 0 means no launch was stamped yet, so later launches keep the original
				// time.
				firstLaunch = System.currentTimeMillis();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(DalbeVel.PREF_KEY_FIRST_LAUNCH, firstLaunch);
				editor.apply();
			}
		}
	}
		
	public void overrideFonts(final Context context, final View v) {
	    try {
	        // Walks the tree depth-first, recursing into each ViewGroup. EditText, Button and
	        // ToggleButton are TextView subclasses, so the cast below holds for every branch. An
	        // exception anywhere ends the rest of the traversal and is only printed.
	        if (v instanceof ViewGroup) {
	            ViewGroup vg = (ViewGroup) v;
	            for (int i = 0; i < vg.getChildCount(); i++) {
	                View child = vg.getChildAt(i);
	                
	                overrideFonts(context, child);
	            }
	        } else if (v instanceof TextView || v instanceof EditText || v instanceof Button || v instanceof ToggleButton) {
	        	
	            TextView tv = (TextView) v;
	            
	            // Bold is tested first, so a bold italic view gets the bold face; a null typeface
	            // gets the regular one.
	            if(tv.getTypeface() != null && tv.getTypeface().isBold()) {
	            	if(mBold == null) {
	            		mBold = Typeface.createFromAsset(context.getAssets(), "ProximaNovaExCn-Sbold.otf");
	            	}
	            	tv.setTypeface(mBold);
	            }
	            else if(tv.getTypeface() != null && tv.getTypeface().isItalic()) {
	            	if(mItalic== null) {
	            		mItalic= Typeface.createFromAsset(context.getAssets(), "ProximaNovaExCn-LightIt.otf");
	            	}
	            	tv.setTypeface(mItalic);
	            }
	            else {
	            	if(mRegular == null) {
	            		mRegular = Typeface.createFromAsset(context.getAssets(), "ProximaNovaExCn-Light.otf");
	            	}
	            	tv.setTypeface(mRegular);
	            }

				DisplayMetrics metrics = this.getResources().getDisplayMetrics();
				// getTextSize is in pixels, so adding density × 2 adds 2 dp: at density 3.0, a 42
				// px size becomes 48 px. Each call enlarges the text again.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() + (metrics.density * 2));
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}   

}
