/*
 * Holds one course download's URL, file path, state and byte counts, both for DbUtils to store and
 * for the download lists to show. DownloadManager fills it in, updates it from the transfer
 * callbacks and stores it again after each change. Only the handler is left out of Java
 * serialization, because it is transient.
 */
package com.sylefen.manager.download;

import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.Serializable;

/**
 * One course download, stored in the table "DownloadInfo" beside its Course (column course_id
 * holds the Course's _id, which Course's @Finder reads back). Serializable because a Course that
 * carries it is passed whole between screens.
 */
@Table(name = "DownloadInfo")
public class DownloadInfo implements Serializable {

	private long id;

	/**
	 * The running transfer; none after a restart until the download is resumed.
	 */
	private transient HttpHandler<File> handler;

	/**
	 * A new download starts as WAITING; on reload, DownloadManager turns anything that is not
	 * SUCCESS into CANCELLED.
	 */
	private HttpHandler.State state = HttpHandler.State.WAITING;

	private String downloadUrl;

	private String fileName;

	/**
	 * Where the file is; once the download has finished, the encrypted copy.
	 */
	private String fileSavePath;

	/**
	 * progress and fileLength are byte counts, taken from the transfer's current and total values.
	 */
	private long progress;

	private long fileLength;

	/**
	 * Passed to HttpUtils.download on every start, together with autoRename.
	 */
	private boolean autoResume;

	private boolean autoRename;

	@Foreign(column = "course_id", foreign = "_id")
	private Course course;

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	/**
	 * The file length for people, e.g. "512B", "3.5KB", "12.0MB".
	 */
	public String getFileDisplayLength() {
		// Each unit is a step of 1024, shown with one decimal place: 3584 bytes gives 3.5KB, and
		// 12582912 gives 12.0MB.
		if (fileLength < 1024) {
			return fileLength + "B";
		} else if (fileLength < 1024 * 1024) {
			// String.format uses the default locale, so the decimal mark may be a comma.
			return String.format("%.1fKB", fileLength / 1024.0);
		} else if (fileLength < 1024 * 1024 * 1024) {
			// 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the comparison with
			// the long is exact.
			return String.format("%.1fMB", fileLength / (1024.0 * 1024));
		}
		return String.format("%.1fGB", fileLength / (1024.0 * 1024 * 1024));
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}
}
