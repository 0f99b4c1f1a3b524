/*
 * Action sheet option that travels in a Parcel as an int, a string and an int; CREATOR rebuilds it
 * through the three-argument constructor.
 */
package com.caltevel.www.mystore.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of the action sheet: id is sent back as "selected" when it is tapped, title is its
 * label and type chooses the row style.
 */
public class ActionItem implements Parcelable {
	public int id;
	public String title = "";
	public int type;

	public ActionItem(int id, String title, int type) {
		this.id    = id;
		this.title = title;
		this.type  = type;
	}

	/**
	 * Fields are read in the order writeToParcel writes them: id, title, type.
	 */
	public static final Parcelable.Creator<ActionItem> CREATOR = new Parcelable.Creator<ActionItem>() {
		@Override
		public ActionItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads happen in writing order;
			// reordering either side would move values into the wrong fields.
			return new ActionItem(in.readInt(), in.readString(), in.readInt());
		}

		@Override
		public ActionItem[] newArray(int size) {
			return new ActionItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeInt(type);
	}
}
