/*
 * Lets the user fill in a school, student number and name, and submits them to join a school or
 * class. onCreate loads the "personal" preferences and a progress dialog, then initView fills the
 * fields from those preferences and SchoSet and locks them when the stored verification flag is 1.
 * The school is picked in RegisterSelectUniversityActivity and comes back through
 * onActivityResult. The join button either shows a notice for a locked form or calls
 * joinSchoolOrClass. That method posts the form and turns the server's reply into a stored
 * verification value, stored fields and a dialog.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.HttpUrl;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 完善资料界面
 * 
 */
public class PerfectDataActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back, btn_join;
	private LinearLayout layout_school_more;
	private TextView et_school;
	private EditText et_name, et_student_num;

	/**
	 * Must be assigned before initView runs, because initView reads the saved company, student
	 * number and nickname from it.
	 */
	private SharedPreferences sharedPreferences;
	private SchoProgress sp;

	private String matchCode;
	private String token;
	private String userId;
	/**
	 * Compared against the literal "user_center" in showJoinDialog to decide whether a
	 * profile-refresh broadcast is sent.
	 */
	private String user_center;
	
	/**
	 * Filled from the picker's result extras and left at 0 when an extra is absent.
	 */
	private int companyId = 0; 
	private int schoolId = 0; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("personal", MODE_PRIVATE);
		setContentView(R.layout.activity_perfect_data);
		// One progress dialog is reused by every join request, shown in onStart and dismissed in
		// onFinish; touches outside it cannot dismiss it.
		sp = SchoProgress.createDialog(PerfectDataActivity.this);
		sp.setCanceledOnTouchOutside(false);

		initView();
	}

	private void initView() {
	    user_center = getIntent().getStringExtra("user_center");
		
		userId = getIntent().getStringExtra("userId");
		matchCode = getIntent().getStringExtra("matchCode");
		token = getIntent().getStringExtra("token");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_join = (Button) findViewById(R.id.btn_join);
		layout_school_more = (LinearLayout) findViewById(R.id.layout_school_more);

		et_school = (TextView) findViewById(R.id.et_school);
		et_student_num = (EditText) findViewById(R.id.et_student_num);
		et_name = (EditText) findViewById(R.id.et_name);
		
		// Each field is filled only when its SchoSet key is non-empty, but the text comes from the
		// "personal" preferences: the school from "company" and the number from "studentnumber".
		// The name is keyed on "nickname" for both the check and the text.
		String school = SchoSet.get(PerfectDataActivity.this, "company", "");
		SchoSet.get(PerfectDataActivity.this, "department", "");
		String job = SchoSet.get(PerfectDataActivity.this, "studentnumber", "");
		
		String name = sharedPreferences.getString("nickname", "");
		if(!TextUtils.isEmpty(school))
			et_school.setText(sharedPreferences.getString("company", ""));
		
		if(!TextUtils.isEmpty(job))
			et_student_num.setText(sharedPreferences.getString("studentnumber", ""));
		if(!TextUtils.isEmpty(name))
			et_name.setText(sharedPreferences.getString("nickname", ""));
		
		// Verification 0 clears the name even if it was just filled. Verification 1 locks the
		// school, number, name and picker. Any other value, such as 2, leaves every field
		// editable.
		int verification = SchoSet.get(PerfectDataActivity.this, "verification", 0);
		if(verification == 0){ //未验证
			et_name.setText("");
		}else if(verification == 1){    //已验证
			et_school.setFocusable(false);
			et_student_num.setEnabled(false);
			et_name.setEnabled(false);
			layout_school_more.setClickable(false);
			layout_school_more.setEnabled(false);
		}

		layout_school_more.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_join.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Request code 100 is passed here, but onActivityResult tests only the result code.
		if (id == R.id.layout_school_more) {
			startActivityForResult(new Intent(PerfectDataActivity.this,
					RegisterSelectUniversityActivity.class), 100);
		} else if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_join) {
			// In initView all three inputs are disabled together only when verification is 1. In
			// that case the flag is read again, and 1 or 2 each show a notice while any other
			// value shows nothing. Otherwise the form is validated and submitted.
			if(!et_student_num.isEnabled() && !et_name.isEnabled() && !layout_school_more.isEnabled()){
				int verification = SchoSet.get(PerfectDataActivity.this, "verification", 0);
				if(1 == verification){
					showJoinDialog1("\u6e29\u99a8\u63d0\u793a", "\u4f60\u5df2\u7ecf\u52a0\u5165\u4e86\u8be5\u73ed\u7ea7");
				}else if(2 == verification){
					showJoinDialog1("\u6e29\u99a8\u63d0\u793a", "\u5f85\u5ba1\u6838\u4e2d");
				}
			}else{
				joinSchoolOrClass();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker must finish with result code 100. If data is null or an extra read throws,
		// the exception is swallowed and the school text and both ids keep their previous values.
		if (resultCode == 100) {
			try {
				et_school.setText(data.getStringExtra("name"));
				companyId = data.getIntExtra("companyId", 0);
				schoolId = data.getIntExtra("schoolId", 0);
			} catch (Exception e) {
				
			}
		}
	}
	
	private void joinSchoolOrClass(){
		final String school = et_school.getText().toString();
		final String stuNum = et_student_num.getText().toString();
		final String name = et_name.getText().toString();
		
		// Checks run in order and the first empty field wins. Its toast is shown and no request is
		// sent.
		if(TextUtils.isEmpty(school))
			ToastUtil.show(PerfectDataActivity.this, "\u5b66\u6821\u4e0d\u80fd\u4e3a\u7a7a");
		else if(TextUtils.isEmpty(stuNum))
			ToastUtil.show(PerfectDataActivity.this, "\u5b66\u53f7\u5fc5\u586b");
		else if(TextUtils.isEmpty(name))
			ToastUtil.show(PerfectDataActivity.this, "\u59d3\u540d\u5fc5\u586b");
		else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("schoolName", school);
			params.addBodyParameter("studentNumber", stuNum);
			params.addBodyParameter("name", name);
			params.addBodyParameter("openid", SchoSet.get(PerfectDataActivity.this, "third_openid", ""));
			// The third-party type defaults to 0 and is sent as text, for example "0".
			params.addBodyParameter("type", SchoSet.get(PerfectDataActivity.this, "third_type", 0)+"");
			
			HttpUtilsSingleton.getInstance().post(HttpUrl.JOIN_SCHOOL_CLASS, params, new RequestCallbackEx<String>() {
				
				@Override
				public void onStart() {
					super.onStart();
					sp.setMessage("\u9a8c\u8bc1\u4e2d...");
					sp.show();
				}
				@Override
				public void onFinish() {
					sp.dismiss();
				}
				@Override
				public void onNo(HttpException error, String msg) {
					super.onNo(error, msg);
					ToastUtil.show(PerfectDataActivity.this, "\u52a0\u5165\u5931\u8d25");
				}
				@Override
				public void onYes(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					System.out.println("result = " + result);
					try{
						JSONObject json = new JSONObject(result);
						String r = json.optString("result");
						// The flag is stored before result is inspected, so a "fail" reply also
						// overwrites it. A reply without the key stores 0.
						int verifi = json.optInt("verification");   //0未认证 1认证成功  2待认证
						SchoSet.set(PerfectDataActivity.this, "verification", verifi);
						if("success".equals(r)){
							SchoSet.set(PerfectDataActivity.this, "school_name", school);
							SchoSet.set(PerfectDataActivity.this, "stu_num", stuNum);
							SchoSet.set(PerfectDataActivity.this, "name_ext", name);
							
							// reason must look like a braced list of quoted pairs, and only its
							// first two pairs are used. For example, {"a":"X","b":"Y"} becomes
							// "a":"X","b":"Y"; strs[0] is "a":"X", firsts[1] is "X", and quote
							// stripping leaves X. Any exception here jumps to the catch, which
							// also skips storing userId.
							String s = json.optString("reason");
							s = s.substring(1, s.length()-1);
							System.out.println("s = " + s);
							String[] strs = s.split(",");
							String[] firsts = strs[0].split(":");
							String[] secs = strs[1].split(":");
							HashMap<String, String> map1 = new HashMap<String, String>();
							map1.put(firsts[0], firsts[1]);
							map1.put(secs[0], secs[1]);

							System.out.println("firsts[1] = " + firsts[1]);
							System.out.println("secs[1] = " + secs[1]);
							
							String msg = "\u4f60\u5df2\u8ddf\u201c"+firsts[1].substring(1, firsts[1].length()-1)+"\u201d\u6210\u529f\u5339\u914d\uff0c\u5e76\u52a0\u5165\u4e86\u201c"+secs[1].substring(1, secs[1].length()-1)+"\u201d\u73ed\u7ea7\u3002\u5feb\u8ddf\u540c\u5b66\u4eec\u4e00\u8d77\u73a9\u8d77\u6765\u5427\uff01";
							showJoinDialog("\u52a0\u5165\u73ed\u7ea7\u6210\u529f!", msg);
							
						}else if("fail".equals(r)){
							// On "fail" only the server's reason is shown, and the entered fields
							// are not saved.
							ToastUtil.show(PerfectDataActivity.this, json.optString("reason"));
						}else if("error".equals(r)){
							// "error" saves the entered fields just as success does, but its
							// dialog keeps this screen open.
							SchoSet.set(PerfectDataActivity.this, "school_name", school);
							SchoSet.set(PerfectDataActivity.this, "stu_num", stuNum);
							SchoSet.set(PerfectDataActivity.this, "name_ext", name);
							showJoinDialog1("\u4fe1\u606f\u5df2\u63d0\u4ea4!", "\u4f60\u7684\u5b66\u6821/\u73ed\u7ea7\u6682\u672a\u52a0\u5165\u804c\u5f97\uff0c\u8bf7\u8054\u7cfb\u4f60\u7684\u4efb\u8bfe\u8001\u5e08\u8054\u7cfb\u6211\u4eec\u5c06\u4f60\u7684\u5b66\u6821/\u73ed\u7ea7\u52a0\u5165\u804c\u5f97\u3002\u5f00\u901a\u540e\u4f60\u5c06\u81ea\u52a8\u52a0\u5165 :)");
						}
						
						// Reached for every result value unless something above threw. This local
						// variable shadows the userId field.
						String userId = json.optString("userId");
						SchoSet.set(PerfectDataActivity.this, "userid", userId);
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	
	/**
	 * The OK button sends the update broadcast only when the activity was opened with user_center
	 * set to "user_center". It then closes the activity.
	 */
	private void showJoinDialog(String title, String msg){
		final SchoDialog dialog = new SchoDialog(PerfectDataActivity.this, 1, title, msg);
		dialog.setOkListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if("user_center".equals(user_center)){        //个人中心界面
					Intent intent = new Intent();
					intent.setAction(ConstValue.PACKAGE_NAME+".updatePersonalInfo");
					sendBroadcast(intent);
				}
				
				finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Its OK button only dismisses the dialog, and the activity stays open.
	 */
	private void showJoinDialog1(String title, String msg){
		final SchoDialog dialog = new SchoDialog(PerfectDataActivity.this, 1, title, msg);
		dialog.setOkListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
}
