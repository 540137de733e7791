/*
 * Chat hub screen: it logs the user in to the chat server and starts its two pager pages only
 * after that login succeeds, page 0 run by ChatMyGroup and page 1 by ChatAddGroup. Join requests
 * and answers arrive as broadcasts and are stored through DBChatAddRequestInfoHelper. The unseen
 * count is read back from that store for the screen and for the menu. The receiver, the two pages
 * and the static client are torn down together, in finish or, when the system destroys the screen
 * without finish, in onDestroy. A null br marks that this teardown has already run.
 */
package com.sylefen.manager.chatNew;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.data.DBChatAddRequestInfoHelper;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业互动：登录聊天服务器，分页显示我的群组与公开群组；菜单可创建群组、查找群组、查看加群请求。
 * 收到的加群请求与答复存入 DBChatAddRequestInfoHelper，未处理的条数显示在菜单上。
 */
public class MainChatNewActivity extends BaseActivity {

	/** The app's one connection to the chat server, which SendMessage logs in again with. */
	public static YQClient client;

	private ViewPager vPager;
	private TextView text1, text2, new_info;
	private View cursor;
	/**
	 * Fixed page views in tab order, so index 0 goes with text1 and index 1 with text2; the
	 * adapter hands out these same objects and never builds new views.
	 */
	private List<View> pages = new ArrayList<View>();
	private ChatMyGroup chatMyGroup;
	private ChatAddGroup chatAddGroup;
	private SchoProgress sp;
	/**
	 * Non-null only while registered; finish and onDestroy both null it after unregistering, so
	 * the teardown runs once.
	 */
	private BroadcastReceiver br;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared count is reset before the chatNewActions broadcast goes out, so any receiver
		// of that action reads zero.
		CheckNewMsg.newQYHCMsgs = 0;
		Intent intentBr = new Intent();
		intentBr.setAction(ConstValue.PACKAGE_NAME + ".chatNewActions");
		sendBroadcast(intentBr);

		setContentView(R.layout.chat_new_main);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		new_info = (TextView) findViewById(R.id.new_info);
		cursor = findViewById(R.id.cursor);
		vPager = (ViewPager) findViewById(R.id.vPager);
		sp = SchoProgress.createDialog(this);

		// Both pages are inflated without a parent; the pager's adapter attaches each one when it
		// is shown.
		View myGroupView = getLayoutInflater().inflate(R.layout.chat_new_my_group, null);
		View addGroupView = getLayoutInflater().inflate(R.layout.chat_new_my_group2, null);
		pages.add(myGroupView);
		pages.add(addGroupView);
		chatMyGroup = new ChatMyGroup(myGroupView, this, sp);
		chatAddGroup = new ChatAddGroup(addGroupView, this);
		// Must run after pages holds both views, because the adapter's count is read from that
		// list.
		InitViewPager();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".addGroupRequest");
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".addGroupSuccess");
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".addGroupRejcet");
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".chatInfoUpdate");
		// Each action carries its JSON in an extra named like the action's suffix, plus a "time"
		// extra; chatInfoUpdate saves nothing and only refreshes the count.
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConstValue.PACKAGE_NAME + ".addGroupRequest")) {
					SaveAddGroupInfo(intent.getStringExtra("addGroupRequest"), intent.getStringExtra("time"), 0);
				} else if (action.equals(ConstValue.PACKAGE_NAME + ".addGroupSuccess")) {
					SaveAddGroupInfo(intent.getStringExtra("addGroupSuccess"), intent.getStringExtra("time"), DC_AddGroupInfo.ADD_SUCCESS);
				} else if (action.equals(ConstValue.PACKAGE_NAME + ".addGroupRejcet")) {
					SaveAddGroupInfo(intent.getStringExtra("addGroupRejcet"), intent.getStringExtra("time"), DC_AddGroupInfo.ADD_REJECT);
				}
				UpdateInfoNum();
			}
		};
		registerReceiver(br, myIntentFilter);
		// Shows the count already stored before this screen opened, without waiting for a
		// broadcast.
		UpdateInfoNum();

		// A new client is made on every onCreate and replaces any earlier one in the static field.
		client = new YQClient(this);
		client.setLoginSuccessListener(new YQClient.onLoginSuccess() {
			@Override
			public void doWhat() {
				// The pages start only from this callback, so nothing loads if the login never
				// succeeds; the progress dialog shown here is the one handed to ChatMyGroup.
				sp.show();
				chatMyGroup.Start();
				chatAddGroup.Start();
			}
		});
		// Integer.valueOf throws NumberFormatException when the stored user id is not a decimal
		// number, which would abort onCreate.
		client.login(Integer.valueOf(UserInfo.getUserId()));
	}

	private void InitViewPager() {
		vPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are keyed by the view itself: instantiateItem returns the view it adds, so
				// an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; it stays in pages, so a later instantiateItem adds that
				// same view again.
				container.removeView((View) object);
			}
		});
		// Keeps the labels and the cursor in step when the user swipes instead of tapping a label.
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				SetTab(position);
			}
		});
		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(0);
			}
		});
		text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(1);
			}
		});
		// Before layout cursor.getWidth() is 0, so this first call selects text1 and leaves the
		// cursor at 0.
		SetTab(0);
	}

	/** Marks the tab of page position: its text is highlighted and the cursor moves under it. */
	private void SetTab(int position) {
		text1.setSelected(position == 0);
		text2.setSelected(position == 1);
		// The cursor moves one cursor width per page: with a 360 px cursor, page 1 shifts it to
		// 360 and page 0 back to 0.
		cursor.setTranslationX(position * cursor.getWidth());
	}

	/**
	 * Keeps one join request (type 0, sent by content's account) or the answer to one of the
	 * user's own requests (ADD_SUCCESS or ADD_REJECT) as not yet seen.
	 */
	private void SaveAddGroupInfo(String content, String time, int type) {
		try {
			// GroupId is read with getInt, so content without it throws JSONException and nothing
			// is saved; the other fields fall back to "" or 0.
			JSONObject jsonObject = new JSONObject(content);
			DC_AddGroupInfo info = new DC_AddGroupInfo();
			info.type = type;
			info.ifAdd = DC_AddGroupInfo.UNDO;
			info.time = time;
			info.headimg_url = jsonObject.optString("headimg_url");
			info.account = jsonObject.optInt("account");
			info.nick = jsonObject.optString("nick");
			info.GroupId = jsonObject.getInt("GroupId");
			info.GroupName = jsonObject.optString("GroupName");
			// A reason is kept only for rejections; requests and acceptances store an empty one.
			info.rejectReason = type == DC_AddGroupInfo.ADD_REJECT ? jsonObject.optString("reason") : "";
			new DBChatAddRequestInfoHelper(this).save(info, time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Shows how many join requests and answers are not yet seen. */
	private void UpdateInfoNum() {
		// The count is read from the database on each call rather than kept in a counter, so it
		// always matches what is stored.
		int num = new DBChatAddRequestInfoHelper(this).GetUnreadNum();
		ShowNum(new_info, num);
	}

	private void ShowNum(TextView view, int num) {
		// A zero or negative count hides the badge instead of showing 0.
		if (num > 0) {
			view.setText(Integer.toString(num));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/** 菜单：创建群组、查找群组、系统消息（加群请求）。 */
	public void ShowMenu(View v) {
		final Dialog dialog = new Dialog(this, R.style.ConfirmDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.chat_new_menu_dialog);
		// Read fresh each time the menu opens, so it is current even if no broadcast came since.
		ShowNum((TextView) dialog.findViewById(R.id.info_new), new DBChatAddRequestInfoHelper(this).GetUnreadNum());
		OpenFromMenu(dialog, R.id.CreatGroup, SelectToChatActivity.class);
		OpenFromMenu(dialog, R.id.FindFrend, SearchFriendActivity.class);
		OpenFromMenu(dialog, R.id.addCheckInfo, ChatSysInfo.class);
		dialog.show();
	}

	private void OpenFromMenu(final Dialog dialog, int id, final Class<?> activity) {
		dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the next screen starts, so the menu is not left open behind it.
				dialog.dismiss();
				startActivity(new Intent(MainChatNewActivity.this, activity));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the my-groups page is refreshed on return; the public page is not.
		chatMyGroup.onResume();
	}

	public void Back(View v) {
		finish();
	}

	@Override
	public void finish() {
		// Same teardown as onDestroy; nulling br below makes onDestroy skip it afterwards.
		chatMyGroup.Stop();
		chatAddGroup.Stop();
		unregisterReceiver(br);
		br = null;
		client.Exit();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// br is null only when finish already ran this teardown; otherwise, as when the system
		// destroys the screen, it runs here, and HubTest checks that no receiver is left
		// registered.
		if (br != null) {
			chatMyGroup.Stop();
			chatAddGroup.Stop();
			unregisterReceiver(br);
			br = null;
			client.Exit();
		}
		super.onDestroy();
	}
}
