/*
 * Shows a user's head photo in a popup that covers the parent window, together with a "change
 * photo" text when a callback is given. The constructor inflates the layout once and wires the
 * clicks: a tap on the popup's root view closes it, and a tap on the change text closes it and
 * then calls the callback. Each showPopWindow call stores the callback, builds a new PopupWindow
 * around that same view and shows it centred; isShow and closePop act on the latest window.
 */
package com.pelrorex.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrorex.entity.PaiMing;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.ldoublem.myframework.R;

/**
 * Shows a head photo large in a full-screen popup. With an OnChangePhoto the popup also offers
 * the change of the photo; a tap elsewhere closes it.
 */
public class PopImageView {
	/**
	 * Null until the first showPopWindow call; each show replaces it with a new window.
	 */
	private PopupWindow mpopWindow;
	private View vPopWindow;
	ImageView iv_pop_photo;
	TextView tv_change_photo;
	/**
	 * Replaced on every show; null means the change text is hidden and closePop(true) calls
	 * nothing.
	 */
	private OnChangePhoto mOnChangePhoto;

	public PopImageView(Context context) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vPopWindow = inflater.inflate(R.layout.sport_pop_image, null, false);
		iv_pop_photo = (ImageView) vPopWindow.findViewById(R.id.iv_pop_photo);
		tv_change_photo = (TextView) vPopWindow.findViewById(R.id.tv_change_photo);
		vPopWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePop(false);
			}
		});
		tv_change_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePop(true);
			}
		});
	}

	/**
	 * photo is the head path on the file server, as the user's User_Head.
	 */
	public void showPopWindow(View parent, String photo, ImageLoader imageLoader,
			DisplayImageOptions options, OnChangePhoto mOnChangePhoto) {
		this.mOnChangePhoto = mOnChangePhoto;
		tv_change_photo.setVisibility(mOnChangePhoto == null ? View.GONE : View.VISIBLE);
		// A null or empty path gives the loader a null URI; otherwise the path is appended to
		// httpUrlFile, for example "h/1.jpg" becomes httpUrlFile + "h/1.jpg".
		imageLoader.displayImage(photo == null || photo.equals("") ? null
				: SportsGlobalInfo.httpUrlFile + photo, iv_pop_photo, options);
		// Full width and height, and focusable (the last argument), so the popup takes touches
		// away from the screen beneath it.
		mpopWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mpopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mpopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void showPopWindow(View parent, PaiMing.UserPaiMing n, ImageLoader imageLoader,
			DisplayImageOptions options, OnChangePhoto mOnChangePhoto) {
		// Shows the head photo of a ranking entry by passing its user head path to the path-based
		// overload.
		showPopWindow(parent, n.getUserHead(), imageLoader, options, mOnChangePhoto);
	}

	public boolean isShow() {
		// False before the first show, because no window has been built yet.
		return mpopWindow != null && mpopWindow.isShowing();
	}

	/**
	 * change true also calls back OnChangePhoto, after the popup is closed.
	 */
	public void closePop(boolean change) {
		// The dismiss is skipped while no window exists, but the change callback below still runs
		// when it is asked for.
		if (mpopWindow != null) {
			mpopWindow.dismiss();
		}
		if (change && mOnChangePhoto != null) {
			mOnChangePhoto.OnChangePhotoClick();
		}
	}

	public interface OnChangePhoto {
		public void OnChangePhotoClick();
	}
}
