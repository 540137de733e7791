/*
 * Shows a pull-to-refresh list of questions in one of two modes chosen by the "type" intent extra:
 * "hot" questions or the current user's own questions. onCreate sets the title and starts the
 * first load through HttpGetData, which is built with the handler. The handler's case 1 builds the
 * adapter for the mode over all_weibo_list, case 2 appends a page held in old_weibo_list, and case
 * 0 reports a failed request. The list and adapter fields are shared between the request methods
 * and the handler, and the progress dialog shown before each request is dismissed by the handler
 * for every message.
 */
package com.sylefen.manager.qa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.adapter.QAAdapter;
import com.sylefen.manager.adapter.QAAdapterMyQuestion;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QASpeciaActivity extends BaseActivity {
	/** 所有帖子PullList */
	private PullListView all_weibo;
	private QAAdapter weiboForumAdapter;
	/**
	 * Both adapters are bound to this same list object, so appending to it and notifying the
	 * adapter is how later pages appear.
	 */
	private List<Map<String, Object>> all_weibo_list = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the next page before it is appended to all_weibo_list in case 2.
	 */
	private List<Map<String, Object>> old_weibo_list = new ArrayList<Map<String, Object>>();
	private QAAdapterMyQuestion MyQuestionAdapter;
	private HttpGetData httpGetData;
	private String activityType;
	private SchoProgress progressDialog;
	private TextView noData;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages are
	 * handled on the main thread where views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络请求失败
			case 0:
				ToastUtil.show(QASpeciaActivity.this, "网络请求失败");
				break;
			// 填充头条微论坛
			case 1:
				// An empty first load turns off loading more and shows the noData label; the
				// else-if hides the label only in myQuestion mode with at least 10 items, so a hot
				// list of 12 or a myQuestion list of 5 leaves the label as the layout set it.
				if (all_weibo_list.size() == 0) {
					all_weibo.setNoMore();
					noData.setVisibility(View.VISIBLE);
				} else if (all_weibo_list.size() >= 10 && activityType.equals("myQuestion")) {
					noData.setVisibility(View.GONE);
				}
				// The adapter is created only once the first result is handled, so the list view
				// has no adapter before then.
				GetAllWeiboView();
				break;
			// 填充更多头条微论坛
			case 2:
				// A non-empty page is appended and the adapter for the current mode notified; an
				// empty page means nothing is left, shown as a toast.
				if (old_weibo_list.size() > 0) {
					all_weibo_list.addAll(old_weibo_list);
					if (activityType.equals("hot")) {
						weiboForumAdapter.notifyDataSetChanged();
					} else if (activityType.equals("myQuestion")) {
						MyQuestionAdapter.notifyDataSetChanged();
					}
				} else if (old_weibo_list.size() == 0) {
					ToastUtil.show(QASpeciaActivity.this, "已显示所有问题");
				}
				// Called in every case-2 branch so the list's footer leaves its loading state.
				all_weibo.getMoreComplete();
				break;

			default:
				break;
			}
			// Runs for every message, including failure and unknown codes, to balance the show()
			// call made before each request.
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_special);

		progressDialog = SchoProgress.createDialog(this);
		all_weibo = (PullListView) findViewById(R.id.all_weibo);
		// Loading more is switched off before the first request is made.
		all_weibo.setNoMore();
		TextView title = (TextView) findViewById(R.id.title);
		noData = (TextView) this.findViewById(R.id.noData);

		httpGetData = new HttpGetData(this, handler);
		// activityType drives the title, the request and the adapter; a value other than "hot" or
		// "myQuestion" leaves the title as in the layout and sends no request.
		activityType = getIntent().getStringExtra("type");
		if (activityType.equals("hot")) {
			title.setText("热门问答");
		} else if (activityType.equals("myQuestion")) {
			title.setText("我提的问题");
		}
		FillWeiboContent();
	}

	/** 点击更多时，填充微论坛的内容 */
	private void FillMoreWeibo() {
		progressDialog.show();
		List<NameValuePair> more_params = new ArrayList<NameValuePair>();
		more_params
				.add(new BasicNameValuePair(Interface.QA_My_QUESTION_PARAM[0],
						UserInfo.getUserId()));
		// The last loaded item's first result field is sent in the second parameter slot, where
		// the first load sends "0"; e.g. with 10 items loaded, item index 9's value is sent.
		int len = all_weibo_list.size();
		more_params.add(new BasicNameValuePair(
				Interface.QA_My_QUESTION_PARAM[1], (String) all_weibo_list.get(len - 1)
						.get(Interface.QA_NEW_QUESTION_RESULT[0])));
		more_params.add(new BasicNameValuePair(
				Interface.QA_My_QUESTION_PARAM[2], ConstValue.CHANNEL_ID));
		// Results go into old_weibo_list with code 2, matching the handler's append branch.
		httpGetData.FillData(more_params, "QueryMindForUser_1.action",
				old_weibo_list, Interface.QA_NEW_QUESTION_RESULT, 2);
	}

	/** 初始化头条微论坛和我分享的信息列表 */
	private void FillWeiboContent() {
		progressDialog.show();
		// Hot mode sends the channel id in slots 0 and 3 and "2" in slot 2; slot 1 is not sent.
		if (activityType.equals("hot")) {
			List<NameValuePair> new_params = new ArrayList<NameValuePair>();
			new_params.add(new BasicNameValuePair(
					Interface.QA_NEW_QUESTION_PARAM[0], ConstValue.CHANNEL_ID)); // 频道id
			new_params.add(new BasicNameValuePair(
					Interface.QA_NEW_QUESTION_PARAM[2], "2"));
			new_params.add(new BasicNameValuePair(
					Interface.QA_NEW_QUESTION_PARAM[3], ConstValue.CHANNEL_ID));

			httpGetData.FillData(new_params, "QueryNewQuestion.action",
					all_weibo_list, Interface.QA_NEW_QUESTION_RESULT, 1);
		} else if (activityType.equals("myQuestion")) {
			List<NameValuePair> new_params = new ArrayList<NameValuePair>();
			new_params
					.add(new BasicNameValuePair(
							Interface.QA_My_QUESTION_PARAM[0], UserInfo
									.getUserId())); // 用户id
			new_params.add(new BasicNameValuePair(
					Interface.QA_My_QUESTION_PARAM[1], "0")); // ID
			new_params.add(new BasicNameValuePair(
					Interface.QA_My_QUESTION_PARAM[2], ConstValue.CHANNEL_ID));
			httpGetData.FillData(new_params, "QueryMindForUser_1.action",
					all_weibo_list, Interface.QA_My_QUESTION_RESULT, 1);
		}

	}

	/** 初始化所有帖子listView */
	private void GetAllWeiboView() {
		// Each call builds a new adapter that replaces any previous one on the list view.
		if (activityType.equals("hot")) {
			weiboForumAdapter = new QAAdapter(QASpeciaActivity.this,
					all_weibo_list);
			all_weibo.setAdapter(weiboForumAdapter);
		} else if (activityType.equals("myQuestion")) {
			MyQuestionAdapter = new QAAdapterMyQuestion(QASpeciaActivity.this,
					all_weibo_list);
			all_weibo.setAdapter(MyQuestionAdapter);
		}
	}

	/** 返回，关闭当前界面 */
	public void Back(View v) {
		// Public with a single View parameter, the signature Android needs for a method named by
		// android:onClick in a layout.
		finish();
	}
}
