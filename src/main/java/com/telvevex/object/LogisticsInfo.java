/*
 * Reads a shipment's company and its "list" of tracking entries into Note objects. A null jo
 * changes nothing. notes is never cleared, so a second fromJson adds the entries again after the
 * first ones.
 */
package com.telvevex.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsInfo {
	public String company;                                  //物流公司
	public ArrayList<Note> notes = new ArrayList<Note>();   //物流记录

	public void fromJson(JSONObject jo) {
		if (jo != null) {
			company = jo.optString("company");
			JSONArray arr = jo.optJSONArray("list");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					Note note = new Note();
					note.fromJson(arr.optJSONObject(i));
					notes.add(note);
				}
			}
		}
	}
}
