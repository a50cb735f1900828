package com.dalbevel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.dalbevel.app.DalbeVel;

/**
 * Subclass constructors fill these shared fields. Among these adapters, only CardsAdapter and
 * MessagesAdapter set mTH.
 */
public abstract class THBaseAdapter extends BaseAdapter {
	
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected DalbeVel mTH;
	
}
