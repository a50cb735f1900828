/*
 * Fetches advertisement JSON from a caller-supplied URL on a background thread and hands the
 * parsed MarketingInfo to a listener on the UI thread. getAdvertisementInfo builds a
 * GetAdvertisementInfoTask and executes it. doInBackground performs the HTTP GET and the Gson
 * parsing and keeps the result in a field. onPostExecute then delivers that stored result.
 */
package com.dalbevel.app.api;

import android.graphics.Picture;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.dalbevel.app.model.MarketingInfo;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdManager {


	public interface GetAdvertisementInfoListener
	{
		public void onAfter(MarketingInfo marketingInfo);
	}
	
	public interface GetHomePageImageListener
	{
		public void onAfter(Picture p);
	}
	

	/**
	 * Returns the running task so a caller can hold on to it and cancel it; each call starts a
	 * separate request.
	 */
	public AsyncTask<?, ?, ?> getAdvertisementInfo(GetAdvertisementInfoListener listener, String adsJsonUrl){
		GetAdvertisementInfoTask task = new GetAdvertisementInfoTask(listener, adsJsonUrl);
		return task.execute();
	}
	
	protected class GetAdvertisementInfoTask extends AsyncTask<Void, Void, Integer>{
	
		private GetAdvertisementInfoListener mListener;
		private String mAdJsonUrl;
		private String mResponse;
		private MarketingInfo adInfo;
		
		public GetAdvertisementInfoTask(GetAdvertisementInfoListener listener,
											String adsJsonUrl){
			mListener = listener;
			mAdJsonUrl = adsJsonUrl;
		}
		
		@Override
		protected void onPreExecute(){
			
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			//error 0 = None, -1 error
			
			DefaultHttpClient httpClient = new DefaultHttpClient(); 
			HttpGet httpGet = new HttpGet(mAdJsonUrl);
		
			if(httpGet == null) return -1;
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
		
			try
			{ 
				// BasicResponseHandler returns the body as a string for 2xx responses and throws
				// for other statuses, which ends in the catch blocks below.
				mResponse = httpClient.execute(httpGet, responseHandler); 
			} catch (ClientProtocolException e) { e.printStackTrace(); 
				return -1; 
			} catch (IOException e) { e.printStackTrace(); 
				return -1; 
			} finally {
				// A new client is made for every request, so its connections are shut down here
				// whether the call succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
			
			//Process response
			try
			{
				GsonBuilder gsonb = new GsonBuilder();
				// Registers Gson's DateTypeAdapter so any Date fields of MarketingInfo are read by
				// it.
				gsonb.registerTypeAdapter(Date.class, new DateTypeAdapter());
				Gson gson = gsonb.create();
				adInfo = gson.fromJson(mResponse, MarketingInfo.class);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result){
			if(mListener != null){
				// After a failed request or a failed parse, adInfo is still null here, so the
				// listener receives null; the Integer result is never passed on.
				mListener.onAfter(adInfo);
			}
		}
	}

}
