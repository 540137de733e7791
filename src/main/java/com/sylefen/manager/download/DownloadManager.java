/*
 * Keeps the list of downloads both in memory and in DbUtils. Every transfer runs through a
 * ManagerCallBackByBroadcast, which records state and progress, stores the row and forwards each
 * step to any callback a screen has attached. Adding a download starts a transfer and saves the
 * Course, then the DownloadInfo; stopping cancels the handler and marks the download CANCELLED;
 * resuming starts a new transfer on the same record. Removal drops the record from the list first,
 * so save and the encryption callback later find it gone and neither store it again nor keep its
 * file.
 */
package com.sylefen.manager.download;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.manager.secure.FileSecUtil;
import com.sylefen.manager.util.ContextUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offline course downloads: every DownloadInfo with its Course is kept in the app's database, so
 * the lists survive a restart (unfinished ones then wait paused until resumed). A finished file is
 * encrypted with FileSecUtil before the download counts as done; the viewers decrypt it. Screens
 * follow the changes through the ACTION_* broadcasts. Get the one instance from
 * DownloadService.getDownloadManager.
 */
public class DownloadManager {

	/**
	 * Most courses that may be offline at once, downloading ones included; -1 is no limit.
	 * ContextUtil sets it from res/raw/course_download.
	 */
	public static int MAX_DOWNLOAD_COURSE_NUM = -1;

	public static final String ACTION_DOWNLOAD_ADDED = "com.sylefen.download.ADDED";
	public static final String ACTION_DOWNLOAD_FINISHED = "com.sylefen.download.FINISHED";
	public static final String ACTION_DOWNLOAD_COURSE_DELETED = "com.sylefen.download.COURSE_DELETED";
	public static final String ACTION_DOWNLOADED_COURSE_DELETED_ALL = "com.sylefen.download.DOWNLOADED_COURSE_DELETED_ALL";
	public static final String ACTION_DOWNLOADING_COURSE_DELETED_ALL = "com.sylefen.download.DOWNLOADING_COURSE_DELETED_ALL";

	private Context context;
	private DbUtils db;
	/**
	 * Read on the main thread while a batch download adds to it from a worker thread.
	 */
	private List<DownloadInfo> downloadInfoList;

	DownloadManager(Context context) {
		this.context = context;
		db = ContextUtil.getInstance().getDbUtils();
		downloadInfoList = new CopyOnWriteArrayList<DownloadInfo>();
		try {
			// A DbException here is only logged, and the list starts empty.
			downloadInfoList.addAll(db.findAll(DownloadInfo.class));
		} catch (DbException e) {
			LogUtils.d(e.getMessage(), e);
		}
		for (DownloadInfo downloadInfo : downloadInfoList) {
			// Links each loaded Course back to its DownloadInfo, as addNewDownload does for new
			// downloads, so code holding the Course can reach its download.
			downloadInfo.getCourse().setDownloadInfo(downloadInfo);
			// no transfer runs for it any more: it waits to be resumed
			if (downloadInfo.getState() != HttpHandler.State.SUCCESS) {
				downloadInfo.setState(HttpHandler.State.CANCELLED);
			}
		}
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	/**
	 * Whether adding addNum courses would pass MAX_DOWNLOAD_COURSE_NUM.
	 */
	public boolean checkDownloadFull(int addNum) {
		// With a limit of 5 and 4 downloads, adding 1 is allowed (5 > 5 is false) but adding 2 is
		// not; the count covers every state, finished downloads included.
		return MAX_DOWNLOAD_COURSE_NUM != -1 && downloadInfoList.size() + addNum > MAX_DOWNLOAD_COURSE_NUM;
	}

	public DownloadInfo getDownloadInfoByCourse(Course course) {
		return getDownloadInfoByCourse(course.getCourseId());
	}

	/**
	 * @return the download of the course with this id, null when it has none
	 */
	public DownloadInfo getDownloadInfoByCourse(String courseId) {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			// Courses without an id never match, and a null courseId argument matches nothing.
			if (downloadInfo.getCourse().getCourseId() != null
					&& downloadInfo.getCourse().getCourseId().equals(courseId)) {
				return downloadInfo;
			}
		}
		return null;
	}

	/**
	 * Starts downloading the course's video (or its large image) and stores the download.
	 * @param title	the name the download is shown under
	 */
	public void addNewDownload(String title, boolean autoResume, boolean autoRename, Course course) {
		String url = DownloadUtil.getDownloadUrl(course);
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileName(title);
		// The file path is derived from the URL alone.
		downloadInfo.setFileSavePath(DownloadUtil.getDownloadPath(url));
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setCourse(course);
		course.setDownloadInfo(downloadInfo);
		try {
			// The Course is saved before the DownloadInfo so that the course_id column refers to a
			// stored row; a failed save is only logged, and the download still starts.
			db.saveOrUpdate(course);
			db.saveOrUpdate(downloadInfo);
		} catch (DbException e) {
			LogUtils.d(e.getMessage(), e);
		}
		// The download is added to the list before start, so save() in the first callback finds it
		// and stores the state.
		downloadInfoList.add(downloadInfo);
		start(downloadInfo);
		context.sendBroadcast(new Intent(ACTION_DOWNLOAD_ADDED));
	}

	private void start(DownloadInfo downloadInfo) {
		// The state stays WAITING until onStart moves it to STARTED; the new
		// ManagerCallBackByBroadcast has no forwarding callback, so a screen must attach one again
		// after every start.
		downloadInfo.setState(HttpHandler.State.WAITING);
		HttpHandler<File> handler = new HttpUtils().download(downloadInfo.getDownloadUrl(),
				downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(), downloadInfo.isAutoRename(),
				new ManagerCallBackByBroadcast(downloadInfo));
		downloadInfo.setHandler(handler);
	}

	/**
	 * Stores the download's state, unless it was removed meanwhile.
	 */
	private void save(DownloadInfo downloadInfo) {
		// contains relies on equals, which DownloadInfo does not override, so only this exact
		// object counts as present.
		if (downloadInfoList.contains(downloadInfo)) {
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.d(e.getMessage(), e);
			}
		}
	}

	/**
	 * Stops the download and forgets it with its course and file.
	 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		remove(downloadInfo);
		context.sendBroadcast(new Intent(ACTION_DOWNLOAD_COURSE_DELETED));
	}

	private void remove(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// The record leaves the list before its rows are deleted, so later callbacks of the
		// cancelled transfer skip saving and do not write the row back.
		downloadInfoList.remove(downloadInfo);
		db.delete(downloadInfo);
		db.delete(downloadInfo.getCourse());
		// Deletes only the path now recorded: the encrypted copy once the download has finished,
		// otherwise the partial plain file.
		new File(downloadInfo.getFileSavePath()).delete();
	}

	public void removeAllDownloaded() throws DbException {
		// Removing inside this loop works because CopyOnWriteArrayList iterates over a snapshot
		// taken when the loop begins.
		for (DownloadInfo downloadInfo : downloadInfoList) {
			if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
				remove(downloadInfo);
			}
		}
		context.sendBroadcast(new Intent(ACTION_DOWNLOADED_COURSE_DELETED_ALL));
	}

	public void removeAllDownloading() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			// Everything not finished counts as downloading, including FAILURE and CANCELLED
			// downloads.
			if (downloadInfo.getState() != HttpHandler.State.SUCCESS) {
				remove(downloadInfo);
			}
		}
		context.sendBroadcast(new Intent(ACTION_DOWNLOADING_COURSE_DELETED_ALL));
	}

	/**
	 * Pauses the download; resumeDownload2 goes on from where it stopped.
	 */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// When there is no handler, as after a restart, cancel is skipped, but the state is still
		// set and stored.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		downloadInfo.setState(HttpHandler.State.CANCELLED);
		db.saveOrUpdate(downloadInfo);
	}

	public void stopAllDownload() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			// Only live states are stopped; SUCCESS, FAILURE and CANCELLED downloads are left as
			// they are.
			switch (downloadInfo.getState()) {
			case WAITING:
			case STARTED:
			case LOADING:
				stopDownload(downloadInfo);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts a paused or failed download again with a new transfer and callback; whoever observes
	 * it attaches again to the new callback.
	 */
	public void resumeDownload2(DownloadInfo downloadInfo) {
		// start resets the state to WAITING, and save stores that state at once.
		start(downloadInfo);
		save(downloadInfo);
	}

	public void resumeAllDownload2() {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			// Only paused or failed downloads restart; downloads already WAITING, STARTED or
			// LOADING keep their running transfer.
			if (downloadInfo.getState() == HttpHandler.State.FAILURE
					|| downloadInfo.getState() == HttpHandler.State.CANCELLED) {
				resumeDownload2(downloadInfo);
			}
		}
	}

	/**
	 * What a list row implements to redraw when its download moves on.
	 */
	public interface DownloadObserver {
		void update();
	}

	/**
	 * Passes each step of a download to the DownloadObserver set as its user tag.
	 */
	public static class DownloadRequestCallBack extends RequestCallBack<File> {

		private void update() {
			// Any other user tag, or no tag at all, makes every step do nothing; the observer only
			// gets update(), with no details of the step.
			if (getUserTag() instanceof DownloadObserver) {
				((DownloadObserver) getUserTag()).update();
			}
		}

		@Override
		public void onStart() {
			update();
		}

		@Override
		public void onCancelled() {
			update();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			update();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			update();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			update();
		}
	}

	/**
	 * The manager's own callback of a transfer: it keeps the DownloadInfo's state and progress
	 * (stored as they change), encrypts the finished file and broadcasts ACTION_DOWNLOAD_FINISHED,
	 * then hands each step on to the callback set on it.
	 */
	public class ManagerCallBackByBroadcast extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> callback;

		ManagerCallBackByBroadcast(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		public RequestCallBack<File> getCallback() {
			return callback;
		}

		/**
		 * A screen attaches its callback here to see each step; every step reads this field at the
		 * moment it fires, so a replaced or null callback takes effect at once.
		 */
		public void setCallback(RequestCallBack<File> callback) {
			this.callback = callback;
		}

		@Override
		public void onStart() {
			downloadInfo.setState(HttpHandler.State.STARTED);
			save(downloadInfo);
			if (callback != null) {
				callback.onStart();
			}
		}

		@Override
		public void onCancelled() {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
			save(downloadInfo);
			if (callback != null) {
				callback.onCancelled();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Every progress tick rewrites the row, so the stored progress follows the last
			// reported byte count, and the total becomes fileLength.
			downloadInfo.setState(HttpHandler.State.LOADING);
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save(downloadInfo);
			if (callback != null) {
				callback.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The state stays LOADING until encryption reports back through onFinish; only then
			// does it change to SUCCESS or FAILURE.
			final File file = responseInfo.result;
			// the plain file never stays: only the encrypted copy counts as downloaded
			new FileSecUtil().encryptAsyn(file, file.getAbsolutePath() + FileSecUtil.SEC_FILE_TYPE,
					FileSecUtil.SEC_KEY, new FileSecUtil.EncryptCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(boolean isSuccess, File encryptFile) {
							// The plain download is deleted whether encryption worked or not.
							file.delete();
							// The download was removed while it was being encrypted: the encrypted
							// copy is dropped, and nothing is saved or broadcast.
							if (!downloadInfoList.contains(downloadInfo)) {
								if (encryptFile != null) {
									encryptFile.delete();
								}
								return;
							}
							if (isSuccess) {
								// Path, length and progress now describe the encrypted file, so
								// the list shows its size and remove deletes it.
								downloadInfo.setFileSavePath(encryptFile.getAbsolutePath());
								downloadInfo.setFileLength(encryptFile.length());
								downloadInfo.setProgress(encryptFile.length());
								downloadInfo.setState(HttpHandler.State.SUCCESS);
							} else {
								downloadInfo.setState(HttpHandler.State.FAILURE);
							}
							save(downloadInfo);
							if (isSuccess) {
								context.sendBroadcast(new Intent(ACTION_DOWNLOAD_FINISHED));
							}
						}
					});
			// Screens hear onSuccess at once, before encryption ends, so they have to read the
			// state from DownloadInfo rather than assume it is SUCCESS.
			if (callback != null) {
				callback.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// FAILURE makes the download eligible for resumeAllDownload2, just as CANCELLED does.
			downloadInfo.setState(HttpHandler.State.FAILURE);
			save(downloadInfo);
			if (callback != null) {
				callback.onFailure(error, msg);
			}
		}
	}
}
