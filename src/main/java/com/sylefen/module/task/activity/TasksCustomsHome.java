/*
 * Home screen listing the user's task groups. A pull-to-refresh or the reload button posts a
 * request whose reply replaces the contents of the shared groups list. A main-thread Handler then
 * refreshes the adapter and ends the pull animation. When the reply asks for it, an intro popup
 * thumbnail is loaded and shown only while the screen is resumed, or held until the next onResume.
 * Results returned from a task screen update the matching task in groups, unlock its successor,
 * and start the next or current task.
 */
package com.sylefen.module.task.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.module.task.adapter.TaskGroupAdapter;
import com.sylefen.module.task.entity.JsonTaskGroups;
import com.sylefen.module.task.entity.RelTaskUser;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskGroup;
import com.sylefen.module.task.view.TaskHeaderView;
import com.sylefen.module.task.view.TaskIntroDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务闯关 主页
 */
public class TasksCustomsHome extends BaseActivity implements
    TabManager.OnTabActivityResultListener {

  /**
   * Intent actions built from the package name in onCreate, for example the package name plus
   * ".NextTask". They stay null until this activity has been created.
   */
  public static String action_requiz_next_task;
  public static String action_requiz_current_task;

  private TaskHeaderView taskHeaderView;
  private LinearLayout load_failed;
  private Button btnReload;
  private PullListView taskGroupListView;
  private TaskGroupAdapter taskGroupAdapter;
  private List<TaskGroup> groups;

  private static final int WHAT_ON_GROUPS_FAILED = 0;
  private static final int WHAT_ON_GROUPS_SUCCESSS = 512;
  /**
   * True only between onResume and onPause; it gates the intro popup.
   */
  private boolean isShowing = false;
  /**
   * A loaded popup thumbnail and image URL waiting to be shown; both are cleared once the dialog
   * appears.
   */
  private Bitmap popThumbImg;
  private String popImgUrl;

  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      // 512 means the groups list was replaced and the adapter must redraw; 0 means the request
      // failed and only the refresh animation is stopped.
      switch (msg.what) {
      case WHAT_ON_GROUPS_SUCCESSS:
        taskGroupAdapter.notifyDataSetChanged();
        taskGroupListView.refreshComplete();
        break;
      case WHAT_ON_GROUPS_FAILED:
        taskGroupListView.refreshComplete();
        break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    action_requiz_next_task = getPackageName() + ".NextTask";
    action_requiz_current_task = getPackageName() + ".CurrentTask";
    setContentView(R.layout.task_home);
    initView();
    initData();
  }

  private void initData() {
    groups = new ArrayList<TaskGroup>();
    taskHeaderView.setBackGone();
    taskHeaderView.setTaskTitle(R.string.task_home_title);
    // The adapter keeps this same list instance, so later loads clear and refill it instead of
    // replacing it.
    taskGroupAdapter = new TaskGroupAdapter(this, groups);
    pullListViewInit();
    // Triggers the first load through the refresh listener set just above, so the initial fetch
    // uses the pull-refresh path.
    taskGroupListView.performRefresh();
    btnReload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // false marks a reload from the failure panel, so the panel is hidden or shown depending
        // on the outcome.
        refreashGroups(false);
      }
    });
  }

  private void initView() {
    taskHeaderView = (TaskHeaderView) findViewById(R.id.task_header);
    load_failed = (LinearLayout) findViewById(R.id.load_failed);
    btnReload = (Button) findViewById(R.id.reload);
    taskGroupListView = (PullListView) findViewById(R.id.task_group_listview);
    taskHeaderView.setIntroVisible();

  }

  private void pullListViewInit() {
    taskGroupListView.setAdapter(taskGroupAdapter);
    taskGroupListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreashGroups(true);

      }
    });
  }

  /**
   * reLoading is true for a pull refresh, which leaves the failure panel alone. It is false for
   * the reload button, which shows or hides the panel.
   */
  private void refreashGroups(final boolean reLoading) {
    RequestParams params = new RequestParams();
    params.addBodyParameter("userId", UserInfo.getUserId());
    params.addBodyParameter("channelId", ConstValue.CHANNEL_ID);
    HttpUtilsSingleton.getInstance().post("fronttask/getUserTask.action", params,
        new RequestCallbackEx<String>() {

          @Override
          public void onStart() {
          }

          @Override
          public void onFinish() {
            // Runs whatever the outcome, so the pull animation always stops.
            taskGroupListView.refreshComplete();
          }

          @Override
          public void onYes(ResponseInfo<String> responseInfo) {
            LogUtils.d(responseInfo.result);
            if (!reLoading) {
              load_failed.setVisibility(View.GONE);
            }
            final JsonTaskGroups tmpGroups;
            try {
              Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
              tmpGroups = gson.fromJson(responseInfo.result, JsonTaskGroups.class);
              LogUtils.d(tmpGroups.toString());
              // The popup thumbnail is fetched without memory or disk caching. It is displayed
              // only if loading succeeds; a failed load leaves no popup.
              if (tmpGroups.showPop) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
                ImageLoader.getInstance().loadImage(UrlUtil.preUrl(tmpGroups.popThumbImg), options, new ImageLoadingListener() {

                  @Override
                  public void onLoadingStarted(String imageUri, View view) {}

                  @Override
                  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                  @Override
                  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    popThumbImg = loadedImage;
                    popImgUrl = tmpGroups.popImg;
                    displayIntroDialog();
                  }

                  @Override
                  public void onLoadingCancelled(String imageUri, View view) {}
                });
              }
              // The list is refilled in place, so the adapter keeps showing the same object.
              groups.clear();
              for (TaskGroup g : tmpGroups.groups) {
                groups.add(g);
              }
              mHandler.sendEmptyMessage(WHAT_ON_GROUPS_SUCCESSS);
            } catch (Exception e) {
              LogUtils.d("", e);
              e.printStackTrace();
              ToastUtil.show(TasksCustomsHome.this, "json解析错误");
            }
          }

          @Override
          public void onNo(HttpException error, String msg) {
            LogUtils.d("onFailure---" + msg, error);
            if (!reLoading) {
              load_failed.setVisibility(View.VISIBLE);
            }
            mHandler.sendEmptyMessage(WHAT_ON_GROUPS_FAILED);
            ToastUtil.show(TasksCustomsHome.this,
                getString(R.string.text_load_failed));
          }
        });
  }

  @Override
  public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
    // Only successful results are handled; index extras default to -1 when absent.
    if (resultCode != RESULT_OK)
      return;
    int groupIndex = data.getIntExtra("groupIndex", -1);
    int taskIndex = data.getIntExtra("taskIndex", -1);
    if (action_requiz_next_task.equals(data.getAction())) {// 开始下一关
      taskGroupAdapter.startNextTask(groupIndex, taskIndex);
    } else if (action_requiz_current_task.equals(data.getAction())) {// 开始本关
      taskGroupAdapter.startCurrentTask(groupIndex, taskIndex);
    }

    switch (requestCode) {
    case 100:
      Task task = (Task) data.getSerializableExtra("task");
      LogUtils.d(task.toString());
      RelTaskUser tmpUser = task.getRelUser();
      // Without a user record or valid indexes the update is skipped, but the adapter is still
      // redrawn.
      if (tmpUser == null || groupIndex == -1 || taskIndex == -1)
        break;
      ((Task) groups.get(groupIndex).getTaskList().get(taskIndex)).setRelUser(tmpUser);
      // A best star rank above zero sets this task's locked value to 3 and unlocks the following
      // task, whose value moves from 1 to 2; other values are left alone. For the last task of a
      // group, the following task is the first task of the next group, if there is one. For
      // example, taskIndex 2 of a 3-task group 0 unlocks task 0 of group 1.
      if (tmpUser.getBestStartRank() > 0) {
        ((Task) groups.get(groupIndex).getTaskList().get(taskIndex)).setLocked(3);
        if(taskIndex == groups.get(groupIndex).getTaskList().size() - 1) {
          if (groupIndex < groups.size() - 1) {
            Task t =
                (Task) groups.get(groupIndex + 1).getTaskList()
                    .get(0);
            switch (t.getLocked()) {
            case 1:
              t.setLocked(2);
              break;
            }
          }
        } else {
          if(taskIndex < groups.get(groupIndex).getTaskList().size() - 1) {
            Task t =
                (Task) groups.get(groupIndex).getTaskList().get(taskIndex + 1);
            switch (t.getLocked()) {
            case 1:
              t.setLocked(2);
              break;
            }
          }
        }
      }
      taskGroupAdapter.notifyDataSetChanged();
    }
  }
  
  private void displayIntroDialog() {
    // Shown only while resumed. Clearing the fields afterwards makes the popup appear once per
    // loaded thumbnail.
    if (isShowing && popThumbImg != null && !TextUtils.isEmpty(popImgUrl)) {
      TaskIntroDialog taskIntroDialog =
          new TaskIntroDialog(TasksCustomsHome.this, popThumbImg, popImgUrl);
      taskIntroDialog.show();
      popThumbImg = null;
      popImgUrl = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    isShowing = true;
    // Shows a popup whose thumbnail finished loading while the screen was paused.
    displayIntroDialog();
  }

  @Override
  protected void onPause() {
    super.onPause();
    isShowing = false;
  }


}
