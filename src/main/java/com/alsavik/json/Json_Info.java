/*
 * Holds one record from a JSON server reply as public string fields, and lets it travel between
 * Android components as a Parcelable. Each constructor fills only the fields of one reply shape
 * and leaves the rest null. The shape is chosen by the number of arguments, and Parser_Json picks
 * it from the reply's key1 or process value. writeToParcel and readFromParcel walk every field in
 * one fixed order, so a parcelled copy comes back with all fields in place, nulls included.
 */
package com.alsavik.json;

import android.os.Parcel;
import android.os.Parcelable;

public class Json_Info implements Parcelable{
	
	/**
	 * Reply type tag copied from the top-level key1. It stays null for address-search records,
	 * which set process instead.
	 */
	public String key1;
	/**
	 * results and records are copied from the top level of the reply into every record built from
	 * it.
	 */
	public String results;
	public String records; 
	public String ver; 
	public String join; 
	public String error; 
	
	/**
	 * Server connection settings from a manload row. Only the 14-argument constructor sets them.
	 */
	public String center_name;
	public String center_id;
	public String center_ip;
	public String webserver;
	public String webencryp;
	public String server;
	
	//합계 
	public String totalprice; 
	public String totalcount;
	public String payamount; 
	public String extrapay;  
	
	//배송내역
	public String servertime;
	public String calltime;
	public String completetime;
	public String amount; 
	public String divided;
	public String sawonfee; 
	public String paymenttype; 
	public String companyname; 
	public String companyid;
	public String saleno; 
	public String addr; 
	
	//배송비내역 
	public String paytype; 
	public String salary; 
	public String price; 
	public String regdate; 
	public String note1; 
	
	/**
	 * Filled by the delivery-history constructor from each row's sawonpay value.
	 */
	public String sawonpay; 
	
	//배차내역
	public String sawon1; 
	/**
	 * sawon1 and the three end_addr fields come from rider_assign rows. The parser puts each row's
	 * ridername into sawon1.
	 */
	public String end_addr1; 
	public String end_addr2; 
	public String end_addr3; 
	
	//정산내역
	public String returnmsg;  
	
	//주소검색
	public String process;
	public String sido; 
	public String gugun; 
	public String dong; 
	public String ri; 
	public String bunji; 
	public String newaddress; 
	public String newbunji; 
	public String apt; 
	public String lat; 
	public String lng; 
	public String ktm_x; 
	public String ktm_y; 
	public String regtime;
	
	/**
	 * Server-settings shape. The last two arguments land in testIncome and testTid, which are
	 * declared at the end of the class.
	 */
	public Json_Info(String key1, String results, String records, String ver,
			String join, String error, String center_name, String center_id,
			String center_ip, String webserver, String webencryp,
			String server, String test_income,  String test_tid) {
		this.key1 = key1;
		this.results = results;
		this.records = records;
		this.ver = ver;
		this.join = join;
		this.error = error;
		this.center_name = center_name;
		this.center_id = center_id;
		this.center_ip = center_ip;
		this.webserver = webserver;
		this.webencryp = webencryp;
		this.server = server;
		this.testIncome = test_income;
		this.testTid = test_tid;
	}
	/**
	 * Totals shape with seven arguments. Every other field stays null.
	 */
	public Json_Info(String key1, String results, String records, String totalprice,
			String totalcount, String payamount, String extrapay) {
		this.key1 = key1;
		this.results = results;
		this.records = records;
		this.totalprice = totalprice;
		this.totalcount = totalcount;
		this.payamount = payamount;
		this.extrapay = extrapay;
	}
	/**
	 * Delivery-history shape with thirteen arguments. The eighth argument goes to sawonpay.
	 */
	public Json_Info(String key1, String results, String records, String servertime,
			String calltime, String completetime, String amount,
			String sawonpay, String paymenttype, String companyname,
			String companyid, String saleno, String addr) {
		this.key1 = key1;
		this.results = results;
		this.records = records;
		this.servertime = servertime;
		this.calltime = calltime;
		this.completetime = completetime;
		this.amount = amount;
		this.sawonpay = sawonpay;
		this.paymenttype = paymenttype;
		this.companyname = companyname;
		this.companyid = companyid;
		this.saleno = saleno;
		this.addr = addr;
	}
	/**
	 * Dispatch shape with ten arguments. payment1 is stored in paymenttype, so this record shares
	 * that field with the delivery-history shape.
	 */
	public Json_Info(String key1, String results, String records, String companyname,
			String payment1, String calltime, String sawon1, String end_addr1,
			String end_addr2, String end_addr3) {
		this.key1 = key1;
		this.results = results;
		this.records = records;
		this.companyname = companyname;
		this.paymenttype = payment1;
		this.calltime = calltime;
		this.sawon1 = sawon1;
		this.end_addr1 = end_addr1;
		this.end_addr2 = end_addr2;
		this.end_addr3 = end_addr3;
	}
	/**
	 * Four-argument shape that carries only a return message besides the three common fields.
	 */
	public Json_Info(String key1, String results, String records, String returnmsg) {
		this.key1 = key1;
		this.results = results;
		this.records = records;
		this.returnmsg = returnmsg;
	}
	/**
	 * Pay-history shape with nine arguments. Its regdate is the same field the address shape uses.
	 */
	public Json_Info(String key1, String results, String records, String companyname,
			String paytype, String salary, String price, String regdate, String note1) {
		this.key1 = key1;
		this.results = results;
		this.records = records;
		this.companyname = companyname;
		this.paytype = paytype;
		this.salary = salary;
		this.price = price;
		this.regdate = regdate;
		this.note1 = note1;
	}
	
	/**
	 * Address shape with seventeen arguments. The first argument is stored in process, not key1,
	 * so key1 stays null for these records.
	 */
	public Json_Info(String process, String results, String records, String sido,
			String gugun, String dong, String ri, String bunji,
			String newaddress, String newbunji, String apt, String lat,
			String lng, String ktm_x, String ktm_y, String regdate, String regtime) {
		this.process = process;
 		this.results = results;
		this.records = records;
		this.sido = sido;
		this.gugun = gugun;
		this.dong = dong;
		this.ri = ri;
		this.bunji = bunji;
		this.newaddress = newaddress;
		this.newbunji = newbunji;
		this.apt = apt;
		this.lat = lat;
		this.lng = lng;
		this.ktm_x = ktm_x;
		this.ktm_y = ktm_y;
		this.regdate = regdate;
		this.regtime = regtime;
	}
	
	
	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order here is the parcel format. readFromParcel must read the same fields in the
	 * same sequence. A new field must be added at the same position in both methods, or every
	 * later field would be read into the wrong member. Null fields round-trip as null through
	 * writeString and readString.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key1);
		dest.writeString(results);
		dest.writeString(records);
		dest.writeString(ver);
		
		dest.writeString(join);
		dest.writeString(error);
		dest.writeString(center_name);
		dest.writeString(center_id);
		dest.writeString(center_ip);
		dest.writeString(webserver);
		dest.writeString(webencryp);
		dest.writeString(server);
		dest.writeString(totalprice);
		dest.writeString(totalcount);
		dest.writeString(payamount);
		dest.writeString(extrapay);
		dest.writeString(servertime);
		dest.writeString(calltime);
		dest.writeString(amount);
		dest.writeString(divided);
		dest.writeString(sawonfee);
		dest.writeString(paymenttype);
		dest.writeString(companyname);
		dest.writeString(companyid);
		dest.writeString(saleno);
		dest.writeString(addr);
		dest.writeString(paytype);
		dest.writeString(salary);
		dest.writeString(price);
		dest.writeString(regdate);
		dest.writeString(note1);
		dest.writeString(sawonpay);
		dest.writeString(completetime);
		dest.writeString(returnmsg);
		dest.writeString(process);
		dest.writeString(sido);
		dest.writeString(gugun);
		dest.writeString(dong);
		dest.writeString(ri);
		dest.writeString(bunji);
		dest.writeString(newaddress);
		dest.writeString(newbunji);
		dest.writeString(apt);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(ktm_x);
		dest.writeString(ktm_y);
		dest.writeString(regtime);
		dest.writeString(sawon1);
		dest.writeString(end_addr1);
		dest.writeString(end_addr2);
		dest.writeString(end_addr3);
		dest.writeString(testIncome);
		dest.writeString(testTid);
	}

	/**
	 * Used by CREATOR to rebuild a record from a parcel.
	 */
	public Json_Info(Parcel src){
		readFromParcel(src);
	}

	/**
	 * Mirrors writeToParcel field for field; the order rule there applies here too.
	 */
	private void readFromParcel(Parcel src){
		key1 = src.readString();
		results = src.readString();
		records = src.readString();
		ver = src.readString();
		join = src.readString();
		error = src.readString();
		center_name = src.readString();
		center_id = src.readString();
		center_ip = src.readString();
		webserver = src.readString();
		webencryp = src.readString();
		server = src.readString();
		totalprice = src.readString();
		totalcount = src.readString();
		payamount = src.readString();
		extrapay = src.readString();
		servertime = src.readString();
		calltime = src.readString();
		amount = src.readString();
		divided = src.readString();
		sawonfee = src.readString();
		paymenttype = src.readString();
		companyname = src.readString();
		companyid = src.readString();
		saleno = src.readString();
		addr = src.readString();
		paytype = src.readString();
		salary = src.readString();
		price = src.readString();
		regdate = src.readString();
		note1 = src.readString();
		sawonpay = src.readString();
		completetime = src.readString();
		returnmsg = src.readString();
		process = src.readString();
		sido = src.readString();
		gugun = src.readString();
		dong = src.readString();
		ri = src.readString();
		bunji = src.readString();
		newaddress = src.readString();
		newbunji = src.readString();
		apt = src.readString();
		lat = src.readString();
		lng = src.readString();
		ktm_x = src.readString();
		ktm_y = src.readString();
		regtime = src.readString();
		sawon1 = src.readString();
		end_addr1 = src.readString();
		end_addr2 = src.readString();
		end_addr3 = src.readString();
		testIncome = src.readString();
		testTid = src.readString();
	}

	/**
	 * Static factory through which Android unparcels single Json_Info objects and arrays of them.
	 */
	public static final Parcelable.Creator<Json_Info> CREATOR = new Parcelable.Creator<Json_Info>() {
		@Override
		public Json_Info createFromParcel(Parcel src) {
			return new Json_Info(src);
		}
		@Override
		public Json_Info[] newArray(int size) {
			return new Json_Info[size];
		}

	};

	/**
	 * Set only by the server-settings constructor. These two fields are written and read last in
	 * the parcel.
	 */
	public String testIncome;
	public String testTid;

}
