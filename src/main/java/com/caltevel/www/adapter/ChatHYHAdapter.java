/*
 * Binds a list of shouts (ShoutContent) to rows that show a caption, an optional picture, a voice
 * clip, a countdown until the shout expires, and the reply sessions under it. getView inflates a
 * row or reuses one through the Hv holder, rebuilds the reply sub-rows, then hands the countdown,
 * reply-button and colour choices to bindCountdownState. refreshVisibleItems reapplies the same
 * timed rules to rows already on screen without rebinding them. A reply runs reply → startReply →
 * loadReplyStatus → a broadcast that opens the chat. Voice playback shares one MediaPlayer plus
 * playingUrl, currentPosition and previousPosition across all rows, so starting a clip releases
 * whichever one was playing.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynInsertListener;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.ShoutManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.DateUtil;
import com.drabeno.util.IOUtil;
import com.drabeno.util.IOUtil.CacheCompleteListener;
import com.drabeno.widget.MyListView;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.ReplySession;
import com.caltevel.www.entity.ShoutContent;
import com.caltevel.www.session.SessionFramgent;
import com.caltevel.www.utils.AudioUtils;
import com.caltevel.www.widget.ActivityCommon;
import com.caltevel.www.widget.DashedLineView;
import com.caltevel.www.widget.ImageShow;
import com.caltevel.www.widget.YMDialog;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.model.TextMessage;
import com.tencent.qcloud.timchat.utils.ErrorCodeUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 聊天适配器
 */
public class ChatHYHAdapter extends BasicAdapter {
    /**
     * The one player shared by every row. playVoice releases any earlier instance before it
     * creates a new one, and stopPlaying releases it and sets it back to null.
     */
    public MediaPlayer player;
    /**
     * Host activity. It supplies resources, dialogs and broadcasts, and several async callbacks
     * check its isFinishing before they touch the UI.
     */
    Activity activity = null;
    private MyListView listView = null;
    /**
     * Read once in the constructor. Its id is compared with from_uid to tell the user's own shouts
     * from received ones, and reply() treats null as a lost session.
     */
    User currentUser = null; // 当前用户
    /**
     * Local file path of the clip now playing, or null when idle. playVoice compares a new path
     * with it, so tapping the same clip twice stops it.
     */
    private String playingUrl;
    /**
     * Set by playVoice to currentPosition after a start attempt, so the next tap can reset that
     * earlier row's icon; -1 means nothing has played yet. currentPosition below holds the playing
     * row's position plus one and is what stopPlaying resets.
     */
    int previousPosition = -1;// 上次播放语音位置
    // 播放语音标示
    int currentPosition = -1;

    /**
     * Kept in a field so a new lost-session dialog first dismisses the one that may still be open.
     */
    YMDialog2 replyDialog = null;

    /**
     * Told after a shout has been deleted on the server and removed from the local database and
     * the list.
     */
    OnChatHyhMessageListener messageListener = null;

    /**
     * The list view is kept so that adapter positions can be mapped to on-screen children in
     * resetPlayingIcon and refreshVisibleItems.
     */
    public ChatHYHAdapter(Activity activity, MyListView listView, SessionFramgent sessionFramgent, OnChatHyhMessageListener lis) {
        this.activity = activity;
        this.listView = listView;
        this.messageListener = lis;
        currentUser = DrabenoService.getInstance().getCurrentUser(activity);
    }

    /**
     * Returns BasicAdapter's items element at that position without a cast; callers cast it to
     * ShoutContent.
     */
    public DrabenoEntity_I getEntity(int position) {
        return items.get(position);
    }

    /**
     * 回复
     */
    public void reply(final ShoutContent shoutContent) {

        // With no current user, no reply starts. The user gets a dialog whose confirm button logs
        // out and returns to the guide screen.
        if (currentUser == null) {
            if (null != replyDialog) {
                replyDialog.dismiss();
            }

            // Title, message and button text come from string resources. The confirm listener
            // dismisses this same instance before logout() tears down the session.
            replyDialog = new YMDialog2(activity).setTitle(activity.getResources().getString(R.string.app_dialog_title)).setMessage(activity.getResources().getString(R.string.app_disconnect))
                    .setConfirmText(activity.getResources().getString(R.string.app_disconnect_goto)).setOnConfirmListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            replyDialog.dismiss();
                            logout();
                        }
                    });
        } else {
            // The loading dialog opened here is closed in loadReplyStatus's callbacks, not in
            // startReply's.
            DrabenoAlertDialog.loadDialog(activity);
            // Success and failure of startReply both go on to loadReplyStatus, so the reply status
            // is fetched even when registering the reply fails. The activity check keeps a
            // finished screen from being touched.
            UserManager.getInstance().startReply(currentUser.id, shoutContent.from_uid, shoutContent.id, new OnAsynGetOneListener() {

                @Override
                public void OnAsynRequestFail(String arg0, String arg1) {
                    if (activity != null && !activity.isFinishing()) {
                        loadReplyStatus(shoutContent);
                    }
                }

                @Override
                public void OnGetOneDone(DrabenoEntity_I arg0) {
                    if (activity != null && !activity.isFinishing()) {
                        loadReplyStatus(shoutContent);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for the reply status of this shout and sender and gets a Friend back. If
     * that friend has no open session (hasactivitysession ≤ 0), it broadcasts the chat-open
     * intent, expands the row, clears the unread counts and marks the shout read in the local
     * database. Otherwise it shows a notice that another session with this user is still running.
     */
    private void loadReplyStatus(final ShoutContent shoutContent) {
        UserManager.getInstance().getReplyStatus(shoutContent.id, shoutContent.from_uid, new OnAsynGetOneListener() {

            @Override
            public void OnGetOneDone(DrabenoEntity_I entityin) {
                // Closed before the activity check, so the loader also closes when the screen has
                // already gone.
                DrabenoAlertDialog.closeDialog();
                if (activity != null && !activity.isFinishing()) {

                    // The result is cast to Friend, so the manager must deliver that type for this
                    // call.
                    Friend user = (Friend) entityin;
                    if (user.hasactivitysession <= 0) {
                        Intent intent = new Intent("roster.reply.update.hyh.message");
                        intent.putExtra("user_id", String.valueOf(user.fid));
                        // The display name is the first non-empty value of notes, nickname and
                        // username, each passed through FieldVal.value. For example, empty notes
                        // and the nickname "Lee" give "Lee". When notes is non-empty, user.notes
                        // itself is sent.
                        intent.putExtra("username",
                                FieldVal.value(user.notes).equals("") ? (FieldVal.value(user.nickname).equals("") ? FieldVal.value(user.username) : FieldVal.value(user.nickname)) : user.notes);
                        intent.putExtra("head", user.head);
                        intent.putExtra("isbusiness", user.isbusiness);
                        intent.putExtra("isfriend", user.isfriend);
                        intent.putExtra("hyhid", user.hyhId);
                        // isGovSessionEnd mirrors the shout's isExpire flag, which the countdown
                        // code keeps up to date, so the receiver learns whether the shout has run
                        // out.
                        if (shoutContent.isExpire) {
                            intent.putExtra("isGovSessionEnd", true);
                        } else {
                            intent.putExtra("isGovSessionEnd", false);
                        }
                        activity.sendBroadcast(intent);
                        // Expanding the row and zeroing each session's unreadMsgNumber only change
                        // the in-memory model; the row shows this on its next bind.
                        shoutContent.isunfold = true;
                        for (ReplySession replySession : shoutContent.replySessionList) {
                            replySession.unreadMsgNumber = 0;
                        }
                        // Read state is written back only on the first change from 0 to 1, so
                        // repeated replies don't reopen the database.
                        if (shoutContent.is_read == 0) {
                            shoutContent.is_read = 1;
                            DrabenoDBHelper shoutDb = null;
                            try {
                                // The helper is typed for ShoutContent and closed in finally. An
                                // update error is dropped silently and the in-memory flag stays 1.
                                shoutDb = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
                                shoutDb.update(shoutContent);
                                if (null == shoutDb) {
                                    return;
                                }
                            } catch (Exception e1) {
                            } finally {
                                if (null != shoutDb) {
                                    try {
                                        shoutDb.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    } else {
                        // Shown when hasactivitysession is positive: a notice that another session
                        // with this user is unfinished, with a close button that only dismisses
                        // it.
                        final YMDialog2 dialog = new YMDialog2(activity);
                        dialog.setTitle("提示").setMessage("您和该用户有其他会话未结束，暂时不能再回复新的喊一喊!").setConfirmText("关闭").setOnConfirmListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void OnAsynRequestFail(String msgcode, String msg) {
                // Closes the loader and toasts the server message with its code in brackets, for
                // example "busy[500]".
                DrabenoAlertDialog.closeDialog();
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, msg + "[" + msgcode + "]", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 增加新消息，聊天信息
     */
    public void addItems(LinkedList<ShoutContent> items, boolean isAddHead) {
        // With isAddHead the new items go in front starting at index 0 and keep their own order;
        // otherwise they are appended. Either way the list redraws once.
        if (isAddHead) {
            self.items.addAll(0, items);
        } else {
            self.items.addAll(items);
        }
        self.notifyDataSetChanged();
    }

    /**
     * 时间格式化
     */
    private String formatDuration(long totalSeconds) {
        // Splits seconds into hours, minutes and seconds, padding each to two digits. For example,
        // 3725 gives 1 h, 2 min, 5 s, shown as "01:02:05". Hours of 100 or more print with three
        // digits. Callers pass only remaining time while the shout is still live, so the input is
        // not negative.
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 3600 % 60;
        return (hours < 10 ? "0" + hours : "" + hours) + ":"
                + (minutes < 10 ? "0" + minutes : "" + minutes) + ":"
                + (seconds < 10 ? "0" + seconds : "" + seconds);

    }

    /**
     * Clears playingUrl first so the next tap on the same clip starts it again. It then stops and
     * releases the player, tells AudioUtils that playback has ended, and resets the icon of the
     * row at currentPosition. The completion listener in playVoice also runs it when a clip ends.
     */
    public void stopPlaying() {
        playingUrl = null;
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
                AudioUtils.setAudioPlaying(activity, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the icon is reset even if releasing the player threw.
        resetPlayingIcon(currentPosition);
    }

    /**
     * 重置播放图标
     */
    public void resetPlayingIcon(int mcurrentPosition) {
        // Turns an adapter position into a child index by subtracting the first visible position.
        // For example, position 7 with first visible 5 gives child 2. A position scrolled off
        // screen matches no child and nothing is changed.
        View pv = null;
        int index = mcurrentPosition
                - listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (i == index) {
                pv = listView.getChildAt(i);
                break;
            }
        }
        if (pv != null) {
            try {
                // Puts back the resting drawable. The cast to AnimationDrawable throws if that
                // resource is not an animation, and the empty catch absorbs the failure.
                ImageView pi = (ImageView) pv.findViewById(R.id.playIcon);
                if (pi != null) {
                    pi.setImageResource(R.drawable.play_voice_3);

                    AnimationDrawable frameAnimation = (AnimationDrawable) pi.getDrawable();
                    if (null != frameAnimation && !frameAnimation.isRunning()) {
                        frameAnimation.stop();
                    }

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 刷新可见项的倒计时
     */
    public void refreshVisibleItems() {
        // For each on-screen child, it wraps the child's views in an Hv and reapplies the
        // countdown, owner tag, reply button and colours. This mirrors the timed part of
        // bindCountdownState but leaves the reply sub-rows as they are. A failing row is skipped
        // by the catch and the loop moves on.
        int visibleitems = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            try {
                View mViews = listView.getChildAt(i);

                // Child i is paired with entity firstVisible + i - 1. This is an offset of one,
                // like the position + 1 stored in currentPosition when a clip starts.
                final ShoutContent shoutContent = (ShoutContent) getEntity(visibleitems + i - 1);
                // A fresh Hv is built with findViewById on the child instead of being read from
                // the child's tag.
                final Hv itemholder = new Hv(this, mViews);
                long currentTime = System.currentTimeMillis();
                // The expiry instant in milliseconds: creation time plus active span. For example,
                // ctime 1,000,000 and activetime 3,600,000 expire at 4,600,000. At 1,600,000 the
                // countdown gets 3,000,000 / 1000 = 3000 s, shown as "00:50:00".
                long e3d = shoutContent.activetime + shoutContent.ctime;
                boolean isHuifu = false;
                // A shout counts as replied once any session has unread messages or a last
                // message. Here an unread count alone is enough, while getView looks only at
                // sessions that have content.
                for (ReplySession replySession : shoutContent.replySessionList) {
                    if (replySession.unreadMsgNumber > 0 || !TextUtils.isEmpty(replySession.lastContent)) {
                        isHuifu = true;
                        break;
                    }
                }
                if (e3d > currentTime) {
                    // Once replied, the label and timer text are blanked, but the row keeps the
                    // active style.
                    itemholder.countdownLabel.setText(isHuifu ? "" : "剩余时间：");
                    itemholder.countdownText.setText(isHuifu ? "" : formatDuration((e3d - currentTime) / 1000));
                    itemholder.countdownText.setTextColor(Color.parseColor("#ff340c"));
                    if (currentUser.id == shoutContent.from_uid) {
                        itemholder.ownerTag.setVisibility(View.VISIBLE);
                    } else {
                        itemholder.ownerTag.setVisibility(View.GONE);
                    }
                    // Marks the shout as live, so the expired branch sends its broadcast once when
                    // the countdown passes zero.
                    shoutContent.isExpire = false;

                    // Tapping the expand area toggles the reply list and stores the state in
                    // isunfold, so later binds keep it. The branch for a receiver who has not
                    // replied removes this listener again.
                    itemholder.expandArea.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!shoutContent.isunfold) {
                                itemholder.replyListLayout.setVisibility(View.VISIBLE);
                                shoutContent.isunfold = true;
                            } else {
                                itemholder.replyListLayout.setVisibility(View.GONE);
                                shoutContent.isunfold = false;
                            }
                        }
                    });
                    // Owner view: the button counts the sessions with a last message and toggles
                    // the list. For example, three sessions of which two have lastContent read
                    // "2人回复".
                    if (currentUser.id == shoutContent.from_uid) {
                        int replyCount = 0;
                        for (ReplySession replySession : shoutContent.replySessionList) {
                            if (!TextUtils.isEmpty(replySession.lastContent)) {
                                replyCount++;
                            }
                        }
                        itemholder.replyCountButton.setText(replyCount + "人回复");
                        itemholder.replyCountButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!shoutContent.isunfold) {
                                    itemholder.replyListLayout.setVisibility(View.VISIBLE);
                                    shoutContent.isunfold = true;
                                } else {
                                    itemholder.replyListLayout.setVisibility(View.GONE);
                                    shoutContent.isunfold = false;
                                }
                            }
                        });
                        // continue skips the colour step below, so an owner's live row keeps the
                        // colours it already had.
                        continue;
                    } else if (isHuifu && shoutContent.is_read != 0) {
                        itemholder.replyCountButton.setText("已回复");
                        itemholder.replyCountButton.setBackgroundResource(android.R.color.transparent);
                        itemholder.replyCountButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!shoutContent.isunfold) {
                                    itemholder.replyListLayout.setVisibility(View.VISIBLE);
                                    shoutContent.isunfold = true;
                                } else {
                                    itemholder.replyListLayout.setVisibility(View.GONE);
                                    shoutContent.isunfold = false;
                                }

                            }
                        });
                    } else {
                        // Receiver who has not replied: a filled button that starts reply(), with
                        // the list collapsed and the expand area disabled. The same layout params
                        // are read before and set back after the 10-pixel side padding.
                        itemholder.replyCountButton.setBackgroundResource(R.drawable.btn_box_unread);
                        itemholder.replyCountButton.setText("立即回复");
                        itemholder.replyCountButton.setTextColor(activity.getResources().getColor(R.color.white));
                        shoutContent.isunfold = false;
                        itemholder.replyListLayout.setVisibility(View.GONE);
                        ViewGroup.LayoutParams lp = itemholder.replyCountButton.getLayoutParams();
                        itemholder.replyCountButton.setPadding(10, 0, 10, 0);
                        itemholder.replyCountButton.setLayoutParams(lp);
                        itemholder.replyCountButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reply(shoutContent);

                            }
                        });
                        itemholder.expandArea.setOnClickListener(null);
                    }

                    // Active-row colour set; the expired branch below applies its own set.
                    itemholder.itemBackground.setBackgroundColor(Color.parseColor("#d9efff"));
                    itemholder.topBorderView.setBackgroundColor(Color.parseColor("#c1e1fa"));
                    itemholder.bottomBorderView.setBackgroundColor(Color.parseColor("#c1e1fa"));

                } else {
                    // Expired: the remaining-time label stays, the value reads as expired in grey,
                    // and the owner tag is hidden.
                    itemholder.countdownLabel.setText("剩余时间：");
                    itemholder.countdownText.setText("已过期");
                    itemholder.ownerTag.setVisibility(View.GONE);
                    itemholder.countdownText.setTextColor(Color.parseColor("#949494"));
                    // isExpire guards the broadcast, so a shout announces its expiry once per
                    // change from live to expired, not on every refresh.
                    if (!shoutContent.isExpire) {
                        shoutContent.isExpire = true;
                        activity.sendBroadcast(new Intent("expire_hyh_update_msg"));
                    }
                    // Owner view after expiry: the same reply count as while live, now on a
                    // transparent background, and still toggling the list.
                    if (currentUser.id == shoutContent.from_uid) {
                        int replyCount = 0;
                        for (ReplySession replySession : shoutContent.replySessionList) {
                            if (!TextUtils.isEmpty(replySession.lastContent)) {
                                replyCount++;
                            }
                        }
                        itemholder.replyCountButton.setText(replyCount + "人回复");
                        itemholder.replyCountButton.setBackgroundResource(android.R.color.transparent);
                        itemholder.replyCountButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!shoutContent.isunfold) {
                                    itemholder.replyListLayout.setVisibility(View.VISIBLE);
                                    shoutContent.isunfold = true;
                                } else {
                                    itemholder.replyListLayout.setVisibility(View.GONE);
                                    shoutContent.isunfold = false;
                                }
                            }
                        });
                    } else {
                        // After expiry a receiver can no longer reply. A replied row toggles its
                        // list, and a row without a reply shows a plain label with no click
                        // action.
                        if (isHuifu) {
                            itemholder.replyCountButton.setText("已回复");
                            itemholder.replyCountButton.setBackgroundResource(android.R.color.transparent);
                            itemholder.replyCountButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (!shoutContent.isunfold) {
                                        itemholder.replyListLayout.setVisibility(View.VISIBLE);
                                        shoutContent.isunfold = true;
                                    } else {
                                        itemholder.replyListLayout.setVisibility(View.GONE);
                                        shoutContent.isunfold = false;
                                    }
                                }
                            });
                        } else {
                            itemholder.replyCountButton.setText("未回复");
                            itemholder.replyCountButton.setBackgroundResource(android.R.color.transparent);
                            itemholder.replyCountButton.setOnClickListener(null);
                        }

                    }

                    itemholder.itemBackground.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    itemholder.topBorderView.setBackgroundColor(Color.parseColor("#ececec"));
                    itemholder.bottomBorderView.setBackgroundColor(Color.parseColor("#ececec"));
                }
            } catch (Exception e) {
            }

        }

    }

    @Override
    public int getCount() {
        // The row count is the size of BasicAdapter's items list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position itself, so ids shift when items are inserted at the head or
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // A recycled row reuses the Hv stored as its tag. Binding then resets the reply button
        // style, rebuilds the reply sub-rows from the sessions, updates the unread badge and calls
        // bindCountdownState for caption, voice, countdown and button state. Long-press delete and
        // the avatar come last.
        final Hv itemholder;
        final ShoutContent shoutContent = (ShoutContent) getEntity(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_chat_item, null);
            itemholder = new Hv(this, convertView);
            convertView.setTag(itemholder);
            convertView.setTag(R.id.position, position);
        } else {
            itemholder = (Hv) convertView.getTag();
        }
        String relativeTimeStr = DateUtil.toRelativeTime(shoutContent.ctime);
        // The same relative time is labelled as published for the user's own shout and as received
        // otherwise.
        itemholder.publishTimeText.setText(shoutContent.from_uid == currentUser.id ? "于" + relativeTimeStr + "发布" : "于" + relativeTimeStr + "收到");
        // Black text on a transparent background is restored on every bind, so the filled white
        // style of another shout does not stay on a recycled row.
        itemholder.replyCountButton.setTextColor(activity.getResources().getColor(R.color.black));
        itemholder.replyCountButton.setBackgroundResource(android.R.color.transparent);
        // Sends a C2C text, a fixed prefix plus the caption, to every session user that passes the
        // check below. isSendToBiz starts false, and the first callback to arrive, success or
        // error, sets it and closes the loader. So only one toast or error appears however many
        // messages go out.
        itemholder.ownerTag.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shoutContent.isSendToBiz = false;
                DrabenoAlertDialog.loadDialog(activity);
                boolean sent = false;
                for (final ReplySession replySession : shoutContent.replySessionList) {
                    // Sessions with a non-positive `user_id` are skipped. Nothing is sent unless
                    // the host is a `ZhuyeActivity`. When nothing is sent, the loading dialog
                    // opened above is closed after the loop.
                    if (replySession.user_id > 0 && activity instanceof ZhuyeActivity) {
                        sent = true;
                        TIMManager.getInstance().getConversation(TIMConversationType.C2C, replySession.user_id + "").sendMessage(
                                new TextMessage("我要" + FieldVal.value(shoutContent.caption)).getMessage(), new TIMValueCallBack<TIMMessage>() {

                                    @Override
                                    public void onSuccess(TIMMessage message) {
                                        // MessageEvent is told about new traffic with a null
                                        // message before the toast.
                                        MessageEvent.getInstance().onNewMessage(null);
                                        if (!shoutContent.isSendToBiz) {
                                            DrabenoAlertDialog.closeDialog();
                                            shoutContent.isSendToBiz = true;
                                            Toast.makeText(context, context.getText(R.string.chat_hyh_send_yw_success), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        if (!shoutContent.isSendToBiz) {
                                            try {
                                                DrabenoAlertDialog.closeDialog();
                                                shoutContent.isSendToBiz = true;
                                            } catch (Exception e) {
                                            }
                                            // The failure code and description go to
                                            // ErrorCodeUtils together with the activity.
                                            ErrorCodeUtils.getErrorCodeCause(activity, code, desc);
                                        }

                                    }
                                });
                    }
                }
                if (!sent) {
                    DrabenoAlertDialog.closeDialog();
                }

            }
        });


        // The first row hides its dashed separator with INVISIBLE, which keeps its space.
        if (position == 0) {
            itemholder.dashedLine.setVisibility(View.INVISIBLE);
        } else {
            itemholder.dashedLine.setVisibility(View.VISIBLE);
        }

        // The list starts visible and empty; bindCountdownState decides its final visibility
        // later.
        itemholder.replyListLayout.setVisibility(View.VISIBLE);
        itemholder.replyListLayout.removeAllViews();
        boolean isHuifu = false;
        boolean isUnReadHuifu = false;
        itemholder.replyListLayout.removeAllViews();
        // Only sessions with a non-empty lastContent get a sub-row. isHuifu is set for each of
        // them, and isUnReadHuifu only when that session has unread messages and the shout has not
        // yet expired.
        for (ReplySession replySession : shoutContent.replySessionList) {
            if (!TextUtils.isEmpty(replySession.lastContent)) {
                if (replySession.unreadMsgNumber > 0 || !TextUtils.isEmpty(replySession.lastContent)) {
                    isHuifu = true;
                }
                if (replySession.unreadMsgNumber > 0 && shoutContent.activetime + shoutContent.ctime - System.currentTimeMillis() > 0) {
                    isUnReadHuifu = true;
                }

                // Each sub-row is inflated fresh, because removeAllViews above dropped the earlier
                // ones.
                View view = LayoutInflater.from(activity).inflate(R.layout.listitem_reply_buzz, null);
                RemoteImageView avatarView = (RemoteImageView) view.findViewById(R.id.avatar);
                TextView nameTextView = (TextView) view.findViewById(R.id.name);

                TextView unReadNumberTxtView = (TextView) view.findViewById(R.id.dot_img_num_txt);

                TextView timeTextView = (TextView) view.findViewById(R.id.time);
                TextView contentTextView = (TextView) view.findViewById(R.id.content);
                View bottom_line = (View) view.findViewById(R.id.bottom_line);
                RelativeLayout reLayout = (RelativeLayout) view.findViewById(R.id.replay_reLayout);
                nameTextView.setText(replySession.user_name);
                // The avatar is loaded only when a URL is present; a failed load shows the default
                // head.
                if (!TextUtils.isEmpty(replySession.user_head)) {
                    Picasso.with(context)
                            .load(replySession.user_head)
                            .error(R.drawable.defalt_head).into(avatarView);
                }
                // The unread bubble shows only while the shout is live; after expiry it is hidden
                // and reset to 0.
                if (replySession.unreadMsgNumber > 0 && shoutContent.activetime + shoutContent.ctime - System.currentTimeMillis() > 0) {
                    unReadNumberTxtView.setVisibility(View.VISIBLE);
                    unReadNumberTxtView.setText(String.valueOf(replySession.unreadMsgNumber));
                } else {
                    unReadNumberTxtView.setVisibility(View.GONE);
                    unReadNumberTxtView.setText(String.valueOf(0));
                }

                contentTextView.setText(FieldVal.value(replySession.lastContent));
                timeTextView.setText(replySession.lastTime > 0 ? TimeUtil.getTimeStr(activity, replySession.lastTime) : "");
                bottom_line.setBackgroundColor(Color.parseColor("#ececec"));
                // The tag holds user_id as a string and the click handler parses it back to a
                // long, so the request uses the id of the clicked view.
                reLayout.setTag(String.valueOf(replySession.user_id));
                reLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DrabenoAlertDialog.loadDialog(activity);
                        // Fetches the friend, clears this session's unread count, marks the shout
                        // read in the database the first time, and then broadcasts the same
                        // chat-open intent as loadReplyStatus.
                        UserManager.getInstance().getFriendInfo(Long.parseLong(v.getTag().toString()), new OnAsynGetOneListener() {

                            @Override
                            public void OnGetOneDone(DrabenoEntity_I entityin) {
                                DrabenoAlertDialog.closeDialog();
                                if (activity != null && !activity.isFinishing()) {

                                    // 清除未读数
                                    replySession.unreadMsgNumber = 0;
                                    if (shoutContent.is_read == 0) {
                                        shoutContent.is_read = 1;
                                        DrabenoDBHelper shoutDb = null;
                                        try {
                                            shoutDb = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
                                            shoutDb.update(shoutContent);
                                            if (null == shoutDb) {
                                                return;
                                            }
                                        } catch (Exception e1) {
                                        } finally {
                                            if (null != shoutDb) {
                                                try {
                                                    shoutDb.close();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    Friend friend = (Friend) entityin;

                                    Intent intent = new Intent("roster.reply.update.hyh.message");
                                    intent.putExtra("user_id", String.valueOf(friend.fid));
                                    intent.putExtra("username",
                                            FieldVal.value(friend.notes).equals("") ? (FieldVal.value(friend.nickname).equals("") ? FieldVal.value(friend.username) : FieldVal.value(friend.nickname))
                                                    : friend.notes);
                                    intent.putExtra("head", friend.head);
                                    intent.putExtra("isbusiness", friend.isbusiness);
                                    intent.putExtra("isfriend", friend.isfriend);
                                    intent.putExtra("hyhid", friend.hyhId);
                                    if (shoutContent.isExpire) {
                                        intent.putExtra("isGovSessionEnd", true);
                                    } else {
                                        intent.putExtra("isGovSessionEnd", false);
                                    }
                                    activity.sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void OnAsynRequestFail(String msgcode, String msg) {
                                DrabenoAlertDialog.closeDialog();
                                if (activity != null && !activity.isFinishing()) {
                                    Toast.makeText(context, msg + "[" + msgcode + "]", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                itemholder.replyListLayout.addView(view);
            }
        }

        // An expired shout counts as read in memory so its badge can hide; this value is not saved
        // to the database here.
        if (shoutContent.activetime + shoutContent.ctime - System.currentTimeMillis() <= 0) {
            shoutContent.is_read = 1;
        }

        // The badge is visible for an unread live reply or an unread shout; INVISIBLE keeps its
        // space.
        if (isUnReadHuifu || shoutContent.is_read == 0) {
            itemholder.unreadBadge.setVisibility(View.VISIBLE);
        } else {
            itemholder.unreadBadge.setVisibility(View.INVISIBLE);
        }

        // Default toggle for the expand area; bindCountdownState removes it for a receiver who has
        // not replied to a live shout.
        itemholder.expandArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!shoutContent.isunfold) {
                    itemholder.replyListLayout.setVisibility(View.VISIBLE);
                    shoutContent.isunfold = true;
                } else {
                    itemholder.replyListLayout.setVisibility(View.GONE);
                    shoutContent.isunfold = false;
                }
            }
        });

        // Passes the holder's views one by one along with the flags computed above. isUnread is
        // read after the expiry step, so an expired shout is never passed as unread.
        bindCountdownState(itemholder.countdownText, itemholder.captionText, itemholder.speechLengthText, itemholder.litpicImage, itemholder.speechLayout,
                itemholder.playIcon, itemholder.replyCountButton, itemholder.replyListLayout, itemholder.itemBackground, itemholder.topBorderView, itemholder.bottomBorderView,
                itemholder.countdownLabel, shoutContent, position, isHuifu, isUnReadHuifu, shoutContent.is_read == 0, itemholder.ownerTag, itemholder.expandArea);
        /*
         * 长按删除
         */
        itemholder.itemBackground.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Asks for confirmation first; only the confirm button starts the server delete,
                // and the cancel button just dismisses.
                final YMDialog dialog = new YMDialog(activity);
                dialog.setContent("确定删除此喊一喊消息？").setOnConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        DrabenoAlertDialog.loadDialog(activity);
                        // 发出的喊一喊，可删除自己相关的信息
                        if (shoutContent.from_uid == currentUser.id) {
                            // Own shout: the server delete needs only its hyhid.
                            RequestParams params = new RequestParams();
                            params.put("id", shoutContent.hyhid);
                            ShoutManager.getInstance().deleteShout(params, new OnAsynInsertListener() {

                                @Override
                                public void onInsertDone(String arg0) {
                                    DrabenoAlertDialog.closeDialog();

                                    DrabenoDBHelper shoutDb = null;
                                    try {
                                        shoutDb = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
                                        // After the server succeeds, the local rows matching this
                                        // hyhid and the user's id are deleted and removeItem is
                                        // called with the position captured when this row was
                                        // bound. The listener is then told, and the update
                                        // broadcast goes out even if the local step threw.
                                        shoutDb.delete("hyhid=? and myuid=?", String.valueOf(shoutContent.hyhid), String.valueOf(currentUser.id));
                                        removeItem(position);
                                        if (null != messageListener) {
                                            messageListener.onMessageInserted(shoutContent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (shoutDb != null) {
                                            try {
                                                shoutDb.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    activity.sendBroadcast(new Intent("delete.hyh.message.update"));
                                }

                                @Override
                                public void OnAsynRequestFail(String arg0, String arg1) {
                                    DrabenoAlertDialog.closeDialog();
                                    if (activity != null && !activity.isFinishing()) {
                                        Toast.makeText(activity, arg1, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {

                            // Received shout: the server call names the current user as bid, the
                            // sender as uid and the shout as sid.
                            RequestParams params = new RequestParams();
                            params.put("bid", currentUser.id);
                            params.put("uid", shoutContent.from_uid);
                            params.put("sid", shoutContent.hyhid);
                            DrabenoAlertDialog.loadDialog(activity);
                            ShoutManager.getInstance().deleteReceivedShout(params, new OnAsynInsertListener() {

                                @Override
                                public void onInsertDone(String arg0) {
                                    DrabenoAlertDialog.closeDialog();

                                    DrabenoDBHelper shoutDb = null;
                                    try {
                                        shoutDb = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
                                        // Same local cleanup as for an own shout, keyed by hyhid
                                        // and the current user's id.
                                        shoutDb.delete("hyhid=? and myuid=?", String.valueOf(shoutContent.hyhid), String.valueOf(currentUser.id));
                                        removeItem(position);
                                        if (null != messageListener) {
                                            messageListener.onMessageInserted(shoutContent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (shoutDb != null) {
                                            try {
                                                shoutDb.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    activity.sendBroadcast(new Intent("delete.hyh.message.update"));
                                }

                                @Override
                                public void OnAsynRequestFail(String arg0, String arg1) {
                                    // Failure keeps the shout in the list and toasts the message
                                    // with its code in brackets.
                                    if (activity != null && !activity.isFinishing()) {
                                        Toast.makeText(activity, arg1 + "[" + arg0 + "]", Toast.LENGTH_SHORT).show();
                                    }
                                    DrabenoAlertDialog.closeDialog();
                                }
                            });
                        }

                    }
                }).setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        try {

            // The sender's avatar URL; it may be empty for the user's own shouts.
            String head = shoutContent.from_user_head;

            // The user's own shout with no sender avatar falls back to the current user's head. An
            // empty result clears the picture that a recycled row still shows.
            if (TextUtils.isEmpty(head) && currentUser != null
                    && shoutContent.from_uid == currentUser.id) {
                head = currentUser.head;
            }
            if (!TextUtils.isEmpty(head)) {
                Picasso.with(context)
                        .load(TextUtils.isEmpty(head) ? HttpUtil.buildResourceUrl("/Public/image/default.png") : head)
                        .error(R.drawable.defalt_head).into(itemholder.avatarImage);
            } else {
                Picasso.with(context).cancelRequest(itemholder.avatarImage);
                itemholder.avatarImage.setImageDrawable(null);
            }
            // Tapping the avatar opens the sender's page through ActivityCommon.
            itemholder.avatarImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCommon.openUserPage(shoutContent.from_uid, activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * 设置倒计时
     */
    private void bindCountdownState(final TextView countdownText, TextView caption, TextView speechLengthText, RemoteImageView litpic, RelativeLayout speechZone, ImageView playIcon,
                                    TextView replyCountButton, LinearLayout replyListLayout, LinearLayout itemBackground, View topBorderView, View bottomBorderView, TextView countdownLabel,
                                    final ShoutContent shoutContent, final int position, boolean isHuifu, boolean isUnReadHuifu, final boolean isUnread, TextView ownerTag,
                                    LinearLayout expandArea) {
        // Fills the static content first: the caption with a resource prefix, the voice length,
        // the optional picture and the voice tap. It then applies the same countdown rules as
        // refreshVisibleItems, with two additions. The reply list follows isunfold or is forced
        // open for an unread live reply, and an expired shout is collapsed. An exception is
        // swallowed and leaves the row partly bound.
        try {
            if (position >= 0) {

                caption.setText(new StringBuilder(String.valueOf(activity.getResources().getString(R.string.chat_hyh_caption)))
                        .append(FieldVal.value(shoutContent.caption)).toString());
                // The length is printed with two quote marks after it; for example, 12 shows as
                // 12''.
                speechLengthText.setText(new StringBuilder(String.valueOf(shoutContent.speechLength)).append("''").toString());
                String litpicUrl = FieldVal.value(shoutContent.litpic);
                // The picture view is hidden when there is no picture, so a recycled row does not
                // show the previous shout's image.
                if (!litpicUrl.equals("")) {
                    litpic.setVisibility(View.VISIBLE);
                    litpic.setImageUrl(litpicUrl);

                    litpic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The full-size viewer gets the picture URL with width and height
                            // parameters of 600 added to its end.
                            ImageShow.show(new String[]{new StringBuilder(String.valueOf(litpicUrl)).append("&w=600&h=600").toString()}, 0,
                                    activity);
                        }
                    });
                } else {
                    litpic.setVisibility(View.GONE);
                }

                final String speechUrl = FieldVal.value(shoutContent.speechUrl);
                speechZone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty voice URL only toasts; nothing is cached or played.
                        if (speechUrl.equals("")) {
                            Toast.makeText(activity, "播放语音失败，找不到指定语音文件", Toast.LENGTH_SHORT).show();
                        } else {
                            // IOUtil caches the remote clip and calls back with a local file path.
                            // The row is stored as position + 1, and that same value later reaches
                            // resetPlayingIcon.
                            IOUtil.cacheUrl(speechUrl, false, new CacheCompleteListener() {
                                @Override
                                public void onCacheComplete(String filePath, boolean oncache, String url, Object params) {
                                    currentPosition = position + 1;
                                    // 先复位上一个播放项的图标
                                    if (previousPosition != -1) {
                                        resetPlayingIcon(previousPosition);
                                    }
                                    playVoice(filePath, playIcon);
                                }
                            });
                        }
                    }
                });

            }
            long currentTime = System.currentTimeMillis();
            long e3d = shoutContent.activetime + shoutContent.ctime;
            if (e3d > currentTime) {

                countdownLabel.setText(isHuifu ? "" : "剩余时间：");
                countdownText.setText(isHuifu ? "" : formatDuration((e3d - currentTime) / 1000));
                countdownText.setTextColor(Color.parseColor("#ff340c"));
                if (currentUser.id == shoutContent.from_uid) {
                    ownerTag.setVisibility(View.VISIBLE);
                } else {
                    ownerTag.setVisibility(View.GONE);
                }
                shoutContent.isExpire = false;
                // An unread live reply forces the list open and records it. Otherwise the stored
                // isunfold decides, and a collapsed row stays collapsed.
                if (isUnReadHuifu) {
                    shoutContent.isunfold = true;
                    replyListLayout.setVisibility(View.VISIBLE);
                } else if (shoutContent.isunfold) {
                    replyListLayout.setVisibility(View.VISIBLE);
                } else {
                    shoutContent.isunfold = false;
                    replyListLayout.setVisibility(View.GONE);
                }

                // Owner view: the count of sessions with a last message, plus a toggle, as in
                // refreshVisibleItems.
                if (currentUser.id == shoutContent.from_uid) {
                    int replyCount = 0;
                    for (ReplySession replySession : shoutContent.replySessionList) {
                        if (!TextUtils.isEmpty(replySession.lastContent)) {
                            replyCount++;
                        }
                    }
                    replyCountButton.setText(replyCount + "人回复");
                    replyCountButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!shoutContent.isunfold) {
                                replyListLayout.setVisibility(View.VISIBLE);
                                shoutContent.isunfold = true;
                            } else {
                                replyListLayout.setVisibility(View.GONE);
                                shoutContent.isunfold = false;
                            }
                        }
                    });
                } else if (isHuifu && !isUnread) {
                    replyCountButton.setText("已回复");
                    replyCountButton.setBackgroundResource(android.R.color.transparent);

                    replyCountButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!shoutContent.isunfold) {
                                replyListLayout.setVisibility(View.VISIBLE);
                                shoutContent.isunfold = true;
                            } else {
                                replyListLayout.setVisibility(View.GONE);
                                shoutContent.isunfold = false;
                            }
                        }
                    });

                } else {
                    // A receiver who has not replied, or an unread shout, gets the filled button
                    // that calls reply(). The list is collapsed and the expand area listener set
                    // in getView is removed.
                    replyCountButton.setBackgroundResource(R.drawable.btn_box_unread);
                    replyCountButton.setText("立即回复");
                    replyCountButton.setTextColor(activity.getResources().getColor(R.color.white));

                    shoutContent.isunfold = false;
                    replyListLayout.setVisibility(View.GONE);
                    ViewGroup.LayoutParams lp = replyCountButton.getLayoutParams();
                    replyCountButton.setPadding(10, 0, 10, 0);
                    replyCountButton.setLayoutParams(lp);

                    replyCountButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reply(shoutContent);
                        }
                    });
                    expandArea.setOnClickListener(null);
                }

                // Active-row colour set, matching refreshVisibleItems.
                itemBackground.setBackgroundColor(Color.parseColor("#d9efff"));

                topBorderView.setBackgroundColor(Color.parseColor("#c1e1fa"));
                bottomBorderView.setBackgroundColor(Color.parseColor("#c1e1fa"));

            } else {
                countdownLabel.setText("剩余时间：");
                countdownText.setText("已过期");
                ownerTag.setVisibility(View.GONE);
                countdownText.setTextColor(Color.parseColor("#949494"));
                // The expiry broadcast fires once per change to expired, guarded by isExpire.
                if (!shoutContent.isExpire) {
                    shoutContent.isExpire = true;
                    activity.sendBroadcast(new Intent("expire_hyh_update_msg"));
                }
                // An expired shout always starts collapsed on bind; the owner's or replier's
                // button can still open it.
                shoutContent.isunfold = false;
                replyListLayout.setVisibility(View.GONE);
                if (currentUser.id == shoutContent.from_uid) {
                    int replyCount = 0;
                    for (ReplySession replySession : shoutContent.replySessionList) {
                        if (!TextUtils.isEmpty(replySession.lastContent)) {
                            replyCount++;
                        }
                    }
                    replyCountButton.setText(replyCount + "人回复");
                    replyCountButton.setBackgroundResource(android.R.color.transparent);
                    replyCountButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!shoutContent.isunfold) {
                                replyListLayout.setVisibility(View.VISIBLE);
                                shoutContent.isunfold = true;
                            } else {
                                replyListLayout.setVisibility(View.GONE);
                                shoutContent.isunfold = false;
                            }
                        }
                    });
                } else {
                    // A receiver who replied can toggle the list; one who did not gets a plain
                    // label with the click listener removed.
                    if (isHuifu) {
                        replyCountButton.setText("已回复");
                        replyCountButton.setBackgroundResource(android.R.color.transparent);
                        replyCountButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!shoutContent.isunfold) {
                                    replyListLayout.setVisibility(View.VISIBLE);
                                    shoutContent.isunfold = true;
                                } else {
                                    replyListLayout.setVisibility(View.GONE);
                                    shoutContent.isunfold = false;
                                }
                            }
                        });
                    } else {
                        replyCountButton.setText("未回复");
                        replyCountButton.setBackgroundResource(android.R.color.transparent);
                        replyCountButton.setOnClickListener(null);
                    }
                }

                // Expired-row colour set, matching refreshVisibleItems.
                itemBackground.setBackgroundColor(Color.parseColor("#e5e5e5"));
                topBorderView.setBackgroundColor(Color.parseColor("#ececec"));
                bottomBorderView.setBackgroundColor(Color.parseColor("#ececec"));
            }
        } catch (Exception e) {
        }

    }

    private void playVoice(String voicePath, ImageView playIcon) {
        // Tapping the clip that is already playing stops it. Any other clip replaces the current
        // one.
        if (!TextUtils.isEmpty(playingUrl) && voicePath.equals(playingUrl)) {
            stopPlaying();
        } else {
            try {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                    player = null;
                }
                player = new MediaPlayer();
                player.setDataSource(voicePath);
                // prepare() runs synchronously on the calling thread before start().
                player.prepare();

                player.start();
                playingUrl = voicePath;
                // The icon switches to the animated frames. The cast expects the resource to be an
                // AnimationDrawable, and a failure here is caught like any playback error.
                playIcon.setImageResource(R.drawable.play_voice_2);
                AnimationDrawable frameAnimation = (AnimationDrawable) playIcon.getDrawable();
                if (!frameAnimation.isRunning()) {
                    frameAnimation.start();
                }
                // When the clip ends, stopPlaying releases the player and resets the icon of the
                // row at currentPosition.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlaying();
                    }
                });

                AudioUtils.setAudioPlaying(activity, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored even when starting failed, so the next tap resets this row's icon.
            previousPosition = currentPosition;
        }
    }

    /**
     * 用户注销
     */
    public void logout() {
        // Errors from the chat disconnect and the service logout are swallowed, so the rest of the
        // teardown still runs.
        try {
            ChatManager.getInstance().disconnect();
        } catch (Exception e) {
        }

        try {
            DrabenoService.getInstance().logout();
        } catch (Exception e) {
        }
        if (DrabenoApplication.instance != null) {
            DrabenoApplication.instance.isSettingPushInfo = false;
        }
        DrabenoApplication.logoutIM();
        // The stored uid is set to 0 with commit, which writes synchronously. hyhId, currUid and
        // the selected pictures are reset in memory.
        DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
        DrabenoApplication.hyhId = 0;
        DrabenoApplication.currUid = 0;
        DrabenoApplication.selectPic = new HashMap();
        Intent i = new Intent(activity, GuidenceActivity.class);
        // CLEAR_TOP brings the guide screen forward over the back stack, and the service then
        // exits the current activity.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        DrabenoService.getInstance().exit(activity);
    }

    /**
     * Looks up each row view once by id. getView stores the holder as the row's tag, and
     * refreshVisibleItems builds a fresh one for each visible child.
     */
    public static class Hv {
        TextView publishTimeText;
        TextView countdownText;
        TextView speechLengthText;
        RelativeLayout speechLayout;
        ImageView playIcon;
        RemoteImageView litpicImage;
        TextView captionText;
        TextView replyCountButton;
        LinearLayout replyListLayout;
        View topBorderView;
        View bottomBorderView;
        TextView countdownLabel;
        LinearLayout itemBackground;
        LinearLayout expandArea;
        RemoteImageView avatarImage;
        ImageView unreadBadge;
        DashedLineView dashedLine;
        TextView ownerTag;
        final ChatHYHAdapter adapter;

        public Hv(ChatHYHAdapter adapter, View v) {
            this.adapter = adapter;
            publishTimeText = (TextView) v.findViewById(R.id.publish_time_text);
            countdownText = (TextView) v.findViewById(R.id.countdownText);
            speechLengthText = (TextView) v.findViewById(R.id.speech_length);
            speechLayout = (RelativeLayout) v.findViewById(R.id.speech_zone);
            playIcon = (ImageView) v.findViewById(R.id.playIcon);
            litpicImage = (RemoteImageView) v.findViewById(R.id.litpic);
            captionText = (TextView) v.findViewById(R.id.captionText);
            replyCountButton = (TextView) v.findViewById(R.id.replyCountButton);
            replyListLayout = (LinearLayout) v.findViewById(R.id.replyListLayout);
            topBorderView = (View) v.findViewById(R.id.top_border);
            bottomBorderView = (View) v.findViewById(R.id.bottom_border);
            countdownLabel = (TextView) v.findViewById(R.id.countdownLabel);
            itemBackground = (LinearLayout) v.findViewById(R.id.itemBackground);
            expandArea = (LinearLayout) v.findViewById(R.id.expandArea);
            avatarImage = (RemoteImageView) v.findViewById(R.id.avatarImage);
            unreadBadge = (ImageView) v.findViewById(R.id.dot_img);
            dashedLine = (DashedLineView) v.findViewById(R.id.dashedLine);
            ownerTag = (TextView) v.findViewById(R.id.ownerTag);
        }

    }

    /**
     * Callback to the hosting screen, called after a shout has been deleted on the server and
     * locally.
     */
    public interface OnChatHyhMessageListener {
        void onMessageInserted(ShoutContent shoutContent);
    }

}
