/*
 * Implements press-to-talk on a touch. ACTION_DOWN cancels any earlier recognition and deletes the
 * previous recording. It sets voiceEnabled and state 2, gets the recognizer on first use, resets
 * it, points its audio path at getVoiceFilePath(), and starts listening with the given
 * RecognizerListener. ACTION_UP or ACTION_CANCEL ends the recognition. A press under one second,
 * or a release while not recording, also deletes the file and sets state back to 1. Every event is
 * consumed.
 */
package com.caltevel.www.home;

import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.drabeno.basic.DrabenoApplication;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;

class Listener7 implements View.OnTouchListener{
	final HomeFramgent fragment;
	private final RecognizerListener listener;
	Listener7(HomeFramgent fragment, RecognizerListener l){
		this.fragment = fragment;
		listener = l;
	}
	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		// When the external storage directory is missing, the touch is consumed and nothing is
		// recorded.
		if(!Environment.getExternalStorageDirectory().exists()) return true;
		switch(arg1.getAction())
		{
		case MotionEvent.ACTION_DOWN: //按下
		{
			Log.d(HomeFramgent.class.getSimpleName(), "MotionEvent.ACTION_DOWN");
			fragment.dialogButton.setEnabled(false);
			fragment.handler.removeCallbacks(fragment.delayedTask);
			fragment.lastRefreshTime = fragment.lastLocateTime = System.currentTimeMillis();
			// The previous session is cancelled before a new one starts.
			fragment.cancelRecognize(false);
			try{
				// The last recording is deleted before a new one is written.
				if(DrabenoApplication.voicefile!=null&&!DrabenoApplication.voicefile.equals("")){
					File vf = new File(DrabenoApplication.voicefile);
					if(vf.exists()) vf.delete();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// This enables Listener6.onResult to handle one final result for this press.
			fragment.voiceEnabled=true;
			fragment.state = 2;
			fragment.resultMap.clear();
			// If getRecognizer() returns null, listening never starts, but state is still 2.
			if(fragment.recognizer == null){
				fragment.recognizer = SpeechRecognizer.getRecognizer();
			}
			if(fragment.recognizer!=null){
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
				// The audio path must be set before startListening so that the recording goes to
				// the voice file path.
				fragment.recognizer.setParameter("asr_audio_path", fragment.getVoiceFilePath());
				try
				{
					if(fragment.recognizer!=null) fragment.recognizer.startListening(listener);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Press time is measured again after start-up, so the one-second check counts from
			// when listening began.
			fragment.lastRefreshTime = System.currentTimeMillis();
			break;
		}
		case MotionEvent.ACTION_UP: //抬起
		case MotionEvent.ACTION_CANCEL:
		{
			fragment.dialogButton.setEnabled(true);
			if(fragment.state == 2)
			{
				fragment.handler.removeCallbacks(fragment.delayedTask);
				fragment.lastLocateTime = System.currentTimeMillis();
				// a press shorter than one second discards the recording
				if(fragment.lastLocateTime - fragment.lastRefreshTime < 1000)
				{
					// For example, lastRefreshTime 5000 and a release at 5800 give 800 ms, so the
					// recording is discarded.
					fragment.cancelRecognize(true);
					try{
						if(DrabenoApplication.voicefile!=null&&!DrabenoApplication.voicefile.equals("")){
							File vf = new File(DrabenoApplication.voicefile);
							if(vf.exists()) vf.delete();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					fragment.state = 1;
				}
				else
				{
					// For a long press the state stays 2, so onResult can compute lastDuration
					// before resetting it.
					fragment.cancelRecognize(true);
				} 
			}
			else
			{
				// A release with no recording in progress resets the timestamps, deletes the file
				// and sets state 1.
				fragment.handler.removeCallbacks(fragment.delayedTask);
				fragment.lastRefreshTime = fragment.lastLocateTime = System.currentTimeMillis();
				fragment.cancelRecognize(true);
				try{
					if(DrabenoApplication.voicefile!=null&&!DrabenoApplication.voicefile.equals("")){
						File vf = new File(DrabenoApplication.voicefile);
						if(vf.exists()) vf.delete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				fragment.state = 1;
			}
			break;
		}
		}
		return true;
	}
}
