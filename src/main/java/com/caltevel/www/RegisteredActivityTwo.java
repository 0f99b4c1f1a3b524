/*
 * Runs the phone-number registration screen. It collects a phone number, a verification code, a
 * password, an invite code and an optional avatar, then submits them with device and location data
 * and routes the user to the next screen. The code button drives countdownTask, a one-second loop
 * on handler that is keyed to DrabenoApplication.verifyTime. Avatar selection starts at
 * SelectPicPopupWindow (10002) and continues with the camera (102) or the gallery (103). The
 * picture is compressed into cacheDir, and its path is stored as avatarView's tag. A receiver
 * registered in onCreate also turns WeChat login broadcasts into calls to login().
 */
package com.caltevel.www;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.widget.SelectPicPopupWindow;
import com.caltevel.www.entity.Configuration;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.image.crop.InternalStorageContentProvider;
import com.caltevel.www.user.EditDataActivity;
import com.caltevel.www.utils.CUtil;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.sample.WxUserbean;

import java.io.File;

/**
 * Implements OnClickListener only for the submit button. The code, next, avatar, service and back
 * views get their own anonymous listeners in initViews.
 */
public class RegisteredActivityTwo extends Activity implements OnClickListener{

    /**
     * Package-private and shared with countdownTask, which re-enables the button and restores its
     * label once the countdown ends.
     */
    Button codeButton;
    /**
     * Both the code button and submit read this field, and each trims the text before checking it.
     */
    EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText inviteCodeEdit;
    private Button loginButton;
    private Button skipButton;
    private Button submitButton;
    private TextView serviceText;
    /**
     * Its tag holds the path of the compressed avatar file, or "" until a picture is chosen.
     * Registration uploads the file named in the tag.
     */
    ImageView avatarView;
    private IWXAPI wxApi;
    private TextView hintText;

    /**
     * Fixed camera output path set by initTempPicPath. Request 102 compresses the file found at
     * this path.
     */
    private String picPath;
	/**
	 * A value of 1 (the default) makes goToNextPage open GuidenceActivity. Any other value taken
	 * from the "from" extra opens LoginActivity.
	 */
	private int fromType = 1;
    /**
     * Temp directory from IOUtil.createTempDir, set in onCreate. Both compression tasks write
     * their output files under it, and onDestroy deletes it.
     */
    String cacheDir = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * countdownTask's button updates run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Ticks once a second. While getTimeDeff() is at or below VERIFY_CODE_SECONDS, it shows the
     * remaining count and reposts itself. Once past that limit, it stops and restores the button.
     * For example, with VERIFY_CODE_SECONDS of 60 and getTimeDeff() returning 45, the label reads
     * "15秒后".
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (DrabenoApplication.getTimeDeff() > Conf.VERIFY_CODE_SECONDS) {
                // Drops any pending copy of the task so the loop ends here instead of ticking
                // again.
                handler.removeCallbacks(countdownTask);
                codeButton.setEnabled(true);
                codeButton.setText(getString(R.string.get_validatecode));
            } else {
                // The label is the remaining count followed by 秒后. When getTimeDeff() equals
                // VERIFY_CODE_SECONDS exactly, it shows 0 and ticks once more.
                codeButton.setText(Conf.VERIFY_CODE_SECONDS - DrabenoApplication.getTimeDeff() + "秒后");
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };
    /**
     * login() saves this value as userHead in systemSp and forwards it to WechatDataActivity. It
     * starts as the empty string.
     */
    String headUrl = "";
    @SuppressWarnings("deprecation")
	void login(final String openid, final RequestParams params, final String token) {
        DrabenoAlertDialog.loadDialog(RegisteredActivityTwo.this);
        UserManager.getInstance().thirdLogin(RegisteredActivityTwo.this, params, new DrabenoManager_I.OnAsynRequestFailListener() {
            @Override
            public void OnAsynRequestFail(String state, String message) {
                // Closed before either outcome is handled, so the dialog never outlives the
                // request.
                DrabenoAlertDialog.closeDialog();
                // On failure the user stays on this screen and sees the server's message in a
                // toast.
                if (state.equals("-1")) {
                    Toast.makeText(RegisteredActivityTwo.this,message, Toast.LENGTH_SHORT).show();
                } else {
                	// Refreshes the service's user state before reading the logged-in user, so the
                	// routing below sees the user produced by this login.
                	DrabenoService.getInstance().refreshUser();
                	User user = DrabenoService.getInstance().getLoginUser(RegisteredActivityTwo.this);
            		Intent mIntentLoging = new Intent();
            		// commit() writes synchronously, so userHead and third_oauth_token are stored
            		// before the next activity starts.
            		SharedPreferences.Editor editor = DrabenoApplication.systemSp.edit();
            		editor.putString("userHead", headUrl);
            		editor.putString("third_oauth_token", token);
            		editor.commit();
            		if (user == null) {
            		    // Only a "notification" flag forwards the push extras: title, description,
            		    // key_type and key_value, each passed through FieldVal.value. The same
            		    // forwarding block repeats for every target in this class.
            		    String flag = getIntent().getStringExtra("flag");
            	        if (flag != null && flag.equals("notification")){
            	            String title = FieldVal.value(getIntent().getStringExtra("title"));
            	            String description = FieldVal.value(getIntent().getStringExtra("description"));
            	            String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
            	            String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
            	            mIntentLoging.putExtra("flag","notification");
                            // Strips a leading [订单] from the title. That prefix is 4 characters
                            // long, so "[订单]Shipped" becomes "Shipped". Titles without the prefix
                            // pass through unchanged.
                            mIntentLoging.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                            mIntentLoging.putExtra("description",description);
                            mIntentLoging.putExtra("key_value",key_value);
                            mIntentLoging.putExtra("key_type",key_type);
            	        }
            	        mIntentLoging.setClass(DrabenoApplication.getContext(), GuidenceActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities that sit above an
                        // existing GuidenceActivity in the task, instead of stacking another copy
                        // on top.
                        mIntentLoging.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntentLoging);
                        // Finishing removes the registration screen, so pressing back on the next
                        // screen does not return here.
                        finish();
                	} else {
                		// isFirstLoging defaults to true. A missing key, or a null systemSp,
                		// therefore sends the user to FirstLogingActivity.
                		if(DrabenoApplication.systemSp != null && !DrabenoApplication.systemSp.getBoolean("isFirstLoging",true)){
                            // A user with no phone number goes to WechatDataActivity, which
                            // receives headUrl and the token as extras. This route sets no intent
                            // flags.
                            if(FieldVal.value(user.phone).equals("")){
                                String flag = getIntent().getStringExtra("flag");
                                if (flag != null && flag.equals("notification")){
                                    String title = FieldVal.value(getIntent().getStringExtra("title"));
                                    String description = FieldVal.value(getIntent().getStringExtra("description"));
                                    String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                    String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                    mIntentLoging.putExtra("flag","notification");
                                    mIntentLoging.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                    mIntentLoging.putExtra("description",description);
                                    mIntentLoging.putExtra("key_value",key_value);
                                    mIntentLoging.putExtra("key_type",key_type);
                                }
                                mIntentLoging.setClass(RegisteredActivityTwo.this, WechatDataActivity.class);
                                mIntentLoging.putExtra("userHead",headUrl);
                                mIntentLoging.putExtra("third_oauth_token",token);
                            }else{
                                String flag = getIntent().getStringExtra("flag");
                                if (flag != null && flag.equals("notification")){
                                    String title = FieldVal.value(getIntent().getStringExtra("title"));
                                    String description = FieldVal.value(getIntent().getStringExtra("description"));
                                    String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                    String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                    mIntentLoging.putExtra("flag","notification");
                                    mIntentLoging.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                    mIntentLoging.putExtra("description",description);
                                    mIntentLoging.putExtra("key_value",key_value);
                                    mIntentLoging.putExtra("key_type",key_type);
                                }
                                // A user with a phone number goes to ZhuyeActivity with CLEAR_TOP,
                                // so any activities above an existing instance are removed.
                                mIntentLoging.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mIntentLoging.setClass(RegisteredActivityTwo.this, ZhuyeActivity.class);
                            }
                		}else{
        		            String flag = getIntent().getStringExtra("flag");
        		            if (flag != null && flag.equals("notification")){
        		                String title = FieldVal.value(getIntent().getStringExtra("title"));
        		                String description = FieldVal.value(getIntent().getStringExtra("description"));
        		                String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
        		                String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
        		                mIntentLoging.putExtra("flag","notification");
        		                mIntentLoging.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
        		                mIntentLoging.putExtra("description",description);
        		                mIntentLoging.putExtra("key_value",key_value);
        		                mIntentLoging.putExtra("key_type",key_type);
        		            }
        		            // setClass can take the application context because the Intent only
        		            // reads the package name and the class from it.
        		            mIntentLoging.setClass(DrabenoApplication.getContext(), FirstLogingActivity.class);
        		            mIntentLoging.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		}
                        // A single startActivity serves both routes in this branch. Each route
                        // only prepared mIntentLoging.
                        startActivity(mIntentLoging);
                        finish();
            		}
                }
            }
        });
    }
    /**
     * Binds views and listeners. It is called from onCreate after setContentView, which must run
     * first because every findViewById here reads that layout.
     */
    private void initViews() {
        skipButton = (Button) findViewById(R.id.btn_right);
        // The title bar's right button is not used on this screen and is hidden.
        skipButton.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_title)).setText(getResources().getString(R.string.register));
        submitButton = (Button) findViewById(R.id.btn_submit);
        // Submit goes to this activity's onClick, where the btn_submit case runs the registration.
        submitButton.setOnClickListener(this);

        this.hintText = (TextView) findViewById(R.id.txt_hintText);
        // Configuration entry 1001, when present, replaces the R.string.tel_phone default in the
        // hint text.
        Configuration config = SystemManager.getInstance().getConfiguration(1001);
        String ph = getResources().getString(R.string.tel_phone);
        if (config != null) {
            ph = config.value;
        }
        // The hint is formatted but left INVISIBLE, so it keeps its layout space without being
        // shown.
        this.hintText.setVisibility(View.INVISIBLE);
        // String.format inserts the chosen phone number into the register_hint_text pattern.
        this.hintText.setText(String.format(getResources().getString(R.string.register_hint_text), ph));
        //初始化数据============================
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        codeButton = (Button) findViewById(R.id.btn_code);
        // 验证码获取不会因为弹框取消而影响
        if (DrabenoApplication.getTimeDeff() < Conf.VERIFY_CODE_SECONDS) {
            // Resumes a countdown started earlier. The button stays disabled, and the tick loop
            // restarts from the seconds that remain.
            codeButton.setText(Conf.VERIFY_CODE_SECONDS - DrabenoApplication.getTimeDeff() + "秒后");
            codeButton.setEnabled(false);
            handler.postDelayed(countdownTask, 1000);
        }
        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                // Only a trimmed phone of exactly 11 characters passes. Anything else shows the
                // hint_phonenum toast and sends nothing.
                if (phone.equals("") || phone.length() != 11) {
                    Toast.makeText(RegisteredActivityTwo.this,getString(R.string.hint_phonenum), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button before the request blocks repeated taps while the code is
                // being sent.
                codeButton.setText(getResources().getString(R.string.getverifysending));
                codeButton.setEnabled(false);
                // The second argument, 0, is passed to sendVerifyCode as it stands. Success starts
                // the countdown, and failure restores the button.
                UserManager.getInstance().sendVerifyCode(phone, 0, new DrabenoManager_I.OnAsynUpdateListener() {
                    @Override
                    public void OnUpdateDone(String message) {
                        // The first label shows the full VERIFY_CODE_SECONDS count followed by the
                        // isresend text. The first tick, one second later, replaces it.
                        codeButton.setText(Conf.VERIFY_CODE_SECONDS + getResources().getString(R.string.isresend));
                        // Recorded before the first tick is posted. From here on, countdownTask
                        // and initViews compare getTimeDeff() with VERIFY_CODE_SECONDS.
                        DrabenoApplication.verifyTime = System.currentTimeMillis();
                        handler.postDelayed(countdownTask, 1000);
                    }

                    @Override
                    public void OnAsynRequestFail(String state, String message) {
                        Toast.makeText(RegisteredActivityTwo.this,message, Toast.LENGTH_SHORT).show();
                        // On failure the button is re-enabled at once, and no countdown starts.
                        codeButton.setEnabled(true);
                        codeButton.setText(getString(R.string.get_validatecode));
                    }
                });
            }
        });
        passwordEdit = (EditText) findViewById(R.id.ed_enter_password);
        // 邀请码
        inviteCodeEdit = (EditText) findViewById(R.id.edit_invite);
        // 登录
        loginButton = (Button) findViewById(R.id.btn_next);
        // The next button skips registration entirely and leaves through goToNextPage.
        loginButton.setBackgroundResource(R.drawable.btn_be_first);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
	            goToNextPage();
            }
        });
        avatarView= (ImageView) findViewById(R.id.img_avatar);
        // An empty tag means no avatar has been chosen, and the submit flow then skips the upload.
        avatarView.setTag("");
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pop_ver_code = new Intent(RegisteredActivityTwo.this,SelectPicPopupWindow.class);
                // Request 10002 opens the picture-source popup. onActivityResult reads the user's
                // choice from the action of the returned intent.
                startActivityForResult(pop_ver_code, 10002);
                RegisteredActivityTwo.this.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
            }
        });
        serviceText = (TextView) findViewById(R.id.txt_service);
        serviceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mServiceIntent = new Intent(RegisteredActivityTwo.this, ServiceActivity.class);
                // Passes from = 0 to ServiceActivity as it stands.
                mServiceIntent.putExtra("from", 0);
                startActivity(mServiceIntent);
            }
        });

        // The title-bar back button behaves like the system back key, and both go through
        // goToNextPage.
        ImageButton backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goToNextPage();
            }
        });
    }
    /**
     * 初始化临时图片地址
     */
    private void initTempPicPath(){
        // 如果有SD卡优先用
        File file = null;
        // Uses external storage when it is mounted, and the app's private files directory
        // otherwise.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            file = new File(android.os.Environment.getExternalStorageDirectory(), "picker_hyh_temp.jpg");
        } else {
            file = new File(RegisteredActivityTwo.this.getFilesDir(), "picker_hyh_temp.jpg");
        }
        // The file name never changes, so each new photo overwrites the previous one at this path.
        picPath = file.getPath();
    }

    /**
     * Leaves registration without submitting. It forwards any notification extras, then opens
     * GuidenceActivity when fromType is 1 and LoginActivity otherwise. It clears activities above
     * the target and finishes this one. The back key, the title-bar back button and the next
     * button all use it.
     */
    protected void goToNextPage(){
        Intent mIntent = new Intent();
        String flag = getIntent().getStringExtra("flag");
        if (flag != null && flag.equals("notification")) {
            String title = FieldVal.value(getIntent().getStringExtra("title"));
            String description = FieldVal.value(getIntent().getStringExtra("description"));
            String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
            String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
            mIntent.putExtra("flag", "notification");
            mIntent.putExtra("title", title.startsWith("[订单]") ? title.substring("[订单]".length()) : title);
            mIntent.putExtra("description", description);
            mIntent.putExtra("key_value", key_value);
            mIntent.putExtra("key_type", key_type);
        }
        if (fromType == 1) {
            mIntent.setClass(RegisteredActivityTwo.this, GuidenceActivity.class);
        } else {
            mIntent.setClass(RegisteredActivityTwo.this, LoginActivity.class);
        }
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10002:
                // Closing the popup without a choice returns no intent, so nothing happens.
                if(data==null){
                    return;
                }else{
                    // The popup reports its choice in the intent's action: "10001" for the camera
                    // and "10002" for the gallery.
                    String result = data.getAction();
                    if(result.equals("10001")){

                        // The camera's output goes to picPath, which case 102 reads back.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        //获取SD卡根目录
                        try {
                            if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                                // The camera writes through a content Uri; a file Uri throws on Android 7 and later.
                                Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(picPath));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 传递路径
                                // Grants the camera app write access to the content Uri of the
                                // output file.
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } else {
                                // Without mounted storage, the camera writes through
                                // InternalStorageContentProvider's Uri instead.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,InternalStorageContentProvider.CONTENT_URI);
                            }
                            intent.putExtra("return-data", true);
                            // Any exception while building the Uri or starting the camera is
                            // caught and printed, and the avatar stays as it was.
                            startActivityForResult(intent, 102);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if(result.equals("10002")){
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 103);
                    }
                }
                break;
            // 从相册选取的图片
            case 103:
                // A cancelled pick returns no intent or no data Uri, and both cases leave the
                // avatar unchanged.
                if(data==null){
                    return;
                }else{
                    Uri uri = null;
                    if (data != null) {
                        if(data.getData() == null){
                            return;
                        }
                        uri = data.getData();
                    }
                    // Compression runs in doInBackground. The loading dialog opens in onPreExecute
                    // and closes in showResult on the main thread.
                    new AsyncTask<Uri,Void,String>(){
                        @Override
                        protected String doInBackground(Uri... uris) {
                            // Guards the varargs passed by execute(uri). The checks above already
                            // ensure uri is not null here.
                            if (uris != null && uris[0] != null) {
                                try {
                                    // Asks IOUtil for a temp output path using cacheDir. Any
                                    // exception from here on falls through to return null.
                                    String fName = IOUtil.createTempFilePath(cacheDir);
                                    String name = null;
                                    // Resolves the gallery's content Uri to a file path that
                                    // ImageUtil can read.
                                    name = IOUtil.getPathFromUri(RegisteredActivityTwo.this,uris[0]);
                                    // Passes 800.0f by 800.0f as the compression bounds, with
                                    // fName as the output file.
                                    ImageUtil.compressImage(name, fName, 800.0f, 800.0f);
                                    return fName;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            DrabenoAlertDialog.loadDialog(RegisteredActivityTwo.this);
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            // onPostExecute runs on the main thread, so showResult can safely
                            // update the views.
                            showResult(s);
                        }

                        protected void showResult(String path) {
                            DrabenoAlertDialog.closeDialog();
                            // A null or empty path, which comes from a failed compression, closes
                            // the dialog and leaves avatarView and its tag as they were.
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            // 显示剪裁后的图片
                            Picasso.with(RegisteredActivityTwo.this)
                                    .load(new File(path))
                                    .error(R.drawable.user_head_big).resize(CUtil.dip2px(RegisteredActivityTwo.this, 72.0f), CUtil.dip2px(RegisteredActivityTwo.this, 72.0f)).config(Bitmap.Config.RGB_565)
                                    .centerCrop().into(avatarView);
                            // Setting the tag is what makes this file the one the submit flow
                            // uploads. The 72dp square RGB_565 load above only affects what is
                            // displayed.
                            avatarView.setTag(path);
                        }
                    }.execute(uri);
                }
                break;
            case 102:
                // Any result other than RESULT_OK, including a cancel, shows the retry toast.
                if (RESULT_OK == resultCode) {
                    // initTempPicPath sets picPath in onCreate. An empty value means there is no
                    // output file to read.
                    if(picPath == null || picPath.equals("")){
                        Toast.makeText(this, "拍照出错，请重新再试！", Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    // 首先保存图片
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Uses the same dialog pairing as the gallery task: opened here and
                            // closed in showResult.
                            DrabenoAlertDialog.loadDialog(RegisteredActivityTwo.this);
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                String fName = IOUtil.createTempFilePath(cacheDir);
                                // params[0] is picPath, the camera's output file. The compressed
                                // copy is written to fName under cacheDir.
                                ImageUtil.compressImage(params[0], fName, 800.0f, 800.0f);
                                return fName;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            showResult(s);
                        }

                        protected void showResult(String path) {
                            // A failed compression returns null, so the avatar stays unchanged.
                            DrabenoAlertDialog.closeDialog();
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            // 显示剪裁后的图片
                            Picasso.with(RegisteredActivityTwo.this)
                                    .load(new File(path))
                                    .error(R.drawable.user_head_big).resize(CUtil.dip2px(RegisteredActivityTwo.this, 72.0f), CUtil.dip2px(RegisteredActivityTwo.this, 72.0f)).config(Bitmap.Config.RGB_565)
                                    .centerCrop().into(avatarView);
                            // Stores the path of the compressed copy, not picPath, as the file to
                            // upload.
                            avatarView.setTag(path);
                        }
                    }.execute(picPath);
                } else {
                    Toast.makeText(this, "拍照出错，请重新再试！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        goToNextPage();
    }
    @Override
    public void onClick(View v) {
        // Only btn_submit is handled here. Any other id falls through to default and does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.btn_submit:
                // 获取手机输入框的内容
                String phone = phoneEdit.getText().toString().trim();
                // Here only an empty phone is rejected. The code button additionally requires
                // exactly 11 characters.
                if (phone.equals("")) {
                    Toast.makeText(this,"手机号格式错误", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // 获取验证码
                String code = codeEdit.getText().toString().trim();
                // The verification code must be non-empty after trimming.
                if (code.equals("")) {
                    Toast.makeText(this,"验证码格式错误", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // 获取密码
                String password = passwordEdit.getText().toString().trim();
                if (password.equals("")) {
                    Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The length is checked after trimming and must be between 6 and 20 inclusive. A
                // 5-character password is rejected, 6 and 20 pass, and 21 is rejected.
                if (password.length() < 6 || password.length() > 20) {
                    Toast.makeText(this, "密码长度6-20位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The invite code is optional. A blank field is sent as an empty string.
                String inviteCode = inviteCodeEdit.getText().toString().trim();
                final RequestParams params = new RequestParams();
                params.put("username", phone);
                params.put("password", password);
                // oldpassword carries the same value as password.
                params.put("oldpassword", password);
                params.put("phone", phone);
                params.put("code", code);
                params.put("inviteCode", inviteCode);
                // isBusiness is the int field declared after onClick, initialised to 0.
                params.put("isbusiness", isBusiness);
                // The registration callbacks or the upload callbacks close this dialog along their
                // routes.
                DrabenoAlertDialog.loadDialog(this);
                // Registration waits for a location result. Everything below, including the
                // register call, runs inside this callback.
                DrabenoApplication.getInstance().getBDLocation(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        // Location fields are added only for a non-null location that passes these
                        // type checks. Otherwise registration goes ahead without long, lat and
                        // city in the params.
                        if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                            if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                                Log.e("-RegisteredActivityTwo-", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                                // 网络错误
                                Log.e("-RegisteredActivityTwo-", "网络不同导致定位失败，请检查网络是否通畅");
                            } else if (bdLocation.getLocType() == 62) {
                                Log.e("-RegisteredActivityTwo-", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                            } else {
                                // A usable fix is handed to the application object through
                                // setBDLocation.
                                DrabenoApplication.getInstance().setBDLocation(bdLocation);
                                // A longitude of exactly 0 writes nothing to systemSp, but the
                                // params below still receive the values.
                                if (bdLocation.getLongitude() != 0) {
                                    SharedPreferences.Editor editor = DrabenoApplication.systemSp.edit();
                                    editor.putString("long", bdLocation.getLongitude() + "");
                                    editor.putString("lat", bdLocation.getLatitude() + "");
                                    editor.putString("province", TextUtils.isEmpty(bdLocation.getProvince()) ? "" : bdLocation.getProvince());
                                    // A missing city is stored as 北京市, while a missing province is
                                    // stored as an empty string.
                                    editor.putString("city", TextUtils.isEmpty(bdLocation.getCity()) ? "北京市" : bdLocation.getCity());
                                    editor.commit();
                                }
                                params.put("long", bdLocation != null ? bdLocation.getLongitude() + "" : "0");
                                params.put("lat", bdLocation != null ? bdLocation.getLatitude() + "" : "0");
                                params.put("city", bdLocation != null ? bdLocation.getCity() : "");
                            }
                        }
                        String imei = "";
                        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                        imei = tm.getDeviceId();
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        // If getConnectionInfo returns null, macAddress stays as "".
                        WifiInfo info = wifiManager.getConnectionInfo();
                        String macAddress = "";
                        if (info != null) {
                            macAddress = info.getMacAddress();
                        }
                        // A null or empty IMEI or MAC address is sent as an empty string, because
                        // TextUtils.isEmpty covers both cases.
                        params.put("phone_imei", TextUtils.isEmpty(imei) ? "" : imei);
                        params.put("phone_mac", TextUtils.isEmpty(macAddress) ? "" : macAddress);


                        // The listener handles both outcomes: state "1" means success, and any
                        // other state closes the dialog and toasts the server's message.
                        UserManager.getInstance().register(RegisteredActivityTwo.this, params, new DrabenoManager_I.OnAsynRequestFailListener() {

                            @Override
                            public void OnAsynRequestFail(String state, String message) {
                                if (state.equals("1")) {
                                    // Refreshes the service's user state and then reads the
                                    // logged-in user, which decides the route.
                                    DrabenoService.getInstance().refreshUser();
                                    User user = DrabenoService.getInstance().getLoginUser(RegisteredActivityTwo.this);
                                    // With no user loaded, the new account goes to
                                    // GuidenceActivity without uploading an avatar.
                                    if (user == null) {
                                        DrabenoAlertDialog.closeDialog();
                                        Intent mIntent = new Intent();
                                        String flag = getIntent().getStringExtra("flag");
                                        if (flag != null && flag.equals("notification")) {
                                            String title = FieldVal.value(getIntent().getStringExtra("title"));
                                            String description = FieldVal.value(getIntent().getStringExtra("description"));
                                            String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                            String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                            mIntent.putExtra("flag", "notification");
                                            mIntent.putExtra("title", title.startsWith("[订单]") ? title.substring("[订单]".length()) : title);
                                            mIntent.putExtra("description", description);
                                            mIntent.putExtra("key_value", key_value);
                                            mIntent.putExtra("key_type", key_type);
                                        }

                                        mIntent.setClass(DrabenoApplication.getContext(), GuidenceActivity.class);
                                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(mIntent);
                                        RegisteredActivityTwo.this.finish();
                                    } else {
                                        // A non-empty avatarView tag means a compressed picture
                                        // was chosen, and its file is uploaded before routing.
                                        if (avatarView.getTag() != null && !TextUtils.isEmpty(avatarView.getTag().toString())) {
                                            try {
                                                File file = new File(avatarView.getTag().toString());
                                                // If the file is missing, routing goes ahead without
                                                // an upload.
                                                if (file.exists()) {
                                                    // A new RequestParams holding only the avatar file.
                                                    // Inside this block it shadows the registration
                                                    // params.
                                                    RequestParams params = new RequestParams();
                                                    try {
                                                        // A failure to attach the file is printed, and the
                                                        // upload is still attempted with these params.
                                                        params.put("avatar", file);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // The upload's outcome does not stop registration.
                                                    // Both onDone and OnAsynRequestFail route onward and
                                                    // finish this activity.
                                                    UserManager.getInstance().uploadAvatar(params,new DrabenoManager_I.OnAsynProgressListener(){
                                                        @Override
                                                        public void OnAsynRequestFail(String state, String message) {
                                                            // An upload failure only skips the head update.
                                                            // Routing is the same as in onDone.
                                                            DrabenoAlertDialog.closeDialog();
                                                            User user = DrabenoService.getInstance().getLoginUser(RegisteredActivityTwo.this);
                                                            // This routing rule is shared by every
                                                            // registered-user branch. If isFirstLoging is false,
                                                            // a business user (isbusiness > 0) with companystate
                                                            // <= 0 goes to EditDataActivity and any other user
                                                            // goes to ZhuyeActivity. If isFirstLoging is unset
                                                            // or true, the user goes to FirstLogingActivity.
                                                            if(DrabenoApplication.systemSp != null && !DrabenoApplication.systemSp.getBoolean("isFirstLoging",true)){
                                                                if(user != null && user.isbusiness > 0 && user.companystate <= 0) {
                                                                    Intent mIntent = new Intent(RegisteredActivityTwo.this, EditDataActivity.class);
                                                                    String flag = getIntent().getStringExtra("flag");
                                                                    if (flag != null && flag.equals("notification")) {
                                                                        String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                                        String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                                        String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                                        String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                                        mIntent.putExtra("flag","notification");
                                                                        mIntent.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                                        mIntent.putExtra("description",description);
                                                                        mIntent.putExtra("key_value",key_value);
                                                                        mIntent.putExtra("key_type",key_type);
                                                                    }
                                                                    // EditDataActivity is started with from = 1 and
                                                                    // without CLEAR_TOP, unlike the ZhuyeActivity route.
                                                                    mIntent.putExtra("from",1);
                                                                    startActivity(mIntent);
                                                                } else {
                                                                    Intent pIntent = new Intent(RegisteredActivityTwo.this,ZhuyeActivity.class);
                                                                    String flag = getIntent().getStringExtra("flag");
                                                                    if (flag != null && flag.equals("notification")) {
                                                                        String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                                        String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                                        String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                                        String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                                        pIntent.putExtra("flag","notification");
                                                                        pIntent.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                                        pIntent.putExtra("description",description);
                                                                        pIntent.putExtra("key_value",key_value);
                                                                        pIntent.putExtra("key_type",key_type);
                                                                    }
                                                                    // ZhuyeActivity gets CLEAR_TOP and from = 1.
                                                                    pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    pIntent.putExtra("from",1);
                                                                    startActivity(pIntent);
                                                                }
                                                            }else{
                                                                Intent mIntentLoging = new Intent();
                                                                String flag = getIntent().getStringExtra("flag");
                                                                if (flag != null && flag.equals("notification")) {
                                                                    String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                                    String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                                    String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                                    String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                                    mIntentLoging.putExtra("flag","notification");
                                                                    mIntentLoging.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                                    mIntentLoging.putExtra("description",description);
                                                                    mIntentLoging.putExtra("key_value",key_value);
                                                                    mIntentLoging.putExtra("key_type",key_type);
                                                                }
                                                                mIntentLoging.setClass(DrabenoApplication.getContext(), FirstLogingActivity.class);
                                                                mIntentLoging.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(mIntentLoging);
                                                            }
                                                            // Every upload-failure route ends by finishing this
                                                            // activity, so back does not return to the filled
                                                            // form.
                                                            RegisteredActivityTwo.this.finish();
                                                        }
                                                        // Upload progress is ignored, and the loading dialog
                                                        // stays up until onDone or the failure callback
                                                        // runs.
                                                        @Override
                                                        public void onProgress(int current, int total) {
                                                        }
                                                        @Override
                                                        public void onDone(String name) {
                                                            DrabenoAlertDialog.closeDialog();
                                                            User user = DrabenoService.getInstance().getLoginUser(RegisteredActivityTwo.this);
                                                            // name is written as the user's head only when it is
                                                            // non-empty and a user is loaded.
                                                            if(!TextUtils.isEmpty(name) && user!=null){
                                                                user.head =name;
                                                                // Sets head on the loaded User, passes it to
                                                                // DrabenoDBHelper.update, and closes the helper
                                                                // right after.
                                                                DrabenoDBHelper helper = new DrabenoDBHelper<>(User.class);
                                                                helper.update(user);
                                                                helper.close();
                                                                // The same value is stored in systemSp under
                                                                // userHead, the key that login() also writes.
                                                                DrabenoApplication.systemSp.edit().putString("userHead",name).commit();
                                                            }
                                                            // Applies the same routing rule as the failure
                                                            // callback, now after the head update.
                                                            if(DrabenoApplication.systemSp != null && !DrabenoApplication.systemSp.getBoolean("isFirstLoging",true)){
                                                                if(user != null && user.isbusiness > 0 && user.companystate <= 0) {
                                                                    Intent mIntent = new Intent(RegisteredActivityTwo.this, EditDataActivity.class);
                                                                    String flag = getIntent().getStringExtra("flag");
                                                                    if (flag != null && flag.equals("notification")) {
                                                                        String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                                        String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                                        String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                                        String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                                        mIntent.putExtra("flag","notification");
                                                                        mIntent.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                                        mIntent.putExtra("description",description);
                                                                        mIntent.putExtra("key_value",key_value);
                                                                        mIntent.putExtra("key_type",key_type);
                                                                    }
                                                                    mIntent.putExtra("from", 1);
                                                                    startActivity(mIntent);
                                                                } else {
                                                                    Intent pIntent = new Intent(RegisteredActivityTwo.this, ZhuyeActivity.class);
                                                                    String flag = getIntent().getStringExtra("flag");
                                                                    if (flag != null && flag.equals("notification")) {
                                                                        String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                                        String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                                        String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                                        String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                                        pIntent.putExtra("flag","notification");
                                                                        pIntent.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                                        pIntent.putExtra("description",description);
                                                                        pIntent.putExtra("key_value",key_value);
                                                                        pIntent.putExtra("key_type",key_type);
                                                                    }
                                                                    pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    pIntent.putExtra("from", 1);
                                                                    startActivity(pIntent);
                                                                }
                                                            }else{
                                                                Intent mIntentLoging = new Intent();
                                                                String flag = getIntent().getStringExtra("flag");
                                                                if (flag != null && flag.equals("notification")) {
                                                                    String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                                    String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                                    String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                                    String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                                    mIntentLoging.putExtra("flag","notification");
                                                                    mIntentLoging.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                                    mIntentLoging.putExtra("description",description);
                                                                    mIntentLoging.putExtra("key_value",key_value);
                                                                    mIntentLoging.putExtra("key_type",key_type);
                                                                }
                                                                mIntentLoging.setClass(DrabenoApplication.getContext(), FirstLogingActivity.class);
                                                                mIntentLoging.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(mIntentLoging);
                                                            }
                                                            RegisteredActivityTwo.this.finish();
                                                        }
                                                    });
                                                } else {
                                                    // The avatar file is missing, so the dialog closes
                                                    // and routing runs without an upload.
                                                    DrabenoAlertDialog.closeDialog();
                                                    if(DrabenoApplication.systemSp != null && !DrabenoApplication.systemSp.getBoolean("isFirstLoging",true)){
                                                        if(user != null && user.isbusiness > 0 && user.companystate <= 0) {
                                                            Intent mIntent = new Intent(RegisteredActivityTwo.this, EditDataActivity.class);
                                                            String flag = getIntent().getStringExtra("flag");
                                                            if (flag != null && flag.equals("notification")) {
                                                                String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                                String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                                String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                                String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                                mIntent.putExtra("flag","notification");
                                                                mIntent.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                                mIntent.putExtra("description",description);
                                                                mIntent.putExtra("key_value",key_value);
                                                                mIntent.putExtra("key_type",key_type);
                                                            }
                                                            mIntent.putExtra("from",1);
                                                            startActivity(mIntent);
                                                        } else {
                                                            Intent pIntent = new Intent(RegisteredActivityTwo.this,ZhuyeActivity.class);
                                                            String flag = getIntent().getStringExtra("flag");
                                                            if (flag != null && flag.equals("notification")) {
                                                                String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                                String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                                String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                                String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                                pIntent.putExtra("flag","notification");
                                                                pIntent.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                                pIntent.putExtra("description",description);
                                                                pIntent.putExtra("key_value",key_value);
                                                                pIntent.putExtra("key_type",key_type);
                                                            }
                                                            pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            pIntent.putExtra("from",1);
                                                            startActivity(pIntent);
                                                        }
                                                    }else{
                                                        Intent mIntentLoging = new Intent();
                                                        String flag = getIntent().getStringExtra("flag");
                                                        if (flag != null && flag.equals("notification")) {
                                                            String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                            String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                            String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                            String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                            mIntentLoging.putExtra("flag","notification");
                                                            mIntentLoging.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                            mIntentLoging.putExtra("description",description);
                                                            mIntentLoging.putExtra("key_value",key_value);
                                                            mIntentLoging.putExtra("key_type",key_type);
                                                        }
                                                        mIntentLoging.setClass(DrabenoApplication.getContext(), FirstLogingActivity.class);
                                                        mIntentLoging.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(mIntentLoging);
                                                    }
                                                    RegisteredActivityTwo.this.finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // No avatar was chosen, so the dialog closes and the
                                            // shared routing rule applies.
                                            DrabenoAlertDialog.closeDialog();
                                            if(DrabenoApplication.systemSp != null && !DrabenoApplication.systemSp.getBoolean("isFirstLoging",true)){
                                                if(user != null && user.isbusiness > 0 && user.companystate <= 0) {
                                                    Intent mIntent = new Intent(RegisteredActivityTwo.this, EditDataActivity.class);
                                                    String flag = getIntent().getStringExtra("flag");
                                                    if (flag != null && flag.equals("notification")) {
                                                        String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                        String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                        String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                        String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                        mIntent.putExtra("flag","notification");
                                                        mIntent.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                        mIntent.putExtra("description",description);
                                                        mIntent.putExtra("key_value",key_value);
                                                        mIntent.putExtra("key_type",key_type);
                                                    }
                                                    mIntent.putExtra("from",1);
                                                    startActivity(mIntent);
                                                } else {
                                                    Intent pIntent = new Intent(RegisteredActivityTwo.this,ZhuyeActivity.class);
                                                    String flag = getIntent().getStringExtra("flag");
                                                    if (flag != null && flag.equals("notification")) {
                                                        String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                        String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                        String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                        String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                        pIntent.putExtra("flag","notification");
                                                        pIntent.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                        pIntent.putExtra("description",description);
                                                        pIntent.putExtra("key_value",key_value);
                                                        pIntent.putExtra("key_type",key_type);
                                                    }
                                                    pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    pIntent.putExtra("from",1);
                                                    startActivity(pIntent);
                                                }
                                            }else{
                                                Intent mIntentLoging = new Intent();
                                                String flag = getIntent().getStringExtra("flag");
                                                if (flag != null && flag.equals("notification")) {
                                                    String title = FieldVal.value(getIntent().getStringExtra("title"));
                                                    String description = FieldVal.value(getIntent().getStringExtra("description"));
                                                    String key_type = FieldVal.value(getIntent().getStringExtra("key_type"));
                                                    String key_value = FieldVal.value(getIntent().getStringExtra("key_value"));
                                                    mIntentLoging.putExtra("flag","notification");
                                                    mIntentLoging.putExtra("title",title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                                                    mIntentLoging.putExtra("description",description);
                                                    mIntentLoging.putExtra("key_value",key_value);
                                                    mIntentLoging.putExtra("key_type",key_type);
                                                }
                                                mIntentLoging.setClass(DrabenoApplication.getContext(), FirstLogingActivity.class);
                                                mIntentLoging.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mIntentLoging);
                                            }
                                            RegisteredActivityTwo.this.finish();
                                        }

                                    }
                                } else {
                                    // A failed registration leaves the form as it is, so the user
                                    // can correct it and submit again.
                                    DrabenoAlertDialog.closeDialog();
                                    Toast.makeText(RegisteredActivityTwo.this, message, Toast.LENGTH_SHORT).show();
                                }

                            }

                        });
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * Sent as isbusiness in the registration params, with an initial value of 0.
     */
    private int isBusiness = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_fortwo);
        // 获取从哪个activity来注册
        fromType = getIntent().hasExtra("from") ? getIntent().getIntExtra("from", 1) : 1;
        // The WeChat API handle is created and then registered with the same app id.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Must be set before any image result arrives, because both compression tasks write under
        // this directory.
        cacheDir = IOUtil.createTempDir();
        IntentFilter filter = new IntentFilter();
        // The hyh.login.msg.wx action carries WeChat login results to wxReceiver.
        filter.addAction("hyh.login.msg.wx");
        // From API 33, the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps away from
        // this receiver. Older releases register with the permission form instead.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only senders holding this app's signature permission (the app itself) reach it.
            registerReceiver(wxReceiver, filter, getPackageName() + ".permission.WX_LOGIN", null);
        }
        initViews();
        initTempPicPath();
    }
    /**
     * Turns a WeChat login broadcast into thirdLogin params and hands them to login() with an
     * empty token. The params are the openid as platform_uid, platform "wechat", an empty oauth
     * token and secret, the nickname, and the device's IMEI and MAC address.
     */
    private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Empty actions, and actions other than hyh.login.msg.wx, are ignored.
            if (!TextUtils.isEmpty(action) && "hyh.login.msg.wx".equals(action)) {
                Toast.makeText(RegisteredActivityTwo.this, "使用微信帐号登录中....", Toast.LENGTH_SHORT).show();
                WxUserbean bean  = (WxUserbean) intent.getSerializableExtra("bean");
                // The toast is already shown before this check, so a broadcast without a bean
                // extra still shows it and then stops here.
                if (bean == null) return;
                final RequestParams params = new RequestParams();
                params.put("platform_uid",bean.getOpenid());
                params.put("platform","wechat");
                params.put("third_oauth_token","");
                params.put("third_oauth_token_secret","");
                params.put("nickname",bean.getNickname());
                String imei = "";
                TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                String macAddress="";
                if(info!=null){
                    macAddress = info.getMacAddress();
                }
                params.put("phone_imei", TextUtils.isEmpty(imei)?"":imei);
                params.put("phone_mac",TextUtils.isEmpty(macAddress)?"":macAddress);
                // login() saves this empty token as third_oauth_token.
                login(bean.getOpenid(),params,"");
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver call in onCreate.
        unregisterReceiver(wxReceiver);
        try {
            // Errors during deletion are printed and ignored, so destruction carries on.
            IOUtil.deleteDir(cacheDir);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Removing the callbacks stops the one-second loop from reposting itself on handler.
        handler.removeCallbacks(countdownTask);
    }
}
