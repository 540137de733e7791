/*
 * Lists courses that are still downloading, each row showing a progress view that also acts as a
 * start and pause button. getView finds each course's DownloadInfo in the shared DownloadManager
 * and stores it in the row's ViewHolder. setUserTag then hangs that holder on the download's
 * callback as its user tag, so progress updates reach it. The holder implements DownloadObserver,
 * and its update turns progress into a percentage. Taps stop or resume the download depending on
 * the info's state at the moment of the tap.
 */
package com.sylefen.manager.download.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.view.DownloadingStartPauseView;
import com.sylefen.manager.util.SetmoduleImage;

import java.io.File;
import java.util.List;

public class CourseDownloadingItemAdapter extends BaseAdapter {

    /**
     * Static so the static nested ViewHolder can reach it in update; each new adapter overwrites
     * the context for all instances.
     */
    private static Context context;
    private LayoutInflater inflater;
    private List<Course> courseList;

    public CourseDownloadingItemAdapter(Context context, List<Course> courseList) {
        this.inflater = LayoutInflater.from(context);
        CourseDownloadingItemAdapter.context = context;
        this.courseList = courseList;
    }

    @Override
    public int getCount() {
        return courseList == null ? 0 : courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList != null && position < courseList.size() ? courseList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_downloading_item, parent, false);
            viewHolder.ivModule = (ImageView) convertView.findViewById(R.id.iv_module);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvAbility = (TextView) convertView.findViewById(R.id.tv_ability);
            viewHolder.tvFileLength = (TextView) convertView.findViewById(R.id.tv_file_length);
            viewHolder.dspvProgress = (DownloadingStartPauseView) convertView.findViewById(R.id.dspv_progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            Course course = courseList.get(position);
            SetmoduleImage.setModuleForDownLoadItem(course.getName(), viewHolder.ivModule);
            StringBuilder strs = new StringBuilder();
            strs.append("<font color= \"#111111\">").append(course.getTitle1()).append("</font>").append("\t\t").append("<font size=\"12\">")
                    .append(TextUtils.isEmpty(course.getTitle2()) ? "" : course.getTitle2()).append("</font>");

            viewHolder.tvTitle.setText(Html.fromHtml(strs.toString()));
            viewHolder.tvAbility.setText(course.getAbilityname());
            viewHolder.tvFileLength.setText(course.getDownloadInfo().getFileDisplayLength());

            // The info is fetched again from the manager by course id on every bind, not taken
            // from the course, so the row follows the manager's current object.
            final DownloadInfo info = DownloadService.getDownloadManager(context).getDownloadInfoByCourse(course.getCourseId());
            // The holder is pointed at the new info and tagged on its callback before update, so a
            // recycled row stops showing the previous course's progress.
            viewHolder.setInfo(info);
            setUserTag(info, viewHolder);
            viewHolder.update();
            // WAITING, STARTED, LOADING and SUCCESS show the start state; FAILURE and CANCELLED
            // show the pause state; any other state leaves the view as it was.
            switch (info.getState()) {
                case WAITING:
                case STARTED:
                case LOADING:
                case SUCCESS:
                    viewHolder.dspvProgress.setStartState();
                    break;

                case FAILURE:
                case CANCELLED:
                    viewHolder.dspvProgress.setPauseState();
                default:
                    break;
            }

            // A final copy of the holder is kept so the click listener can reach it.
            final ViewHolder holder = viewHolder;
            viewHolder.dspvProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager dm = DownloadService.getDownloadManager(context);
                    // The state is read when the tap happens, so a row bound while loading but
                    // failed since then will resume instead of stop.
                    switch (info.getState()) {
                        case STARTED:
                        case WAITING:
                        case LOADING:
                        case SUCCESS:
                            try {
                                dm.stopDownload(info);
                                holder.dspvProgress.setPauseState();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case FAILURE:
                        case CANCELLED:
                            // After resuming, setUserTag runs again so the holder is tagged on
                            // whatever handler the info holds at that point.
                            dm.resumeDownload2(info);
                            CourseDownloadingItemAdapter.this.setUserTag(info, holder);
                            holder.dspvProgress.setStartState();
                        default:
                            break;
                    }
                }
            });

        } catch (Exception e) {
            // If binding throws, for example when the manager returns no info and getState is
            // called on null, the row is reset to no info, zero progress and no click action.
            viewHolder.setInfo(null);
            viewHolder.dspvProgress.setProgress(0);
            viewHolder.dspvProgress.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * 把观察者挂到下载回调上，以便接收进度更新
     */
    protected void setUserTag(DownloadInfo downlaodInfo, DownloadManager.DownloadObserver viewHolder) {
        // Nothing happens when the info, its handler or a callback of the manager's broadcast type
        // is missing.
        if (downlaodInfo != null) {
            HttpHandler<File> handler = downlaodInfo.getHandler();

            if (handler != null) {
                RequestCallBack<File> callback = handler.getRequestCallBack();
                if (callback instanceof DownloadManager.ManagerCallBackByBroadcast) {
                    DownloadManager.ManagerCallBackByBroadcast mCallback = (DownloadManager.ManagerCallBackByBroadcast) callback;
                    // A DownloadRequestCallBack is created only when the broadcast callback has
                    // none yet, so an existing inner callback is reused and only its user tag
                    // changes.
                    if (mCallback.getCallback() == null)
                        mCallback.setCallback(new DownloadManager.DownloadRequestCallBack());
                    mCallback.getCallback().setUserTag(viewHolder);
                }
            }
        }
    }

    /**
     * Acts as the observer for one row, holding the DownloadInfo whose progress it draws.
     */
    static class ViewHolder implements DownloadManager.DownloadObserver {
        ImageView ivModule;
        TextView tvTitle, tvAbility, tvFileLength;
        DownloadingStartPauseView dspvProgress;
        private DownloadInfo info;

        // -------------------DownloadObserver----------------------
        public void setInfo(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void update() {
            // With no info or no context, update leaves the progress view as it was.
            if (info == null || context == null)
                return;
            int p = 0;
            // A zero file length gives 0 percent instead of dividing by zero; 100L makes the
            // product long, so 512 of 2048 bytes gives 25.
            if (info.getFileLength() == 0)
                p = 0;
            else
                p = (int) (100L * info.getProgress() / info.getFileLength());

            dspvProgress.setProgress(p);
        }
    }
}
