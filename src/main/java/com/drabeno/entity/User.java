/*
 * Server user record filled by the inherited JSON constructor. Every FieldInfo field is read from
 * the key of its own name unless jsonName gives another, and the same names serve as the columns
 * of the "user" table. isSelect is the only field left unmapped, so it stays 0 on every parsed
 * user.
 */
package com.drabeno.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

/**
 * A user as the server sends it (profile, company/shop data, account money) and as it is kept in
 * the "user" table. The logged-in user is the row with islogin = 1, holding the OAuth2 tokens;
 * expires_in is stored as absolute epoch seconds.
 */
@TableInfo(tableName = "user")
public class User extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public User() {
		super();
	}

	public User(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public long uid;
	@FieldInfo
	public String username;
	@FieldInfo
	public String nickname;
	@FieldInfo
	public String realname;
	@FieldInfo
	public String head; // 头像
	/**
	 * Stored as an int; JSON values such as "1" or true convert as well.
	 */
	@FieldInfo
	public int sex;
	@FieldInfo
	public String phone; // 手机号码
	@FieldInfo
	public String tel; // 座机
	@FieldInfo
	public String address;
	@FieldInfo
	public String touchname; // 联系人
	/**
	 * Capitalised name is kept because it is also the JSON key and column name.
	 */
	@FieldInfo
	public String IDnumber;
	@FieldInfo
	public String inviteCode; // 邀请码
	@FieldInfo
	public String friend_notes; // 好友备注

	// 登录
	@FieldInfo
	public int islogin; // 1 当前登录的用户
	@FieldInfo
	public String access_token;
	@FieldInfo
	public String refresh_token;
	/**
	 * A JSON string such as "7200" converts through toNumber; a fractional value is cut down to
	 * whole seconds.
	 */
	@FieldInfo
	public long expires_in;
	@FieldInfo
	public String usrSig; // 即时通讯签名

	// 状态
	@FieldInfo
	public int state;
	/**
	 * Flags such as this are ints; JSON true or false converts to 1 or 0 through toNumber.
	 */
	@FieldInfo
	public int isbusiness; // 是否是商家
	@FieldInfo
	public int auth_type; // 认证类型
	@FieldInfo
	public int companystate; // 商家认证状态
	@FieldInfo
	public long passtime; // 认证通过的时间
	@FieldInfo
	public int isdelivery; // 是否送货上门

	// 商家资料
	/**
	 * Read from the key "company_typeid".
	 */
	@FieldInfo(jsonName = "company_typeid")
	public int companyTypeId;
	/**
	 * Read from the key "typename".
	 */
	@FieldInfo(jsonName = "typename")
	public String companyTypeName;
	@FieldInfo
	public String company_shopname;
	@FieldInfo
	public String company_address;
	@FieldInfo
	public String company_tel;
	@FieldInfo
	public String company_license; // 营业执照
	@FieldInfo
	public String company_certificate; // 个人保证书
	@FieldInfo
	public String company_userphoto; // 个人头像
	@FieldInfo
	public String company_placeshowone;
	@FieldInfo
	public String company_placeshowtwo;
	@FieldInfo
	public String company_placeshowthree;
	@FieldInfo
	public String businesstime; // 营业时间
	@FieldInfo
	public String keywords;
	@FieldInfo
	public String hot_keywords;
	@FieldInfo
	public String bizkeywords;
	@FieldInfo
	public String servicerange; // 服务范围
	@FieldInfo
	public String servicerange_name;

	// 地区
	@FieldInfo
	public String provinces_name;
	@FieldInfo
	public String urban_name;
	@FieldInfo
	public String county_name;
	@FieldInfo
	public String streets_name;
	@FieldInfo
	public String village_name;

	// 账户
	@FieldInfo
	public String account_name;
	@FieldInfo
	public String account_number;
	@FieldInfo
	public String account_bankname;
	/**
	 * Amounts are doubles; a JSON string such as "12.50" becomes 12.5.
	 */
	@FieldInfo
	public double money; // 余额
	@FieldInfo
	public double cash; // 可提现
	@FieldInfo
	public double coupon;
	@FieldInfo
	public double pay;
	@FieldInfo
	public double earn; // 收益
	/**
	 * Read as a long; a fractional JSON value is cut toward zero.
	 */
	@FieldInfo
	public long hyh_value; // 一呼百应值

	/** Selection mark of list screens; not stored. */
	public int isSelect;
}
