/*
 * Binds a list of course maps to rows that show a module icon, an HTML title, an ability tag and a
 * download button. getView reuses each row's ViewHolder and decides the button from whether the
 * row's module_content_ID is in courseDownloadedList. Tapping the button runs checks in order:
 * network, mounted external storage, then the shared DownloadManager's limit. Only when all pass
 * does it queue a new download through DownloadService's manager. When the limit is reached, a
 * dialog offers to switch the hosting screen's pager instead.
 */
package com.sylefen.manager.download.adapter;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.download.fragment.CourseBatchDownloadFragemt;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

import java.util.List;
import java.util.Map;

/**
 * The adapter only reads the two lists it is given and never changes them, so the caller must call
 * notifyDataSetChanged after changing either one.
 */
public class CourseBatchDownloadItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds module_content_ID values; a row counts as cached only when its map's module_content_ID
     * is equal to one of these.
     */
    private List<String> courseDownloadedList;
    /**
     * Each map is read by the keys moduleTag, maintitle, subtitle, abilityTag and
     * module_content_ID, and is passed whole to DownloadUtil.getCourseFromMap.
     */
    private List<Map<String, String>> courseList;

    public CourseBatchDownloadItemAdapter(Context context, List<Map<String, String>> courseList, List<String> courseDownloadedList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.courseList = courseList;
        this.courseDownloadedList = courseDownloadedList;
    }

    @Override
    public int getCount() {
        return courseList == null ? 0 : courseList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or beyond the list size returns null instead of throwing.
        return courseList != null && position < courseList.size() ? courseList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the view's tag is reused, so every field below must be set again on each call.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_batch_download_item, parent, false);
            viewHolder.ivModule = (ImageView) convertView.findViewById(R.id.iv_module);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvAbility = (TextView) convertView.findViewById(R.id.tv_ability);
            viewHolder.ivDownload = (ImageView) convertView.findViewById(R.id.iv_download);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            final Map<String, String> itemMap = courseList.get(position);
            SetmoduleImage.setModuleForDownLoadItem(itemMap.get("moduleTag"), viewHolder.ivModule);
            // For maintitle "A" and subtitle "B" this builds A in a colour font tag, two tabs,
            // then B in a size font tag, which Html.fromHtml turns into styled text.
            String strs = "<font color= \"#111111\">" + itemMap.get("maintitle") + "</font>\t\t<font size=\"12\">" + itemMap.get("subtitle") + "</font>";
            viewHolder.tvTitle.setText(Html.fromHtml(strs));
            viewHolder.tvAbility.setText(itemMap.get("abilityTag"));

            // item是已缓存的课程
            if (courseDownloadedList.contains(itemMap.get("module_content_ID"))) {
                viewHolder.ivDownload.setImageResource(R.drawable.course_download_item_btn_downloaded);
                // The listener is cleared because a recycled row may still hold the click handler
                // of a row that was not yet cached.
                viewHolder.ivDownload.setOnClickListener(null);
            } else {
                viewHolder.ivDownload.setImageResource(R.drawable.course_download_item_btn_download_selector);
                viewHolder.ivDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Without a network the tap does nothing and shows no message.
                        if (new CheckNetwork(context).CheckNetworkAvailable()) {
                            String sdStatus = Environment.getExternalStorageState();
                            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                                ToastUtil.show(context, "请检查sd卡是否可用！");
                                return;
                            }
                            final DownloadManager dm = DownloadService.getDownloadManager(context);
                            // When checkDownloadFull(1) returns true, no download is added and
                            // only the dialog is shown.
                            if (dm.checkDownloadFull(1)) {
                                final SchoDialog dlg = new SchoDialog(context, "提示", "离线课程的数量不能超过" + DownloadManager.MAX_DOWNLOAD_COURSE_NUM + "个，请清理后继续下载。", "现在清理", "取消");
                                dlg.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dlg.dismiss();
                                        // The pager switch happens only when the hosting context
                                        // implements IBatchDownload; otherwise the OK button just
                                        // closes the dialog.
                                        if (context instanceof CourseBatchDownloadFragemt.IBatchDownload) {
                                            CourseBatchDownloadFragemt.IBatchDownload idownload = (CourseBatchDownloadFragemt.IBatchDownload) context;
                                            idownload.switchPager(1);
                                        }
                                    }
                                });
                                dlg.show();
                            } else {

                                Course course = DownloadUtil.getCourseFromMap(itemMap);
                                // A course the manager already knows is not queued again, so
                                // repeated taps on one row add one download at most.
                                if (dm.getDownloadInfoByCourse(course) != null) // 已添加到下载器
                                    return;

                                ((ImageView) v).setImageResource(R.drawable.course_download_item_btn_downloaded);
                                // The tapped icon is switched to the cached image before the
                                // download is added, but courseDownloadedList is not updated, so a
                                // later rebind shows the download selector again.
                                DownloadService.getDownloadManager(context).addNewDownload(itemMap.get("maintitle"), true, false, course);
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView ivModule;
        TextView tvTitle, tvAbility;
        ImageView ivDownload;
    }
}
