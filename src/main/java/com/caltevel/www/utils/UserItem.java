/*
 * Holds a user's profile in memory and fills it from a server JSON object. updateFromJson reads
 * each key and passes it to a matching setter. Some of the string setters also write their value
 * into the private SharedPreferences file "pref_xuanshang_userinfo" through saveToPrefs, and
 * loadFromPrefs reads those same keys back into the fields. The other fields live only in memory.
 * Flags arrive as strings and are turned into booleans, counts are parsed through MyUtil helpers,
 * and reset clears the in-memory state without touching the stored preferences.
 */
package com.caltevel.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltevel.www.mystore.item.MyGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance reads and writes the same preferences file under fixed key names, so two
 * instances that save the same key overwrite each other's stored value.
 */
public class UserItem {
	
	/** 用户ID */
	private String userId = "";
	/** 用户名 */
	private String userName = "";
	/** 头像 */
	private String photoUrl = "";
	/** 电话号码 */
	private String phoneNum = "";
	/** 电子邮箱 */
	private String email = "";
	/** 证件号码 */
	private String idCardNum = "";
	/** 地址 */
	private String address = "";
	/** 签名档 */
	private String signature = "";
	
	/** VIP状态 */
	private String vipStatus = "";
	
	/** 身份证照片正面 */
	private String cardPhoto = "";
	/** 身份证照片反面 */
	private String cardPhotoBack = "";
	/** 密码 */
	private String password = "";
	/** oauth_token */
	private String oauthToken = "";
	/** 之前的标签名 */
	private String oldTagName = "";
	/** 生日 */
	private String birthday = "";
	/** 是否男性。true:男 false:女*/
	private boolean isMale = true;
	/** 真实姓名 */
	private String realName = "";
	/** 引力值*/
	private long attraction = 0;
	/** 是否已打卡*/
	private boolean checkedIn = false;
	/** 是否正进行中的任务*/
	private boolean isSigning = false;
	/** 手机是否已绑定 */
	private boolean isPhoneBound = true;
	/** 是否已设置密码 */
	private boolean isPwdSet = false;
	/** 是否第一次登陆 */
	private boolean isFirst = true;
	/** 光宣限量数 */
	private int advertLimitCount = 0;
	/**光宣已做数*/
	private int advertLogCount = 0;
	/** 是否实名认证 */
	private boolean isCard = false;
	/** 实名认证状态，格式未定*/
	private int cardStatus = 0;
	/** VIP图标等级 */
	private int vipGrade = 0;
	/** 是否天使 */
	private boolean isTianshi = false;
	/** 头像/照片是否已更新 */
	private boolean imgUpdated = false;
	/** 是否返红 */
	private boolean veriTrans = false;
	/** 任务是否需要做特好 */
	private String specialFlag = "";
	/** 是否已绑定百度帐号 */
	private boolean baiduBound = false;
	/** 是否已绑定新浪帐号 */
	private boolean sinaBound = false;
	/** 是否已绑定QQ帐号 */
	private boolean qqBound = false;
	/** 是否已绑定人人帐号 */
	private boolean renrenBound = false;
	/** 是否多余字段 */
	private boolean extraFlag = false;
	/** 银行卡号 */
	private String yhCard = "";
	/** 修改状态 */
	private String modifyStatus = "";
	/** 支付宝帐号 */
	private String alipayAccount = "";
	
	/**
	 * 保存用户偏好
	 * @param key
	 * @param value
	 */
	public void saveToPrefs(String key, String value)
	{
		// The context comes from MyGlobal on every call rather than from a field, so an instance
		// can be created before any context is at hand.
		Context context = MyGlobal.getContext();
		// A null value is stored as an empty string. The setters below pass their raw argument
		// here, so setEmail(null) keeps the old email in memory but stores "" under its key.
		if (value==null) value = "";
		
		SharedPreferences settings = context.getSharedPreferences("pref_xuanshang_userinfo", Context.MODE_PRIVATE);
		if (settings!=null){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			// commit writes to disk before returning, so a loadFromPrefs call made right after a
			// setter sees the new value. Its boolean result is ignored, so a failed write goes
			// unreported.
			editor.commit();
		}
	}

	/** 加载用户偏好信息 */
	public String loadFromPrefs()
	{
		Context context = MyGlobal.getContext();
		// This must name the same file as saveToPrefs, or the loaded keys would always fall back
		// to their "" defaults.
		SharedPreferences settings = context.getSharedPreferences("pref_xuanshang_userinfo", Context.MODE_PRIVATE);
		if (settings!=null){
			// Only the twelve string fields that have persisting setters are restored here. Flags,
			// counts, the token and the memory-only strings keep whatever values the instance
			// already holds.
			userId = settings.getString("pref_key_user_idx", "");
			userName = settings.getString("pref_key_user_name", "");
			photoUrl = settings.getString("pref_key_user_photo", "");
			phoneNum = settings.getString("pref_key_user_phonenum", "");
			email = settings.getString("pref_key_user_email", "");
			idCardNum = settings.getString("pref_key_user_idcard_num", "");
			address = settings.getString("pref_key_user_address", "");
			signature = settings.getString("pref_key_user_signature", "");
			vipStatus = settings.getString("pref_key_user_vipstatus", "");
			cardPhoto = settings.getString("pref_key_user_cardphoto", "");
			cardPhotoBack = settings.getString("pref_key_user_cardphotoback", "");
			// setPassword always stores "" under this key, so after any setPassword call a load
			// sets password to "", whatever was kept in memory.
			password = settings.getString("pref_key_user_passwd", "");
		}

		// The result is always an empty string; callers get the loaded data only through the
		// fields.
		return "";
	}
	
	/**
	 * 重置用户信息
	 */
	public void reset(){
		// Only memory is cleared, and the stored preferences keep their values. So a loadFromPrefs
		// after reset brings back the last saved profile unless those keys were overwritten first.
		userId = "";
		userName = "";
		photoUrl = "";
		phoneNum = "";
		email = "";
		idCardNum = "";
		address = "";
		signature = "";
		vipStatus = "";
		cardPhoto = "";
		modifyStatus = "";
		yhCard = "";
		alipayAccount = "";
		
		oauthToken = "";
		oldTagName = "";
		birthday = "";
		// true and the other non-empty defaults here match the field initializers, so a reset
		// instance reads the same as a newly built one for these fields.
		isMale = true;
		realName = "";
		checkedIn = false;
		isSigning = false;
		isPhoneBound = true;
		isPwdSet = false;
		isFirst = true;
		advertLimitCount = 0;
		advertLogCount = 0;
		isCard = false;
		cardStatus = 0;
		vipGrade = 0;
		isTianshi = false;
		imgUpdated = false;
		veriTrans = false;
		specialFlag = "";
		baiduBound = false;
		sinaBound = false;
		qqBound = false; 
		renrenBound = false;
		attraction = 0;
	}
	
	/** 将用户信息保存到preference中 */
	public void updateFromJson(JSONObject jsonObj) throws JSONException
	{
		// A null object leaves every field and every stored preference as it was.
		if (jsonObj==null) return;

		// JSONObject.get throws JSONException when a key is absent, and the cast throws
		// ClassCastException when the value is not a String, such as a JSON number or boolean.
		// Either stops the method partway. Setters that already ran keep their new values, and any
		// saveToPrefs they made has already been committed.
		setUserId( (String)jsonObj.get("uid") );
		setUserName( (String)jsonObj.get("username") );
		setPhotoUrl( (String)jsonObj.get("photo") );
		setPhoneNum( (String)jsonObj.get("phoneNum") );
		setEmail( (String)jsonObj.get("email") );
		setIdCardNum( (String)jsonObj.get("cardNum") );
		setAddress( (String)jsonObj.get("address") );
		setSignature( (String)jsonObj.get("sign") );
		setVipStatus( (String)jsonObj.get("vflag") );
		
		setCardPhoto((String)jsonObj.get("cardPhoto"));
		setCardPhotoBack((String)jsonObj.get("cardPhotoBack"));
		setYhCard((String)jsonObj.get("yhcard"));
		setModifyStatus((String)jsonObj.get("modify"));
		setAlipayAccount((String)jsonObj.get("zhifubao"));
		setOauthToken((String)jsonObj.get("oauth_token"));
		// The server's "oldpassword" value becomes the in-memory password. Through setPassword, it
		// also sets the stored password key to an empty string.
		setPassword((String)jsonObj.get("oldpassword"));
		// A "memberSex" of "1" marks the user female, and any other string marks the user male.
		setIsMale((String)jsonObj.get("memberSex"));
		setBirthday((String)jsonObj.get("memberBirthday"));
		setRealName((String)jsonObj.get("realName"));
		setAttraction((String)jsonObj.get("attraction"));
		// Each flag setter from here on is given a string: "0" means false, and any other value
		// means true, including "", "false" and "2".
		setCheckedIn((String)jsonObj.get("daka"));
		setIsSigning((String)jsonObj.get("signing"));
		setIsPhoneBound((String)jsonObj.get("isPhone"));
		setIsPwdSet((String)jsonObj.get("isPwdSet"));
		setIsFirst((String)jsonObj.get("isFirst"));
		setAdvertLimitCount((String)jsonObj.get("advertLimitCount"));
		setAdvertLogCount((String)jsonObj.get("advertLogCount"));
		setIsCard((String)jsonObj.get("isCard"));
		setCardStatus((String)jsonObj.get("cardStatus"));
		setVipGrade((String)jsonObj.get("vipGrade"));
		setIsTianshi((String)jsonObj.get("tianshi"));
		setImgUpdated((String)jsonObj.get("imgUpdated"));
		setVeriTrans((String)jsonObj.get("veriTrans"));
		setSpecialFlag((String)jsonObj.get("tehao"));
		setBaiduBound((String)jsonObj.get("baidu"));
		setSinaBound((String)jsonObj.get("sina"));
		setQqBound((String)jsonObj.get("qq"));
		setRenrenBound((String)jsonObj.get("renren"));
		// oldTagName is the last key read, so it keeps its previous value whenever any key listed
		// above is missing.
		setOldTagName((String)jsonObj.get("oldTagName"));
	}

	/**
	 * Like the other persisting setters, a null argument leaves the field unchanged but still
	 * writes "" to the preferences.
	 */
	public void setUserId(String userId) {
		if (userId != null) {
			this.userId = userId;
		}
		saveToPrefs("pref_key_user_idx", userId);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserName(String userName) {
		if (userName!=null) this.userName = userName;
		saveToPrefs("pref_key_user_name", userName);
	}

	public void setPhotoUrl(String photoUrl) {
		if (photoUrl!=null) this.photoUrl = photoUrl;
		saveToPrefs("pref_key_user_photo", photoUrl);
	}

	public void setPhoneNum(String phoneNum) {
		if (phoneNum!=null) this.phoneNum = phoneNum;
		saveToPrefs("pref_key_user_phonenum", phoneNum);
	}

	public void setEmail(String email) {
		if (email!=null) this.email = email;
		saveToPrefs("pref_key_user_email", email);
	}

	public void setIdCardNum(String idCardNum) {
		if (idCardNum!=null) this.idCardNum = idCardNum;
		saveToPrefs("pref_key_user_idcard_num", idCardNum);
	}

	public void setAddress(String address) {
		if (address!=null) this.address = address;
		saveToPrefs("pref_key_user_address", address);
	}

	public void setSignature(String signature) {
		if (signature!=null) this.signature = signature;
		saveToPrefs("pref_key_user_signature", signature);
	}
	
	
	/**
	 * The Alipay account, bank card and modify status are kept only in memory, and loadFromPrefs
	 * does not restore them.
	 */
	public void setAlipayAccount(String value){
		if (value != null) alipayAccount = value;
	}
	
	public void setModifyStatus(String value){
		if (value != null) modifyStatus = value;
	}
	
	public void setYhCard(String value){
		if (value != null) yhCard = value;
	}
	
	public void setCardPhoto(String cardPhoto) {
		if (cardPhoto!=null) this.cardPhoto = cardPhoto;
		saveToPrefs("pref_key_user_cardphoto", cardPhoto);
	}

	public void setCardPhotoBack(String cardPhotoBack) {
		if (cardPhotoBack!=null) this.cardPhotoBack = cardPhotoBack;
		saveToPrefs("pref_key_user_cardphotoback", cardPhotoBack);
	}

	public void setVipStatus(String vipStatus) {
		if (vipStatus!=null) this.vipStatus = vipStatus;
		saveToPrefs("pref_key_user_vipstatus", vipStatus);
	}
	
	/**
	 * The password string is saved only to memory; the stored copy is always set to an empty
	 * string, whatever the argument.
	 */
	public void setPassword(String password) {
		if (password!=null) this.password = password;
		// Kept in memory only; an empty value replaces any copy that an earlier version stored.
		saveToPrefs("pref_key_user_passwd", "");
	}

	/**
	 * The token, old tag name, birthday and real name are set only in memory. A null argument
	 * keeps the current value.
	 */
	public void setOauthToken(String oauthToken) {
		if (oauthToken != null) this.oauthToken = oauthToken;
	}
	
	public void setOldTagName(String oldTagName) {
		if (oldTagName != null) this.oldTagName = oldTagName;
	}
	
	public void setBirthday(String birthday){
		if (birthday != null) this.birthday = birthday;
	}
	
	/**
	 * The test is an exact, case-sensitive match on "1". For example "1" gives isMale false, while
	 * "0", "2" and " 1" all give true.
	 */
	public void setIsMale(String value){
		if (value != null){
			if (value.equals("1")){
				isMale = false;
			}else{
				isMale = true;
			}
		}
	}
	
	public void setRealName(String realName) {
		if (realName != null)
			this.realName = realName;
	}
	
	/**
	 * 设置是否已打卡
	 * @param value
	 */
	public void setCheckedIn(String value) {
		if (value != null){
			// Only the exact string "0" clears the flag. For example "0" gives false, while "00",
			// "" and "no" all give true.
			if (value.equals("0")){
				this.checkedIn = false;
			}else{
				this.checkedIn = true;
			}
		}
	}
	
	/**
	 * 设置是否为进行中的任务
	 * @param value
	 */
	public void setIsSigning(String value) {
		if (value != null){
			if (value.equals("0")){
				this.isSigning = false;
			}else{
				this.isSigning = true;
			}
		}
	}
	
	/**
	 * 设置引力值
	 * @param value
	 */
	public void setAttraction(String value) {
		if (value != null){
			// The conversion is left to MyUtil.parseLongSafe. A null argument skips the call and
			// keeps the current value.
			this.attraction = MyUtil.parseLongSafe(value);
		}
	}
	
	/**
	 * 设置手机是否绑定
	 * @param value
	 */
	public void setIsPhoneBound(String value) {
		if (value != null){
			// A "0" marks the phone as unbound, and any other non-null string marks it bound. The
			// field starts true and reset sets it back to true.
			if (value.equals("0")){
				isPhoneBound = false;
			}else{
				isPhoneBound = true;
			}
		}
	}
	
	/**
	 * 设置是否已设置密码
	 * @param value
	 */
	public void setIsPwdSet(String value) {
		if (value != null){
			if (value.equals("0")){
				isPwdSet = false;
			}else{
				isPwdSet = true;
			}
		}
	}
	
	/**
	 * 设置是否第一次登陆
	 * @param value
	 */
	public void setIsFirst(String value) {
		if (value != null){
			// The field starts true and reset sets it back to true, so only an explicit "0" clears
			// it.
			if (value.equals("0")){
				isFirst = false;
			}else{
				isFirst = true;
			}
		}
	}
	
	/**
	 * 设置光宣限量数
	 * @param value
	 */
	public void setAdvertLimitCount(String value) {
		if (value != null){
			// The quota and the completed count are parsed separately, and neither setter compares
			// them against the other.
			advertLimitCount = MyUtil.parseIntSafe(value);
		}
	}
	
	/**
	 * 设置光宣已做数
	 * @param value
	 */
	public void setAdvertLogCount(String value) {
		if (value != null){
			advertLogCount = MyUtil.parseIntSafe(value);
		}
	}
	
	/**
	 * 设置是否实名认证
	 * @param value
	 */
	public void setIsCard(String value) {
		if (value != null){
			if (value.equals("0")){
				isCard = false;
			}else{
				isCard = true;
			}
		}
	}

	/**
	 * 设置实名认证状态
	 * @param value
	 */
	public void setCardStatus(String value) {
		if (value != null){
			// The status integer is stored exactly as MyUtil.parseIntSafe returns it; no value is
			// mapped or checked here.
			cardStatus = MyUtil.parseIntSafe(value);
		}
	}
	
	/**
	 * 设置用户等级
	 * @param value
	 */
	public void setVipGrade(String value){
		if (value != null){
			// The grade is taken as the parsed integer and is not limited to any range here.
			vipGrade = MyUtil.parseIntSafe(value);
		}
	}
	
	public void setIsTianshi(String value) {
		if (value != null){
			if (value.equals("0")){
				isTianshi = false;
			}else{
				isTianshi = true;
			}
		}
	}
	
	public void setImgUpdated(String value) {
		if (value != null){
			if (value.equals("0")){
				imgUpdated = false;
			}else{
				imgUpdated = true;
			}
		}
	}
	
	public void setVeriTrans(String value) {
		if (value != null){
			if (value.equals("0")){
				veriTrans = false;
			}else{
				veriTrans = true;
			}
		}
	}
	
	public void setSpecialFlag(String value) {
		// specialFlag stays a raw string instead of being decoded into a boolean, so a "0" is
		// stored as "0".
		if (value != null) specialFlag = value;
	}
	
	public void setBaiduBound(String value) {
		// Each of the four account-binding flags follows the same rule: "0" means unbound and any
		// other string means bound. They are not persisted, so they reset to false on a new
		// instance.
		if (value != null){
			if (value.equals("0")){
				baiduBound = false;
			}else{
				baiduBound = true;
			}
		}
	}
	
	public void setSinaBound(String value) {
		if (value != null){
			if (value.equals("0")){
				sinaBound = false;
			}else{
				sinaBound = true;
			}
		}
	}
	
	public void setQqBound(String value) {
		if (value != null){
			if (value.equals("0")){
				qqBound = false;
			}else{
				qqBound = true;
			}
		}
	}
	
	public void setRenrenBound(String value) {
		if (value != null){
			if (value.equals("0")){
				renrenBound = false;
			}else{
				renrenBound = true;
			}
		}
	}
}
