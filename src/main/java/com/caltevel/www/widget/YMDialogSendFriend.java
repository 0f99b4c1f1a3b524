/*
 * Wraps a non-cancelable dialog built from the send-friend layout, with a title, image, message,
 * text field and two buttons. The constructor shows the dialog at once, so it is visible before
 * any setter runs. Each setter returns the same instance, which lets callers chain calls such as
 * setTitle, setMessage and the two click-listener setters. Because the back key can't close it, a
 * button listener must call dismiss() to close the dialog.
 */
package com.caltevel.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.http.HttpUtil;
import com.caltevel.www.R;
import com.squareup.picasso.Picasso;

public class YMDialogSendFriend {

    private Dialog dialog;
    private TextView messageView, titleView;
    private ImageView imageView;
    private Context context;
    private EditText editText;
    private TextView leftButton, rightButton;
    /**
     * Held only so the chained setters can return it; it is the same object as this.
     */
    private YMDialogSendFriend self = this;

    public YMDialogSendFriend(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.fslp_dialog);
        dialog.setContentView(R.layout.dialog_send_friend_layout);
        titleView = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
        imageView = (ImageView) dialog.findViewById(R.id.dialogImageView);
        messageView = (TextView) dialog.findViewById(R.id.dialogMessageTextView);
        editText=(EditText)dialog.findViewById(R.id.dialogEditText);
        leftButton = (TextView) dialog.findViewById(R.id.dialogLeftBtn);
        rightButton = (TextView) dialog.findViewById(R.id.dialogRightBtn);
        // With cancelable off, back presses and outside touches don't close the dialog, so
        // dismiss() is the only way to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public YMDialogSendFriend setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        return self;
    }

    public YMDialogSendFriend setTitle(String title) {
        titleView.setText(title);
        return self;
    }

    public void dismiss() {
        // Returns quietly if the dialog is already hidden, so calling dismiss() twice is harmless.
        if (dialog == null || !dialog.isShowing())
            return;
        dialog.dismiss();
    }

    public YMDialogSendFriend setRightClickListener(
            View.OnClickListener listener) {

        rightButton.setOnClickListener(listener);
        return self;
    }

    public YMDialogSendFriend loadImage(String url) {
        // A null or empty url leaves the image view unchanged. A failed download shows the
        // pic_default drawable instead.
        if (url != null && !url.equals("")) {
            Picasso.with(context)
                    .load(TextUtils.isEmpty(url) ? HttpUtil.buildResourceUrl("/Public/image/default.png") : url)
                    .error(R.drawable.pic_default)
                    .into(imageView);
        }
        return self;
    }

    public YMDialogSendFriend setMessage(String message) {
        messageView.setText(message);
        return self;
    }
}
