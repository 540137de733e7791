/*
 * Shows one paged, pull-to-refresh list of exams, practices, surveys or their history, chosen by
 * an ExamConstants.Type that is kept in the fragment arguments so it survives recreation. initView
 * sets up the PullListView: a refresh calls getExamList(true) and a get-more calls
 * getExamList(false). getExamList builds a type-specific URL asking for ten items at page
 * currentPage + 1. On success it replaces or extends examList, the list the adapter also reads.
 * Tapping a row opens the screen that fits the type and passes the tapped ExamModel as
 * "examModel".
 */
package com.sylefen.manager.exam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.ExamConstants;
import com.sylefen.manager.exam.ExamHistoryActivity;
import com.sylefen.manager.exam.ExamStartActivity;
import com.sylefen.manager.exam.SurveyResultActivity;
import com.sylefen.manager.exam.SurveyStartActivity;
import com.sylefen.manager.exam.adapter.ExamListAdapter;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExamListFragment extends Fragment {

	/**
	 * The type picks both the request path in getExamList and the screen a tap opens.
	 */
	private ExamConstants.Type type;

	private PullListView plvExam;
	private TextView tvNoContent;
	private ExamListAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is changed in place and then
	 * notifyDataSetChanged is called; giving the field a new list would cut the adapter off from
	 * it.
	 */
	private List<ExamModel> examList;
	/**
	 * Counts the pages loaded so far, and the next request asks for currentPage + 1. After the
	 * first successful page it is 1, so a get-more requests page=2.
	 */
	private int currentPage = 0;

	/**
	 * The system recreates the fragment with the empty constructor; type comes back from the
	 * arguments.
	 */
	public ExamListFragment() {
	}

	/**
	 * The type is also put into the arguments, because onCreate reads it from there in both the
	 * normal and the recreated case.
	 */
	public ExamListFragment(ExamConstants.Type type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold "type"; it is read back here whichever constructor was used.
		type = (ExamConstants.Type) getArguments().getSerializable("type");

		// The list is created here, before onCreateView, because initView hands it to the adapter.
		examList = new ArrayList<ExamModel>();
		currentPage = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.exam_list_fragment, container, false);
		initView(v);

		return v;
	}

	private void initView(View v) {
		plvExam = (PullListView) v.findViewById(R.id.plv_exam);
		tvNoContent = (TextView) v.findViewById(R.id.tv_no_content);
		adapter = new ExamListAdapter(getActivity(), examList, type);
		plvExam.setAdapter(adapter);

		plvExam.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getExamList(true);
			}
		});
		plvExam.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				getExamList(false);
			}
		});

		plvExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExamModel examModel = (ExamModel) parent.getAdapter().getItem(position);

				// EXAM and PRACTICE share one start screen; a type not listed here opens nothing.
				if (type == ExamConstants.Type.EXAM || type == ExamConstants.Type.PRACTICE) {
					Intent intent = new Intent(getActivity(), ExamStartActivity.class);
					intent.putExtra("examModel", examModel);
					getActivity().startActivity(intent);
				} else if (type == ExamConstants.Type.SURVEY) {
					Intent intent = new Intent(getActivity(), SurveyStartActivity.class);
					intent.putExtra("examModel", examModel);
					getActivity().startActivity(intent);
				} else if (type == ExamConstants.Type.PRACTICE_EXAM_HISTORY) {
					Intent intent = new Intent(getActivity(), ExamHistoryActivity.class);
					intent.putExtra("examModel", examModel);
					getActivity().startActivity(intent);
				} else if (type == ExamConstants.Type.SURVEY_HISTORY) {
					Intent intent = new Intent(getActivity(), SurveyResultActivity.class);
					intent.putExtra("examModel", examModel);
					getActivity().startActivity(intent);
				}
			}
		});

		plvExam.performRefresh();
	}

	private void getExamList(final boolean refresh) {
		if (refresh) {
			// A refresh starts again at page 1. The old items stay on screen until the new page
			// arrives and the success path clears them.
			currentPage = 0;
		}

		final StringBuilder urlSb = new StringBuilder();

		if (type == ExamConstants.Type.EXAM) {
			urlSb.append("exam/type/1/?");
		} else if (type == ExamConstants.Type.PRACTICE) {
			urlSb.append("exam/type/2/?");
		} else if (type == ExamConstants.Type.SURVEY) {
			urlSb.append("exam/type/3/?");
		} else if (type == ExamConstants.Type.PRACTICE_EXAM_HISTORY) {
			urlSb.append("exam/history/?");
		} else if (type == ExamConstants.Type.SURVEY_HISTORY) {
			urlSb.append("exam/history/survey/?");
		}

		urlSb.append("userId=");
		urlSb.append(UserInfo.getUserId());
		urlSb.append("&size=");
		urlSb.append(10);
		urlSb.append("&page=");
		urlSb.append(currentPage + 1);
		urlSb.append("&time=");
		// The current time in milliseconds makes each request URL different from the last.
		urlSb.append(System.currentTimeMillis());

		String url = UrlUtil.preNewUrl(urlSb.toString());
		VolleyUtil.requestJSONObject1(getActivity(), url, null, 0, new VolleyUtil.IData() {

			@Override
			public void success(JSONObject json) {
				List<ExamModel> thisExamList = new ArrayList<ExamModel>();
				String result = json.toString();
				if (!TextUtils.isEmpty(result)) {
					result = StringUtil.decodeUtf8(result);
					Log.v("urlSb", result);
					com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
					// A reply without "content" is a failure; throws if the page is not a JSON
					// array of exam objects.
					thisExamList = JSONArray.parseArray(jsonObject.getString("content"), ExamModel.class);
					// fastjson returns null when "content" is absent or null, which is handled as
					// a failure.
					if (thisExamList == null) {
						fail(result);
						return;
					}
					// a short page means the server has nothing more to load
					if (thisExamList.size() < 10) {
						plvExam.setNoMore();
					}

					// Clearing only here, after data has arrived, keeps the old list visible when
					// a refresh fails.
					if (refresh) {
						examList.clear();
					}
					examList.addAll(thisExamList);
					adapter.notifyDataSetChanged();
					// The page counter moves on only after a page is added, so a failed get-more
					// asks for the same page again.
					currentPage++;
					// Both loading states are ended whichever action started the request.
					plvExam.getMoreComplete();
					plvExam.refreshComplete();
					// An empty result after a refresh shows the no-content text in place of the
					// list.
					if (examList == null || examList.size() == 0) {
						tvNoContent.setVisibility(View.VISIBLE);
					} else {
						tvNoContent.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void fail(String msg) {
				// A failure leaves examList and currentPage unchanged.
				plvExam.getMoreComplete();
				plvExam.refreshComplete();
			}
		});
	}

	/**
	 * Lets the host trigger the list's refresh from outside the fragment.
	 */
	public void refreshList() {
		plvExam.performRefresh();
	}

}
