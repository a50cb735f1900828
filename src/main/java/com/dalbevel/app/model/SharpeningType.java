/*
 * Builds one sharpening type and its list of cuts from a nested JSON array. The cut list's order
 * is kept, so getCutNames returns labels whose positions match cuts, and getSharpeningCut finds a
 * cut by its label.
 */
package com.dalbevel.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Data model for the sharpening types and cuts for skate

public class SharpeningType {

	public String typeName;
	public ArrayList<SharpeningCut> cuts;

	public SharpeningType(JSONObject jsonObject) {

		try {

			typeName = jsonObject.getString("sharpening_type");

			JSONArray ssCutsJSONArray = jsonObject.getJSONArray("SkateSharpeningCuts");
			cuts = new ArrayList<SharpeningCut>(ssCutsJSONArray.length());

			for (int i = 0; i < ssCutsJSONArray.length(); i++) {
				JSONObject ssCut = (JSONObject) ssCutsJSONArray.get(i);
				SharpeningCut s = new SharpeningCut(ssCut);

				cuts.add(s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index i of the result describes cuts.get(i), so a picked label's index can be used to read
	 * back the cut. cuts must be non-null, which fails if the "SkateSharpeningCuts" array was
	 * missing.
	 */
	public CharSequence[] getCutNames() {

		CharSequence[] cutNames = new String[cuts.size()];

		for (int i = 0; i < cuts.size(); i++) {

			SharpeningCut cut = cuts.get(i);
			cutNames[i] = cut.cutDescription;
		}

		return cutNames;
	}

	/**
	 * Compares case-insensitively and returns the first match, or null when no cut matches.
	 */
	public SharpeningCut getSharpeningCut(String description) {

		for (SharpeningCut cut : cuts) {
			if (cut.cutDescription.equalsIgnoreCase(description)) {
				return cut;
			}
		}

		return null;
	}

	/**
	 * An inner (non-static) class, so each instance needs an enclosing SharpeningType.
	 */
	public class SharpeningCut {

		public int cutId;
		public String cutDescription;

		public SharpeningCut(JSONObject jsonObject) {

			try {
				cutId = jsonObject.getInt("skate_sharpening_cut_id");
				cutDescription = jsonObject.getString("skate_sharpening_cut_desc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
