/*
 * Holds the outcome of a server call. It starts with failure defaults, or is read from a JSON
 * response with keys such as status_code, success and error_message.
 */
package com.dalbevel.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResult {

	public int statusCode;
	public boolean success;
	public boolean goToLogin;
	public String errorMessage;
    public boolean returnToStart;

	public APIResult() {
		statusCode = -1;
		success = false;
		goToLogin = false;
        returnToStart = false;

		errorMessage = "Request failed.";
	}

	public APIResult(JSONObject apiResultObj) {
		statusCode = -1;
		success = false;
		goToLogin = false;
        returnToStart = false;
		errorMessage = "Request failed.";
		// Keys are read in order, so a missing key stops parsing at that point. For example,
		// without goto_login, statusCode and success are set, but errorMessage stays "Request
		// failed." and returnToStart stays false.
		try {
			statusCode = apiResultObj.getInt("status_code");
			success = apiResultObj.getBoolean("success");
			goToLogin = apiResultObj.getBoolean("goto_login");
			errorMessage = apiResultObj.getString("error_message");
            returnToStart = apiResultObj.getBoolean("return_to_start");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
