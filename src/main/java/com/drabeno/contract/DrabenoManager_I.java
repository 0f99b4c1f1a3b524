/*
 * Groups the listener types of the asynchronous manager calls. Every listener extends
 * OnAsynRequestFailListener, so one implementation receives both the success callback of its kind
 * and failures as a code and message.
 */
package com.drabeno.contract;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Callbacks of the asynchronous manager requests.
 */
public interface DrabenoManager_I {

	public interface OnAsynRequestFailListener {
		public void OnAsynRequestFail(String code, String msg);
	}

	public interface OnAsynGetOneListener extends OnAsynRequestFailListener {
		public void OnGetOneDone(DrabenoEntity_I entity);
	}

	public interface OnAsynGetListListener extends OnAsynRequestFailListener {
		public void OnGetListDone(ArrayList<DrabenoEntity_I> list);
	}

	public interface OnAsynGetListPageListener extends OnAsynRequestFailListener {
		/**
		 * Carries the page number and page count along with the items, matching PageList's
		 * thisPage and countPage.
		 */
		public void OnGetListPageDone(ArrayList<DrabenoEntity_I> list, long thisPage, long countPage);
	}

	public interface OnAsynInsertListener extends OnAsynRequestFailListener {
		public void onInsertDone(String result);
	}

	public interface OnAsynUpdateListener extends OnAsynRequestFailListener {
		public void OnUpdateDone(String result);
	}

	public interface OnAsynDeleteListener extends OnAsynRequestFailListener {
		public void onDeleteDone(String result);
	}

	public interface OnAsynGetJsonObjectListener extends OnAsynRequestFailListener {
		public void OnGetJsonObjectDone(JSONObject jsonObject);
	}

	public interface OnAsynProgressListener extends OnAsynRequestFailListener {
		/**
		 * Reports bytesWritten out of totalSize while a transfer runs; onDone then receives the
		 * result text.
		 */
		public void onProgress(int bytesWritten, int totalSize);

		public void onDone(String result);
	}

	public interface OnAsynRequestListener extends OnAsynRequestFailListener {
		public void OnAsynRequestCallBack(Object result);
	}
}
