/*
 * Lets the user edit a text with inserted pictures and returns the result to the calling screen.
 * The incoming "strContent" extra is split into lines and loaded into the RichTextEditor. Lines
 * ending in .jpg or .png become images and the rest become text. Pictures are chosen through a
 * picker screen (request 10002), which leads to the camera (100) or the gallery (300); the chosen
 * file is compressed, uploaded, and the returned URL is inserted, with path-to-URL pairs kept in
 * uploadedUrls and uploadedPaths. Confirming, or choosing save on back, returns "content" and
 * "strContent" with RESULT_OK.
 */
package com.caltevel.www.user.post;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoManager_I.OnAsynInsertListener;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.SelectPicPopupWindow;
import com.caltevel.www.R;
import com.caltevel.www.interfaces.OnDeletePicListener;
import com.caltevel.www.utils.FileUtils;
import com.caltevel.www.widget.InterceptLinearLayout;
import com.caltevel.www.widget.RichTextEditor;
import com.caltevel.www.widget.RichTextEditor.LayoutClickListener;
import com.caltevel.www.widget.YMDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.qcloud.timchat.utils.FileUtil;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * 
 * 功能描述： 介绍界面（活动/商品）
 * 
 */
public class IntroduceActivity extends DrabenoActivity implements OnClickListener, OnDeletePicListener {

    private Context context;
    RichTextEditor editor;
    String content;
    /**
     * Selects the title in initViews; only 0 makes the confirm button enforce the 30 to 2000
     * length rule.
     */
    private int fromType;// 0 活动介绍, 2 商品描述, 3 返利规则
    LinearLayout contentLayout;
    private InterceptLinearLayout interceptLayout;
    /**
     * Set by the editor's layout click listener and cleared by the global layout listener once the
     * keyboard has been seen shown and then hidden again.
     */
    boolean layoutClicked;// 表示是否触发界面点击事件
    boolean keyboardShown;// 表示软键盘是否弹出
    private FileUtils fileUtils;

    private Button confirmButton;// 确定按钮
    private TextView insertPicText;
    private final int pickRequestCode = 300;// 打开相册的请求码
    private Uri imageUri;// 拍照输出文件的Uri
    private String savePath;
    /**
     * Keys are local file paths and values are the strings the upload returns. Both collections
     * grow together, one entry per successful upload, so a picture position from onPicDelete can
     * be mapped to a path and then to its server URL.
     */
    HashMap<String, String> uploadedUrls = new HashMap<String, String>();// 已经上传成功的图片path和url的对应关系
    List<String> uploadedPaths = new ArrayList<String>();// 用来保存所有文件中已上传的文件path

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// ADJUST_RESIZE shrinks the window while the keyboard is up, which the height check in the
	// global layout listener depends on.
	getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
			| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	setContentView(R.layout.activity_introduce);
	Intent it = getIntent();
	if (it != null) {
	    content = it.getStringExtra("strContent");
	    fromType = it.getIntExtra("from", 0);
	}
	context = this;
	// Directory where uploadImage writes the compressed temporary copy before sending it.
	savePath = IOUtil.getImageDir();
	initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
	if (fromType == 2) {// 商品
	    ((TextView) findViewById(R.id.tv_title_text)).setText("商品描述");
	} else if (fromType == 3) {// 返利规则
	    ((TextView) findViewById(R.id.tv_title_text)).setText("返利规则");
	} else {// 活动
	    ((TextView) findViewById(R.id.tv_title_text)).setText("活动介绍");
	}

	Button backButton = (Button) this.findViewById(R.id.btn_title_left);
	backButton.setBackgroundResource(R.drawable.back_arrow);
	backButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		showSaveDialog();
	    }
	});
	confirmButton = (Button) this.findViewById(R.id.btn_title_right);
	confirmButton.setText("确定");
	confirmButton.setOnClickListener(this);

	fileUtils = new FileUtils(context);

	contentLayout = (LinearLayout) findViewById(R.id.sv_content_layout);

	interceptLayout = (InterceptLinearLayout) findViewById(R.id.layout_insertbar);
	editor = (RichTextEditor) findViewById(R.id.rltuwen);
	insertPicText = (TextView) findViewById(R.id.tv_insertpic);
	insertPicText.setOnClickListener(this);
	// Example: "Intro\nphoto.jpg" gives a text block followed by an image whose local path is
	// empty, because it only exists as a URL. The suffix test is case-sensitive, so "photo.JPG"
	// stays as text.
	if (!TextUtils.isEmpty(content)) {
	    // 把内容按行分段，配置文字与图片
	    String[] strings = content.split("\n");
	    for (int i = 0; i < strings.length; i++) {
		String eachStr = strings[i];
		if (eachStr.endsWith(".jpg") || eachStr.endsWith(".png"))
		    editor.insertImage("", eachStr);
		else
		    editor.insertText(eachStr);
	    }
	}

	editor.setLayoutClickListener(new LayoutClickListener() {

	    @Override
	    public void onLayoutClick() {
		// 点击了编辑区布局
		layoutClicked = true;
	    }
	});

	contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
		// Height difference between the root view and the content area. Example: root 1920 and
		// content 1100 gives 820, which is above 500, so after a layout click the keyboard counts
		// as shown. When it drops back to 500 or below while shown, both flags reset.
		int height = contentLayout.getRootView().getHeight() - contentLayout.getHeight();
		if (layoutClicked) {
		    if (height > 500) {
			keyboardShown = true;
		    } else {
			if (keyboardShown) {
			    keyboardShown = false;
			    layoutClicked = false;
			}
		    }
		}
	    }
	});
    }

    /**
     * 上传一张图片
     */
    private void uploadImage(final String path) {
	// Shows a loading dialog, compresses the picture into a temporary file bounded by 800 by 800,
	// and posts it under "litpic" with custompath "nearby_activity". A compression exception is
	// only printed. On success the dialog closes, the path-to-URL pair is recorded, and the image
	// is inserted with both its local path and its URL; on failure the server message is toasted.
	DrabenoAlertDialog.loadDialog(context);
	String OutputDir = null;
	try {
	    OutputDir = IOUtil.createTempFilePath(savePath);
	    ImageUtil.compressImage(path, OutputDir, 800.0F, 800.0F);
	} catch (Exception e1) {
	    e1.printStackTrace();
	}
	RequestParams params = new RequestParams();
	File f = new File(OutputDir);
	try {
	    params.put("custompath", "nearby_activity");
	    params.put("litpic", f);
	    SystemManager.getInstance().fileclear(params, new OnAsynInsertListener() {

		@Override
		public void onInsertDone(String str) {
		    DrabenoAlertDialog.closeDialog();
		    // The map is updated first and then the list is appended, so uploadedPaths order
		    // matches the order of successful uploads, which onPicDelete indexes by position.
		    uploadedUrls.put(path, str);
		    uploadedPaths.add(path);
		    editor.insertImage(path, str);

		    Log.e("TAG", str);
		}

		@Override
		public void OnAsynRequestFail(String errcode,
			String errmsg) {
		    DrabenoAlertDialog.closeDialog();
		    Toast(errmsg);
		}
	    });
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    DrabenoAlertDialog.closeDialog();
	    Toast("图片上传失败");
	}
    }

    /**
     * Starts capture only if some app can handle ACTION_IMAGE_CAPTURE. The output is written to a
     * temp file whose Uri is kept in imageUri, and onActivityResult with code 100 uploads that
     * path. If no temp file is returned, imageUri keeps its earlier value.
     */
    private void startCamera() {
	try {
	    // 设置Action字段
	    Intent it = new Intent(//
	    MediaStore.ACTION_IMAGE_CAPTURE);
	    // 查看是否有摄像Activity,ResolveInfo是用来描述一个Android的组件。
	    if (it.resolveActivity(getPackageManager()) != null) {
		File img = FileUtil.getTempFile(FileUtil.FileType.IMG);
		if (img != null)
		    imageUri = Uri.fromFile(img);
		it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(it, 100);
	    }
	} catch (ActivityNotFoundException anf) {
	}
    }

    /** 弹出保存对话框 **/
    final void showSaveDialog() {
	// "不保存" closes the screen without setting a result. "保存" returns the same two extras as the
	// confirm button but skips its length check.
	new YMDialog(context).setContent("是否保存").setLeftButton("不保存", new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
	    }
	}).setRightButton("保存", new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		String newStr = editor.getEditorContent();
		content = editor.getRichEditData();
		Intent intent = new Intent();
		intent.putExtra("content", newStr);
		intent.putExtra("strContent", content);
		setResult(RESULT_OK, intent);
		finish();
	    }
	});
    }

    /**
     * Holds the server URL of the picture being deleted, sent to the delete endpoint as "type"; it
     * keeps its value between deletions.
     */
    private String fileType;

    /**
     * 当删除图片时，找到其对应的图片在服务器上的路径
     */
    @Override
    public void onPicDelete(int pos) {
	// pos is a position in uploadedPaths. Because HashMap keys are unique, the loop below matches
	// at most one entry.
	String path = uploadedPaths.get(pos);
	for (Entry<String, String> entry : uploadedUrls.entrySet())
	    if (path.equals(entry.getKey())) {
		fileType = entry.getValue();
	    }
	// 删除服务器上的文件
	if (NetUtil.isNetworkAvailable()) {
	    RequestParams params = new RequestParams();
	    params.put("type", fileType);
	    HttpUtil.postWithAuth("api/Common/delFile", true, params, new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
		    if (statusCode == 200) {
			String json = new String(binaryData);
			Response res = new Response(json);
			try {
			    JSONObject dataObject = res.getJSONObject();
			    if (dataObject.has("state")) {
				dataObject.getInt("state");
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}
	    });
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// The camera code passes even when data is null, because the capture app writes to
	// EXTRA_OUTPUT and may return no intent. Every other request code needs a non-null data
	// intent.
	if (requestCode == 100 || data != null) {
	    Uri originalUri;
	    switch (requestCode) {
	    case 300:// 打开图库获取图片的回调
		originalUri = data.getData();
		// 根据路径打开
		String path = fileUtils.getPathFromUri(originalUri);
		uploadImage(path);
		break;
	    case 100:// 打开摄像头的回调
		if (resultCode == Activity.RESULT_OK) {
		    if (imageUri != null) {
			String cameraPath = imageUri.getPath();
			uploadImage(cameraPath);
		    }
		}
		break;
	    // The picker screen reports the user's choice through the result intent's action: "10001"
	    // starts the camera, and "10002" opens the gallery with request code 300.
	    case 10002:
		String action = data.getAction();
		if (action.equals("10001"))// 选择相机
		    startCamera();
		else if (action.equals("10002")) {// 选择相册
		    Intent pickIntent = new Intent(Intent.ACTION_PICK);
		    pickIntent.setType("image/*");
		    startActivityForResult(pickIntent, pickRequestCode);
		}
		break;
	    default:
		break;
	    }
	}
    }

    @Override
    public void onBackPressed() {
	showSaveDialog();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_insertpic:
	    Intent intent = new Intent(IntroduceActivity.this, SelectPicPopupWindow.class);
	    startActivityForResult(intent, 10002);
	    overridePendingTransition(R.anim.action_sheet_show, R.anim.action_sheet_hide);
	    break;
	case R.id.btn_title_right:
	    // Example: with fromType 0 and 25 characters a toast is shown and the screen stays open.
	    // With fromType 2 any length is accepted.
	    if (fromType == 0 && (editor.getEditLength() > 2000 || editor.getEditLength() < 30)) {
		Toast("活动介绍在30-2000字之间");
		return;
	    }
	    String newStr = editor.getEditorContent();
	    content = editor.getRichEditData();
	    Intent intent2 = new Intent();
	    intent2.putExtra("content", newStr);
	    intent2.putExtra("strContent", content);
	    setResult(RESULT_OK, intent2);
	    finish();
	    break;

	default:
	    break;
	}
    }
}
