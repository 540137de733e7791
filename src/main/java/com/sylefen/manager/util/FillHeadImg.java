/*
 * Fills avatar ImageViews through ImageLoaderUtil, passing the head_small drawable with each
 * image. Tapping another user's avatar opens UserInfoActivity with that user's id, using the
 * context given at construction. The current user's own avatar uses the stored head url and gets
 * no tap action.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;

public class FillHeadImg {
	private Context context;
	public FillHeadImg(Context context){
		this.context = context;
	}
	
	public void FillMyHeadImg(ImageView userhead){
		ImageLoaderUtil.displayImage(UserInfo.getHeadUrl(), userhead,R.drawable.head_small);
	}

	public void FillOtherHeadImg(ImageView userhead, String url, final String userID) {
		// userID must not be null. For the current user, the url argument is ignored in favour of
		// UserInfo's head url.
		if(userID.equals(UserInfo.getUserId())){
			ImageLoaderUtil.displayImage(UserInfo.getHeadUrl(), userhead,R.drawable.head_small);
			// Clears any listener left from an earlier use of the view, so tapping one's own
			// avatar does nothing.
			userhead.setOnClickListener(null);
		}else{
			ImageLoaderUtil.displayImage(url, userhead,R.drawable.head_small);
			userhead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userID", userID);
					context.startActivity(intent);
				}
			});
		}
		
	}
	/**
	 * Does the same as FillOtherHeadImg.
	 */
	public void FillOtherHeadImg2(ImageView userhead, String url, final String userID) {
		if(userID.equals(UserInfo.getUserId())){
			ImageLoaderUtil.displayImage(UserInfo.getHeadUrl(), userhead,R.drawable.head_small);
			userhead.setOnClickListener(null);
		}else{
			ImageLoaderUtil.displayImage(url, userhead,R.drawable.head_small);
			userhead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userID", userID);
					context.startActivity(intent);
				}
			});
		}
		
	}
	/**
	 * Shows the image only and leaves any existing click listener in place.
	 */
	public void FillOtherHeadImgNoClick(ImageView userhead, String url) {
		ImageLoaderUtil.displayImage(url, userhead,R.drawable.head_small);
		
	}
}
