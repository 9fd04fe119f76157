package com.welvaren.sdk.payment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pay option of the pay list and its amounts, e.g. {"code":"52","amounts":"10|20|50"}.
 */
public class PayOption extends PayListItem {

	public String amounts = "";

	/**
	 * Returns null when the text is not a JSON array of options.
	 */
	public static ArrayList parse(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i ++) {
				JSONObject obj = array.getJSONObject(i);
				PayOption po = new PayOption();
				po.code = obj.getString("code");
				po.amounts = obj.optString("amounts", "");
				list.add(po);
			}
			return list;
		}
		catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The amounts split on '|', or the fallback's when this option has none.
	 */
	public String[] parseAmounts(String fallback) {
		String s = amounts.trim().length() != 0? amounts: fallback;
		return s.split("\\|");
	}
}
