/*
 * Lists the messages held by mTH and redraws the list on each resume and whenever a local
 * broadcast with action message_count_changed arrives. The receiver is registered in
 * onActivityCreated and unregistered in onDestroy. It therefore stays live while the fragment is
 * stopped but not yet destroyed.
 */
package com.dalbevel.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.adapter.MessagesAdapter;
import com.dalbevel.app.model.Message;

import java.util.ArrayList;

import timber.log.Timber;

public class MessageFragment extends THListFragment {

	public static final String TAG = MessageFragment.class.getSimpleName();
	private static final String SCHEME = "settings";
	private static final String AUTHORITY = "messages";
	public static final Uri URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();

	public ArrayList<Message> messages;
	private MessagesAdapter messagesAdapter = null;

	private View viewRoot;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.activity_messages, container, false);
		
		initUI(viewRoot);

		//Analytics
		mTH.sendEvent(
					DalbeVel.GA_SCREEN_MESSAGES_LIST, 
					DalbeVel.GA_EVT_MESSAGE_LIST_VIEW);
		
		return viewRoot;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messagesAdapter = new MessagesAdapter(getActivity(), mTH);
		ArrayList<Message> messages = mTH.getMessages();
		messagesAdapter.setItems(messages);
		setListAdapter(messagesAdapter);

	    // Going through LocalBroadcastManager means only broadcasts sent inside this app reach the
	    // receiver.
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
	    		new IntentFilter("message_count_changed"));
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Redraws on every resume; this relies on onActivityCreated, which runs before onResume,
	    // having already created the adapter.
	    messagesAdapter.notifyDataSetChanged();
	}
	
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            
            // The message extra is only logged, and the list is redrawn from the adapter's current
            // items.
            Timber.d("message received to refresh message list: " + message);

            messagesAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        // Unregister since the fragment is being destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        // Called after unregistering, while the fragment is still attached and getActivity still
        // returns its host.
        super.onDestroy();
    }
}
