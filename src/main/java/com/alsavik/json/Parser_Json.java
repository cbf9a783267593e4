/*
 * Turns one JSON reply string into Json_Info records appended to a caller-supplied list. Parser
 * dispatches on the top-level key1. For most kinds it builds one record per element of the rows
 * array, stamping each with the top-level key1, results and records. When rows is empty it adds
 * one placeholder record filled with empty strings. Any exception in that pass, including a
 * missing key1, falls through to an address-search pass keyed on process and then to a manload
 * fallback.
 */
package com.alsavik.json;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_Json {

	/**
	 * Raw reply text, parsed afresh on every Parser call.
	 */
	private String mResult;
	/**
	 * The caller's list. Parser adds to it and returns it without clearing it, so calling Parser
	 * twice appends the records twice.
	 */
	private ArrayList<Json_Info> Items;
	/**
	 * Last parsed rows array, overwritten by each branch that reads rows.
	 */
	JSONArray rows;
	
	public Parser_Json(String result, ArrayList<Json_Info> items) {
		this.mResult = result;
		this.Items = items;
	}
	
	public ArrayList<Json_Info> Parser() {
		JSONObject json;
		try {
			// Invalid JSON is logged and the list comes back unchanged.
			json = new JSONObject(mResult);
		} catch (JSONException e) {
			Log.e("ERROR>>>",e.getMessage());
			return Items;
		}
		
		try {
			// getString throws when key1 is absent. That jump into the catch below is how address
			// replies, which carry process instead, reach their parser. An unknown key1 adds
			// nothing and returns normally.
			if("manload".equals( json.getString("key1")) )
			{
				rows = new JSONArray( json.getString("rows"));	
				// data 결과 데이터가 한개 이상의 레코드 셋이면...
				if(rows.length() > 0)
				{
					for(int i=0; i<rows.length(); i++)
					{
						JSONObject row = rows.getJSONObject(i);
						// One record per row. key1, results, records, ver and join come from the
						// top level, error is left empty, and the connection fields come from the
						// row.
						Json_Info info 
							= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records"),
									json.getString("ver"),
									json.getString("join"),
									"",
									row.getString("center_name"),
									row.getString("center_id"),
									row.getString("center_ip"),
									row.getString("webserver"),
									row.getString("webencryp"),
									row.getString("server"),
									row.getString("test_income"),
									row.getString("test_tid"));
																						
						Items.add(info);
					}
				}
				else // 결과 데이터가 0개 이면..
				{
					// With no rows the reply's error text is kept and every row field, the two
					// test values included, is an empty string. Six values plus eight empty
					// strings select the 14-argument constructor.
					Json_Info info 
					= new Json_Info(json.getString("key1"),
							json.getString("results"),
							json.getString("records"),
							json.getString("ver"),
							json.getString("join"),
							json.getString("error") //에러 떨어 질때 
							,"","","","","","",""
							,"");
 				
					Items.add(info);
				}
			}//manload == 
			else if("sawonpay".equals( json.getString("key1")) )
			{
				rows = new JSONArray( json.getString("rows"));	
				if(rows.length() > 0)
				{
					for(int i=0; i<rows.length(); i++)
					{
						JSONObject row = rows.getJSONObject(i);
						// Seven arguments select the totals constructor.
						Json_Info info 
							= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records"),
									row.getString("totalprice"),
									row.getString("totalcount"),
									row.getString("payamount"),
									row.getString("extrapay"));
																						
						Items.add(info);
					}
				}
				else // 결과 데이터가 0개 이면..
				{
					// Empty-rows placeholder: three top-level values and four empty strings.
					Json_Info info 
					= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records")
									,""
									,""
									,""
									,"");
										
					Items.add(info);
				}
			}//sawonpay == 
			else if("sawondeliverylist".equals( json.getString("key1")) )
			{
				rows = new JSONArray( json.getString("rows"));	
				if(rows.length() > 0)
				{
					for(int i=0; i<rows.length(); i++)
					{
						JSONObject row = rows.getJSONObject(i);
						// Thirteen arguments select the delivery-history constructor. A row
						// missing any of these keys throws and ends the loop, but the rows already
						// added are kept.
						Json_Info info 
							= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records"),
									row.getString("servertime"),
									row.getString("calltime"),
									row.getString("completetime"),
									row.getString("amount"),
									row.getString("sawonpay"),
									row.getString("paymenttype"),
									row.getString("companyname"),
									row.getString("companyid"),
									row.getString("saleno"),
									row.getString("addr"));
																						
						Items.add(info);
					}
				}
			
				else // 결과 데이터가 0개 이면..
				{
					Json_Info info 
					= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records"),
									""
									,""
									,""
									,""
									,""
									,""
									,""
									,""
									,""
									,"");
										
					Items.add(info);
				}
			}//sawondeliverylist == 
			else if("sawonpaylist".equals( json.getString("key1")) )
			{
				rows = new JSONArray( json.getString("rows"));	
				if(rows.length() > 0)
				{
					for(int i=0; i<rows.length(); i++)
					{
						JSONObject row = rows.getJSONObject(i);
						// Nine arguments select the pay-history constructor.
						Json_Info info 
							= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records"),
									row.getString("companyname"),
									row.getString("paytype"),
									row.getString("salary"),
									row.getString("price"),
									row.getString("regdate"),
									row.getString("note1"));
																						
						Items.add(info);
					}
				}
			
				else // 결과 데이터가 0개 이면..
				{
					Json_Info info 
					= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records")
									,"","","","","","");
										
					Items.add(info);
				}
			}//sawonpaylist == 
			else if("balanceaccounts".equals( json.getString("key1")) )
			{
				// balanceaccounts has no rows, so exactly one record carrying returnmsg is added.
				Json_Info info 
					= new Json_Info(json.getString("key1"),
							json.getString("results"),
							json.getString("records"),
							json.getString("returnmsg"));
													 				
				Items.add(info);
			}
			else if("rider_assign".equals( json.getString("key1")) )
			{
				rows = new JSONArray( json.getString("rows"));	
				if(rows.length() > 0)
				{
					for(int i=0; i<rows.length(); i++)
					{
						JSONObject row = rows.getJSONObject(i);
						// The row's ridername goes into sawon1 and payment1 goes into paymenttype.
						Json_Info info 
							= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records"),
									row.getString("companyname"),
									row.getString("payment1"),
									row.getString("calltime"),
									row.getString("ridername"),   
									row.getString("end_addr1"),   
									row.getString("end_addr2"),  
									row.getString("end_addr3"));
																						
						Items.add(info);
					}
				}
				
				else // 결과 데이터가 0개 이면..
				{
					// Seven empty strings make ten arguments, which selects the dispatch
					// constructor.
					Json_Info info 
					= new Json_Info(json.getString("key1"),
									json.getString("results"),
									json.getString("records")
									,"","","","","","","");
										
					Items.add(info);
				}
			}//rider_assign == 
			
		} catch (Exception e) {
			//주소검색		
			try {
				// Runs after any exception in the key1 pass, including one thrown partway through
				// a rows loop, and records added before it stay in the list. Only jibun and road
				// replies are handled here, and no placeholder is added when rows is empty.
				if("jibun".equals( json.getString("process")) || "road".equals( json.getString("process")) )
				{	
					rows = new JSONArray( json.getString("rows"));	
					if(rows.length() > 0)
					{
						for(int i=0; i<rows.length(); i++)
						{
							JSONObject row = rows.getJSONObject(i);
							// The reply's process value takes the key1 slot.
							Json_Info info 
								= new Json_Info(json.getString("process"),
										json.getString("results"),
										json.getString("records"),
										
										row.getString("sido"),
										row.getString("gugun"),
										row.getString("dong"),
										row.getString("ri"),
										row.getString("bunji"),
										row.getString("newaddress"),
										row.getString("newbunji"),
										row.getString("apt"),
										row.getString("lat"),
										row.getString("lng"),
										row.getString("ktm_x"),
										row.getString("ktm_y"),
										row.getString("regdate"),
										row.getString("regtime")
										);
																							
							Items.add(info);
						}
					}
				}
			} catch (Exception e1) {
			}
			
			try {
				// Each lookup here throws if its key is missing. In that case the JSONException is
				// swallowed and nothing is added.
				if( "manload".equals( json.getString("key1")) )
				{
						Json_Info info = 
								new Json_Info( json.getString("manload"),
										json.getString("1"),
										json.getString("1"),
										json.getString("1.0"),
										json.getString("1"),
										"","","","","","","",""
										,"");
						Items.add(info);
				}
			} catch (JSONException e1) {
			}
		}
		
		// The same list object passed to the constructor, possibly with no new records.
		return Items;
	}
	// jibun road
//	sido == 광역시도
//	gugun == 시군구
//	dong == 읍면동
//	ri == 구분
//	bunji == 번지
//	newaddress == 신주소
//	newbunji == 신번지
//	apt == 상세
//	lat == 위도
//	lng == 경도
//	ktm_x == ktm좌표
//	ktm_y == ktm좌표
//	regdate == 등록일자
//	regtime == 등록시간

	
}
