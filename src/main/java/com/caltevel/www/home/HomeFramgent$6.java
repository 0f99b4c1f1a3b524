/*
 * Handles the speech recognizer's callbacks for the home fragment and turns a final transcript
 * into a search screen. The begin, end, error and volume callbacks mostly hand work to tasks on
 * the UI thread. onResult acts on the final result of a press, and only while voiceEnabled is set;
 * Listener7 sets that flag on ACTION_DOWN. onResult resets the voice widgets, stops the recognizer
 * and stores the press duration. It then shows a login prompt, shows a toast for an empty
 * transcript, or starts one of two search activities. All of this reads and writes the fragment's
 * shared fields: resultMap, state, the timestamps and recognizer.
 */
package com.caltevel.www.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.R;
import com.caltevel.www.gov.ap.HyhGovSearchActivity;
import com.caltevel.www.widget.YMDialog2;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

class Listener6 implements RecognizerListener{
	final HomeFramgent fragment;

	Listener6(HomeFramgent fragment){
		this.fragment = fragment;
	}

	@Override
	public void onBeginOfSpeech() {
		// resultMap is emptied at the start of each utterance, and emptied again on error and
		// after the final result.
		fragment.resultMap.clear();
		fragment.handler.post(new ShowCancelTask(fragment));
	}

	@Override
	public void onEndOfSpeech() {
		// getActivity() is null once the fragment is detached, and in that case the UI task is
		// skipped.
		if(fragment.getActivity()!=null)
			fragment.getActivity().runOnUiThread(new SpeechEndTask(this));
	}

	@Override
	public void onError(SpeechError error) {
		error.getPlainDescription(true);
		fragment.resultMap.clear();
		if(fragment.getActivity()!=null)
			fragment.getActivity().runOnUiThread(new SpeechErrorTask(this));
	}

	@Override
	public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		
	}

	@Override
	public void onResult(RecognizerResult results, boolean isLast) {
		// Every "。" is stripped from the transcript. This happens before the isLast check, so
		// intermediate results are still passed through printResult.
		final String text = fragment.printResult(results).replace("。","");
		if(!isLast)return;
		// voiceEnabled is cleared here, so a second final result for the same press is ignored
		// until the next ACTION_DOWN sets it again.
		if(!fragment.voiceEnabled)return;	
		fragment.voiceEnabled=false;
		fragment.volumeText.setVisibility(View.GONE);
		fragment.cancelView.setVisibility(View.GONE);
		// Pending hide and delayed tasks are removed so they cannot fire after the result has been
		// handled.
		fragment.handler.removeCallbacks(fragment.hideTask);
		fragment.handler.removeCallbacks(fragment.delayedTask);
		fragment.lastLocateTime = System.currentTimeMillis();
		fragment.volumeImage.setSelected(false);
		fragment.recordEndTime = System.currentTimeMillis();
		fragment.resultMap.clear();
		// stopListening and cancel each sit in their own try block, so a failure in one does not
		// skip the other.
		try
		{
			if(fragment.recognizer!=null) fragment.recognizer.stopListening();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if(fragment.recognizer!=null) fragment.recognizer.cancel();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// State 2 means a press is recording. For example, recordStartTime 1000 and recordEndTime
		// 3500 give lastDuration 2500 ms before the state returns to 1.
		if(fragment.state == 2)
		{
			fragment.lastDuration = (fragment.recordEndTime-fragment.recordStartTime);
			fragment.state = 1;
		}
		try
		{
			DrabenoAlertDialog.closeDialog();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if(fragment.getActivity()!=null&&!fragment.getActivity().isFinishing()){
			// With no logged-in user, any open dialog is replaced by a login prompt, and the
			// transcript is dropped.
			if(HomeFramgent.currentUser == null){
				if(fragment.cityDialog != null)
					fragment.cityDialog.dismiss();
				fragment.cityDialog =  new YMDialog2(fragment.getActivity()).setTitle(fragment.getResources().getString(R.string.dialog_tittle)).setMessage(fragment.getResources().getString(R.string.title_login)).setConfirmText(fragment.getResources().getString(R.string.dialog_login_button)).setOnConfirmListener(new NoUserDialogListener(this));
				return;
			}
			if(TextUtils.isEmpty(text)||text.equals("。")){
				fragment.showToast("没听清楚您说什么^_-");
				return;
			}
			// The flag key is the prefix plus the user id, for example id 42 gives
			// "gov_hyh_open42". It defaults to false, so a missing key leads to the regular
			// search.
			if(DrabenoApplication.systemSp != null&&DrabenoApplication.systemSp.getBoolean("gov_hyh_open"+HomeFramgent.currentUser.id, false)){
				Intent hyhintent = new Intent(fragment.getActivity(),HyhGovSearchActivity.class);
				hyhintent.putExtra("voicefile", DrabenoApplication.voicefile);
				hyhintent.putExtra("speechtime", fragment.lastDuration);
				hyhintent.putExtra("listanerWords", text);
				BDLocation mBdLocation = DrabenoApplication.getInstance().getLocation();
				// If there is no location or no address string, a fixed placeholder is sent
				// instead.
				if(mBdLocation !=null && !TextUtils.isEmpty(mBdLocation.getAddrStr())){	
					hyhintent.putExtra("location", mBdLocation.getAddrStr());
				}else{
					hyhintent.putExtra("location", "未知");
				}
				// The region codes of the user's government area, as stored at login.
				hyhintent.putExtra("province_code", DrabenoApplication.systemSp.getLong("province_code", 0));
				// Each code falls back to 0 when its key is absent.
				hyhintent.putExtra("city_code", DrabenoApplication.systemSp.getLong("city_code", 0));
				hyhintent.putExtra("district_code", DrabenoApplication.systemSp.getLong("district_code", 0));
				hyhintent.putExtra("street_code", DrabenoApplication.systemSp.getLong("street_code", 0));
				fragment.getActivity().startActivity(hyhintent);
			}else{
				// The regular search gets the same voice extras, but no location or region codes.
				Intent intent = new Intent(fragment.getActivity(),HyhSearchActivity.class);
				intent.putExtra("voicefile", DrabenoApplication.voicefile);
				intent.putExtra("speechtime", fragment.lastDuration);
				intent.putExtra("listanerWords", text);
				fragment.getActivity().startActivity(intent);
			}
			
		}
	}

	@Override
	public void onVolumeChanged(final int volume, byte[] arg1) {
		// Volume updates are moved to the UI thread together with the level value.
		if(fragment.getActivity()!=null)
			fragment.getActivity().runOnUiThread(new VolumeChangedTask(this, volume));
	}
}
