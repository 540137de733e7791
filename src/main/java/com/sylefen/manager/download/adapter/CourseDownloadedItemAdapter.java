/*
 * Shows already downloaded courses as rows with a module icon, an HTML title, the ability name and
 * the file size. getView binds each Course from the list into a reused ViewHolder. The file size
 * comes from the course's DownloadInfo.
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

import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.util.SetmoduleImage;

import java.util.List;

public class CourseDownloadedItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Each Course must carry a DownloadInfo, because getView reads its display length.
     */
    private List<Course> courseList;

    public CourseDownloadedItemAdapter(Context context, List<Course> courseList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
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
        // Rows are inflated only once; recycled rows get their holder back from the view tag, and
        // all fields are then set again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_downloaded_item, parent, false);
            viewHolder.ivModule = (ImageView) convertView.findViewById(R.id.iv_module);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvAbility = (TextView) convertView.findViewById(R.id.tv_ability);
            viewHolder.tvFileLength = (TextView) convertView.findViewById(R.id.tv_file_length);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            Course course = courseList.get(position);
            SetmoduleImage.setModuleForDownLoadItem(course.getName(), viewHolder.ivModule);
            StringBuilder strs = new StringBuilder();
            // An empty or null second title becomes an empty string, so for title1 "A" and no
            // title2 the text is A, two tabs and an empty size font tag.
            strs.append("<font color= \"#111111\">").append(course.getTitle1()).append("</font>").append("\t\t").append("<font size=\"12\">")
                    .append(TextUtils.isEmpty(course.getTitle2()) ? "" : course.getTitle2()).append("</font>");

            viewHolder.tvTitle.setText(Html.fromHtml(strs.toString()));
            viewHolder.tvAbility.setText(course.getAbilityname());
            // If the course has no DownloadInfo, this call throws and the empty catch skips it, so
            // the row keeps the size text from any earlier binding.
            viewHolder.tvFileLength.setText(course.getDownloadInfo().getFileDisplayLength());

        } catch (Exception e) {

        }

        return convertView;
    }

    static class ViewHolder {
        ImageView ivModule;
        TextView tvTitle, tvAbility, tvFileLength;
    }
}
