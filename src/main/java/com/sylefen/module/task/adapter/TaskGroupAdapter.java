/*
 * Feeds a list in which each row draws one TaskGroup as a winding path of task nodes on a
 * CubicBezierCurve view. getView binds or reuses a row. refreshView turns every task into a curve
 * segment plus a circle, icon, star rank and label. The tap listener filters out empty, locked or
 * unverified cases before goTaskDetails starts TaskDetailActivity. startNextTask and
 * startCurrentTask reuse the same launch path from outside the list. The group list and the pixel
 * sizes computed once in the constructor are shared by all of these, and each segment's shape
 * depends on how many tasks come before it in earlier groups.
 */
package com.sylefen.module.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.PerfectDataActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.module.task.activity.TaskDetailActivity;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskGroup;
import com.sylefen.module.task.util.CommonUtils;
import com.sylefen.module.task.view.CubicBezierCurve;

import java.io.Serializable;
import java.util.List;

public class TaskGroupAdapter extends BaseAdapter {
    /**
     * Used for resources, toasts and dialogs, and cast to Activity in goTaskDetails, so it must be
     * an Activity that has a parent activity.
     */
    private Context ctx;

    /**
     * Held by reference; refreshView walks every group before the row being bound, so each of
     * those groups needs a non-null task list.
     */
    private List<TaskGroup> datas;

    // 获取屏幕宽度
    final int SCREEN_W;

    final int PADDING_H; // 上下边距，等差间隔

    public final int PADDING_W; // 左右边距

    /**
     * Static, so each adapter construction rewrites it for every instance and for any outside
     * reader.
     */
    public static int TASK_W; // 背景圈宽度

    final int TASK_H; // 背景圈高度

    final int IMG_W; // 图标宽度

    final int IMG_H; // 图标高度

    /**
     * refreshView passes half of this diameter as the node circle radius.
     */
    final int R_H; // 背景圈直径

    private LayoutInflater inflater;// 视图容器

    public TaskGroupAdapter(Context ctx, List<TaskGroup> datas) {
        super();
        this.ctx = ctx;
        this.datas = datas;
        this.inflater = LayoutInflater.from(ctx);

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Read once here; node x positions in refreshView are laid out against this screen width,
        // not the row view's measured width.
        SCREEN_W = dm.widthPixels;

        PADDING_H = DisplayUtil.dp2px(15); // 上下边距，等差间隔
        PADDING_W = DisplayUtil.dp2px(0); // 左右边距
        TASK_W = DisplayUtil.dp2px(100); // 背景圈宽度
        TASK_H = DisplayUtil.dp2px(80); // 背景圈高度
        IMG_W = DisplayUtil.dp2px(45); // 图标宽度
        IMG_H = DisplayUtil.dp2px(45); // 图标高度
        R_H = DisplayUtil.dp2px(55); // 背景圈直径
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 任务图标
     */
    int imgIds[] = {
        R.drawable.rush_home_icon01,
        R.drawable.rush_home_icon02,
        R.drawable.rush_home_icon03,
        R.drawable.rush_home_icon04,
        R.drawable.rush_home_icon05,
        R.drawable.rush_home_icon06,
        R.drawable.rush_home_icon07,
        R.drawable.rush_home_icon08,
        R.drawable.rush_home_icon09,
        R.drawable.rush_home_icon10,
        R.drawable.rush_home_icon11,
        R.drawable.rush_home_icon12,
        R.drawable.rush_home_icon13,
        R.drawable.rush_home_icon14,
        R.drawable.rush_home_icon15,
        R.drawable.rush_home_icon16,
        R.drawable.rush_home_icon17,
        R.drawable.rush_home_icon18,
        R.drawable.rush_home_icon19,
        R.drawable.rush_home_icon20,
        R.drawable.rush_home_icon21,
        R.drawable.rush_home_icon22,
        R.drawable.rush_home_icon23,
        R.drawable.rush_home_icon24,
        R.drawable.rush_home_icon25,
        R.drawable.rush_home_icon26,
        R.drawable.rush_home_icon27,
        R.drawable.rush_home_icon28,
        R.drawable.rush_home_icon29,
        R.drawable.rush_home_icon30,
        R.drawable.rush_home_icon31,
        R.drawable.rush_home_icon32,
        R.drawable.rush_home_icon33,
        R.drawable.rush_home_icon34,
        R.drawable.rush_home_icon35,
        R.drawable.rush_home_icon36,
        R.drawable.rush_home_icon37,
        R.drawable.rush_home_icon38,
        R.drawable.rush_home_icon39,
        R.drawable.rush_home_icon40,
        R.drawable.rush_home_icon41,
        R.drawable.rush_home_icon42,
        R.drawable.rush_home_icon43,
        R.drawable.rush_home_icon44,
        R.drawable.rush_home_icon45,
        R.drawable.rush_home_icon46,
        R.drawable.rush_home_icon47,
        R.drawable.rush_home_icon48,
        R.drawable.rush_home_icon49,
        R.drawable.rush_home_icon50,
        R.drawable.rush_home_icon51,
        R.drawable.rush_home_icon52,
        R.drawable.rush_home_icon53,
        R.drawable.rush_home_icon54,
        R.drawable.rush_home_icon55,
        R.drawable.rush_home_icon56,
        R.drawable.rush_home_icon57,
        R.drawable.rush_home_icon58,
        R.drawable.rush_home_icon59,
        R.drawable.rush_home_icon60,
        R.drawable.rush_home_icon61,
        R.drawable.rush_home_icon62,
        R.drawable.rush_home_icon63,
        R.drawable.rush_home_icon64,
        R.drawable.rush_home_icon65};

    /**
     * Rows are recycled through the ViewHolder tag, so both listeners are set again on every call;
     * they capture this call's group and position, and a listener left from an earlier bind would
     * open a task from another row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogUtils.d("getView..." + position);

        final TaskGroup group = datas.get(position);

        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.task_group_item, null);
            holder = new ViewHolder();
            holder.cbc = (CubicBezierCurve) convertView.findViewById(R.id.cbc);
            holder.btnMore = (Button) convertView.findViewById(R.id.button1);
            holder.imgGroupTitle = (ImageView) convertView.findViewById(R.id.group_title_img);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        refreshView(position, group, holder);

        holder.cbc.setOnTaskClickListener(new CubicBezierCurve.OnTaskClickListener() {
            public void onTaskClick(int index) {
                // An empty or null task list shows the not-yet-open toast instead of indexing into
                // it.
                if (group.getTaskList() == null || group.getTaskList().size() == 0) {
                    ToastUtil.show(ctx, "任务暂未开放，敬请期待");
                    return;
                }
                // The index from the curve view is used as a position in this group's task list.
                final Task tTask = group.getTaskList().get(index);

                // Lock state 1 blocks opening; any other value goes on to the detail screen.
                if (tTask.getLocked() == 1) {
                    ToastUtil.show(ctx, ctx.getString(R.string.task_state_locked));
                }
                else {
                    // 特定渠道需先完成验证
                    if (isZhide()) {
                        // On that channel a stored verification flag of 0, which is also the
                        // default when it was never set, diverts to the join dialog and the detail
                        // screen is not opened.
                        int verification = SchoSet.get(ctx, "verification", 0);// 是否绑定手机号
                        if (verification == 0) {
                            showJoinDialog();
                            return;
                        }
                    }
                    // 任务详情
                    goTaskDetails(position, group, index);
                }
            }
        });

        // The more button is enabled only for groups whose lock state is above 2, and its click
        // only shows a toast.
        holder.btnMore.setEnabled(group.getLocked() > 2);
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToastUtil.show(ctx, ctx.getString(R.string.task_stretch_study));
            }
        });

        // Lock state 1 shows the group's locked title image; every other value shows the unlocked
        // one.
        ImageLoaderUtil.displayImage(group.getLocked() == 1 ? group.getLockImg() : group.getUnlockImg(),
                holder.imgGroupTitle);
        return convertView;
    }

    /**
     * Builds one segment per task, and start.y of task i equals end.y of task i-1, so segments
     * join end to start. The shape comes from a global index: the sum over earlier groups of (task
     * count + 2), plus i. For example, with earlier groups of 3 and 4 tasks, task 1 of the third
     * row gets (3+2)+(4+2)+1 = 12, and 12 % 4 = 0 selects the right-column-to-centre shape.
     */
    private void refreshView(int position, TaskGroup group, ViewHolder holder) {
        holder.cbc.clearCashs();
        for (int i = 0; i < group.getTaskList().size(); i++) {
            Task task = group.getTaskList().get(i);
            int index = 0;
            for (int j = 0; j < position; j++) {
                index += datas.get(j).getTaskList().size() + 2;
            }
            index += i;

            // start 起点，end 终点，con 控制点1
            CubicBezierCurve.Point start = new CubicBezierCurve.Point();
            CubicBezierCurve.Point con = new CubicBezierCurve.Point();
            CubicBezierCurve.Point end = new CubicBezierCurve.Point();

            // With TASK_H 160, IMG_H 90 and PADDING_H 30, end.y runs 75, 235, 395, and task 0's
            // start.y is -85, so a row's first segment begins above the row's top edge.
            start.y = getStartY(i);
            end.y = getEndY(i);

            // The four shapes repeat: 0 goes from the right node column to the centre, 1 from the
            // centre to the left column, 2 from the left column back to the centre, 3 from the
            // centre to the right column. The control point takes the outer column's x and the y
            // of the end that sits at the centre.
            switch (index % 4) {
            case 0:
                start.x = SCREEN_W - PADDING_W - TASK_W / 2;
                end.x = SCREEN_W / 2;
                con.x = start.x;
                con.y = end.y;
                break;
            case 1:
                start.x = SCREEN_W / 2;
                end.x = PADDING_W + TASK_W / 2;
                con.x = end.x;
                con.y = start.y;
                break;
            case 2:
                start.x = PADDING_W + TASK_W / 2;
                end.x = SCREEN_W / 2;
                con.x = start.x;
                con.y = end.y;
                break;
            case 3:
                start.x = SCREEN_W / 2;
                end.x = SCREEN_W - PADDING_W - TASK_W / 2;
                // getStartx returns its start argument, so start.x stays at the screen centre.
                start.x = getStartx(i, start.x, end.x);
                con.x = end.x;
                con.y = start.y;
                break;
            }

            // Pulls the control point's y halfway toward the segment's vertical midpoint; for
            // example, case 0 with start.y 75 and end.y 235 gives (235 + 155) / 2 = 195.
            con.y = getMiddCon(con.y, (start.y + end.y) / 2f);

            // Index 0 occurs only for the first task of the first group, because every earlier
            // group adds at least 2; that node gets no incoming segment.
            if (index != 0) {
                holder.cbc.setPoints(start, con, end);
            }

            // 底圆 颜色
            CubicBezierCurve.Circle circle = new CubicBezierCurve.Circle(end.x, end.y, R_H / 2, getCircleColor(task));

            // 任务图标
            Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), imgIds[index - position*2]);
            // The icon is imgIds[index - position*2], which removes the 2 added per earlier group
            // and leaves the count of tasks in earlier groups plus i, so imgIds needs one entry
            // per task across all groups shown.
            CubicBezierCurve.Img logo = new CubicBezierCurve.Img(bmp, end.x, end.y, bmp.getWidth(), bmp.getHeight());

            // 组装成任务图
            CubicBezierCurve.TaskHolder taskHolder = new CubicBezierCurve.TaskHolder(circle, logo, getStarRand(task), 
                    BitmapFactory.decodeResource(ctx.getResources(), R.drawable.rush_star02),
                    BitmapFactory.decodeResource(ctx.getResources(), R.drawable.rush_star01), task.getName(), 
                    ctx.getResources().getColor(R.color.task_title), CommonUtils.sp2px(ctx, 11), getTaskTypeface(task));

            holder.cbc.setTaskHolder(taskHolder);
        }

        // Tall enough to hold the last node at (n-1)*TASK_H + IMG_H/2 + PADDING_H; for example, 3
        // tasks with TASK_H 160 and PADDING_H 30 give 540 px.
        int h = group.getTaskList().size() * TASK_H + PADDING_H * 2;// 任务数目*任务高度+上下边距
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
        holder.cbc.setLayoutParams(lp);
    }

    /**
     * Gives -1 for lock state 1 and 0 for state 2. For state 3 and any other value it gives the
     * related user's best rank, so getRelUser must be non-null in those states.
     */
    private int getStarRand(Task task) {
        int i;
        switch (task.getLocked()) {
        case 1: // 未解锁
            i = -1;
            break;
        case 2: // 挑战中
            i = 0;
            break;
        case 3: // 挑战成功
            i = task.getRelUser().getBestStartRank();
            break;
        default: // 挑战失败
            i = task.getRelUser().getBestStartRank();
            break;
        }
        return i;
    }

    /**
     * States other than 2 and 3 use the same unpass colour as state 1.
     */
    private int getCircleColor(Task task) {
        int colorId;
        switch (task.getLocked()) {
        case 1: // 未解锁
            colorId = R.color.task_unpass;
            break;
        case 2: // 挑战中
            colorId = R.color.task_passing;
            break;
        case 3: // 挑战成功
            colorId = R.color.task_pass;
            break;
        default: // 挑战失败
            colorId = R.color.task_unpass;
            break;
        }
        return ctx.getResources().getColor(colorId);
    }

    /**
     * Bold only when a related user exists and its best rank is 0 or below; no related user, or a
     * positive rank, gives the default face.
     */
    private Typeface getTaskTypeface(Task task) {
        return (task.getRelUser() != null) ? ((task.getRelUser().getBestStartRank() > 0) ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD)
                : Typeface.DEFAULT;
    }

    /**
     * Returns start unchanged; i and end do not affect the result.
     */
    private float getStartx(int i, float start, float end) {
        return start;
    }

    private float getStartY(int i) {
        return (i - 1) * TASK_H + IMG_H / 2 + PADDING_H;
    }

    private float getEndY(int i) {
        return i * TASK_H + IMG_H / 2 + PADDING_H;
    }

    private float getMiddCon(float con, float midd) {
        return (con + midd) / 2f;
    }

    /**
     * Moves one step forward, to the next task in the same group or, after a group's last task, to
     * task 0 of the next group, and opens it. For example, (0, 2) in a 3-task group becomes (1,
     * 0). Out-of-range input, a step past the last group, or an empty next group all return
     * without opening anything.
     */
    public void startNextTask(int groupIndex, int taskIndex) {
        if (groupIndex < 0 || groupIndex >= datas.size()) {
            return;
        }

        TaskGroup group = datas.get(groupIndex);

        if (taskIndex < 0 || taskIndex >= group.getTaskList().size()) {
            return;
        }

        if (taskIndex < group.getTaskList().size() - 1) {
            taskIndex++;
        }
        else if (taskIndex == group.getTaskList().size() - 1) {
            groupIndex++;
            taskIndex = 0;
        }
        // 已是最后一组的最后一个任务
        if (groupIndex >= datas.size()) {
            return;
        }
        if (taskIndex >= datas.get(groupIndex).getTaskList().size()) {
            return;
        }
        goTaskDetails(groupIndex, datas.get(groupIndex), taskIndex);
    }

    // 开始当前任务
    public void startCurrentTask(int groupIndex, int taskIndex) {
        if (groupIndex < 0 || groupIndex >= datas.size()) {
            return;
        }
        TaskGroup group = datas.get(groupIndex);
        if (taskIndex < 0 || taskIndex >= group.getTaskList().size()) {
            return;
        }
        goTaskDetails(groupIndex, datas.get(groupIndex), taskIndex);
    }

    /**
     * Starts TaskDetailActivity through the parent of ctx with request code 100, so the result
     * arrives at that parent. The extras carry both indices, the group name and the Task itself as
     * a Serializable.
     */
    private void goTaskDetails(int position, TaskGroup group, int index) {
        Intent taskDetaliIntent = new Intent(ctx, TaskDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("taskIndex", index);
        extras.putInt("groupIndex", position);
        extras.putSerializable("task", group.getTaskList().get(index));
        extras.putString("groupName", group.getName());
        taskDetaliIntent.putExtras(extras);
        ((Activity) ctx).getParent().startActivityForResult(taskDetaliIntent, 100);
    }

    class ViewHolder {
        CubicBezierCurve cbc;

        Button btnMore;

        ImageView imgGroupTitle;
    }

    /**
     * True only when ConstValue.CHANNEL_ID equals the string "13"; it gates the verification check
     * in the tap listener.
     */
    private boolean isZhide() {
        String channelId = ConstValue.CHANNEL_ID;
        return "13".equals(channelId);
    }

    /**
     * The OK button opens PerfectDataActivity and closes the dialog; cancel only closes it.
     */
    private void showJoinDialog() {
        final SchoDialog dialog = new SchoDialog(ctx, 0, ctx.getString(R.string.remind), ctx.getString(R.string.join_class_msg), "立刻加入", "取消", "");
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, PerfectDataActivity.class);
                ctx.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
