/*
 * Shows the stores from mTH as markers on a Google map and lets the user move the camera to one
 * market's stores. onCreateView first records the screen density, then loadGoogleMap gets the map
 * from the child SupportMapFragment and hooks up the listeners, then loadLocationsOfStores adds
 * the markers and builds a bounds box for each market. That order matters, because markers are
 * only added once googleMap is set. mMarkerHashMap links each marker back to its Store for the
 * info-window click, and the city dialog reads mMarketFilterMap. The first camera change fits the
 * map to the overall store bounds, once.
 */
package com.dalbevel.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.activity.StoreDetailActivity;
import com.dalbevel.app.model.Market;
import com.dalbevel.app.model.Store;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class StoresFragment extends THScreenFragment {

	public static final String TAG = StoresFragment.class.getSimpleName();
	
	private static final String SCHEME = "settings";
	private static final String AUTHORITY = "stores";
	public static final Uri URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();

	private GoogleMap googleMap;
	
	/**
	 * Pixels per density-independent pixel, read in onCreateView; the city dialog scales its 50 dp
	 * padding by it.
	 */
	private float mScreenDensity;
	/**
	 * Box around all stores, filled only when the map loaded; the first camera change fits the
	 * view to it.
	 */
	private LatLngBounds mBounds;
	/**
	 * Links each marker to the Store it was made from; it is cleared together with the map so old
	 * markers cannot resolve to a store.
	 */
	Map<Marker, Object> mMarkerHashMap = new HashMap<Marker, Object>();	
    /**
     * Keyed by marketId; a market gets an entry only when at least one store fell inside it, so
     * lookups can return null.
     */
    private SparseArray<LatLngBounds> mMarketFilterMap;

	public StoresFragment(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate the Layout View for this Fragment
		View view = inflater.inflate(R.layout.activity_stores, container, false);
		
		//initialize UI Components
		initUI(view);
		
		//GA
		mTH.sendEvent(DalbeVel.GA_SCREEN_STORE_LIST, DalbeVel.GA_EVT_STORE_VIEWED);

        //Set City Filter Handler
        Button btnFilter = (Button) view.findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(mFilterOnClickListener);

        //get screen density
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        mScreenDensity = displayMetrics.density;

        //load google map
        loadGoogleMap(view);
		//load dots on map and build market filter map
		loadLocationsOfStores();

		return view;
	}

    /**
     * load GoogleMaps
     */
    private void loadGoogleMap(View view) {
        // Any result other than SUCCESS leaves googleMap null, and every later map step checks for
        // that.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());  // check if google map is available
        if(result == ConnectionResult.SUCCESS) {
            Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.mapOfStores);

            //v4 compatible version
            if(mapFragment instanceof SupportMapFragment) {
                SupportMapFragment supportMapFragment = (SupportMapFragment) mapFragment;
                // getMap can return null, so the null check below still guards the listener setup.
                googleMap = supportMapFragment.getMap();
            }

            if (googleMap != null) {
                // The camera listener does the initial fit to all stores; see
                // mCameraChangeListener.
                googleMap.setOnCameraChangeListener(mCameraChangeListener);
                googleMap.setOnInfoWindowClickListener(mInfoWindowOnClickListener);
                googleMap.setInfoWindowAdapter(mInfoWindowAdapter);
                googleMap.setMyLocationEnabled(false);
            }

        } else {
            //googlePlayServices not available
            Timber.w("GooglePlayServices Unavailable. resultcode: " + result);
        }
    }

    private void loadLocationsOfStores(){

        //Load Markers
        if (googleMap != null) {
            // Removes earlier markers so that a repeated load does not stack duplicates; the
            // marker map is cleared in step with it.
            googleMap.clear();
            mMarkerHashMap.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for(Store store : mTH.getStores()) {
                MarkerOptions mo = new MarkerOptions();
                mo.position(new LatLng(store.latitude, store.longitude));
                mo.draggable(false);
                mo.title(store.locationName);
                mo.snippet(store.addressLine1);
                mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_icon));
                Marker m = googleMap.addMarker(mo);

                mMarkerHashMap.put(m, store);

                LatLng p = new LatLng(store.latitude, store.longitude);
                // Each store widens the overall box, e.g. stores at latitudes 45.4 and 45.6 give a
                // box spanning 45.4 to 45.6.
                builder.include(p);
            }
            mBounds = builder.build();
            Timber.w("mBounds: "+mBounds.toString());
        }


        //build CitySelect Filter Map
        mMarketFilterMap = new SparseArray<LatLngBounds>();
        // Runs even when the map is missing, so the filter dialog still has bounds to use; each
        // market gets its own builder.
        for(int i=0; i< mTH.getMarkets().size(); i++) {
        try {

            Market m = mTH.getMarkets().get(i);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for(Store s : mTH.getStores()) {

                //if all stores, do it
                if(m.marketId == -1) {
                    // A marketId of -1 takes every store, so that entry matches the overall store
                    // bounds.
                    LatLng p = new LatLng(s.latitude, s.longitude);
                    builder.include(p);
                } else {
                    //if market matches, include it
                    if(s.marketId == m.marketId) {
                        LatLng p = new LatLng(s.latitude, s.longitude);
                        builder.include(p);
                    }
                }
            }
            // Throws when this market matched no store, so the catch skips the append. If two
            // markets share a marketId, the later one's bounds replaces the earlier one in the
            // SparseArray.
            LatLngBounds ltb = builder.build();

            //get each bounds at Location
            mMarketFilterMap.append(m.marketId, ltb);


        } catch(Exception e) {}; // a market with no stores has no bounds
        }
    }

	private final View.OnClickListener mFilterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // setup the alert builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose a city");

            //setup local market selection
            CharSequence chars[] = new CharSequence[mTH.getMarkets().size()];
            // One dialog row per market, in list order, so the tapped index maps straight back
            // into mTH.getMarkets().
            for(int i=0; i<mTH.getMarkets().size(); i++) {
                Market m = mTH.getMarkets().get(i);
                chars[i] = m.marketDescription;
            }

            // add a list
            builder.setItems(chars, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The index from the dialog follows the same order that was used to build
                    // chars.
                    Market m = mTH.getMarkets().get(item);
                    LatLngBounds ltb = mMarketFilterMap.get(m.marketId);
                    // 50 dp converted to pixels, e.g. a density of 2.0 gives 100 px on each side.
                    int padding = (int) (50.0f * mScreenDensity);

                    // With no map, or for a market with no stores, the camera stays where it is,
                    // but the dialog still closes.
                    if(googleMap != null && ltb != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(ltb, padding));
                    }
                    dialog.dismiss();
                }
            });

            // create and show the alert dialog
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    private final GoogleMap.OnCameraChangeListener mCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            //if we have a bounds, set them in the Map
            if(mBounds != null) {
                // The fit waits for the first camera change so that the map has been laid out,
                // which newLatLngBounds needs when given no view size; the padding here is a fixed
                // 30 px.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBounds, 30));

                //unset it so we don't retrip this
                googleMap.setOnCameraChangeListener(null);
            }
        }
    };

    private final GoogleMap.OnInfoWindowClickListener mInfoWindowOnClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Only markers added in loadLocationsOfStores are in the map, and the exact class test
            // leaves out any subclass of Store.
            Object o = mMarkerHashMap.get(marker);
            if(o != null && o.getClass() == Store.class ) {
                //is a store

                Intent i = new Intent(getActivity(), StoreDetailActivity.class);

                //pass info about stores
                Store s = (Store) o;
                i.putExtra("com.dalbevel.mobile.store", s);

                startActivity(i);
            }

        }
    };

    private final GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            //custom Info Window
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.ic_map_icon);
            // Returning null tells the map to try getInfoContents next.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView tv = new TextView(getActivity());
            tv.setBackgroundResource(R.drawable.login_brand);
            tv.setText("Test infoContents");

            // Returning null here makes the map draw its default window, which shows the marker's
            // title and snippet.
            return null;
        }
    };
}
