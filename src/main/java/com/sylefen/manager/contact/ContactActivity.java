/*
 * Loads the user's contact list from the server and shows it with letter headings and a side index
 * bar. initData POSTs the company id, user id and channel id to QueryBuddyList.action. It fills
 * the static contactList with one map per contact and builds firstCharStr, which holds one
 * uppercase initial per contact at the same index. ContactAdapter reads those initials to place
 * headings and to answer the SideBar's jump requests. A floating TextView is added to the window
 * for the side bar's letter popup and must be removed in onDestroy. A badge shows while
 * CheckNewMsg.newAddFriendInfo is non-zero.
 */
package com.sylefen.manager.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.ContactMenuDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 通讯录
 * 
 */
public class ContactActivity extends BaseActivity {
	/**
	 * Shared across instances; every successful response clears and refills it, and each entry has
	 * the keys account, name and headImg.
	 */
	public static List<Map<String, String>> contactList = new ArrayList<Map<String, String>>();

	private ListView lvContact;

	private SchoProgress sp;

	/**
	 * Character i is the initial of contactList entry i; the adapter relies on both having the
	 * same length.
	 */
	private String firstCharStr;

	private SideBar indexBar;
	private TextView mDialogText;
	private WindowManager mWindowManager;

	private ImageView newContactInfo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_main);

		initView();
		initData();
	}

	/**
	 * initial view method.
	 */
	private void initView() {
		mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		sp = SchoProgress.createDialog(this);
		sp.setMessage("加载数据中...");

		lvContact = (ListView) findViewById(R.id.lvContact);

		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);

		// Floating letter shown by the side bar while it is dragged; it is made untouchable and
		// unfocusable so it never blocks the list.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.contact_list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// Added straight to the window manager, outside the activity layout, which is why
		// onDestroy removes it.
		mWindowManager.addView(mDialogText, lp);

		indexBar.setTextView(mDialogText);

		newContactInfo = (ImageView) findViewById(R.id.newContactInfo);
		if (CheckNewMsg.newAddFriendInfo == 0) {
			newContactInfo.setVisibility(View.GONE);
		} else {
			newContactInfo.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user.companyid", String.valueOf(UserInfo.getCompanyId()));
		params.addBodyParameter("user.userid", UserInfo.getUserId());
		params.addBodyParameter("user.channelid", ConstValue.CHANNEL_ID);

		HttpUtilsSingleton.getInstance().post("QueryBuddyList.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				sp.show();
				super.onStart();
			}

			@Override
			public void onFinish() {
				sp.dismiss();
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if (TextUtils.isEmpty(result)) {
						ToastUtil.show(ContactActivity.this, "获取联系人列表失败！");
					} else {
						result = StringUtil.decodeUtf8(result);
						// The literal "error" body from the server is treated the same as an empty
						// one.
						if (result.equals("error")) {
							ToastUtil.show(ContactActivity.this, "获取联系人列表失败！");
						} else {
							JSONArray jsonArray = JSONArray.parseArray(result);

							contactList.clear();
							StringBuilder firstCharSb = new StringBuilder();

							for (int i = 0; i < jsonArray.size(); ++i) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								// Every whitespace character is removed, so "Li Lei" becomes
								// "LiLei", and contacts whose nick ends up empty are skipped.
								String name = jsonObject.getString("nick").replaceAll("\\s*", "");
								if (name == null || name.length() == 0) {
									continue;
								}

								Map<String, String> map = new HashMap<String, String>();

								// Takes the first character only, for example "张三" gives "Z" and
								// "anna" gives "a", which is upper-cased to "A".
								firstCharSb.append(converterToFirstSpell(name.substring(0, 1)).toUpperCase());
								map.put("account", String.valueOf(jsonObject.getIntValue("account")));
								map.put("name", name);
								map.put("headImg", jsonObject.getString("headimg_url"));
								contactList.add(map);
							}

							firstCharStr = firstCharSb.toString();

							// Guards the index alignment between contacts and initials; if the
							// counts differ the adapter is not set and an error toast is shown.
							if (contactList.size() != firstCharStr.length()) {
								ToastUtil.show(ContactActivity.this, "获取联系人列表失败！");
								return;
							}

							lvContact
									.setAdapter(new ContactAdapter(ContactActivity.this, contactList, firstCharStr));
						}
					}
				} catch (Exception e) {
					ToastUtil.show(ContactActivity.this, "获取联系人列表失败！");
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}
		});
	}

	@Override
	protected void onResume() {
		// Re-checked on resume because AddInfoActivity can change the unread counter while this
		// screen is in the background.
		if (CheckNewMsg.newAddFriendInfo == 0) {
			newContactInfo.setVisibility(View.GONE);
		} else {
			newContactInfo.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Without removal the view added in initView would outlive the activity's window.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * Maps each character above code 128 to the first letter of its first uppercase, toneless
	 * pinyin reading and keeps other characters unchanged. Any exception from the lookup, such as
	 * for a character with no reading, appends "Z". For example "王a" gives "Wa".
	 */
	public static String converterToFirstSpell(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0].charAt(0);
				} catch (Exception e) {
					// 避免不是汉字时，报错
					pinyinName += "Z";
				}
			} else {
				pinyinName += nameChar[i];
			}
		}

		return pinyinName;
	}

	public void Back(View v) {
		finish();
	}

	public void ShowDialog(View v) {
		ContactMenuDialog dlg = new ContactMenuDialog(this);
		dlg.show();
	}

	/**
	 * Shows contacts in list order with a heading wherever the initial differs from the previous
	 * row, so the grouping follows the order the server returned.
	 */
	static class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private Context mContext;

		private List<Map<String, String>> list;

		private LayoutInflater layoutInflater;

		private String firstCharStr;

		public ContactAdapter(Context mContext, List<Map<String, String>> list, String firstCharStr) {
			this.mContext = mContext;
			this.list = list;
			this.firstCharStr = firstCharStr;

			this.layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.contact_item, null);
				viewHolder = new ViewHolder();

				viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);

				viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String name = list.get(position).get("name");

			// The heading letter comes from firstCharStr at this position, which depends on the
			// length check done before the adapter was set.
			String catalog = new StringBuilder().append(firstCharStr.charAt(position)).toString();

			// The first row always shows its heading; later rows show one only when the letter
			// changes, for example initials "AAB" give headings on rows 0 and 2.
			if (position == 0) {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(catalog);
			} else {
				String lastCatalog = new StringBuilder().append(firstCharStr.charAt(position - 1)).toString();
				if (catalog.equals(lastCatalog)) {
					viewHolder.tvCatalog.setVisibility(View.GONE);
				} else {
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog);
				}
			}

			ImageLoaderUtil.displayImage(list.get(position).get("headImg"), viewHolder.ivAvatar,
					R.drawable.head_small);

			viewHolder.tvNick.setText(name);

			// A new listener is set on every bind, so a recycled view always opens the contact now
			// at its position.
			convertView.setOnClickListener(new MyClickListner(position));

			return convertView;
		}

		class MyClickListner implements View.OnClickListener {
			private int position;

			public MyClickListner(int position) {
				this.position = position;
			}

			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);

				intent.putExtra("userID", list.get(position).get("account"));
				// Tells UserInfoActivity not to offer an add button, since these users are already
				// contacts.
				intent.putExtra("needADDBtn", "no");

				mContext.startActivity(intent);
			}
		}

		static class ViewHolder {
			TextView tvCatalog;
			ImageView ivAvatar;
			TextView tvNick;
		}

		@Override
		public int getPositionForSection(int section) {
			int length = 0;
			try {
				if (section >= 'A' && section <= 'Z') {
					length = firstCharStr.indexOf(new StringBuilder().append((char) section).toString());
				} else {
					length = firstCharStr.indexOf(new StringBuilder().append(section).toString());
				}
			} catch (Exception e) {
				length = 0;
			}
			return length;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}
}
