/*
 * Fragment that shows one image, taken from its imgUrl argument, through the Universal Image
 * Loader singleton. onCreate reads the arguments and builds the display options, and onCreateView
 * then starts the load. While the load runs, a loading overlay is shown; a failure shows a toast
 * chosen by the failure type. Taps on the image are forwarded to the host activity when it
 * implements OnImageViewClickListener.
 */
package com.sylefen.manager.imageview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.secure.SecureImageLoadingListener;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

public class DisplayImageFragment extends Fragment
{
	private static final String TAG = DisplayImageFragment.class.getSimpleName();

	/**
	 * Callback the host activity implements to learn that this fragment's image was tapped. It
	 * carries no arguments.
	 */
	public interface OnImageViewClickListener
	{
		public void onClick();
	}

	private ImageView ivMain;
	private View loadingView;

	/**
	 * Library singleton, which must have been configured with init before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions remoteOptions;

	private String imgUrl;
	private String resType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
		{
			imgUrl = args.getString("imgUrl");
			resType = args.getString("resType");
		}
		// Clears the view before each load, caches downloads on disk, stretches the image to
		// exactly fill the view, decodes as RGB_565 (2 bytes per pixel instead of 4 for
		// ARGB_8888), honours EXIF orientation and fades the image in over 300 ms.
		remoteOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_display_image,
				container, false);
		initView(view);

		return view;
	}

	private void initView(View v)
	{
		loadingView = v.findViewById(R.id.ll_loading);
		ivMain = (ImageView) v.findViewById(R.id.iv_main);
		imageLoader.displayImage(UrlUtil.preUrl(imgUrl), ivMain,
				remoteOptions, new SecureImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						// Overlay shown for the length of the load and hidden again on failure or
						// completion.
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
						String message = null;
						// Maps each listed failure type to its toast text. A type not listed
						// leaves message null.
						switch (failReason.getType())
						{
							case IO_ERROR:
								message = "无法加载图片，请检查网络!";
								break;
							case DECODING_ERROR:
								message = "图片无法解码";
								break;
							case NETWORK_DENIED:
								message = "下载被拒绝";
								break;
							case OUT_OF_MEMORY:
								message = "内存不足";
								break;
							case UNKNOWN:
								message = "未知错误";
								break;
						}
						ToastUtil.show(getActivity(), message);
						// Hidden after the toast, so a failed page shows neither the image nor the
						// spinner.
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						loadingView.setVisibility(View.GONE);
					}
				});

		ivMain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The instanceof check skips a host that does not implement the listener, and also
				// a detached fragment, where getActivity returns null.
				if (getActivity() instanceof OnImageViewClickListener)
				{
					((OnImageViewClickListener) getActivity()).onClick();
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
