/*
 * Describes one user or merchant entry of the friend table as a DrabenoEntity, created empty or
 * from a JSONObject passed to the superclass. The fields cover profile, company, bank, location,
 * token and status data, and almost all of them carry FieldInfo. Three fields set jsonName to a
 * name other than their own, and nearbyList nests an array of NearbyEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "friend")
public class Friend extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Friend() {
		super();
	}

	public Friend(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public String head; 
	@FieldInfo
	public String sell; //店招

	@FieldInfo
	public String nickname;
	/**
	 * FieldVal.getSex turns this code into a label: 1 gives 男, 2 gives 女, and 0 or any other value
	 * gives 请选择.
	 */
	@FieldInfo
	public int sex;
	@FieldInfo
	public String shop_url;
	@FieldInfo
	public int isbusiness;//是否是商家

	@FieldInfo
	public String phone; //手机号码
	/**
	 * FieldVal.getSend turns this code into a label: 0 gives 否, 1 gives 是, and any other value
	 * gives 请选择.
	 */
	@FieldInfo
	public int isdelivery; //是否送货上门
	@FieldInfo
	public String tel; //座机
	@FieldInfo
	public String email;
	@FieldInfo
	public String address;
	
	@FieldInfo
	public String Source;   //注册信息来源
	@FieldInfo
	public String authentication;  //个人认证
	@FieldInfo
	public String company_type;  //公司类型
	@FieldInfo
	public String company_name;  //公司名称
	@FieldInfo
	public String company_address; //公司地址
	@FieldInfo
	public String company_tel;
	@FieldInfo
	public String company_placeshowone;
	@FieldInfo
	public String company_placeshowtwo;
	@FieldInfo
	public String company_placeshowthree;
	@FieldInfo
	public String company_userphoto;   //个人头像
	@FieldInfo
	public String company_certificate; //个人保证书
	@FieldInfo
	public String thirdpartpkid;  //第三方PK ID 
	
	@FieldInfo
	public String comments; //评论内容
	@FieldInfo
	public long passtime;
	@FieldInfo
	public long thistime;  //当前时间
	@FieldInfo
	public String company_license;
	@FieldInfo
	public String keywords;
	
	@FieldInfo
	public String businesstime;
	@FieldInfo
	public String company_shopname;
	@FieldInfo
	public String realname;
	@FieldInfo
	public String IDnumber;
	@FieldInfo
	public String comment_good;
	@FieldInfo
	public String comment_normal;
	@FieldInfo
	public String comment_bad;
	@FieldInfo
	public String bindphone;
	@FieldInfo
	public String account_bankname;
	@FieldInfo
	public String account_name;
	@FieldInfo
	public String account_number;
	@FieldInfo
	public String bindbankcard;
	@FieldInfo
	public String bindidcard;
	

	/**
	 * hot is the only boolean flag here; the other is-prefixed flags are ints starting at 0,
	 * except ismarketing, which is a String.
	 */
	@FieldInfo
	public boolean hot;
	
	@FieldInfo
	public int online;
	@FieldInfo
	public int state;
	@FieldInfo
	public int isstar;


	@FieldInfo
	public int isPause;
	@FieldInfo
	public int friendtype;
	@FieldInfo
	public int isclose;
	@FieldInfo
	public int isremind;
	@FieldInfo
	public int isblacklist;
	@FieldInfo
	public int companystate;
	
	@FieldInfo
	public int islogin;
	
	@FieldInfo
	public String getui_clientid;
	
	@FieldInfo
	public int auth_type;
	
	@FieldInfo
	public long ctime;
	@FieldInfo
	public long utime;
	@FieldInfo
	public String notes;
	@FieldInfo
	public long uid;
	@FieldInfo
	public long fid;
	
	@FieldInfo
	public long fctime;
	
	/**
	 * hyhId is the only field in this class without FieldInfo, so anything driven by that
	 * annotation does not reach it; it starts at 0.
	 */
	public long hyhId;
	@FieldInfo
	public double personaltotal;
	@FieldInfo
	public long storetotal;

	@FieldInfo
	public long lasttime;
	@FieldInfo
	public int istop;
	@FieldInfo
	public int isfriend;
	@FieldInfo
	public int groupId;

	@FieldInfo
	public String inviteCode;
	
	/**
	 * jsonName supplies "long" because a Java field cannot take that name, which is a reserved
	 * word.
	 */
	@FieldInfo(jsonName = "long")
	public String longitude;
	/**
	 * lat, like longitude, is held as a String, so callers must parse both values before doing any
	 * arithmetic with them.
	 */
	@FieldInfo
	public String lat;

	@FieldInfo
	public String access_token;
	@FieldInfo
	public String refresh_token;
	@FieldInfo
	public long expires_in;
	
	@FieldInfo
	public String shout;
	
	@FieldInfo
	public int hasactivitysession;
	
	@FieldInfo
	public int isLine;
	
	@FieldInfo
	public String country;
	@FieldInfo
	public String provinces;
	@FieldInfo
	public String city;
	@FieldInfo
	public String county;
	@FieldInfo
	public String urban;
	
	@FieldInfo
	public String streets;
	@FieldInfo
	public String touchname;
	@FieldInfo
	public String username;
	
	@FieldInfo
	public String ismarketing;
	
	/**
	 * companyTypeId and companyTypeName get company_typeid and typename through jsonName, rather
	 * than their own camel-case names.
	 */
	@FieldInfo(jsonName="company_typeid")
	public int companyTypeId;
	@FieldInfo(jsonName="typename")
	public String companyTypeName;
	
	/**
	 * Each NearbyEntity in this array holds one attachment string; the array is null until
	 * something fills it.
	 */
	@FieldInfo
	public NearbyEntity[] nearbyList;
}
