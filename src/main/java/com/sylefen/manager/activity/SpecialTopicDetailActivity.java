/*
 * Shows one special topic as a list header, with its paged comments below and a box for posting a
 * new one. onCreate reads the topic from the intent extras, initView builds the header and the
 * listeners, and performRefresh then triggers onRefresh, which calls getCommentList(true). Each
 * load posts QueryResultForMonographic.action with the topic id and page number. On success,
 * jsonToList parses the reply into commentList, which is shared with the adapter, and page
 * advances. publish checks the input, posts SaveResult.action and refreshes the list on success. A
 * history extra of "1" hides the input.
 */
package com.sylefen.manager.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.NoteOfSpecialTopicListViewAdapter;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.SchoProgress;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicDetailActivity extends BaseActivity {

	public  String   id_2,state, title,content,datetime;
	/**
	 * Zero-based number of the next page to request; it is only advanced after a reply parses.
	 */
	public int page;
	
	// 评论
	private PullListView plvComment;
	public View vInput;
	
	private List<Map<String, String>> commentList;
	private NoteOfSpecialTopicListViewAdapter adapter;
	
	private EditText etMind;
	private Button btnSubmit;
	private View vTopic;
	private TextView tvNoData;
	/**
	 * True while the content is collapsed to 5 lines; the expand icon toggles it.
	 */
	private boolean unfold = true;
	SchoProgress sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.special_topic_detail);
		// The id and history extras must be present; initView calls state.equals, which needs a
		// non-null history.
		id_2 =  (String) this.getIntent().getExtras().get("id");
		state = (String) this.getIntent().getExtras().get("history");
		title = (String) this.getIntent().getExtras().get("title");
		content = (String) this.getIntent().getExtras().get("content");
		datetime = (String) this.getIntent().getExtras().get("datetime");
		
		commentList = new ArrayList<Map<String, String>>();
		
		initView();
		// Runs after initView because the refresh listener it fires is set there.
		plvComment.performRefresh();
	}

	private void initView(){
		// Used only while a comment is being submitted.
		sp = SchoProgress.createDialog(this,"正在提交评论...");

		vTopic =  LayoutInflater.from(this).inflate(R.layout.special_topic_listblock, null);
		TextView tvTitle = (TextView)vTopic.findViewById(R.id.realtitle);
		final TextView tvContent = (TextView)vTopic.findViewById(R.id.content);
		TextView tvTime = (TextView)vTopic.findViewById(R.id.time);
		final ImageView ivUnfold = (ImageView)vTopic.findViewById(R.id.unfold_image);
		tvTitle.setText(title);
		tvContent.setText(content);
		tvTime.setText(datetime);
		tvContent.setMaxLines(5);
		ivUnfold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(unfold){
					ivUnfold.setImageResource(R.drawable.btn_unfold_f);
					unfold = false;
					tvContent.setMaxLines(200);
				}else{
					ivUnfold.setImageResource(R.drawable.btn_unfold);
					unfold = true;
					tvContent.setMaxLines(5);
				}
			}
		});
		
		tvNoData = (TextView)findViewById(R.id.noData);
		plvComment = (PullListView)findViewById(R.id.notecontentlist);
		// The header is added before setAdapter, an order ListView required before API 19.
		plvComment.addHeaderView(vTopic);
		adapter = new NoteOfSpecialTopicListViewAdapter(this, commentList ,state );
		plvComment.setAdapter(adapter);
		plvComment.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCommentList(true);
			}
		});
		plvComment.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				getCommentList(false);
			}
		});
		
		vInput = findViewById(R.id.input);
		btnSubmit = (Button)findViewById(R.id.submit);
		etMind = (EditText)findViewById(R.id.mind);
		if(state.equals("1")){	vInput.setVisibility(View.GONE);	}
	}

// 评论部分
	private void getCommentList(final boolean refresh){
		// A refresh, or a get-more on an empty list, restarts at page 0. Otherwise the current
		// page is sent: after two successful loads, page is 2, so the next get-more asks for page
		// 2.
		if(refresh || commentList == null || commentList.size() == 0){
			page = 0;
		}
			
		RequestParams params=new RequestParams();
		params.addBodyParameter("result.fatherid", id_2);
		params.addBodyParameter("page", page+"");
		
		HttpUtilsSingleton.getInstance().post("QueryResultForMonographic.action", params, new RequestCallbackEx<String>(){
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String note_content= responseInfo.result;
					// An empty reply leaves page unchanged, so the next get-more asks for the same
					// page again.
					if(TextUtils.isEmpty(note_content)){
						ToastUtil.show(SpecialTopicDetailActivity.this, "获取评论列表失败");
					}else{
						note_content = StringUtil.decodeUtf8(note_content);
						
						jsonToList(note_content, refresh);
						adapter.notifyDataSetChanged();
						
						// Advanced only after jsonToList succeeds; a parse exception skips this,
						// so the page is retried.
						page++;
					}
				} catch (Exception e) {
					adapter.notifyDataSetChanged();
					ToastUtil.show(SpecialTopicDetailActivity.this, "获取评论列表失败");
				}
			}
			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				ToastUtil.show(SpecialTopicDetailActivity.this, "获取评论列表失败");
			}
			@Override
			public void onFinish() {
				// Shows the noData label while there are no comments and ends both the
				// pull-to-refresh and load-more states.
				if(commentList == null  ||  commentList.size() == 0){
					tvNoData.setVisibility(View.VISIBLE);
				}else{
					tvNoData.setVisibility(View.GONE);
				}
				plvComment.getMoreComplete();
				plvComment.refreshComplete();
			}
		});
	}
	/**
	 * A refresh clears the list before parsing, so a bad reply leaves it empty or partial. A page
	 * of fewer than 10 entries, such as 7, calls setNoMore to stop further loading. The keys
	 * imageurl and datetime are stored as headurl and time for the adapter.
	 */
	private void jsonToList(String note_content, boolean refresh) throws JSONException {
		if(refresh){
			commentList.clear();
		}
			
		JSONArray jsonArray = new JSONArray(note_content);
		int length = jsonArray.length();
		if(length < 10){
			plvComment.setNoMore();
		}
		for(int i=0; i<length; i++){
			JSONObject jsonObject =  jsonArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", jsonObject.getString("id"));
			map.put("name", jsonObject.getString("name"));
			map.put("headurl", jsonObject.getString("imageurl"));
			map.put("content", jsonObject.getString("content"));
			map.put("time", jsonObject.getString("datetime"));
			map.put("type", jsonObject.getString("type"));
			map.put("userid", jsonObject.getString("userid"));
			
			commentList.add(map);
		}
	}
	/**
	 * Checks run in order: network, empty text, then fewer than 30 characters after trimming. For
	 * example, 29 trimmed chars gives the 30-character toast.
	 */
	public void publish(View v) {
		if (!CheckNetwork.IsNetworkAvailable(SpecialTopicDetailActivity.this)) {
			ToastUtil.show(SpecialTopicDetailActivity.this, "网络连接不可用！");
		} else if (etMind.getText().toString().trim().length() == 0) {
			ToastUtil.show(SpecialTopicDetailActivity.this, "观点不能为空");
		} else if (etMind.getText().toString().trim().length() < 30) {
			ToastUtil.show(SpecialTopicDetailActivity.this, "观点需要30个字以上");
		} else {
			RequestParams params=new RequestParams();
			MultipartEntity mpEntity = new MultipartEntity();
			// Each part is encoded as UTF-8 so Chinese text reaches the server intact. If building
			// a part fails, the error is logged and the request is still sent with the parts
			// already added.
			try {
				mpEntity.addPart("result.fatherid", new StringBody(id_2, Charset.forName("UTF-8")));
				mpEntity.addPart("result.userid", new StringBody(UserInfo.getUserId(), Charset.forName("UTF-8")));
				mpEntity.addPart("result.content", new StringBody(etMind.getText().toString().trim(), Charset.forName("UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.setBodyEntity(mpEntity);
			
			HttpUtilsSingleton.getInstance().post("SaveResult.action", params, new RequestCallbackEx<String>(){
				
				@Override
				public void onNo(HttpException error, String msg) {
					super.onNo(error, msg);
					ToastUtil.show(SpecialTopicDetailActivity.this, "提交评论失败，请重新尝试");
				}
				
				// The button is disabled while the request is in flight so a second tap can't post
				// twice; onFinish enables it again.
				@Override
				public void onStart() {
					super.onStart();
					sp.show();
					btnSubmit.setClickable(false);
				}
				
				@Override
				public void onFinish() {
					sp.dismiss();
					btnSubmit.setClickable(true);
				}
				
				@Override
				public void onYes(ResponseInfo<String> responseInfo) {
						ToastUtil.show(SpecialTopicDetailActivity.this, "评论成功");
						// Reloads the list from page 0 so the new comment shows, then clears the
						// input.
						plvComment.performRefresh();
						etMind.setText("");
				}
			});
		}
	}
	
	/**
	 * Gives FaceDialog the comment EditText.
	 */
	public void chooseFace(View v) {
		Dialog dialog = new FaceDialog(SpecialTopicDetailActivity.this,
				R.style.ConfirmDialog, etMind);
		dialog.show();
	}

	public void fanhui(View v) {
		finish();
	}

}
