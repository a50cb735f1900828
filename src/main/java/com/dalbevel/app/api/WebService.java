/*
 * Client for a JSON account and store API that sends every request as a POST. Each public request
 * method starts a one-shot AsyncTask that builds a JSONObject body on a background thread, posts
 * it through getApiHttpPost and reads the response's "d" object into an APIResult, plus a model
 * object when the server status is OK. In onPostExecute, on the main thread, the task passes these
 * to a listener interface made for that call. The listener is called even when building, sending
 * or parsing failed; it then gets a default APIResult and a null payload. State shared across
 * tasks is the derived API URI and the auth token. The login, re-login and register tasks write
 * the token, and getApiHttpPost adds it as a header to every later POST.
 */
package com.dalbevel.app.api;

import android.os.AsyncTask;

import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.Card;
import com.dalbevel.app.model.CartTotal;
import com.dalbevel.app.model.Market;
import com.dalbevel.app.model.Message;
import com.dalbevel.app.model.Order;
import com.dalbevel.app.model.Rewards;
import com.dalbevel.app.model.SharpeningType;
import com.dalbevel.app.model.Skate;
import com.dalbevel.app.model.Store;
import com.dalbevel.app.model.User;
import com.dalbevel.app.utility.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Instances hold the server base URI, the derived API URI and the auth token. The inner task
 * classes are non-static, so each task reads and writes these fields of the WebService that
 * created it. A token stored by one task is therefore seen by every task that builds its request
 * afterwards.
 */
public class WebService {
	private static final String TAG = "WebService";
	//Statuses
	public static final int API_STATUS_OK = 0;
	/**
	 * These are the two codes a task's doInBackground returns: 0 when the HTTP exchange and JSON
	 * parsing finished, and 100 for any local failure. The value 0 is also what
	 * APIResult.statusCode must equal before a task parses its payload, so one constant serves
	 * both the local and the server status.
	 */
	public static final int API_STATUS_UNKNOWN_ERROR = 100;
	
	/**
	 * General HTTP Header that will be sent to the REST servers.
	 */
	protected static final String API_HEADER_API_KEY = "TH_API_Key";
	/**
	 * Header names used by the JSON overload of getApiHttpPost. The API key header goes on every
	 * such POST; the auth token header goes on only once mAuthToken is non-null.
	 */
	protected static final String API_HEADER_AUTH_KEY = "TH_Auth_Token";
	
	/**
	 * setServerUri appends this to the server URI to form mApiUri, and each endpoint path below is
	 * appended to mApiUri. So a server URI S and "/Login" give S + "/mobile.asmx/Login".
	 */
	protected static final String API_RELATIVE_PATH = "/mobile.asmx";
	/**
	 * Each endpoint path starts with a slash because the paths are joined by plain string
	 * concatenation. Login and re-login both post to API_USER_AUTH. getOrder picks API_ORDER_STORE
	 * or API_ORDER_WEB from the order type.
	 */
	protected static final String API_USER_AUTH = "/Login";
	protected static final String API_USER_LOGOUT = "/Logout";	
	protected static final String API_USER_INFO = "/GetAccountInfo";
	protected static final String API_USER_REGISTER = "/CreateAccount";
	protected static final String API_CART_TOTALS = "/GetAccountCartTotals";
	protected static final String API_BREAKAWAY = "/GetBreakAway";
	protected static final String API_CREATE_BREAKAWAY = "/CreateBreakAwayAccount";
	protected static final String API_ORDERS = "/GetOrders";
	protected static final String API_ORDER_STORE = "/GetStoreOrder";
	protected static final String API_ORDER_WEB = "/GetWebOrder";
	protected static final String API_SHARPEN_TYPES = "/GetSkateSharpeningTypes";
	protected static final String API_ACCOUNT_SKATES = "/GetAccountSkates";
	protected static final String API_ACCOUNT_SKATES_CREATE = "/CreateAccountSkate";
	protected static final String API_ACCOUNT_SKATES_REMOVE = "/RemoveAccountSkate";
	protected static final String API_ACCOUNT_SKATES_UPDATE = "/UpdateAccountSkate";
	protected static final String API_ACCOUNT_UPDATE = "/UpdateAccount";
	protected static final String API_STORES = "/GetStoreLocations";
	protected static final String API_MARKETS = "/GetStoreMarkets";
	protected static final String API_ACCOUNT_MESSAGES = "/GetAccountMessagesV2";
	protected static final String API_ACCOUNT_MESSAGE_READ = "/AccountMessageRead";
	protected static final String API_ACCOUNT_MESSAGE_DELETE = "/AccountMessageDelete";
	protected static final String API_UPDATE_ACCOUNT_PUSH_TOKEN = "/UpdateAccountPushToken";
	protected static final String API_CARDS_REMOVE = "/RemoveAccountGiftCard";
	protected static final String API_CARDS_CREATE = "/CreateAccountGiftCard";
	protected static final String API_CARDS = "/GetAccountGiftCards";
	

	/**
	 * Json Key names that are returned by the REST api.
	 */
	public static final String API_JSON_KEY_DICTIONARY = "d";
	/**
	 * Every response is read as an object whose "d" member holds the result, and the keys below
	 * are looked up inside that inner object. auth_token is read only when the status is OK, and
	 * each list key must name a JSON array.
	 */
	public static final String API_JSON_KEY_LOGIN_AUTH = "auth_token";
	public static final String API_JSON_KEY_STORES = "Stores";
	public static final String API_JSON_KEY_MARKETS = "Markets";
	public static final String API_JSON_KEY_ORDERS = "Orders";
	public static final String API_JSON_KEY_ACCOUNT_SKATE_TYPES = "SkateSharpeningTypes";
	public static final String API_JSON_KEY_ACCOUNT_SKATES = "AccountSkates";
	public static final String API_JSON_KEY_MESSAGES = "Messages";
	public static final String API_JSON_KEY_CARDS = "GiftCards";
	
	// The private token for this web instance after authenticating.
	private String mAuthToken;

	/** Base server uri that references the restful api. This is adjusted by the standard api path. */
	protected URI mServerUri;
	/**
	 * mApiUri is derived from mServerUri in setServerUri and is the base of every request URI.
	 * Change the server only through setServerUri so the two stay in step.
	 */
	protected URI mApiUri;

	/**
	 * Instantiates a new object.
	 * 
	 * @param serverUrl
	 *            The uri of the server hosting the REST api.
	 * @param savedAuthentication
	 *            A previously saved auth token, or null.
	 */
	public WebService(URI serverUrl, String savedAuthentication) {
		// setServerUri runs first so that mApiUri exists before any task is built. A null saved
		// token leaves mAuthToken null, so requests go out without the auth header until a login,
		// re-login or register stores one.
		setServerUri(serverUrl);
		if (savedAuthentication != null) {
			mAuthToken = savedAuthentication;
		}
	}

	public URI getServerUri() {
		return mServerUri;
	}
	
	/**
	 * Replaces the base URI and rebuilds mApiUri from it. Requests built after this call, inside
	 * any task's doInBackground, use the new address.
	 */
	public void setServerUri(URI serverUri) {
		mServerUri = serverUri;
		try {
			// This is plain string concatenation with no path normalising. A server URI ending in
			// a slash therefore yields a double slash before mobile.asmx.
			mApiUri = new URI(mServerUri.toString() + API_RELATIVE_PATH);
		} catch (URISyntaxException e) {
			// On a syntax error mApiUri keeps its previous value, which is still null if this
			// happens during construction. The failure is only printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * password is the value returned by Utilities.md5, which is what LoginTask actually sent, not
	 * the plain text. authToken is the token the WebService holds after the call.
	 */
	public interface LoginListener {
		void onAfter(APIResult apiResult, String email, String password, String authToken);
	}

	/**
	 * password is exactly what was passed to reLogin, because ReLoginTask sends it unchanged.
	 */
	public interface ReLoginListener {
		void onAfter(APIResult apiResult, String email, String password, String authToken);
	}

	/**
	 * user is null unless the response parsed and its status was OK.
	 */
	public interface GetUserListener {
		void onAfter(APIResult apiResult, User user);
	}

	/**
	 * Like LoginListener, except the password is the one given to registerUser, passed through
	 * without hashing.
	 */
	public interface RegisterUserListener {
		void onAfter(APIResult apiResult, String email, String password, String authToken);
	}
	
	public interface GetAccountCartTotalsListener {
		void onAfter(APIResult apiResult, CartTotal cartTotal);
	}
	
	public interface GetRewardsListener {
		void onAfter(APIResult apiResult, Rewards rewards);
	}
	
	/**
	 * Carries only the server status; the create, update, remove, read, delete and push-token
	 * listeners of this shape receive no payload.
	 */
	public interface CreateRewardsListener {
		void onAfter(APIResult apiResult);
	}	
	
	/**
	 * orders is null on any failure. It is also null when the status is OK but the Orders array
	 * could not be read.
	 */
	public interface GetOrdersListener {
		void onAfter(APIResult apiResult, ArrayList<Order> orders);
	}
	
	/**
	 * order is the same object that was passed to getOrder, filled in by loadOrderDetails only on
	 * success.
	 */
	public interface GetOrderListener {
		void onAfter(APIResult apiResult, Order order);
	}
	
	/**
	 * The map is keyed by each SharpeningType's typeName and is null unless the call succeeded.
	 */
	public interface GetSkateSharpeningTypesListener {
		void onAfter(APIResult apiResult, Map<String, SharpeningType> sharpeningTypes);
	}

	public interface GetAccountSkatesListener {
		void onAfter(APIResult apiResult, ArrayList<Skate> skates);
	}

	public interface CreateAccountSkateListener {
		void onAfter(APIResult apiResult);
	}

	public interface UpdateAccountSkateListener {
		void onAfter(APIResult apiResult);
	}

	public interface RemoveAccountSkateListener {
		void onAfter(APIResult apiResult);
	}

	/**
	 * newPassword is the requested password when the task's own exchange and parsing succeeded,
	 * and null otherwise. It does not show whether the server accepted the change; only apiResult
	 * tells that.
	 */
	public interface UpdateAccountListener {
		void onAfter(APIResult apiResult, String newPassword);
	}
	
	public interface GetStoresListener {
		void onAfter(APIResult apiResult, ArrayList<Store> stores);
	}

	public interface GetMarketsListener {
		void onAfter(APIResult apiResult, ArrayList<Market> markets);
	}

	public interface GetAccountMessagesListener {
		void onAfter(APIResult apiResult, ArrayList<Message> messages);
	}

	public interface MessageReadListener {
		void onAfter(APIResult apiResult);
	}

	public interface MessageDeleteListener {
		void onAfter(APIResult apiResult);
	}

	public interface UpdateAccountPushTokenListener {
		void onAfter(APIResult apiResult);
	}
	
	public interface GetCardsListener {
		void onAfter(APIResult apiResult, ArrayList<Card> cards);
	}

	public interface CreateCardsListener {
		void onAfter(APIResult apiResult);
	}

	public interface RemoveCardsListener {
		void onAfter(APIResult apiResult);
	}

	/**
	 * Every public request method follows this shape: build a task holding the arguments, then
	 * start it with execute(). AsyncTask.execute() must be called on the main thread, and it
	 * returns the task itself, so a caller can cancel it or check its status.
	 */
	public AsyncTask<?, ?, ?> login(String email, String password, String deviceId, LoginListener listener, final String name, final String systemVersion, final String appVersion, String model) {
		LoginTask loginTask = new LoginTask(email, password, deviceId, listener, name, systemVersion, appVersion, model);
		// An AsyncTask instance can be executed only once, so a retry needs another call to login,
		// which builds a new task.
		return loginTask.execute();
	}

	/**
	 * Sends the same request as login to the same endpoint, except the password goes as given
	 * rather than through Utilities.md5. On an OK status it also replaces the stored auth token.
	 */
	public AsyncTask<?, ?, ?> reLogin(String email, String password, String deviceId, ReLoginListener listener, String name, String systemVersion, String appVersion, String model) {
		ReLoginTask reLoginTask = new ReLoginTask(email, password, deviceId, listener, name, systemVersion, appVersion, model);
		return reLoginTask.execute();
	}

	/**
	 * Posts an empty JSON body, so the request carries no account fields, only the auth token
	 * header if one is held.
	 */
	public AsyncTask<?, ?, ?> getUser(GetUserListener listener) {
		GetUserTask getUserTask = new GetUserTask(listener);
		return getUserTask.execute();
	}

	/**
	 * On success the returned token is stored, so later calls from this instance carry it without
	 * a separate login.
	 */
	public AsyncTask<?, ?, ?> registerUser(String email, String password, String firstName, String lastName,
				String deviceId, String os, String osVersion, String model, RegisterUserListener listener) {
		RegisterUserTask registerUserTask = new RegisterUserTask(email, password, firstName, lastName, deviceId, os, osVersion, model, listener);
		return registerUserTask.execute();
	}
	
	/**
	 * Like getUser, this sends an empty body and identifies the account only through the token
	 * header.
	 */
	public AsyncTask<?, ?, ?> getAccountCartTotals(GetAccountCartTotalsListener listener) {
		GetAccountCartTotalsTask task = new GetAccountCartTotalsTask(listener);
		return task.execute();
	}
	
	/**
	 * Reads from the GetBreakAway endpoint and builds a Rewards model from the d object.
	 */
	public AsyncTask<?, ?, ?> getRewards(GetRewardsListener listener) {
		GetRewardsTask task = new GetRewardsTask(listener);
		return task.execute();
	}
	
	/**
	 * zipCode and phone are sent under the keys zipCode and phoneNumber; the listener learns the
	 * outcome only from the APIResult.
	 */
	public AsyncTask<?, ?, ?> createRewards(String zipCode, String phone, CreateRewardsListener listener) {
		CreateRewardsTask task = new CreateRewardsTask(zipCode, phone, listener);
		return task.execute();
	}
	
	public AsyncTask<?, ?, ?> getOrders(GetOrdersListener listener) {
		GetOrdersTask task = new GetOrdersTask(listener);
		return task.execute();
	}

	/**
	 * order must not be null, and its orderType must be Order.TYPE_STORE or Order.TYPE_WEB; any
	 * other type ends the task without a request.
	 */
	public AsyncTask<?, ?, ?> getOrder(Order order, GetOrderListener listener) {
		GetOrderTask task = new GetOrderTask(order, listener);
		return task.execute();
	}

	public AsyncTask<?, ?, ?> getSkateSharpeningTypes(GetSkateSharpeningTypesListener listener) {
		GetSkateSharpeningTypesTask task = new GetSkateSharpeningTypesTask(listener);
		return task.execute();
	}

	public AsyncTask<?, ?, ?> getAccountSkates(GetAccountSkatesListener listener) {
		GetAccountSkatesTask task = new GetAccountSkatesTask(listener);
		return task.execute();
	}
	
	/**
	 * cutId is sent as a JSON number under skate_sharpening_cut_id.
	 */
	public AsyncTask<?, ?, ?> createAccountSkate(String name, int cutId, CreateAccountSkateListener listener) {
		CreateAccountSkateTask task = new CreateAccountSkateTask(name, cutId, listener);
		return task.execute();
	}
	
	/**
	 * All three values go in every update request; nothing is merged with a stored skate on the
	 * client side.
	 */
	public AsyncTask<?, ?, ?> updateAccountSkate(int id, String name, int cutId, UpdateAccountSkateListener listener) {
		UpdateAccountSkateTask task = new UpdateAccountSkateTask(id, name, cutId, listener);
		return task.execute();
	}

	public AsyncTask<?, ?, ?> removeAccountSkate(int id, RemoveAccountSkateListener listener) {
		RemoveAccountSkateTask task = new RemoveAccountSkateTask(id, listener);
		return task.execute();
	}

	/**
	 * current is the present password and conf the confirmation of newPassword. All three are sent
	 * unhashed, and no client-side check compares newPassword with conf.
	 */
	public AsyncTask<?, ?, ?> updateAccount(String current, String newPassword, String conf, UpdateAccountListener listener) {
		UpdateAccountTask task = new UpdateAccountTask(current, newPassword, conf, listener);
		return task.execute();
	}

	/**
	 * Takes no filter arguments; the task always sends channel_id "1".
	 */
	public AsyncTask<?, ?, ?> getStores(GetStoresListener listener) {
		GetStoresTask task = new GetStoresTask(listener);
		return task.execute();
	}

	/**
	 * Sends an empty body; the markets list comes back under the Markets key.
	 */
	public AsyncTask<?, ?, ?> getMarkets(GetMarketsListener listener) {
		GetMarketsTask task = new GetMarketsTask(listener);
		return task.execute();
	}

	/**
	 * Reads from GetAccountMessagesV2, with the list under the Messages key.
	 */
	public AsyncTask<?, ?, ?> getAccountMessages(GetAccountMessagesListener listener) {
		GetAccountMessagesTask task = new GetAccountMessagesTask(listener);
		return task.execute();
	}

	/**
	 * messageID is sent as a JSON number under message_id. Read and delete build the same body and
	 * differ only in endpoint.
	 */
	public AsyncTask<?, ?, ?> messageRead(int messageID, MessageReadListener listener) {
		MessageReadTask task = new MessageReadTask(messageID, listener);
		return task.execute();
	}

	public AsyncTask<?, ?, ?> messageDelete(int messageID, MessageDeleteListener listener) {
		MessageDeleteTask task = new MessageDeleteTask(messageID, listener);
		return task.execute();
	}
	
	/**
	 * Sends the device push token under device_push_token; the result carries only a status.
	 */
	public AsyncTask<?, ?, ?> updateAccountPushToken(String pushToken, UpdateAccountPushTokenListener listener) {
		UpdateAccountPushTokenTask task = new UpdateAccountPushTokenTask(pushToken, listener);
		return task.execute();
	}
	
	public AsyncTask<?, ?, ?> getCards(GetCardsListener listener) {
		GetCardsTask task = new GetCardsTask(listener);
		return task.execute();
	}
	/**
	 * card must not be null. Its cardNumber and pin are copied when the task is built, on the
	 * caller's thread, so later changes to the Card do not reach the request.
	 */
	public AsyncTask<?, ?, ?> createCards(Card card, CreateCardsListener listener) {
		CreateCardsTask task = new CreateCardsTask(card, listener);
		return task.execute();
	}
	/**
	 * Only card.cardNumber is read, again when the task is built.
	 */
	public AsyncTask<?, ?, ?> removeCards(Card card, RemoveCardsListener listener) {
		RemoveCardsTask task = new RemoveCardsTask(card, listener);
		return task.execute();
	}

	
	/**
	 * Posts credentials to the login endpoint. On an OK status it replaces the WebService's shared
	 * auth token, which every later POST then sends.
	 */
	protected class LoginTask extends AsyncTask<Void, Void, Integer> {

		private String mEmail;
		private String mPassword;
		private String mDeviceId;
		private LoginListener mListener;
		/**
		 * Starts as a default APIResult and is replaced only once the response's d object has been
		 * parsed. On a transport or parse failure the listener therefore receives the default.
		 */
		public APIResult mApiResult;
		/**
		 * Holds the raw response body between the HTTP call and parsing.
		 */
		private String mResponse;
		public String mName;
		public String mSystemVersion;
		public String mAppVersion;
		public String mModel;
	
		public LoginTask(String email, String password, String deviceId, LoginListener listener, final String name, final String systemVersion, final String appVersion, String model) {
			mEmail= email;
			// Hashing happens here in the constructor, so mPassword holds the hashed value from
			// the start, and the same value is both sent and handed to the listener.
			mPassword = Utilities.md5(password);
			mDeviceId = deviceId;
			mListener = listener;
			mName = name;
			mSystemVersion = systemVersion;
			mAppVersion = appVersion;
			mModel = model;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on a background thread. It returns API_STATUS_OK only if the body was built, the
		 * POST completed and the response parsed; every early return gives
		 * API_STATUS_UNKNOWN_ERROR. onPostExecute does not look at the returned value.
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				// Request keys are case-sensitive and must match the names the server reads: all
				// are lowercase except Model.
				jsonObj.put("email", mEmail);
				jsonObj.put("pswd", mPassword);
				jsonObj.put("deviceId", mDeviceId);
				// The os key takes the name argument, and osVersion takes systemVersion.
				jsonObj.put("os", mName);
				jsonObj.put("osVersion", mSystemVersion);
					jsonObj.put("Model", mModel);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_USER_AUTH, jsonObj);
			// getApiHttpPost returns null when the body could not be encoded or the URI could not
			// be built.
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			// BasicResponseHandler returns the body as a string for a status below 300. For a
			// higher status it throws HttpResponseException, a ClientProtocolException, so server
			// HTTP errors land in the first catch below.
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				// A new DefaultHttpClient is made for each task, so no cookies or connection state
				// carry over between requests. The session rests only on the token header.
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			try {
				// The expected shape is {"d": {...}}. A missing d, or a d that is not an object,
				// throws JSONException, and the task ends with the default APIResult.
				JSONObject jsonResponse = new JSONObject(mResponse);
				JSONObject loginResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(loginResult);
				// The token is read only on an OK status, so a rejected login keeps whatever token
				// was held before, including one from the constructor. If the status is OK but
				// auth_token is missing, the throw comes after mApiResult was set: the listener
				// sees an OK status with the old token.
				if (mApiResult.statusCode == API_STATUS_OK) {
					mAuthToken = loginResult.getString(API_JSON_KEY_LOGIN_AUTH);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			// This means the exchange and parsing worked, not that the login was accepted; the
			// server's verdict is in mApiResult.statusCode.
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread after doInBackground, unless the task was cancelled. A null
			// listener simply drops the result.
			if(mListener != null) {
				// mAuthToken here is the WebService field, read after doInBackground finished. It
				// is either the token just stored or, on failure, the one held before.
				mListener.onAfter(mApiResult, mEmail, mPassword, mAuthToken);
			}
		}
	}

	/**
	 * Same flow, endpoint and request keys as LoginTask. The only difference is that the
	 * constructor does not hash the password.
	 */
	protected class ReLoginTask extends AsyncTask<Void, Void, Integer> {

		private String mEmail;
		private String mPassword;
		private String mDeviceId;
		private ReLoginListener mListener;
		public APIResult mApiResult;
		private String mResponse;
		public String mName;
		public String mSystemVersion;
		public String mAppVersion;
		public String mModel;
	
		public ReLoginTask(String email, String password, String deviceId, ReLoginListener listener, final String name, final String systemVersion, final String appVersion, final String model) {
			mEmail= email;
			// The password is taken unchanged into the pswd field. A hashed password received by
			// LoginListener is in the same form that LoginTask sent.
			mPassword = password;
			mDeviceId = deviceId;
			mListener = listener;
			mName = name;
			mSystemVersion = systemVersion;
			mAppVersion = appVersion;
			mModel = model;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {

			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("email", mEmail);
				jsonObj.put("pswd", mPassword);
				jsonObj.put("deviceId", mDeviceId);
				jsonObj.put("os", mName);
				jsonObj.put("osVersion", mSystemVersion);
				jsonObj.put("Model", mModel);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_USER_AUTH, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			try {
				JSONObject jsonResponse = new JSONObject(mResponse);
				JSONObject loginResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(loginResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					mAuthToken = loginResult.getString(API_JSON_KEY_LOGIN_AUTH);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mEmail, mPassword, mAuthToken);
			}
		}
	}

	/**
	 * Fetches the signed-in account with an empty body; the identity comes only from the token
	 * header. On an OK status it builds a User from the same d object that held the status.
	 */
	protected class GetUserTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private User mUser;
		private GetUserListener mListener;

		public GetUserTask(GetUserListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_USER_INFO, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				// Logs the whole response through Timber at warn level before d is checked.
				Timber.w("Get User Result: %s",jsonResponse.toString());
				JSONObject userResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(userResult);
				// The User is built only on an OK status. Otherwise mUser stays null and the
				// listener gets the status alone.
				if (mApiResult.statusCode == API_STATUS_OK) {
					mUser = new User(userResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mUser);
			}
		}
	}

	/**
	 * Creates an account and, like LoginTask, stores the returned token on an OK status, so the
	 * instance is signed in afterwards.
	 */
	protected class RegisterUserTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private RegisterUserListener mListener;
		private String mEmail;
		private String mPassword;
		private String mFirstName;
		private String mLastName;
		private String mDeviceId;
		public String mOs;
		public String mOsVersion;
		public String mModel;

		public RegisterUserTask(String email, String password, String firstName, String lastName,
					String deviceId, String os, String osVersion, String model, RegisterUserListener listener) {
			mEmail = email;
			// Unlike LoginTask, the password is not hashed here: it is sent and returned to the
			// listener exactly as given.
			mPassword = password;
			mFirstName = firstName;
			mLastName = lastName;
			mDeviceId = deviceId;
			mOs = os;
			mOsVersion = osVersion;
			mModel = model;
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("email", mEmail);
				// Uses the same device keys as the login request, plus firstName and lastName.
				jsonObj.put("pswd", mPassword);
				jsonObj.put("firstName", mFirstName);
				jsonObj.put("lastName", mLastName);
				jsonObj.put("deviceId", mDeviceId);
				jsonObj.put("os", mOs);
				jsonObj.put("osVersion", mOsVersion);
				jsonObj.put("Model", mModel);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_USER_REGISTER, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}

			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			JSONObject jsonResponse = null;
			try {
				jsonResponse = new JSONObject(mResponse);
				JSONObject registerResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(registerResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					// The shared token is overwritten only on OK. A failed registration keeps any
					// previous token, and the listener receives that one.
					mAuthToken = registerResult.getString(API_JSON_KEY_LOGIN_AUTH);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mEmail, mPassword, mAuthToken);
			}
		}
	}

	/**
	 * Reads cart totals for the account named by the token header. The CartTotal is parsed from
	 * the d object itself, not from a nested key.
	 */
	protected class GetAccountCartTotalsTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetAccountCartTotalsListener mListener;
		private CartTotal mCartTotal;

		public GetAccountCartTotalsTask(GetAccountCartTotalsListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_CART_TOTALS, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}

			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			JSONObject jsonResponse = null;
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Get Cart Totals Result: %s",jsonResponse.toString());
				JSONObject cartTotalResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(cartTotalResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					mCartTotal = new CartTotal(cartTotalResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mCartTotal);
			}
		}
	}

	/**
	 * Fetches rewards data from the GetBreakAway endpoint and builds Rewards from the d object
	 * when the status is OK.
	 */
	protected class GetRewardsTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetRewardsListener mListener;
		private Rewards mRewards;

		public GetRewardsTask(GetRewardsListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_BREAKAWAY, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}

			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			JSONObject jsonResponse = null;
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Get Rewards Result: %s",jsonResponse.toString());
				JSONObject rewardsResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(rewardsResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					mRewards = new Rewards(rewardsResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mRewards);
			}
		}
	}

	/**
	 * Posts zipCode and phoneNumber to the CreateBreakAwayAccount endpoint; only a status comes
	 * back.
	 */
	protected class CreateRewardsTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private CreateRewardsListener mListener;
		private String mZipCode;
		private String mPhoneNumber;

		public CreateRewardsTask(String zipCode, String phoneNumber, CreateRewardsListener listener) {
			mZipCode = zipCode;
			mPhoneNumber = phoneNumber;
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				// JSONObject.put with a null value removes the key instead of storing null. So a
				// null zip code or phone leaves that field out of the body, and the same holds for
				// every put in these tasks.
				jsonObj.put("zipCode", mZipCode);
				jsonObj.put("phoneNumber", mPhoneNumber);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_CREATE_BREAKAWAY, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}

			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			JSONObject jsonResponse = null;
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Create Rewards Result: %s",jsonResponse.toString());
				JSONObject rewardsResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				// Nothing beyond the status is read from d.
				mApiResult = new APIResult(rewardsResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}

	/**
	 * Lists the account's orders. On an OK status each element of d.Orders becomes an Order, kept
	 * in the server's order.
	 */
	protected class GetOrdersTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetOrdersListener mListener;
		private ArrayList<Order> mOrders;

		public GetOrdersTask(GetOrdersListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ORDERS, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				JSONObject ordersResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(ordersResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					// This read happens after mApiResult is set. A missing Orders key, or a value
					// that is not an array, throws here, and the listener then sees the server's
					// OK status with a null list.
					JSONArray ordersArray = ordersResult.getJSONArray(API_JSON_KEY_ORDERS);					
					// The list is sized to the array, and an empty array gives an empty, non-null
					// list.
					mOrders = new ArrayList<Order>(ordersArray.length());
					for (int i = 0; i < ordersArray.length(); ++i) {
						// Each element must be a JSON object for this cast; Order's constructor
						// parses it.
						JSONObject orderJSON = (JSONObject)ordersArray.get(i);
						Order o = new Order(orderJSON);
						mOrders.add(o);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mOrders);
			}
		}
	}
	
	/**
	 * Loads details for one order into the Order passed in, choosing the endpoint and request keys
	 * by its type.
	 */
	protected class GetOrderTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetOrderListener mListener;
		private Order mOrder;

		public GetOrderTask(Order order, GetOrderListener listener) {
			mListener = listener;
			// The caller's object is kept, not copied. loadOrderDetails later changes it in place,
			// and the listener gets that same instance back.
			mOrder = order;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = null;
			// 2: store order, 1: web order
			if (mOrder.orderType == Order.TYPE_STORE) {
				try {
					// A store order is identified by its locationId, rmsTransaction and
					// rmsCashierId fields, sent as loc_id, rms_transaction and rms_cashierID.
					jsonObj.put("loc_id", mOrder.locationId);
					jsonObj.put("rms_transaction", mOrder.rmsTransaction);
					jsonObj.put("rms_cashierID", mOrder.rmsCashierId);
					
				} catch (JSONException e) {
					e.printStackTrace();
					return API_STATUS_UNKNOWN_ERROR;
				}

				httpPost = getApiHttpPost(API_ORDER_STORE, jsonObj);
				if (httpPost == null) {
					return API_STATUS_UNKNOWN_ERROR;
				}
			} else if (mOrder.orderType == Order.TYPE_WEB) {
				try {
					// A web order needs only its orderId.
					jsonObj.put("order_id", mOrder.orderId);
				} catch (JSONException e) {
					e.printStackTrace();
					return API_STATUS_UNKNOWN_ERROR;
				}
				
				httpPost = getApiHttpPost(API_ORDER_WEB, jsonObj);
				if (httpPost == null) {
					return API_STATUS_UNKNOWN_ERROR;
				}
			} else {
				// Any other orderType returns before a request is made. The listener then gets the
				// default APIResult and the Order unchanged.
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Get Orders Result: %s",jsonResponse.toString());
				JSONObject orderResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(orderResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					// Details are merged into the existing Order only on an OK status. If
					// loadOrderDetails throws a JSONException, mApiResult still holds the parsed
					// OK status while the Order may be only partly filled.
					mOrder.loadOrderDetails(orderResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mOrder);
			}
		}
	}
	
	/**
	 * Fetches the skate sharpening types and indexes them by typeName, so callers look them up by
	 * name.
	 */
	protected class GetSkateSharpeningTypesTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetSkateSharpeningTypesListener mListener;
		private Map<String, SharpeningType> mSharpeningTypes;

		public GetSkateSharpeningTypesTask(GetSkateSharpeningTypesListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_SHARPEN_TYPES, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Get Sharpening Types Result: %s",jsonResponse.toString());
				JSONObject skatesResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(skatesResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					JSONArray ssTypes = skatesResult.getJSONArray(API_JSON_KEY_ACCOUNT_SKATE_TYPES);
					// A HashMap keeps no order, so the sequence the server sent is lost here.
					mSharpeningTypes = new HashMap<String, SharpeningType>(ssTypes.length());
					for (int i = 0; i < ssTypes.length(); ++i) {
						JSONObject ssType = (JSONObject)ssTypes.get(i);
						SharpeningType s = new SharpeningType(ssType);
						// Types with the same typeName collapse into one: the later element
						// overwrites the earlier. For example, three elements with two distinct
						// names give a map of two entries.
						mSharpeningTypes.put(s.typeName, s);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mSharpeningTypes);
			}
		}
	}

	/**
	 * Lists the account's skates from d.AccountSkates on an OK status, in the server's order.
	 */
	protected class GetAccountSkatesTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetAccountSkatesListener mListener;
		private ArrayList<Skate> mSkates;

		public GetAccountSkatesTask(GetAccountSkatesListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ACCOUNT_SKATES, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Get Account Skates Result: %s",jsonResponse.toString());
				JSONObject skatesResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(skatesResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					JSONArray skatesArray = skatesResult.getJSONArray(API_JSON_KEY_ACCOUNT_SKATES);
					// An empty array gives an empty list. mSkates is null only when the status is
					// not OK or parsing failed.
					mSkates = new ArrayList<Skate>(skatesArray.length());
					for (int i = 0; i < skatesArray.length(); ++i) {
						JSONObject skateJSON = (JSONObject)skatesArray.get(i);
						Skate s = new Skate(skateJSON);
						mSkates.add(s);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mSkates);
			}
		}
	}

	/**
	 * Creates a skate from a name and a sharpening cut id. Only a status comes back, and no id or
	 * Skate object reaches the listener.
	 */
	protected class CreateAccountSkateTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private CreateAccountSkateListener mListener;
		private String  mSkateName;
		private int mCutId;

		public CreateAccountSkateTask(String name, int cutId, CreateAccountSkateListener listener) {
			mListener = listener;
			mSkateName = name;
			mCutId = cutId;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("skate_name", mSkateName);
				// cutId is a primitive int, so the key is always present; there is no way to leave
				// it out.
				jsonObj.put("skate_sharpening_cut_id", mCutId);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ACCOUNT_SKATES_CREATE, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Create Account Skates Result: %s",jsonResponse.toString());
				JSONObject skatesResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(skatesResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}

	/**
	 * Updates a skate by id, sending the name and cut id on every call.
	 */
	protected class UpdateAccountSkateTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private UpdateAccountSkateListener mListener;
		private int mSkateId;
		private String  mSkateName;
		private int mCutId;

		public UpdateAccountSkateTask(int id, String name, int cutId, UpdateAccountSkateListener listener) {
			mListener = listener;
			mSkateId = id;
			mSkateName = name;
			mCutId = cutId;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				// skate_id selects the skate, and skate_name and skate_sharpening_cut_id carry the
				// new values.
				jsonObj.put("skate_id", mSkateId);
				jsonObj.put("skate_name", mSkateName);
				jsonObj.put("skate_sharpening_cut_id", mCutId);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ACCOUNT_SKATES_UPDATE, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Update Account Skates Result: %s",jsonResponse.toString());
				JSONObject skatesResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(skatesResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}

	/**
	 * Removes a skate identified by its id alone.
	 */
	protected class RemoveAccountSkateTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private RemoveAccountSkateListener mListener;
		private int mSkateId;

		public RemoveAccountSkateTask(int id, RemoveAccountSkateListener listener) {
			mListener = listener;
			mSkateId = id;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("skate_id", mSkateId);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ACCOUNT_SKATES_REMOVE, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Remove Account Skates Result: %s",jsonResponse.toString());
				JSONObject skatesResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(skatesResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}

	/**
	 * Changes the account password, sending all three passwords unhashed. Its onPostExecute is the
	 * only one here that branches on the doInBackground result.
	 */
	protected class UpdateAccountTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private UpdateAccountListener mListener;
		private String mPassword;
		private String mNewPassword;
		private String mNewPasswordConf;

		public UpdateAccountTask(String password, String newPassword, String newPasswordConf, UpdateAccountListener listener) {
			mListener = listener;
			mPassword = password;
			mNewPassword = newPassword;
			mNewPasswordConf = newPasswordConf;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				// Sent under the keys pswd, new_pswd and new_pswd_conf.
				jsonObj.put("pswd", mPassword);
				jsonObj.put("new_pswd", mNewPassword);
				jsonObj.put("new_pswd_conf", mNewPasswordConf);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ACCOUNT_UPDATE, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Update Account Result: %s",jsonResponse.toString());
				JSONObject sResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				// Only the status is parsed. Whether the password changed is read from apiResult
				// by the listener.
				mApiResult = new APIResult(sResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mListener != null) {
				// result is doInBackground's own code, so API_STATUS_OK here means only that the
				// exchange and parsing worked. For example, if the server answers with a non-OK
				// status, the callback still gets newPassword, paired with that status.
				if (result == API_STATUS_OK) {
					mListener.onAfter(mApiResult, mNewPassword);
				} else {
					// Reached on any local failure: a body that could not be built, a failed POST,
					// or a response that could not be parsed.
					mListener.onAfter(mApiResult, null);
				}
			}
		}
	}

	/**
	 * Lists store locations from d.Stores on an OK status.
	 */
	protected class GetStoresTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetStoresListener mListener;
		private ArrayList<Store> mStores;

		public GetStoresTask(GetStoresListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				// channel_id is always the string "1", sent as a JSON string rather than a number.
				jsonObj.put("channel_id", "1");
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_STORES, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Get Stores Result: %s",jsonResponse.toString());
				JSONObject sResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(sResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					// The same rule as for orders applies: a missing Stores array after an OK
					// status leaves mStores null beside an OK apiResult.
					JSONArray storesArray = sResult.getJSONArray(API_JSON_KEY_STORES);
					mStores = new ArrayList<Store>(storesArray.length());
					for (int i = 0; i < storesArray.length(); ++i) {
						JSONObject storeJSON = (JSONObject)storesArray.get(i);
						Store s = new Store(storeJSON);
						mStores.add(s);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mStores);
			}
		}
	}
	
	/**
	 * Lists markets from d.Markets on an OK status, after sending an empty request body.
	 */
	protected class GetMarketsTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetMarketsListener mListener;
		private ArrayList<Market> mMarkets;

		public GetMarketsTask(GetMarketsListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_MARKETS, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Get Stores Result: %s",jsonResponse.toString());
				JSONObject sResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(sResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					JSONArray marketsArray = sResult.getJSONArray(API_JSON_KEY_MARKETS);
					mMarkets = new ArrayList<Market>(marketsArray.length());
					for (int i = 0; i < marketsArray.length(); ++i) {
						JSONObject marketJSON = (JSONObject)marketsArray.get(i);
						Market m = new Market(marketJSON);
						mMarkets.add(m);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mMarkets);
			}
		}
	}

	/**
	 * Lists account messages from d.Messages on an OK status, one Message per element, in the
	 * server's order.
	 */
	protected class GetAccountMessagesTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private GetAccountMessagesListener mListener;
		private ArrayList<Message> mMessages;

		public GetAccountMessagesTask(GetAccountMessagesListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ACCOUNT_MESSAGES, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Get Account Messages Result: %s",jsonResponse.toString());
				JSONObject sResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(sResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					JSONArray messagesArray = sResult.getJSONArray(API_JSON_KEY_MESSAGES);
					mMessages = new ArrayList<Message>(messagesArray.length());
					for (int i = 0; i < messagesArray.length(); ++i) {
						JSONObject messageJSON = (JSONObject)messagesArray.get(i);
						Message message = new Message(messageJSON);
						mMessages.add(message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mMessages);
			}
		}
	}

	/**
	 * Marks one message as read by its id; only a status comes back.
	 */
	protected class MessageReadTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private MessageReadListener mListener;
		int mMessageID;

		public MessageReadTask(int messageID, MessageReadListener listener) {
			mListener = listener;
			mMessageID = messageID;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("message_id", mMessageID);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ACCOUNT_MESSAGE_READ, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				// %d formats the int mMessageID, so the log ties the id to the full response.
				Timber.w("Message (%d) READ Result: %s", mMessageID, jsonResponse.toString());
				JSONObject sResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(sResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}

	/**
	 * Deletes one message by id. It sends the same body as MessageReadTask, but to the delete
	 * endpoint.
	 */
	protected class MessageDeleteTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private MessageDeleteListener mListener;
		int mMessageID;

		public MessageDeleteTask(int messageID, MessageDeleteListener listener) {
			mListener = listener;
			mMessageID = messageID;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("message_id", mMessageID);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_ACCOUNT_MESSAGE_DELETE, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Message (%d) DELETED Result: %s", mMessageID, jsonResponse.toString());
				JSONObject sResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(sResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}

	/**
	 * Registers the device push token with the account named by the auth header.
	 */
	protected class UpdateAccountPushTokenTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private UpdateAccountPushTokenListener mListener;
		private String mPushToken;

		public UpdateAccountPushTokenTask(String pushToken, UpdateAccountPushTokenListener listener) {
			mListener = listener;
			mPushToken = pushToken;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				// A null token removes the key, leaving an empty JSON body.
				jsonObj.put("device_push_token", mPushToken);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_UPDATE_ACCOUNT_PUSH_TOKEN, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Update Account Push Token Result: %s", jsonResponse.toString());
				JSONObject sResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(sResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}
	
	/**
	 * Lists gift cards from d.GiftCards on an OK status.
	 */
	protected class GetCardsTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private ArrayList<Card> mCards;
		private GetCardsListener mListener;		

		public GetCardsTask(GetCardsListener listener) {
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_CARDS, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			JSONObject jsonResponse = null; 
			try {
				jsonResponse = new JSONObject(mResponse);
				JSONObject cardsResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(cardsResult);
				if (mApiResult.statusCode == API_STATUS_OK) {
					// This read comes after the status check, so a missing GiftCards array leaves
					// mCards null beside an OK apiResult.
					JSONArray cardsArray = cardsResult.getJSONArray(API_JSON_KEY_CARDS);					
					mCards = new ArrayList<Card>(cardsArray.length());
					for (int i = 0; i < cardsArray.length(); ++i) {
						JSONObject cardJSON = (JSONObject)cardsArray.get(i);
						Card card = new Card(cardJSON);
						mCards.add(card);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}
			
			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult, mCards);
			}
		}
	}
	
	/**
	 * Adds a gift card from its number and pin, both ints copied from the Card when the task is
	 * built.
	 */
	protected class CreateCardsTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private CreateCardsListener mListener;
		private int cardNumber;
		private int pin;

		public CreateCardsTask(Card card, CreateCardsListener listener) {
			// Because the fields are read here, a null card throws inside createCards on the
			// caller's thread, before any background work starts.
			cardNumber = card.cardNumber;
			pin = card.pin;
			mListener = listener;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				// Both values are sent as JSON numbers, not strings.
				jsonObj.put("card_num", cardNumber);
				jsonObj.put("pin", pin);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_CARDS_CREATE, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}

			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			JSONObject jsonResponse = null;
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Create Cards Result: %s",jsonResponse.toString());
				JSONObject cardsResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(cardsResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}
	
	/**
	 * Removes a gift card by its number only; no pin is sent.
	 */
	protected class RemoveCardsTask extends AsyncTask<Void, Void, Integer> {
		private String mResponse;
		public APIResult mApiResult;
		private RemoveCardsListener mListener;
		private int cardNumber;

		public RemoveCardsTask(Card card, RemoveCardsListener listener) {
			mListener = listener;
			cardNumber = card.cardNumber;
			mApiResult = new APIResult();
		}

		@Override
		protected void onPreExecute() {
			//Do any preprocessing tasks on UI thread if needed.
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//Create the HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();

			//Create the Json Object
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("card_num", cardNumber);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			//Create the POST request.
			HttpPost httpPost = getApiHttpPost(API_CARDS_REMOVE, jsonObj);
			if (httpPost == null) {
				return API_STATUS_UNKNOWN_ERROR;
			}

			//The response will come back as a json object
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				mResponse = httpClient.execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			JSONObject jsonResponse = null;
			try {
				jsonResponse = new JSONObject(mResponse);
				Timber.w("Remove Cards Result: %s",jsonResponse.toString());
				JSONObject cardsResult = jsonResponse.getJSONObject(API_JSON_KEY_DICTIONARY);
				mApiResult = new APIResult(cardsResult);
			} catch (JSONException e) {
				e.printStackTrace();
				return API_STATUS_UNKNOWN_ERROR;
			}

			return API_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mListener != null) {
				mListener.onAfter(mApiResult);
			}
		}
	}
	
	/**
	 * Gets the http post object used to send an api request to the REST server. This assumes we will be sending json object data.
	 * 
	 * @param apiRelativePath
	 *            The relative path that will be attached to the api uri.
	 * @param jsonObject
	 *            The json data that should be packaged into the body of the request.
	 * @return An HttpPost object.
	 */
	protected HttpPost getApiHttpPost(String apiRelativePath, JSONObject jsonObject) {
		// Builds the JSON POST that every task uses. It serialises the object as a UTF-8 body,
		// then calls the HttpEntity overload to build the URI; se is a StringEntity, so that call
		// resolves to the other overload and is not recursive. Finally it adds the headers.
		StringEntity se = null;
		try {
			// An UnsupportedEncodingException returns null, and each task checks for null before
			// executing.
			se = new StringEntity(jsonObject.toString(), "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		//Create the POST Request
		HttpPost httpPost = getApiHttpPost(apiRelativePath, se);
		
		//Set the header information the the REST server is expecting
		httpPost.setHeader("Accept", "application/json");
		// setHeader replaces any earlier header of the same name, so each of these headers appears
		// once per request.
		httpPost.setHeader("Content-type", "application/json");
		// The API key header is added to every POST built here, with a fixed value, whether or not
		// a token is held.
		httpPost.setHeader(API_HEADER_API_KEY, "YOUR_TH_API_KEY");
		// The token is read when the request is built inside doInBackground. A task that builds
		// its request before a login has stored a token goes out without this header.
		if (mAuthToken != null) {
			httpPost.setHeader(API_HEADER_AUTH_KEY, mAuthToken);
		}
		return httpPost;
	}

	/**
	 * Gets the http post object used to send an api request to the REST server. This assumes we have a string entity
	 * 
	 * @param link
	 *            The url query that will be sent in the request.
	 * @param entity
	 *            The data to attach to the body of the request. This can be null. It is up to the calling method to set the appropriate http header information.
	 * @return An HttpPost object.
	 */
	protected HttpPost getApiHttpPost(String link, HttpEntity entity) {
		// Plain URI builder behind the JSON overload. It joins mApiUri and link and attaches the
		// entity if one is given, setting no headers.
		URI uri = null;
		try {
			// This is plain concatenation, so the link needs its leading slash. A link of
			// "GetOrders" without the slash would run straight onto the mobile.asmx segment.
			uri = new URI(mApiUri.toString() + link);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// A malformed URI string makes this return null instead of throwing.
			return null;
		}
		HttpPost httpPost = new HttpPost(uri);
		
		//Apply the string data.
		if (entity != null) {
			// A null entity leaves the POST without a body.
			httpPost.setEntity(entity);
		}
		return httpPost;
	}

	/**
	 * Builds a JSON PUT on the same base URI. Unlike the JSON getApiHttpPost it sets only Accept
	 * and Content-type, so neither the API key header nor the auth token header is added.
	 */
	protected HttpPut getApiHttpPut(String apiRelativePath, JSONObject jsonObject) {
		URI uri = null;
		try {
			uri = new URI(mApiUri.toString() + apiRelativePath);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
		
		//Create the PUT Request
		HttpPut httpPut = new HttpPut(uri);
		
		StringEntity se = null;
		try {
			se = new StringEntity(jsonObject.toString(), "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		httpPut.setEntity(se);
		
		//Set the header information the the REST server is expecting
		httpPut.setHeader("Accept", "application/json");
		httpPut.setHeader("Content-type", "application/json");

		return httpPut;
	}

	/** Gets the http get object to use in making a request against the rest api. 
	 * @param apiRelativePath The relative path that will be attached to the api uri being queried.
	 * @return An HttpGet object to use.
	 */
	protected HttpGet getApiHttpGet(String apiRelativePath) {
		// Builds a GET with no body from mApiUri plus the path. No headers are set, including the
		// API key and the token.
		URI uri = null;
		try {
			uri = new URI(mApiUri.toString() + apiRelativePath);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
		return new HttpGet(uri);
	}

	
	/**
	 * Gets the http delete object to use in making a request against the rest api.
	 * 
	 * @param apiRelativePath The relative path that will be attached to the api uri being queried.
	 * @return An HttpDelete object to use.
	 */
	protected HttpDelete getApiHttpDelete(String apiRelativePath) {
		// Same as getApiHttpGet but for DELETE; any headers are left to the caller.
		URI uri = null;
		try {
			uri = new URI(mApiUri.toString() + apiRelativePath);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
		return new HttpDelete(uri);
	}
}
