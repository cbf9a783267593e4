/*
 * Turns a JSON reply string into Man_Info entries, appends them to the caller's list and returns
 * that same list. The reply's "process" field decides the shape. "locationagree" adds one entry
 * built from top-level fields. "manload" adds one entry per row of "rows". "riderjusoload" adds
 * one entry per row of "rows", then one per "rows_detail" row, then one per "rows_group" row. A
 * JSON error is logged, and the list comes back holding whatever was added before the failure.
 */
package kr.co.galvazo.delivery;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	private String mResult;
	private ArrayList<Man_Info> Items;
	JSONArray ja_rows;
	JSONArray ja_detail;
	JSONArray ja_group;
	JSONObject reply;

	/**
	 * The list is the caller's own and is filled in place, so each call to Parser appends to it
	 * again.
	 */
	public JsonParser(String msg, ArrayList<Man_Info> items) {
		this.mResult = msg;
		this.Items = items;
	}

	public ArrayList<Man_Info> Parser() {
		try {
			reply = new JSONObject(mResult);
			String process = reply.getString("process");
			// This reply type carries no rows, so it returns at once with a single entry.
			if ("locationagree".equals(process)) {
				Man_Info mi = new Man_Info(process,
						reply.getString("results"),
						reply.getString("records"),
						reply.getString("regdate"));
				Items.add(mi);
				return Items;
			} else {
				ja_rows = new JSONArray(reply.getString("rows"));
			}

			if (!StringUtils.isEmpty(ja_rows)) {
				for (int i = 0; i < ja_rows.length(); i++) {
					try {
						JSONObject row = ja_rows.getJSONObject(i);
						if ("riderjusoload".equals(process)) {
							Man_Info mi = new Man_Info(process,
									reply.getString("results"),
									reply.getString("records"),
									reply.getString("ver"),
									row.getString("mcode"),
									row.getString("sido"),
									row.getString("gugun"),
									row.getString("dong"),
									row.getString("ri"));
							Items.add(mi);
						} else if ("manload".equals(process)) {
							Man_Info mi = new Man_Info(
									reply.getString("results"),
									reply.getString("records"),
									reply.getString("process"),
									reply.getString("ver"),
									reply.getString("join"),
									row.getString("center_name"),
									row.getString("center_id"),
									row.getString("center_ip"),
									row.getString("webserver"),
									row.getString("rider_ip"));
							Items.add(mi);
						} else {
							System.out.println("process parameter 확인바람-> "
									+ process);
						}
					} catch (Exception e) {
						// A center row missing fields still yields a manload entry with empty center data
						if ("manload".equals(process)) {
							Man_Info mi = new Man_Info(
									reply.getString("results"),
									reply.getString("records"),
									reply.getString("process"),
									reply.getString("ver"),
									reply.getString("join"), "", "", "", "", "");
							Items.add(mi);
						}
					}
				}
			}
			// Detail entries come after all row entries and group entries come last, so callers
			// get the list in the order rows, details, groups.
			if ("riderjusoload".equals(process)) {
				ja_detail = new JSONArray(reply.getString("rows_detail"));
				if (!StringUtils.isEmpty(ja_detail)) {
					for (int i = 0; i < ja_detail.length(); i++) {
						JSONObject row = ja_detail.getJSONObject(i);
						
						Man_Info mi = new Man_Info(row.getString("mcode"), row.getString("dcode"),row.getString("apt"),row.getString("bunji"),row.getString("newdong"),row.getString("newbunji"),row.getString("gno"));
						Items.add(mi);
					}
				}
				ja_group = new JSONArray(reply.getString("rows_group"));
				if (!StringUtils.isEmpty(ja_group)) {
					for (int i = 0; i < ja_group.length(); i++) {
						JSONObject row = ja_group.getJSONObject(i);
						
						Man_Info mi = new Man_Info(row.getString("gno"), row.getString("gname"));
						Items.add(mi);
					}
				}
			} 
		} catch (JSONException e) {
			Log.e("ERROR>>>", e.getMessage());
			try {
				// The check needs reply to be non-null because the error may come from parsing the
				// string itself. When the failed reply was a manload, a fixed fallback entry is
				// added, so even a malformed manload reply still yields an entry.
				if (reply != null && "manload".equals(reply.getString("process"))) {
					Man_Info m2 = new Man_Info("1", "1", "manload", "1.0", "1");
					Items.add(m2);
				}
			} catch (JSONException e2) {
			}

		}

		return Items;
	}
}
