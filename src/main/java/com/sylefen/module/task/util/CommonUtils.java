package com.sylefen.module.task.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.apache.http.util.EncodingUtils;

public class CommonUtils {

	/**
	 * 在raw文件夹中获取资源文件
	 * 
	 * @param ctx
	 *            上下文
	 * @param id
	 *            资源ID，例如R.raw.a
	 * @return raw中获取资源文件为String
	 */
	public static String getFromRaw(final Context ctx, final int id) {
		// An empty resource gives "", and a read error gives null.
		String result = "";
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(ctx.getResources().openRawResource(id));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			// readLine drops line breaks, so the lines come back joined with no separator.
			while ((line = bufReader.readLine()) != null)
				result += line;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} finally {
			try {
				// Throws NullPointerException if openRawResource failed before inputReader was
				// assigned.
				inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 在assets文件夹中获取资源文件，按渠道选择目录，找不到时使用default目录
	 * 
	 * @param ctx
	 *            上下文
	 * @param fileName
	 *            文件名，不含".cfg"后缀
	 * @return assets中获取资源文件为String
	 */
	public static String getFromAssets(final Context ctx, final String fileName) {
		AssetManager assetManager = ctx.getAssets();
		String path;
		// Throws NumberFormatException if CHANNEL_ID is not an integer; that happens outside the
		// try, so it reaches the caller.
		switch (Integer.parseInt(ConstValue.CHANNEL_ID)) {
			case 8: path = "ggsj/";break;
			case 2: path = "jlh/";break;
			case 13: path = "zd/";break;
			case 14: path = "wdt/";break;
			case 1: path = "xsb/";break;
			case 4: path = "zct/";break;
			// Any unlisted channel uses the default folder.
			default: path = "default/";break;
		}
		String result = "";
		try {
			InputStream in ;
			try{
				in  = assetManager.open(path + fileName + ".cfg");
			}catch (FileNotFoundException e) {
				in  = assetManager.open("default/" + fileName + ".cfg");
			}	
			// Reads the whole file in one call, sized by available().
			int length = in.available(); // get the size
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 在assets文件夹的default目录中获取资源文件
	 * 
	 * @param ctx
	 *            上下文
	 * @param fileName
	 *            文件名，不含".cfg"后缀
	 * @return assets中获取资源文件为String
	 */
	public static String getFromAssets(final Context ctx, final String fileName, boolean isDefault) {
		AssetManager assetManager = ctx.getAssets();
		String path = "default/";

		String result = "";
		try {
			InputStream in  = assetManager.open(path + fileName + ".cfg");
			int length = in.available(); // get the size
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int getResourceByReflect(String imgName) {
		Field field;
		int r_id;
		try {
			field = R.drawable.class.getField(imgName);
			// The static field is read; the argument is ignored.
			r_id = field.getInt(field.getName());
		} catch (Exception e) {
			// Any failure, including an unknown name, falls back to this drawable.
			r_id = R.drawable.ability_nothing;//找不到时使用默认图片
		}
		return r_id;
	}

	public static BitmapDisplayConfig getBitmapDisplayConfig(Context context) {
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.bg_image_small));
		bigPicDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.bg_image_small));
		// RGB_565 uses 2 bytes per pixel and has no alpha.
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		return bigPicDisplayConfig;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on
	 *         device density
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline: 10dp at 320 dpi gives 20px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * This method converts device specific pixels to density independent
	 * pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into db
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: 20px at 320 dpi gives 10dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	public static int px2dp(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 45px at density 2.0 gives 23.
		return (int) (px / scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 rounds to nearest: 14sp at scaledDensity 1.5 gives 21.
		return (int) (spValue * fontScale + 0.5f);
	}

}
