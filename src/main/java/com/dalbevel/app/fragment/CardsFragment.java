/*
 * Shows the user's cards in a list, first from the cards cached on mTH and then from a refresh
 * fetched through WebService.getCards. A successful refresh replaces both that cache and the list.
 * A footer row opens CardCreateActivity, and a header row is shown only while there are no cards.
 * The refresh task is kept so onPause can cancel it, and an analytics event is sent each time the
 * view is created.
 */
package com.dalbevel.app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.activity.CardCreateActivity;
import com.dalbevel.app.adapter.CardsAdapter;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Card;

import java.util.ArrayList;

public class CardsFragment extends THScreenFragment {

	private static final String SCHEME = "settings";
	private static final String AUTHORITY = "cards";
	public static final Uri URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();

	private ListView cardsListView;
	private View footer;
	private View header;
	private View view;
	private CardsAdapter cardsAdapter;
	private AsyncTask<?, ?, ?> mGetCardsTask;
	
	@Override
	public void onPause(){
		super.onPause();

		cancelTask(mGetCardsTask);
		
	}
	
	private final View.OnClickListener addCardOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), CardCreateActivity.class);
			startActivity(i);
		}
	};

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.activity_cards, container, false);
		
		cardsListView = (ListView) view.findViewById(R.id.lvCards);

		initUI(view);
		
		header = view.findViewById(R.id.llAddCardHeader);
		footer = view.findViewById(R.id.llAddCard);

		footer.setOnClickListener(addCardOnClickListener);

		mTHActivity.mApp.overrideFonts(mTHActivity, header);
		mTHActivity.mApp.overrideFonts(mTHActivity, footer);
		
		mTH.sendEvent(DalbeVel.GA_SCREEN_GIFT_CARD_LIST, 
									DalbeVel.GA_EVT_GIFT_CARD_LIST_VIEW);
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so cardsListView and header are already set when they are used
		// here.
		cardsAdapter = new CardsAdapter(getActivity(), mTH);

		ArrayList<Card> cards = mTH.cards;

		cardsAdapter.setItems(cards);
		cardsListView.setAdapter(cardsAdapter);

		addRemoveHeader(cards);
		
		WebService ws = mTH.getWebService();
		// The refresh starts only after the cached cards are shown, so the list fills at once and
		// is updated again when the listener runs.
		mGetCardsTask = ws.getCards(mGetCardsRefreshListener);
		
	}

	/**
	 * A list with at least one card hides the empty-state header; a null or empty list shows it.
	 */
	private void addRemoveHeader(ArrayList<Card> cards){
		if(cards != null && cards.size() > 0)
			header.setVisibility(View.GONE);
		else
			header.setVisibility(View.VISIBLE);
	}
	
	private final WebService.GetCardsListener mGetCardsRefreshListener = new WebService.GetCardsListener() {

		@Override
		public void onAfter(APIResult ar,	ArrayList<Card> cards) {

			// When the base fragment handles the result, nothing more happens here; otherwise a
			// successful status replaces both the shared mTH.cards and the adapter's items.
			boolean handledByBase = maybeHandleResult(ar);
			
			if(!handledByBase){
				if(ar.statusCode == WebService.API_STATUS_OK && ar.success)	{
					mTH.cards = cards;
						
					cardsAdapter.setItems(cards);
					cardsAdapter.notifyDataSetChanged();
						
					addRemoveHeader(cards);
					
				} else {
					String messageString = "There was a problem, please try again later.";
					AlertDialog.Builder alertDlgB = new AlertDialog.Builder(getActivity()) 
					.setTitle("Failed")
					.setMessage(messageString)
					.setIcon(R.drawable.ic_launcher) 
					.setNeutralButton("Ok", null);
						
					alertDlgB.show();
				}
				
			}
					
		}

	
	};
	
	
}
