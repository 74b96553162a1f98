/*
 * Stores the server's per-type evaluation schedule as a JSON array string in SharedPreferences
 * under "EvaluationStatus", and reads it back as EvaluationStatus objects. setEvaluationStatus
 * stores the string only after it parses as a JSON array. The two readers parse it on each call.
 * Each reader turns can_evaluate from 1 to 0 once the entry's end date, in "yyyy-MM-dd HH:mm:ss"
 * format, gives a negative hour difference from now.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluationStatus {
	String absTypeFullName;
	String abs_type;
	String start_date;
	String end_date;
	Integer can_evaluate;

	Integer allocated = 0;
	Integer evaluated = 0;
	Integer completed = 0;

	/**
	 * Returns false for an empty response or one that does not parse as a JSON array. In either
	 * case the previously stored value is left in place.
	 */
	public boolean setEvaluationStatus(SharedPreferences sp, String response) {
		boolean isFound = false;
		try {
			SharedPreferences.Editor edit = sp.edit();
			if (!response.isEmpty()) {
				// make sure the response is a valid JSON array before storing it
				new JSONArray(response);
				edit.putString("EvaluationStatus", response);
				// commit writes synchronously, so the readers below see the new value at once.
				edit.commit();
				isFound = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", e.getMessage());
		}
		return isFound;
	}

	/**
	 * Returns one entry per array element, or an empty list when nothing is stored. If parsing
	 * fails partway, the exception is logged and the entries read so far are still returned.
	 */
	public List<EvaluationStatus> getEvaluationStatus(SharedPreferences sp) {

		List<EvaluationStatus> list = new ArrayList<EvaluationStatus>();

		EvaluationStatus instance = null;

		try {
			String result = sp.getString("EvaluationStatus",
					"");
			if (!result.isEmpty()) {
				JSONArray jsonarray = new JSONArray(result);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);

					// instantiate for each category
					instance = new EvaluationStatus();

					instance.abs_type = jsonobject.getString("abs_type");
					instance.start_date = jsonobject.getString("start_date");
					instance.end_date = jsonobject.getString("end_date");
					instance.can_evaluate = jsonobject.getInt("can_evaluate");

					// check if the end date has passed
					if (instance.can_evaluate == 1) {
						boolean canEvaluate = true;

						long diffInHours = new Helper()
								.getTimeDifferenceInHours(new Date(), new Helper()
										.stringToDate(instance.end_date,
												"yyyy-MM-dd HH:mm:ss"));
						// A negative difference means the end date is already behind the current
						// time, so evaluation is switched off even though the server allowed it.
						if (diffInHours < 0) {
							canEvaluate = false;
						}

						// override
						instance.can_evaluate = canEvaluate ? 1 : 0;
					}

					// add to list
					list.add(instance);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", e.getMessage());
		}

		return list;
	}

	/**
	 * Returns null when nothing is stored or no element has the given abs_type. The loop does not
	 * stop at a match, so if several elements share a type, the last one wins.
	 */
	public EvaluationStatus getEvaluationStatusByType(SharedPreferences sp,
			String abstractType) {
		EvaluationStatus instance = null;
		try {
			String result = sp.getString("EvaluationStatus",
					"");
			if (!result.isEmpty()) {
				JSONArray jsonarray = new JSONArray(result);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					if (jsonobject.getString("abs_type").equals(abstractType)) {
						// instantiate for the matching category
						instance = new EvaluationStatus();

						instance.abs_type = jsonobject.getString("abs_type");
						instance.start_date = jsonobject
								.getString("start_date");
						instance.end_date = jsonobject.getString("end_date");
						instance.can_evaluate = jsonobject
								.getInt("can_evaluate");

						// check if the end date has passed
						if (instance.can_evaluate == 1) {
							boolean canEvaluate = true;

							long diffInHours = new Helper()
									.getTimeDifferenceInHours(new Date(), new Helper()
											.stringToDate(instance.end_date,
													"yyyy-MM-dd HH:mm:ss"));
							if (diffInHours < 0) {
								canEvaluate = false;
							}

							// override
							instance.can_evaluate = canEvaluate ? 1 : 0;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", e.getMessage());
		}

		return instance;
	}
}
