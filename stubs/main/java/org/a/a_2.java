// Replacement of the JSON array class under its obfuscated name, for MTFPSocket.
// Hands on to Android's org.json.JSONArray.
package org.a;

import org.json.JSONArray;
import org.json.JSONException;

public class a_2 extends JSONArray {
	public a_2(String json) throws JSONException {
		super(json);
	}

	/** length */
	public int a() {
		return length();
	}

	/** getInt */
	public int c(int index) throws JSONException {
		return getInt(index);
	}
}
