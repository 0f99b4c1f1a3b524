/*
 * Holds one picked or uploaded file (path, Uri, type, index, name) and carries it between Android
 * components as a Parcelable. writeToParcel and the CREATOR's reader must keep the same field
 * order: path, type, index, name, then the Uri as a string.
 */
package com.caltevel.www.mystore.item;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
	public String path = "";
	public Uri uri     = null;
	public String type = "";
	public int index   = 1;
	public String name = "";
	
	public FileInfo() {
		path  = "";
		uri   = null;
		type  = "";
		index = 1;
		name  = "";
	}

	
	public int getIndex() {
		return index;
	}

	public String getPath() {
		return path;
	}
	
	public String getName() {
		return name;
	}


	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        // Reads in exactly the order writeToParcel writes; changing one side alone shifts every
        // later field.
        public FileInfo readFileInfo(Parcel in) {  
			FileInfo value = new FileInfo();
			value.path     = in.readString();
			value.type     = in.readString();
			value.index    = in.readInt();
			value.name     = in.readString();
			value.uri      = Uri.parse(in.readString());
			return value;
	    }  
        public FileInfo[] newFileInfoArray(int size) {
	        return new FileInfo[size];  
        }		
		@Override
	    public FileInfo createFromParcel(Parcel in) {  
			return readFileInfo(in);  
        }
		@Override
        public FileInfo[] newArray(int size) {  
	        return newFileInfoArray(size);  
        }
	};

	@Override
    public int describeContents() {
		return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(type);
		dest.writeInt(index);
		dest.writeString(name);
		// The Uri travels as its string form, and a null Uri is written as an empty string.
		dest.writeString(uri != null ? uri.toString() : "");
    }

}
