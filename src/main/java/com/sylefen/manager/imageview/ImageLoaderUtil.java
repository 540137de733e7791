/*
 * Builds Universal Image Loader display options and starts image loads into an ImageView. Each
 * displayImage overload passes the address through UrlUtil.preUrl and attaches a new
 * SecureImageLoadingListener; the overloads differ only in the options they use. The option
 * builders return a new object on each call, with memory and disk caching and power-of-two
 * downsampling.
 */
package com.sylefen.manager.imageview;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.secure.SecureImageLoadingListener;
import com.sylefen.manager.util.UrlUtil;

/**
 * imageloader 工具类
 */
public class ImageLoaderUtil {
    
    /**
     * Sentinel for the three-argument displayImage. When passed as defaultImageId, the load uses
     * options with no loading, empty-URI or failure placeholder, and the value is not used as a
     * drawable id.
     */
    public static final int NO_DEFAULT_IMAGE = Integer.MIN_VALUE;

    /**
     * Uses the small background drawable as the placeholder for all three states.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        return getDisplayImageOptions(R.drawable.bg_image_small);
    }

    /**
     * The one resource id fills the loading, empty-URI and failure slots, so the view shows the
     * same image until the real bitmap arrives or after the load fails. The view is not cleared
     * first, so a reused view keeps its old content while loading.
     */
    public static DisplayImageOptions getDisplayImageOptions(int defaultImageId) {
        DisplayImageOptions options = null;

        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImageId) // 加载过程中显示的图片
            .showImageForEmptyUri(defaultImageId) // 图片URL为空时显示的图片
            .showImageOnFail(defaultImageId) // 图片获取失败时显示的图片
            .resetViewBeforeLoading(false) // 加载前不清空imageview中的内容
            .cacheInMemory(true) // 是否开启内存缓存
            .cacheOnDisk(true) // 是否开启磁盘缓存
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
            .bitmapConfig(Bitmap.Config.ARGB_8888) // default
            .displayer(new SimpleBitmapDisplayer()) // default
            .build();

        return options;
    }
    
    /**
     * Same caching, scaling and bitmap settings as getDisplayImageOptions(int), but with no
     * placeholders. The view is left untouched during loading and on failure.
     */
    public static DisplayImageOptions getDisplayImageOptionsNoDefaultImage() {
        DisplayImageOptions options = null;

        options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false) // 加载前不清空imageview中的内容
            .cacheInMemory(true) // 是否开启内存缓存
            .cacheOnDisk(true) // 是否开启磁盘缓存
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
            .bitmapConfig(Bitmap.Config.ARGB_8888) // default
            .displayer(new SimpleBitmapDisplayer()) // default
            .build();

        return options;
    }

    /**
     * @param uri 图片地址
     * @param imageView 要显示图片的imageview
     * @param options 配置对象
     */
    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance()
            .displayImage(UrlUtil.preUrl(uri), imageView, options, new SecureImageLoadingListener());
    }

    /**
     * @param uri 图片地址
     * @param imageView 要显示图片的imageview
     */
    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance()
            .displayImage(UrlUtil.preUrl(uri), imageView, getDisplayImageOptions(),
                new SecureImageLoadingListener());
    }
    
    public static void displayImage(String uri, ImageView imageView,int defaultImageId) {
        // For example, displayImage(url, view, NO_DEFAULT_IMAGE) takes the first branch. Any other
        // id, such as a drawable resource, becomes the placeholder.
        if(defaultImageId==NO_DEFAULT_IMAGE)
        ImageLoader.getInstance()
            .displayImage(UrlUtil.preUrl(uri), imageView, getDisplayImageOptionsNoDefaultImage(),
                new SecureImageLoadingListener());
        else
            ImageLoader.getInstance()
            .displayImage(UrlUtil.preUrl(uri), imageView, getDisplayImageOptions(defaultImageId),
                new SecureImageLoadingListener());
    }

}
