/*
 * Builds the banner view for a video advert: it inflates the layout, loads the image from a file,
 * sends image taps to the advert controller and wires the close button to the caller's listener.
 * buildView returns null whenever no image can be shown, so callers must check the result before
 * adding it.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.evvenix.advert.R;
import com.evvenix.advert.model.AdvertInfo;
import com.evvenix.base.AppContext;

public class VideoAdvertView {

	private View advertView;
	private Activity activity;

	public VideoAdvertView(Activity activity) {
		this.activity = activity;
	}

	public View buildView(final AdvertInfo advert, String imgPath,
			OnClickListener closeListener) {
		// Returns null up front when there is no advert, no activity or no image path.
		if (advert == null || activity == null
				|| TextUtils.isEmpty(imgPath)) {
			return null;
		}
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		advertView = inflater.inflate(R.layout.video_advert_layout, null);
		ImageView imgView = (ImageView) advertView.findViewById(R.id.advert_img);
		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContext.getInstance().getAdvertController() != null) {
					AppContext.getInstance().getAdvertController().handleAdvertClick(activity, advert);
				}
			}
		});
		// The empty listener makes the root clickable, so taps on blank areas are consumed here
		// and do not reach views behind it.
		advertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		advertView.findViewById(R.id.close_btn).setOnClickListener(
				closeListener);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imgPath);
			imgView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
		}
		// A null bitmap, from a bad file or an out-of-memory decode, drops the built view, and the
		// method returns null.
		if (bitmap == null) {
			return null;
		} else {
			return advertView;
		}
	}

}
