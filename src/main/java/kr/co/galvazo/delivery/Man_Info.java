/*
 * A Parcelable holder that carries several groups of string fields between Android components:
 * server and login results, center and server details, address lookup codes, a group code and
 * name, and delivery order details with timers. Each constructor fills only its own group and
 * leaves the rest null. writeToParcel writes all 45 fields in a fixed order, and readFromParcel
 * reads them back in that same order, so null fields survive the round trip. The Parcel
 * constructor and CREATOR rebuild an instance on the receiving side.
 */
package kr.co.galvazo.delivery;

import android.os.Parcel;
import android.os.Parcelable;

public class Man_Info implements Parcelable {

	/**
	 * These package-private fields are used by code in this package; the public fields below are
	 * open to any caller.
	 */
	String man_results;
	String man_records;
	String man_process;
	String man_ver;
	String man_join;
	
	String man_center_name;
	String man_center_id;
	String man_center_ip;
	String man_webserver;
	String man_rider_server;

	public String man_mcode;
	public String man_sido;
	public String man_gugun;
	public String man_dong;
	public String man_ri;
	/**
	 * No constructor sets man_jm_int1, man_records_detail or man_records_group; they are filled
	 * only by readFromParcel or by direct assignment.
	 */
	public String man_jm_int1;
	public String man_records_detail;
	public String man_dcode;
	public String man_apt;
	public String man_bunji;
	public String man_newdong;
	public String man_newbunji;
	public String man_gno;
	public String man_gname;
	public String man_records_group;

	/**
	 * Set only by the four-argument constructor.
	 */
	String man_regdate;
	
	public String direct_part;
	public String direct_comid;
	public String direct_salno;
	public String direct_com_name;
	public String direct_delivery_amount;
	public String direct_distance;
	public String direct_time1;
	public String direct_com_juso;
	public String direct_com_mapx1;
	public String direct_com_mapy1;
	public String direct_member_juso;
	public String direct_member_mapx1;
	public String direct_member_mapy1;
	public String direct_card_cash;
	public String direct_timeto;
	
	public String direct_amount;
	public String direct_memo;
	
	public String delay_timer;
	public String app_delay_timer;
	
	/**
	 * Fills only the five result fields; every other field stays null.
	 */
	public Man_Info(String results, String records, String process, String ver, String join){
		man_results = results;
		man_records = records;
		man_process = process;
		man_ver = ver;
		man_join = join;
	}
	
	/**
	 * Same first five fields as the constructor above, plus the center and server details.
	 */
	public Man_Info(String results, String records, String process, String ver, String join, String center_name, String center_id, String center_ip, String webserver, String rider_server){
		man_results = results;
		man_records = records;
		man_process = process;
		man_ver = ver;
		man_join = join;
		man_center_name = center_name;
		man_center_id = center_id;
		man_center_ip = center_ip;
		man_webserver = webserver;
		man_rider_server = rider_server;
	}
	
	/**
	 * The parameter order differs from the five-argument constructor: process comes first here,
	 * then results and records.
	 */
	Man_Info(String process, String results, String records, String regdate){
		man_process = process;
		man_results = results;
		man_records = records;
		man_regdate = regdate;
	}
	
	/**
	 * Also takes process first, then results, records and version, followed by the region codes.
	 */
	public Man_Info(String man_process, String man_results, String man_records, String man_ver, String man_mcode, String man_sido, String man_gugun, String man_dong, String man_ri){
		this.man_process = man_process;
		this.man_results = man_results;
		this.man_records = man_records;
		this.man_ver = man_ver;
		this.man_mcode = man_mcode;
		this.man_sido = man_sido;
		this.man_gugun = man_gugun;
		this.man_dong = man_dong;
		this.man_ri = man_ri;
	}
	
	/**
	 * Address detail group; man_mcode is the only field it shares with the nine-argument
	 * constructor.
	 */
	public Man_Info(String man_mcode, String man_dcode, String man_apt, String man_bunji, String man_newdong, String man_newbunji, String man_gno){
		this.man_mcode = man_mcode;
		this.man_dcode = man_dcode;
		this.man_apt = man_apt;
		this.man_bunji = man_bunji;
		this.man_newdong = man_newdong;
		this.man_newbunji = man_newbunji;
		this.man_gno = man_gno;
	}
	
	public Man_Info(String man_gno, String man_gname){
		this.man_gno = man_gno;
		this.man_gname = man_gname;
	}
	
	/**
	 * The only constructor that sets the direct_ fields and both timers; all man_ fields stay
	 * null.
	 */
	public Man_Info(String direct_part, String direct_comid, String direct_salno, String direct_com_name,
			String direct_delivery_amount, String direct_distance, String direct_time1, String direct_com_juso,
			String direct_com_mapx1, String direct_com_mapy1, String direct_member_juso, String direct_member_mapx1, 
			String direct_member_mapy1, String direct_card_cash, String direct_timeto, String direct_amount, String direct_memo, String delay_timer, String app_delay_timer){
		
		this.direct_part = direct_part;
		this.direct_comid = direct_comid;
		this.direct_salno = direct_salno;
		this.direct_com_name = direct_com_name;
		this.direct_delivery_amount = direct_delivery_amount;
		this.direct_distance = direct_distance;
		this.direct_time1 = direct_time1;
		
		this.direct_com_juso = direct_com_juso;
		this.direct_com_mapx1 = direct_com_mapx1;
		this.direct_com_mapy1 = direct_com_mapy1;
		
		this.direct_member_juso = direct_member_juso;
		this.direct_member_mapx1 = direct_member_mapx1;
		this.direct_member_mapy1 = direct_member_mapy1;
		this.direct_card_cash = direct_card_cash;
		this.direct_timeto = direct_timeto;

		this.direct_amount = direct_amount;
		this.direct_memo = direct_memo;
		
		this.delay_timer = delay_timer;
		this.app_delay_timer = app_delay_timer;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the Parcel carries only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the Parcel layout. readFromParcel must read the same fields in the
		// same order, otherwise every later value lands in the wrong field.
		dest.writeString(direct_part);
    	dest.writeString(direct_comid);
    	dest.writeString(direct_salno);
    	dest.writeString(direct_com_name);
    	dest.writeString(direct_delivery_amount);
    	dest.writeString(direct_distance);
    	dest.writeString(direct_time1);
    	
    	dest.writeString(direct_com_juso);
    	dest.writeString(direct_com_mapx1);
    	dest.writeString(direct_com_mapy1);
    	
    	dest.writeString(direct_member_juso);
    	dest.writeString(direct_member_mapx1);
    	dest.writeString(direct_member_mapy1);
    	dest.writeString(direct_card_cash);
    	dest.writeString(direct_timeto);
		
    	// The man_ result fields follow the 15 direct_ fields written above.
    	dest.writeString(man_results);
    	dest.writeString(man_records);
    	dest.writeString(man_process);
    	dest.writeString(man_ver);
    	dest.writeString(man_join);
    	
    	dest.writeString(man_mcode);
    	dest.writeString(man_sido);
    	dest.writeString(man_gugun);
    	dest.writeString(man_dong);
    	dest.writeString(man_ri);
    	dest.writeString(man_jm_int1);
    	dest.writeString(man_records_detail);
    	dest.writeString(man_dcode);
    	dest.writeString(man_apt);
    	dest.writeString(man_bunji);
    	dest.writeString(man_newdong);
    	dest.writeString(man_newbunji);
    	dest.writeString(man_gno);
    	dest.writeString(man_records_group);
    	dest.writeString(man_gname);
    	
		dest.writeString(direct_amount);
		dest.writeString(direct_memo);
		
		// delay_timer is written here, but app_delay_timer goes last, so the reader must keep them
		// apart in the same positions.
		dest.writeString(delay_timer);
		
		dest.writeString(man_center_name);
		dest.writeString(man_center_id);
		dest.writeString(man_center_ip);
		// man_regdate sits between the center fields and the web server field, and readFromParcel
		// reads it at that same point.
		dest.writeString(man_regdate);
		dest.writeString(man_webserver);
		dest.writeString(man_rider_server);
		dest.writeString(app_delay_timer);
	}
	
	/**
	 * Used by CREATOR; the field layout comes from writeToParcel.
	 */
	public Man_Info(Parcel src){
		readFromParcel(src);
	}
	
	/** static member로 CREATOR 객체를 생성한다 */
    public static final Parcelable.Creator<Man_Info> CREATOR = new Parcelable.Creator<Man_Info>(){
    	/** Parcel로 부터 Man_Info object를 생성한다. */
    	public Man_Info createFromParcel(Parcel in){
    		return new Man_Info(in);
    	}
    	/** size 만큼의 Man_Info[] array를 생성한다 */
    	public Man_Info[] newArray(int size){
    		return new Man_Info[size];
    	}
    };
    
    /** Parcel로부터 member variable을 writeToParcel과 같은 순서로 읽어 온다 */
    private void readFromParcel(Parcel in){
    	direct_part = in.readString();
    	direct_comid = in.readString();
    	direct_salno = in.readString();
    	direct_com_name = in.readString();
    	direct_delivery_amount = in.readString();
    	direct_distance = in.readString();
    	direct_time1 = in.readString();
    	
    	direct_com_juso = in.readString();
    	direct_com_mapx1 = in.readString();
    	direct_com_mapy1 = in.readString();
    	
    	direct_member_juso = in.readString();
    	direct_member_mapx1 = in.readString();
    	direct_member_mapy1 = in.readString();
    	direct_card_cash = in.readString();
    	direct_timeto = in.readString();
    	
    	man_results = in.readString();
    	man_records = in.readString();
    	man_process = in.readString();
    	man_ver = in.readString();
    	man_join = in.readString();
    	
    	man_mcode = in.readString();
    	man_sido = in.readString();
    	man_gugun = in.readString();
    	man_dong = in.readString();
    	man_ri = in.readString();
    	man_jm_int1 = in.readString();
    	man_records_detail = in.readString();
    	man_dcode = in.readString();
    	man_apt = in.readString();
    	man_bunji = in.readString();
    	man_newdong = in.readString();
    	man_newbunji = in.readString();
    	man_gno = in.readString();
    	man_records_group = in.readString();
    	man_gname = in.readString();

    	direct_amount = in.readString();
    	direct_memo = in.readString();

    	delay_timer = in.readString();
    	
    	man_center_name = in.readString();
    	man_center_id = in.readString();
    	man_center_ip = in.readString();
		
    	man_regdate = in.readString();
    	
    	man_webserver = in.readString();
    	man_rider_server = in.readString();
    	// This is the last of the 45 reads; a field added to writeToParcel must be read at the
    	// same position here.
    	app_delay_timer = in.readString();
    }
}
