/*
 * Background service that submits a business verification form, with text fields and optional
 * image files, for the current user and records the result locally. onCreate loads the current
 * user only when a positive uid is stored. Each start command then reads the form from the intent
 * extras, builds multipart RequestParams and hands them to UserManager.submitInformation. The
 * "from" extra selects which fields are added: 100 adds the company type id and two place photos,
 * and 200 adds contact name, phone and up to three place photos. On success the cached user is
 * marked as a pending business, saved to the local database and announced by broadcast before the
 * service stops itself.
 */
package com.drabeno.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class SubmitInformationService extends Service{
	private  String touchName ;
	private  String companyTel ;
	private  int fromType;
	int authType;
	private long companyTypeId;
	private File companyLicense;
	private File companyCertificate;
	private File placeShowOne;
	private File placeShowTwo;
	private File placeShowThree;
	private String companyName;
	private String idNumber;
	private long serviceRange;
	/**
	 * Loaded once in onCreate and changed in place by the success callback before it is saved.
	 */
	public User user = null;
	/**
	 * Local table helper for User rows; the success callback writes the updated user through it.
	 */
	public DrabenoDBHelper<User> userDbHelper = new DrabenoDBHelper<User>(User.class);
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		// A uid of 0, the default, means nobody is signed in, and user is then left null.
		if(DrabenoApplication.systemSpUser.getLong("uid", 0)>0){
			user = DrabenoService.getInstance().getCurrentUser(this);
		}

		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent reaches here when the system restarts the service; there is no form to
		// send, so it stops and asks not to be restarted.
		if(intent == null){
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		fromType = intent.getExtras().getInt("from");
		touchName = intent.getExtras().getString("touchname");
		authType = intent.getExtras().getInt("auth_type");
		companyLicense = (File)intent.getExtras().getSerializable("company_license");
		companyCertificate = (File)intent.getExtras().getSerializable("company_certificate");
		placeShowOne = (File)intent.getExtras().getSerializable("company_placeshowone");
		placeShowTwo = (File)intent.getExtras().getSerializable("company_placeshowtwo");
		placeShowThree = (File)intent.getExtras().getSerializable("company_placeshowthree");
		companyTypeId = intent.getExtras().getLong("company_typeid");
		companyName = intent.getExtras().getString("company_name");
		idNumber = intent.getExtras().getString("IDnumber");
		serviceRange = intent.getExtras().getLong("servicerange");
		companyTel = intent.getExtras().getString("company_tel");
		// Fields from both form types are set first; the fromType blocks below add the
		// type-specific ones.
		RequestParams params = new RequestParams();
		try {
			params.put("auth_type", authType);
			if(companyLicense != null){
				params.put("company_license", companyLicense);
			}
			params.put("IDnumber", idNumber);
			params.put("servicerange", serviceRange);
			// businesstime and isdelivery are always sent as empty strings.
			params.put("businesstime","");
			params.put("isdelivery", "");
			params.put("company_name", companyName);
			// The certificate, like the licence, is sent only when the file is given.
			if(companyCertificate != null){
				params.put("company_certificate", companyCertificate);
			}
			// Type 100 sends the type id and its two place photos; type 200 sends contact details.
			// Each sends only the photos that exist.
			if(fromType == 100){
				if(placeShowOne != null){
					params.put("company_placeshowone", placeShowOne);
				}
				if(placeShowTwo != null){
					params.put("company_placeshowtwo", placeShowTwo);
				}
				params.put("company_typeid", companyTypeId);
			}
			if(fromType == 200){
				params.put("touchname", touchName);
				params.put("company_tel", companyTel);
				if(placeShowOne != null){
					params.put("company_placeshowone", placeShowOne);
				}
				if(placeShowTwo != null){
					params.put("company_placeshowtwo", placeShowTwo);
				}
				if(placeShowThree != null){
					params.put("company_placeshowthree", placeShowThree);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is asynchronous: this method returns at once and the callbacks below run
		// later.
		UserManager.getInstance().submitInformation(params, new DrabenoManager_I.OnAsynUpdateListener() {
			
			@Override
			public void OnAsynRequestFail(String state, String errorMsg) {
                                
			}
			
			@Override
			public void OnUpdateDone(String respose) {
				// The success path sets companystate and state to 0 and isbusiness to 1, records
				// the submitted auth_type, and then saves the user.
				user.companystate = 0;
				user.state = 0;
				user.isbusiness = 1;
				user.auth_type = authType;
				userDbHelper.save(user);
				Intent it = new Intent();
				// Listeners for this action learn that the business state has changed and can
				// reload it.
				it.setAction("roster.business.state.action");
				sendBroadcast(it);
				stopSelf();
			}
		});
		// The base class's default restart mode is returned here, unlike the null-intent branch,
		// which returns START_NOT_STICKY.
		return super.onStartCommand(intent, flags, startId);
	}

}
