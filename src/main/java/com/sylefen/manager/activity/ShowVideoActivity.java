/*
 * Plays a course video full-screen in landscape. A finished download of the course is preferred:
 * it is decrypted to a sibling file and played from there. Otherwise the URL from the intent is
 * streamed after network checks, and the user is asked first when only a mobile connection is
 * available. A history record for the course is sent 15 seconds after creation unless the screen
 * is destroyed sooner. The decrypted copy is deleted when playback completes or the activity
 * finishes, and the playback position is saved on pause so onResume can seek back to it.
 */
package com.sylefen.manager.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lidroid.xutils.http.HttpHandler;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.secure.FileSecUtil;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.io.File;

public class ShowVideoActivity extends BaseActivity {
	private SchoProgress spPlay, spDecode;
	private VideoView vvVideo;
	private MediaController mediaController;
	private Button btnBack;
	
	private String videoUrl;
	/**
	 * -1 means no position is saved.
	 */
	private int positionWhenPaused = -1;
	private File unDecodedFile = null;
	private File decodedFile = null;
	public static final String TAG = ShowVideoActivity.class.getSimpleName();
	// 设置handler
	private Handler handler;
	private Runnable submitHistoryTask;
	// 标记是否正在解密
	private boolean isDecodeing;
	// 解密类
	private FileSecUtil fileSecUtil;
	// 用于调取课程历史接口
	private String module_content_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.videoview);
		// getExtras() is dereferenced directly, so the intent must carry extras.
		module_content_ID = getIntent().getExtras().getString("module_content_ID");
		videoUrl = getIntent().getStringExtra("videourl");
		handler = new Handler();
		submitHistoryTask = new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(module_content_ID)) {
					CourseUtil.submitHistory(System.currentTimeMillis() + "", "", module_content_ID);
				}
			}

		};
		// 15000 ms delay; onDestroy removes the task, so leaving earlier sends no history.
		handler.postDelayed(submitHistoryTask, 15000);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		vvVideo = (VideoView) findViewById(R.id.vv_video);

		mediaController = new MediaController(this);
		vvVideo.setMediaController(mediaController);

		// Deletes the decrypted copy and closes; finish also deletes it, so the second delete
		// finds no file.
		vvVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (decodedFile != null) {
					decodedFile.delete();
				}
				finish();
			}

		});

		vvVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Resets the player and returns false, leaving the error to VideoView's default
				// handling.
				mp.reset();
				return false;
			}
		});

		spPlay = SchoProgress.createDialog(this);
		spDecode = SchoProgress.createDialog(this);
		// The decryption dialog cannot be dismissed by the user, so it stays until the callback's
		// onFinish closes it.
		spDecode.setCancelable(false);
		spDecode.setCanceledOnTouchOutside(false);

		// true means decryption of a local download has started; false means there is no usable
		// download and the network path is taken.
		if (!playLocalVideo()) {
			if (!CheckNetwork.IsNetworkAvailable(this)) {
				final SchoDialog dlg = new SchoDialog(this, 1, "没有可用的网络连接！");
				dlg.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						finish();
					}
				});
				dlg.show();
			} else if (!CheckNetwork.IsWifiAvailable(this)) {
				final SchoDialog dlg = new SchoDialog(this, "Wifi没有打开，是否用移动网络连接？");
				dlg.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playRemoteVideo(videoUrl);
						dlg.dismiss();
					}
				});
				dlg.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						finish();
					}
				});
				dlg.show();
			} else {
				playRemoteVideo(videoUrl);
			}
		}
	}

	private void playRemoteVideo(String url) {
		// The URL goes through UrlUtil.preUrl before it is parsed.
		Uri uri = Uri.parse(UrlUtil.preUrl(url));
		spPlay.setMessage("视频加载中...");
		spPlay.show();
		// The loading dialog stays until the player reports it is prepared.
		vvVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				spPlay.dismiss();
			}
		});
		vvVideo.setVideoURI(uri);
		vvVideo.start();
	}

	private boolean playLocalVideo() {
		boolean res = true;
		// Guards so only one decryption starts; the flag is not cleared here, so a later call
		// returns true without starting anything.
		if (!isDecodeing) {
			isDecodeing = true;
			fileSecUtil = new FileSecUtil();
			DownloadManager dm = DownloadService.getDownloadManager(this);
			DownloadInfo downloadInfo = dm.getDownloadInfoByCourse(module_content_ID);
			// Only a download in SUCCESS state whose file still exists counts as local.
			if (downloadInfo != null && downloadInfo.getState().equals(HttpHandler.State.SUCCESS)) {
				String fileName = downloadInfo.getFileSavePath();
				unDecodedFile = new File(fileName);
				if (unDecodedFile.exists()) {
					// Writes to the input path plus ".4p"; progress and the result arrive through
					// callback.
					fileSecUtil.decryptAsyn(unDecodedFile, unDecodedFile.getAbsolutePath() + ".4p", FileSecUtil.SEC_KEY, callback);
				} else {
					res = false;
				}
			} else {
				res = false;
			}
		}
		return res;
	}

	@Override
	public void onPause() {
		// Saves the position and releases the player; onResume seeks back to it.
		positionWhenPaused = vvVideo.getCurrentPosition();
		vvVideo.stopPlayback();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (positionWhenPaused >= 0) {
			vvVideo.seekTo(positionWhenPaused);
			positionWhenPaused = -1;
		}
		super.onResume();
	}

	// 解密
	FileSecUtil.DecryCallback callback = new FileSecUtil.DecryCallback() {
		@Override
		public void onStart() {
			spDecode.setMessage("视频解密中...0%");
			spDecode.show();
		}

		@Override
		public void onFinish(boolean success, File outFile) {
			spDecode.setMessage("视频解密中...100%");
			spDecode.dismiss();
			if (success) {
				// Kept so that onCompletion and finish can delete the decrypted copy; if
				// decryption fails, the dialog closes and nothing plays.
				decodedFile = outFile;
				Uri uri = Uri.parse(decodedFile.getPath());
				vvVideo.setVideoURI(uri);
				vvVideo.start();
			}
		}

		@Override
		public void onLoading(long total, long percent) {
			spDecode.setMessage("视频解密中..." + percent + "%");
		}

		@Override
		public void onFailure(Exception cause) {
		}

		@Override
		public void onSuccess() {
		}

	};

	@Override
	public void finish() {
		if (decodedFile != null) {
			decodedFile.delete();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending history submit when the screen goes away within 15 seconds.
		if (handler != null && submitHistoryTask != null) {
			handler.removeCallbacks(submitHistoryTask);
		}
	}
}
