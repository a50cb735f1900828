package com.dalbevel.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.adapter.MessagesAdapter;
import com.dalbevel.app.model.Message;

import java.util.ArrayList;

public class MessageActivity extends THActivity {

    private static final String SCHEME = "settings";
    private static final String AUTHORITY = "messages";
    public static final Uri URI =
            new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();

    public ArrayList<Message> mMessages;

    public MessagesAdapter mMessagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);

		/* Initialize Activity UI elements */
        initUI();

        if (mTH.isAuthenticated) {
            mTH.sendEvent(DalbeVel.GA_SCREEN_MESSAGES_LIST, DalbeVel.GA_EVT_MESSAGE_LIST_VIEW);

        } else {
            logoff();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMessages = mTH.getMessages();

        // A null list leaves the adapter's current items unchanged.
        if (mMessages != null) {
            mMessagesAdapter.setItems(mMessages);
        }

    }

    @Override
    protected void initUI() {
        super.initUI();

        mMessagesAdapter = new MessagesAdapter(this, mTH);
        ((ListView) findViewById(android.R.id.list)).setAdapter(mMessagesAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and non-OK results leave the list as it is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            mMessages = mTH.getMessages();
            mMessagesAdapter.setItems(mMessages);
        }
    }
}
