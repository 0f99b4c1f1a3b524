/*
 * Receives the result of fetching one friend and opens a chat screen with that friend, closing the
 * progress dialog in both callbacks. The fragment's needReload flag gates the launch: a success
 * while the flag is true is ignored, a success sets it so a repeated callback cannot open a second
 * chat, and a failure clears it.
 */
package com.caltevel.www.home;

import android.content.Intent;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

class HomeFramgent$12 implements DrabenoManager_I.OnAsynGetOneListener {
    final HomeFramgent fragment;

    HomeFramgent$12(HomeFramgent framgent) {
        fragment = framgent;
    }

    @Override
    public void OnAsynRequestFail(String code, String message) {
        DrabenoAlertDialog.closeDialog();
        if (fragment.getActivity() != null
                && !fragment.getActivity().isFinishing())
            fragment.showMessage(message);
        fragment.needReload = false;
    }

    @Override
    public void OnGetOneDone(DrabenoEntity_I result) {
        DrabenoAlertDialog.closeDialog();
        if (fragment.getActivity() == null
                || fragment.getActivity().isFinishing())
            return;
        // A set flag means a chat was already launched from an earlier result, so this one is
        // dropped.
        if (fragment.needReload)
            return;
        fragment.needReload = true;
        Friend ft = (Friend) result;
        Intent intent = new Intent(fragment.getActivity(),
                ChatActivity.class);
        String title;
        // The title prefers notes, then nickname, then username. For example, empty notes and a
        // nickname of "Ann" give "Ann".
        if (!FieldVal.value(ft.notes).equals(""))
            title = ft.notes;
        else if (!FieldVal.value(ft.nickname).equals(""))
            title = FieldVal.value(ft.nickname);
        else
            title = FieldVal.value(ft.username);
        // The friend id is sent as a string, together with the chosen title and profile fields.
        intent.putExtra("identify", String.valueOf(ft.id));
        intent.putExtra("username", title);
        intent.putExtra("head", ft.head);
        intent.putExtra("isfriend", 3);
        intent.putExtra("isbusiness", ft.isbusiness);
        intent.putExtra("type", TIMConversationType.C2C);
        fragment.getActivity().startActivity(intent);
    }

}
