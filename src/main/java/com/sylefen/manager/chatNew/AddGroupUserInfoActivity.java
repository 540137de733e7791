/*
 * Shows another user's profile fetched from the server and lets the viewer accept or reject that
 * user's request to join a group. onCreate reads the userID extra, shows a progress dialog and
 * calls FillUserInfo. FillUserInfo binds the views and starts a background query; the reply fills
 * name, company, avatar, gender, signature, points, level icons and a progress bar, and dismisses
 * the dialog. Agree and RejectMsg each send a reply carrying the GroupId extra to userId, record
 * the outcome under the time extra through DBChatAddRequestInfoHelper, and finish the screen.
 */
package com.sylefen.manager.chatNew;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.data.DBChatAddRequestInfoHelper;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.EditTextDialog;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupUserInfoActivity extends BaseActivity{
	private Button addFriend;
	// user信息
	private TextView usernameText;
	private TextView companyText;
	private View integral_view;
	private TextView integralname;
	private TextView user_integral;
	private ImageView user_level;
	private ImageView  user_level_icon;
	private View grade_bar_bg;
	private ImageView grade_bar_head;
	private ImageView grade_bar_body;
	private ImageView grade_bar_end;
	private ImageView user_gender;
	private TextView sign;
	private ImageView userhead;
	// 其他元素
	protected SchoProgress progressDialog;
	
	//接口请求数据
	private String userId;
	
	/**
	 * Set to the application context in onCreate and handed to SendService.receiveData by the
	 * query task.
	 */
	private Context context;
	
	/**
	 * Handles two message codes on the thread that created the activity. What 1 confirms a sent
	 * request with a dialog whose OK button closes this screen. What 2 reports a private-message
	 * result, where msg.obj must be a String and only "ok" counts as success. Both codes dismiss
	 * progressDialog first, so it must already exist; any other code is ignored.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            //成功加请求后回调
            case 1 :
            	progressDialog.dismiss();
				SchoDialog dl = new SchoDialog(AddGroupUserInfoActivity.this, 1, "请求已发送成功，等待对方答复！");
				dl.setOkListener(new View.OnClickListener() {
					//finish自身
					@Override
					public void onClick(View v) {
						finish();
						dl.dismiss();
					}
				});
				dl.show();
            	
            	break;
            case 2 :
            	//向好友发消息后回调
            	progressDialog.dismiss();
            	if ((((String) msg.obj)).equals("ok")) {
					
					ToastUtil.show(AddGroupUserInfoActivity.this, "私信已发送成功！");
				} else {
					
					ToastUtil.show(AddGroupUserInfoActivity.this, "私信发送失败！");
				}
            	break;

            default:

            	break;
            }

        }

    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_user_info_add_group_request);
		
		context = getApplicationContext();
		addFriend = (Button)findViewById(R.id.addFriend);
		// The dialog appears before any data loads and is dismissed in onPostExecute once the
		// query returns, whether it succeeded or not.
		progressDialog = SchoProgress.createDialog(AddGroupUserInfoActivity.this);
		progressDialog.show();
		
		//从消息列表带来的参数
		userId = getIntent().getExtras().getString("userID");
		// getExtras must return a Bundle for onCreate to get this far; if userID is absent, userId
		// is null.
		System.out.println("userId=="+userId);
		
		//来自添加联系人的参数
		if(getIntent().getExtras().getString("needADDBtn") != null )
		{
			// Only the exact value "no" hides the add button; a missing extra or any other value
			// leaves it visible.
			if(getIntent().getExtras().getString("needADDBtn").equals("no"))
			{
				addFriend.setVisibility(View.GONE);
			}
		}
		
		
		// Must follow setContentView, because FillUserInfo looks up its views in that layout.
		FillUserInfo();
	}

	// 填充用户信息
	private void FillUserInfo(){
		getIntent();
		// All views are looked up before the task starts, so onPostExecute can write to them
		// directly.
		userhead = (ImageView) findViewById(R.id.userhead);
		TextView title = (TextView) findViewById(R.id.title);
		Button back = (Button) findViewById(R.id.btn_back);
		usernameText = (TextView) findViewById(R.id.username);
		companyText = (TextView) findViewById(R.id.company);
		integral_view = findViewById(R.id.integral_view);
		integralname=(TextView)findViewById(R.id.integralname);
		user_integral=(TextView)findViewById(R.id.user_integral);
		user_level=(ImageView)findViewById(R.id.user_level);
		user_level_icon=(ImageView)findViewById(R.id.user_level_icon);
		grade_bar_bg=findViewById(R.id.grade_bar_bg);
		grade_bar_head=(ImageView)findViewById(R.id.grade_bar_head);
		grade_bar_body=(ImageView)findViewById(R.id.grade_bar_body);
		grade_bar_end=(ImageView)findViewById(R.id.grade_bar_end);
		user_gender=(ImageView)findViewById(R.id.user_gender);
		sign = (TextView) findViewById(R.id.sign);
		
		
		// Runs the profile query off the main thread and applies the reply on the main thread.
		class GetDataTask extends
				AsyncTask<Void, Void, String> {

			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The query is sent with the requester's userId taken from the intent.
				nvps.add(new BasicNameValuePair("userid", userId));
				nvps.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
				
				// The raw response passes through StringUtil.decodeUtf8 before it reaches
				// onPostExecute.
				return StringUtil.decodeUtf8(SendService.receiveData(context, "QueryPersonalInfo_1", nvps));
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// The literal "connection interruption" marks a network failure; any other text is
				// parsed as a JSON object.
				if (result.equals("connection interruption")) {
					ToastUtil.show(AddGroupUserInfoActivity.this, "无法连接到网络，请检查网络配置！");
				} else {
					JSONObject jsonobject;
					try {
						// A key read with getString throws JSONException if absent, which skips
						// every field after it. Values read with get are cast to String or
						// CharSequence, so the server must send them as strings.
						jsonobject = new JSONObject(result);
						usernameText.setText(jsonobject.getString("name"));
						companyText.setText(jsonobject.getString("company"));
						ImageLoaderUtil.displayImage(jsonobject.getString("headurl"), userhead, R.drawable.head_large);
						
						// Any value other than exactly 女, including an empty string, selects the
						// male icon.
						if(jsonobject.getString("sex").equals("女")){
							user_gender.setBackgroundDrawable(getResources().getDrawable(R.drawable.footprint_icon_female));
						}else{
							user_gender.setBackgroundDrawable(getResources().getDrawable(R.drawable.footprint_icon_male));
						}
						
						sign.setText((CharSequence) jsonobject.get("signatrue"));
						integralname.setText((CharSequence) jsonobject.get("integralname"));
						
						String jifenstr=null;
			 			try{
		    	    		// Points are truncated, not rounded: "123.7" becomes 123 and shows as
		    	    		// 积分123.
		    	    		float jifenfloat = Float.valueOf((String)jsonobject.get("integral"));
		    	    		int jifenint = (int)(jifenfloat);
		    	    		jifenstr = Integer.toString(jifenint);
			 			}catch(Exception e){
			 				
			 			}
			 			user_integral.setText("积分"+jifenstr);
						// lvl must be a numeric string; SetUserLevelIcon then picks the badge and
						// medal for it.
						SetUserLevelIcon(Integer.valueOf((String)jsonobject.get("lvl")),user_level,user_level_icon);
						// Progress from the current level's threshold toward the next one. For
						// example, integral 150, criterion 100 and nextcriterion 200 give
						// (150-100)/(200-100) = 0.5. The numerator is a float, so the division is
						// done in floating point.
						float rate=(Float.valueOf((String)jsonobject.get("integral"))-Integer.valueOf((String)jsonobject.get("criterion")))/(Integer.valueOf((String)jsonobject.get("nextcriterion"))-Integer.valueOf((String)jsonobject.get("criterion")));
						ViewGroup.LayoutParams lp = grade_bar_body.getLayoutParams();
						// Body width is that fraction of the background width minus the head and
						// end caps. A 400 px background at 0.5 with 20 px caps gives 200-20-20 =
						// 160 px. Widths are read as currently laid out.
						lp.width=(int) (grade_bar_bg.getWidth()*rate-grade_bar_head.getWidth()-grade_bar_end.getWidth());
						grade_bar_body.setLayoutParams(lp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
										
					super.onPostExecute(result);
				}
			}
		}

		new GetDataTask().execute();
	}
	
	/**
	 * Maps levels 1 to 18 to the matching level badge, plus a medal that changes every three
	 * levels: 1–3 use medal_01, 4–6 medal_02, and so on up to 16–18 with medal_06. Level 8 gives
	 * lv8 with medal_03. Any other value leaves both backgrounds unchanged. It is static and
	 * touches only the two views passed in.
	 */
	public static void SetUserLevelIcon(int lvl,ImageView user_level,ImageView user_level_icon){
    	switch(lvl){
    	case 1:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv1);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_01);
    		break;
    	case 2:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv2);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_01);
    		break;
    	case 3:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv3);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_01);
    		break;
    	case 4:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv4);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_02);
    		break;
    	case 5:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv5);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_02);
    		break;
    	case 6:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv6);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_02);
    		break;
    	case 7:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv7);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_03);
    		break;
    	case 8:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv8);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_03);
    		break;
    	case 9:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv9);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_03);
    		break;
    	case 10:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv10);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_04);
    		break;
    	case 11:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv11);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_04);
    		break;
    	case 12:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv12);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_04);
    		break;
    	case 13:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv13);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_05);
    		break;
    	case 14:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv14);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_05);
    		break;
    	case 15:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv15);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_05);
    		break;
    	case 16:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv16);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_06);
    		break;
    	case 17:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv17);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_06);
    		break;
    	case 18:
    		user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv18);
    		user_level_icon.setBackgroundResource(R.drawable.jifen_icon_medal_06);
    		break;
    	}
    }
		
	public void Back(View v) {
		AddGroupUserInfoActivity.this.finish();
	}
	
	public void Agree(View v) {
		// GroupId defaults to 0 when the extra is missing.
		int GroupId=getIntent().getIntExtra("GroupId", 0);
		JsonMap json=new JsonMap();
		json.put("result", "yes");
		json.put("reason", "ok！");
		json.put("GroupId", GroupId);
		// userId must be a decimal integer string, since Integer.valueOf throws
		// NumberFormatException otherwise; 21 is passed through as the message type argument.
		SendMessage.sendMes(Integer.valueOf(userId),json.toString(),21);
		// The toast follows sendMes directly; no result from the send is examined here.
		ToastUtil.show(this, "发送消息成功！");
		DBChatAddRequestInfoHelper db=new DBChatAddRequestInfoHelper(this);
		// Marks the stored request identified by the time extra with 1; RejectMsg writes 2 for the
		// same row, so this value tells the two outcomes apart.
		db.setIfAdd(getIntent().getStringExtra("time"), 1);
		AddGroupUserInfoActivity.this.finish();
	}
	public void Reject(View v) {
		// Nothing is sent until the dialog's OK button is pressed; the entered text then becomes
		// the rejection reason.
		final EditTextDialog dl=new EditTextDialog(this, "拒绝理由", "拒绝", "取消");
		dl.SetOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RejectMsg(dl.GetMsgTextNoCheck());
				dl.dismiss();
			}
		});
		dl.show();
	}
	/**
	 * Mirrors Agree, but sends result no with the user's text as the reason and stores 2 instead
	 * of 1.
	 */
	private void RejectMsg(String rejectStr){
		int GroupId=getIntent().getIntExtra("GroupId", 0);
		JsonMap json=new JsonMap();
		json.put("result", "no");
		json.put("reason", rejectStr);
		json.put("GroupId", GroupId);
		SendMessage.sendMes(Integer.valueOf(userId),json.toString(),21);
		ToastUtil.show(this, "发送消息成功！");
		DBChatAddRequestInfoHelper db=new DBChatAddRequestInfoHelper(this);
		db.setIfAdd(getIntent().getStringExtra("time"), 2);
		AddGroupUserInfoActivity.this.finish();
	}
}
