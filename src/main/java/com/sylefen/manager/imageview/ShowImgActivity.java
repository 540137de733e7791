/*
 * Shows one large image full screen and picks its source in order: a local file path from the
 * intent, then a decrypted copy of a finished course download, then the remote address. A
 * SchoProgress dialog reports progress. Decryption progress reaches it through the decrypt
 * callback and through DecryptProgressEvent on EventBus, which is registered in onCreate and
 * unregistered in onDestroy. A study-history record is posted after fifteen seconds unless the
 * activity is destroyed first. Results from the background favorite request come back to the main
 * thread through the handler.
 */
package com.sylefen.manager.imageview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SubmitMindInOneScrActivity;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.secure.DecryptProgressEvent;
import com.sylefen.manager.secure.FileSecUtil;
import com.sylefen.manager.secure.SecureImageLoadingListener;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShowImgActivity extends BaseActivity
{
    public static final String TAG = "ShowImgActivity";

    private ImageView img;

    private Button close;

    // 用于上传当前课程被学习的历史
    private Handler submitHistoryHandler;

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread, where toasts and dialog calls belong. Code -1 closes the
     * progress dialog and reports a load failure, 2 confirms a new favorite, and 3 says the item
     * was already favorited.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case -1:
                    sp.dismiss();
                    ToastUtil.show(ShowImgActivity.this, "无法加载图片，请检查网络！");
                    break;
                case 2:
                    ToastUtil.show(ShowImgActivity.this, "收藏成功！");
                    break;
                case 3:
                    ToastUtil.show(ShowImgActivity.this, "已收藏过！");
                    break;
                default:
                    break;
            }
        }
    };

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Built in onCreate and used for every remote or cached load.
     */
    private DisplayImageOptions remoteOptions;

    /**
     * Built in onCreate and used both for the intent's file path and for decrypted download
     * copies.
     */
    private DisplayImageOptions localOptions;

    private SchoProgress sp;

    private Runnable submitHistoryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_display);

        // Registered before the dialog exists, which is why onEventMainThread checks sp for null.
        EventBus.getDefault().register(this);

        sp = SchoProgress.createDialog(this);
        // Keeps a tap outside the dialog from dismissing the progress display while an image is
        // loading or decrypting.
        sp.setCanceledOnTouchOutside(false);

        img = (ImageView) findViewById(R.id.img);

        favorite = (Button) findViewById(R.id.favorite);
        comment = (Button) findViewById(R.id.comment);
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        module_id = getIntent().getStringExtra("module_id");

        moduleTag = this.getIntent().getStringExtra("moduleTag");

        module_content_ID = getIntent().getStringExtra("module_content_ID");

        // Remote address, used only when neither the intent path nor a finished download gives a
        // local file.
        imgUrl = this.getIntent().getExtras().getString("larg_img_url");

        if (module_id != null && moduleTag != null && module_content_ID != null
            && (moduleTag.equals("漫画秀") || module_id.equals("百宝箱")))
        {
            favorite.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }
        else
        {
            favorite.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }

        // 初始化上传课程浏览记录线程
        submitHistoryHandler = new Handler();
        submitHistoryTask = new Runnable()
        {
            @Override
            public void run()
            {
                // TextUtils.isEmpty also covers null, so a missing content id means no history is
                // submitted.
                if (!TextUtils.isEmpty(module_content_ID))
                {
                    // The submission time is sent as the millisecond timestamp converted to a
                    // string.
                    CourseUtil.submitHistory(System.currentTimeMillis() + "", module_id, module_content_ID);
                }
            }
        };

        // 15 * 1000 = 15000 ms. onDestroy removes this task, so leaving the screen within fifteen
        // seconds submits nothing.
        submitHistoryHandler.postDelayed(submitHistoryTask, 15 * 1000);

        favorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The request runs on its own thread to keep network work off the main thread. The
                // outcome is reported through handler, not shown from here.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        List<NameValuePair> paras2 = new ArrayList<NameValuePair>();
                        paras2.add(new BasicNameValuePair("favorite.userid", UserInfo.getUserId()));

                        paras2.add(new BasicNameValuePair("favorite.tableId", module_id));

                        paras2.add(new BasicNameValuePair("favorite.fatherid", module_content_ID));

                        paras2.add(new BasicNameValuePair("favorite.channelid", ConstValue.CHANNEL_ID));

                        String result = SendService
                                .receiveData(ShowImgActivity.this, "SaveFavorite.action", paras2);
                        // A result of "0" is mapped to code 3 (already favorited). Any other
                        // result is mapped to code 2 (saved).
                        if (result.equals("0"))
                        {
                            Message m3 = new Message();
                            m3.what = 3;
                            handler.sendMessage(m3);
                        }
                        else
                        {
                            Message m2 = new Message();
                            m2.what = 2;
                            handler.sendMessage(m2);
                        }
                    }
                }.start();
            }
        });

        comment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the same module and content ids so the comment screen refers to this
                // item.
                Intent intent = new Intent(ShowImgActivity.this, SubmitMindInOneScrActivity.class);
                intent.putExtra("module_id", module_id);
                intent.putExtra("module_content_ID", module_content_ID);
                startActivity(intent);
            }
        });

        // Remote images are cached on disk and stretched to the view. RGB_565 uses 2 bytes per
        // pixel instead of 4, so a 1000×1000 image takes about 2 MB rather than 4 MB.
        // resetViewBeforeLoading clears the view, and the fade-in runs for 300 ms.
        remoteOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

        // Same settings as remoteOptions except for disk caching, since the source is already a
        // local file.
        localOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

        fileSecUtil = new FileSecUtil();
        // A readable file at this path is shown directly with deleteFlag false, so the caller's
        // file is kept. The return skips loadImage, so no decryption or network load happens. A
        // null path or a missing file falls through to loadImage.
        final String imgPath = getIntent().getExtras().getString("larg_img_path");
        if (imgPath != null)
        {
            final File imgFile = new File(imgPath);
            if (imgFile.exists())
            {
                displayLocalImage(imgFile, img, localOptions, false);
                return;
            }
        }

        loadImage();
    }

    /**
     * Looks up a download by module_content_ID. Only a download in SUCCESS state whose file still
     * exists is decrypted and shown; every other case goes to displayRemoteImage with imgUrl.
     */
    private void loadImage()
    {
        fileSecUtil = new FileSecUtil();

        // 已下载的课程先解密本地文件，否则加载远程图片
        DownloadManager dm = DownloadService.getDownloadManager(this);

        DownloadInfo downloadInfo = dm.getDownloadInfoByCourse(module_content_ID);
        if (downloadInfo != null && downloadInfo.getState().equals(HttpHandler.State.SUCCESS))
        {
            final File localFile = new File(downloadInfo.getFileSavePath());
            if (localFile.exists())
            {
                // Decrypts asynchronously into a separate file named by appending a suffix to the
                // saved path, so the encrypted download itself stays in place.
                fileSecUtil.decryptAsyn(localFile, localFile.getAbsolutePath() + ".4p", FileSecUtil.SEC_KEY,
                    64, new FileSecUtil.DecryCallback()
                    {
                        @Override
                        public void onSuccess()
                        {

                        }

                        @Override
                        public void onStart()
                        {
                            LogUtils.d("开始解密文件...");
                            // Opens the dialog at 0% when decryption begins; onLoading then
                            // updates the percentage.
                            sp.setMessage("加载中...0%");
                            sp.show();
                        }

                        @Override
                        public void onLoading(long progress, long percent)
                        {
                            sp.setMessage("加载中..." + percent + "%");
                        }

                        @Override
                        public void onFinish(boolean result, File decryFile)
                        {
                            sp.setMessage("加载中...100%");
                            LogUtils.d("解密成功！");
                            // On success the decrypted copy is shown with deleteFlag true, so it
                            // is removed once displayed. On failure the remote address is loaded
                            // instead.
                            if (result)
                                displayLocalImage(decryFile, img, localOptions, true);
                            else
                                displayRemoteImage(imgUrl, img, remoteOptions);
                        }

                        @Override
                        public void onFailure(Exception e)
                        {

                        }
                    });
            }
            else
            {
                displayRemoteImage(imgUrl, img, remoteOptions);
            }
        }
        else
        {
            displayRemoteImage(imgUrl, img, remoteOptions);
        }
    }

    /**
     * 显示本地图片
     */
    private void displayLocalImage(final File imageFile, ImageView imgView, DisplayImageOptions options,
        final boolean deleteFlag)
    {
        // Loads a file through the image loader so it is decoded with the given options and the
        // same progress dialog.
        Log.v(TAG, "本地图片");

        imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), imgView, options,
            new SimpleImageLoadingListener()
            {
                public void onLoadingStarted(String imageUri, View view)
                {
                    sp.show();
                };

                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    String message = null;
                    // Maps each failure type to the message shown in the toast.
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

                    ToastUtil.show(getApplicationContext(), message);

                    sp.dismiss();
                };

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // Deletion happens only after the bitmap has been decoded and displayed, so
                    // the view keeps the image while the decrypted copy leaves storage.
                    if (deleteFlag)
                        imageFile.delete();
                    sp.dismiss();
                }
            });
    }

    /**
     * Loads through UrlUtil.preUrl with the given options, showing the dialog from start to finish
     * or failure.
     */
    private void displayRemoteImage(String imgUrl, ImageView imgView, DisplayImageOptions options)
    {
        Log.v(TAG, "网络或者缓存图片");
        // When the activity has no image address, only a toast with the img_link_empty string is
        // shown; no load starts and the dialog is not opened.
        if (this.imgUrl == null)
            ToastUtil.show(this.getApplicationContext(), this.getString(R.string.img_link_empty));
        else
        // 异步加载图片
            imageLoader.displayImage(UrlUtil.preUrl(imgUrl), imgView, options,
                new SecureImageLoadingListener()
                {
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        sp.setMessage("加载中...0%");
                        sp.show();
                    };

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        // Calls the parent first so SecureImageLoadingListener's own failure
                        // handling still runs before the toast.
                        super.onLoadingFailed(imageUri, view, failReason);
                        String message = null;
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

                        ToastUtil.show(getApplicationContext(), message);

                        sp.dismiss();
                    };

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        // Calls the parent first so SecureImageLoadingListener's own completion
                        // handling still runs before the dialog closes.
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        sp.setMessage("加载中...100%");
                        sp.dismiss();
                    }
                });
    }

    /**
     * EventBus delivers each DecryptProgressEvent to this method on the main thread because of its
     * onEventMainThread name. The null check covers events that arrive between registration and
     * dialog creation in onCreate.
     */
    public void onEventMainThread(DecryptProgressEvent event)
    {
        if (sp != null)
        {
            sp.setMessage("加载中..." + event.percent + "%");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels a history submission that has not yet run.
        if (submitHistoryHandler != null && submitHistoryTask != null)
            submitHistoryHandler.removeCallbacks(submitHistoryTask);

        // Unregistering stops decryption progress events from reaching the destroyed activity and
        // its dialog.
        EventBus.getDefault().unregister(this);
    }

    private String imgUrl;

    private String moduleTag;

    private String module_id;

    private String module_content_ID;

    private Button favorite;

    private Button comment;

    private FileSecUtil fileSecUtil;
}
