/*
 * Android Parcelable result bean built on BaseBean; it writes no fields when parcelled, and its
 * CREATOR supplies typed arrays.
 */
package com.evvenix.module.sns.topic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvenix.bean.BaseBean;

public class CommentResultBean extends BaseBean implements Parcelable {

	@Override
	public int describeContents() {
		// Zero flags no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
	
	public static final Creator<CommentResultBean> CREATOR = new Creator<CommentResultBean>() {

		@Override
		public CommentResultBean createFromParcel(Parcel source) {
			CommentResultBean resultBean = null;
			return resultBean;
		}

		@Override
		public CommentResultBean[] newArray(int size) {
			// Each slot of the new array starts as null.
			return new CommentResultBean[size];
		}
	};
}
