/*
 * Shows a group's QR code, logo and name taken from the launching intent, and lets the user save
 * the QR image to device storage or share it. onCreate reads the three extras and then initViews
 * binds the views, loads both images with Picasso and wires the buttons. The save path downloads
 * the QR bytes over HTTP behind a loading dialog, writes them to a timestamp-named .jpg in a
 * cache-derived folder, and asks the media scanner to index it. The share path launches
 * SharePopupWindow as an activity, with extras built from string resources and the group fields.
 */
package com.caltevel.www.user.group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.util.DateUtils;
import com.drabeno.util.NetUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.widget.SharePopupWindow;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.roger.quickviewpage.imagecache.DiskCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.apache.http.Header;

/**
 * 二维码界面
 *
 * @ClassName GroupQRActivity
 */
public class GroupQRActivity extends DrabenoActivity {

    /**
     * Filled from intent extras in onCreate before initViews reads them; the save and share
     * actions read qrCodeUrl again later, when clicked.
     */
    String qrCodeUrl, groupName;
    private String logoUrl;
    /**
     * Self-reference so the anonymous listeners and the download callback can reach the activity
     * instead of their own inner-class this.
     */
    GroupQRActivity activity = this;

    private ImageView qrImage, logoImage;
    private TextView nameView, titleView;
    private Button saveButton, shareButton, backButton, backButton2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there looks up
        // views inside this layout.
        activity.setContentView(R.layout.v61_group_qr_layout);
        Intent intent = activity.getIntent();
        // Any of these extras may be absent; empty or missing URLs are replaced with a default
        // image in initViews.
        qrCodeUrl = intent.getStringExtra("ucg_qrcode");
        logoUrl = intent.getStringExtra("ucg_logo");
        groupName = intent.getStringExtra("ucg_name");
        initViews();
    }

    private void initViews() {
        backButton = (Button) activity.findViewById(R.id.btn_back);
        // The layout's standard back button is hidden, and the second one is styled and made to
        // close the screen instead.
        backButton.setVisibility(View.GONE);
        backButton2 = (Button) activity.findViewById(R.id.btn_back_2);
        backButton2.setBackgroundResource(R.drawable.btn_back);
        backButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText("二维码");

        qrImage = (ImageView) this.findViewById(R.id.ucg_qr_image);
        // TextUtils.isEmpty is true for both null and "", so a missing qrCodeUrl loads the default
        // image path built by HttpUtil; if loading still fails, the error drawable is shown.
        String targetQrCode = !TextUtils.isEmpty(qrCodeUrl) ? qrCodeUrl : HttpUtil.buildResourceUrl("/Public/image/default.png");
        Picasso.with(activity)
                .load(targetQrCode)
                .error(com.drabeno.R.drawable.no_image)
                .into(qrImage);

        logoImage = (ImageView) this.findViewById(R.id.ucg_avatar);
        String targetLogo = !TextUtils.isEmpty(logoUrl) ? logoUrl : HttpUtil.buildResourceUrl("/Public/image/default.png");
        Picasso.with(activity)
                .load(targetLogo)
                .error(com.drabeno.R.drawable.no_image)
                .into(logoImage);

        nameView = (TextView) this.findViewById(R.id.ucg_title);
        nameView.setText(FieldVal.value(groupName));
        saveButton = (Button) this.findViewById(R.id.ucg_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQrCode();
            }
        });
        shareButton = (Button) this.findViewById(R.id.ucg_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and download URL come from string resources, the QR URL is sent as the
                // picture, and the group name is embedded in the message text.
                Intent in = new Intent(activity, SharePopupWindow.class);
                in.putExtra("title", activity.getResources().getString(R.string.v618_group_share_title));
                in.putExtra("app_download_url", activity.getResources().getString(R.string.v618_group_share_url));
                in.putExtra("litpic", FieldVal.value(qrCodeUrl));
                in.putExtra("content", "我在喊一喊群“" + FieldVal.value(groupName) + "”中，您也赶快来加入吧！");
                activity.startActivity(in);
                // Called right after startActivity so the custom enter and exit animations apply
                // to this transition.
                activity.overridePendingTransition(R.anim.item_enter, R.anim.windows_out_anim);
            }
        });
    }

    /**
     * Broadcasts a media-scanner request for the given file path so gallery apps can list the new
     * image; it is static and takes a Context so the download callback can call it.
     */
    static void scanMedia(Context context, String str) {
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(str)));
        context.sendBroadcast(localIntent);
    }

    protected void saveQrCode() {
        // The dialog opens first, and each outcome closes it: the offline branch, the finally
        // block of onSuccess, and onFailure.
        DrabenoAlertDialog.loadDialog(this);
        if (NetUtil.isNetworkAvailable()) {
            // The download runs asynchronously, and its result arrives in the handler callbacks
            // below.
            HttpUtil.getBinary(
                    FieldVal.value(qrCodeUrl),
                    new BinaryHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                            // Nothing is done once the activity is going away
                            if (activity == null || activity.isFinishing())
                                return;
                            // Declared outside the try so the finally block can release them even
                            // when an exception is thrown partway through.
                            DiskCache cache = null;
                            FileOutputStream fileOutputStream = null;
                            try {
                                cache = DiskCache.openCache();
                                // The folder is the cache root plus a subfolder named by a string
                                // resource; the result of mkdirs is ignored, so a folder that
                                // cannot be created surfaces as an exception from FileOutputStream
                                // and ends in the failure toast.
                                File pic_dir = new File(cache.createFilePath(activity.getResources().getString(R.string.v61share_qrcode_file_root)));
                                File qr_dir = pic_dir;
                                qr_dir.mkdirs();
                                // The name comes from DateUtils.generateTimestampId, so later
                                // saves get new files rather than overwriting earlier ones, as
                                // long as the ids differ.
                                File qr_file = new File(qr_dir, DateUtils.generateTimestampId() + ".jpg");
                                fileOutputStream = new FileOutputStream(qr_file);
                                fileOutputStream.write(bytes);
                                URL qr_url = qr_file.toURL();
                                // The path of the file URL is what the media scanner receives.
                                scanMedia(activity, qr_url.getPath());
                                new ToastMakeText(activity).showToast("保存成功");
                            } catch (Exception e) {
                                e.printStackTrace();
                                new ToastMakeText(activity).showToast("下载失败,请重新下载");
                            } finally {
                                // Flush and close each sit in their own try block, so a failed
                                // flush still lets close run.
                                DrabenoAlertDialog.closeDialog();
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        fileOutputStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (cache != null) {
                                    try {
                                        cache.clearCache();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, byte[] responseBody, Throwable error) {
                            // The dialog is closed here as well, so a failed download does not
                            // leave it open.
                            new ToastMakeText(activity).showToast("下载失败,请重新下载");
                            DrabenoAlertDialog.closeDialog();
                        }
                    }
            );
        } else {
            // With no network, no request is made; the dialog closes at once and the library's
            // network-error string is shown.
            DrabenoAlertDialog.closeDialog();
            new ToastMakeText(this).showToast(DrabenoApplication.getContext().getString(com.drabeno.R.string.T_network_error));
        }
    }

}
