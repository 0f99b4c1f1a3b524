/*
 * Wraps a file attachment in a chat message. It can wrap a received TIMMessage or build a new one
 * from a local path, taking the file name from the last path segment. save downloads the file
 * bytes through the SDK callback and writes them to the Downloads directory, reporting the result
 * with a toast. showMessage shows the file name in a bubble and broadcasts the list position on a
 * long press.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevel.www.R;
import com.tencent.TIMFileElem;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.utils.ErrorCodeUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;

import java.io.File;

public class FileMessage extends Message {

    /**
     * Nullable; the toast branches in save check it, and getSummary falls back to a literal when
     * it is null.
     */
    Context mContext;

    public FileMessage(Context context, TIMMessage message) {
        this.message = message;
        mContext = context;
    }

    public FileMessage(Context context, String path) {
        mContext = context;
        message = new TIMMessage();
        TIMFileElem fileElem = new TIMFileElem();
        fileElem.setPath(path);
        // Uses the text after the last separator as the name only when such text exists. For
        // example, /sdcard/a.pdf gives a.pdf, while /sdcard/ or a path with no separator keeps the
        // whole path.
        if (path.lastIndexOf(File.separator) >= 0 && path.lastIndexOf(File.separator) + 1 < path.length()) {
            fileElem.setFileName(path.substring(path.lastIndexOf(File.separator) + 1));
        } else {
            fileElem.setFileName(path);
        }
        message.addElement(fileElem);
    }

    @Override
    public String getSummary() {
        return mContext != null ? mContext.getString(R.string.summary_file):"[文件]";
    }

    @Override
    public void save() {
        if (message != null){
            // Assumes the first element is a TIMFileElem; a different element type would fail this
            // cast.
            final TIMFileElem element = (TIMFileElem) message.getElement(0);
            if (element != null) {
                // The download is asynchronous, so the toasts appear later from the callback and
                // not when save returns.
                element.getFile(new TIMValueCallBack<byte[]>() {
                    @Override
                    public void onError(int code, String desc) {
                        ErrorCodeUtils.getErrorCodeCause(FileMessage.this.mContext,code,desc);
                    }

                    @Override
                    public void onSuccess(byte[] imgdata) {
                        // Keeps only the last /-separated segment, so a name that still holds a
                        // path is saved as its final part.
                        final String[] fileName = element.getFileName().split("/");
                        // createFile writes into the public Downloads directory; its boolean
                        // result selects between the success and failure toasts.
                        if (FileUtil.createFile(imgdata, fileName[fileName.length - 1], Environment.DIRECTORY_DOWNLOADS)){
                            if(mContext != null){
                                Toast.makeText(FileMessage.this.mContext, ((FileMessage.this.mContext).getString(R.string.file_path_msg_obtained)), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            if(mContext != null){
                                Toast.makeText(FileMessage.this.mContext, (mContext).getString(R.string.file_save_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }


                });
            }
        }
    }

    /**
     * 显示消息
     *
     * @param holder  平台定义的界面单元，直接使用
     * @param context 显示消息的上下文，Activity动态加载消息单元界面时需要
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, final Context context, final int position) {
        clearView(holder,context);
        // Returning after clearView leaves an empty bubble and skips showStatus.
        if (message == null)
            return;
        TIMFileElem fileElem = (TIMFileElem) message.getElement(0);

        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setBackgroundResource(isSelf()?R.drawable.bubble_mine:R.drawable.bubble_mine2);
        // Text color is black33 for both sides; only the bubble background depends on isSelf.
        text.setTextColor(context.getResources().getColor(R.color.black33));
        if (fileElem != null){
            text.setText(fileElem.getFileName());
        }
        else{
            text.setText("未知文件");
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        getBubbleView(holder, context).addView(text,lp);
        text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(context != null){
                    Intent msg = new Intent("tim_msg_onlong_click_event");
                    msg.putExtra("msgIndex", position);
                    context.sendBroadcast(msg);
                }
                // Returning false leaves the long press unconsumed after the broadcast is sent.
                return false;
            }
        });
        showStatus(holder);
    }
}
