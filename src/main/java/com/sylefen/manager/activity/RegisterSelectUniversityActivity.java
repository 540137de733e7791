/*
 * Lets the user choose a university from a list, sending the choice back to the calling screen.
 * Two lists, the full set and a hot set, are cached in files whose first line holds a version
 * number and whose remaining lines hold a JSON array. initData requests each list from the server
 * with the cached version, saves a code 200 reply with saveUniversity, then rereads the file with
 * getUniversity. refreshData fills the on-screen list only after both arrays are loaded, showing
 * the hot list for empty search text and name matches otherwise.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.adapter.RegisterUniversityListViewAdapter;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.util.VolleyUtil;
import com.sylefen.manager.view.SchoProgress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class RegisterSelectUniversityActivity extends BaseActivity {
	/**
	 * File name is the decimal string of an int hash, so it may begin with a minus sign.
	 */
	private static String UNIVERSITY_DATA_PATH = ConstValue.SCHO_TEMP
			+ (ConstValue.PACKAGE_NAME + "university").hashCode();

	private static String UNIVERSITY_HOT_DATA_PATH = ConstValue.SCHO_TEMP
			+ (ConstValue.PACKAGE_NAME + "university_hot.data").hashCode();

	private SchoProgress sp;
	private SchoProgress spHot;

	private Button btnBack = null;

	private EditText etSearch = null;// 输入框

	private TextView tvTitle = null;// 提示内容

	private ListView lvUniversity = null;// 大学列表
	private RegisterUniversityListViewAdapter adapter = null;

	private JSONArray universityArray = null;
	private JSONArray universityHotArray = null;

	private JSONArray searchResultArray = new JSONArray();

	/**
	 * Built in initData, which onCreate calls after initView, so these are null while initView
	 * runs.
	 */
	File universityDataFile = null;
	File universityHotDataFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_select_university);
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		sp = SchoProgress.createDialog(this);
		spHot = SchoProgress.createDialog(this);

		// 返回按钮-----------------------------
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 输入框------------------------------
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				refreshData();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 提示内容-------------------------------
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		//大学列表------------------------------
		lvUniversity = (ListView) findViewById(R.id.lv_university);
		// searchResultArray is only cleared and refilled in refreshData, never reassigned, so the
		// array handed to the adapter here is always the one that changes.
		adapter = new RegisterUniversityListViewAdapter(this, searchResultArray);
		lvUniversity.setAdapter(adapter);
		lvUniversity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Any failure here, such as a wrong item type, is caught and ignored, so the
					// screen stays open.
					JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.putExtra("name", json.getString("name"));
					// getIntValue yields 0 when the key is absent, so a missing companyId or id is
					// returned as 0.
					intent.putExtra("companyId", json.getIntValue("companyId"));
					intent.putExtra("schoolId", json.getIntValue("id"));
					// Result code 100 together with the name, companyId and schoolId extras is
					// what the caller receives.
					RegisterSelectUniversityActivity.this.setResult(100, intent);
					RegisterSelectUniversityActivity.this.finish();
				} catch (Exception e) {
				}
			}
		});

		// Both arrays are still null at this point, so this call returns at once; the network
		// callbacks call refreshData again once data arrives.
		refreshData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		universityDataFile = new File(UNIVERSITY_DATA_PATH);
		universityHotDataFile = new File(UNIVERSITY_HOT_DATA_PATH);

		getData();
		getHotData();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Waits until both the full and the hot lists have loaded; whichever request finishes last
		// triggers the first real fill.
		if (universityArray == null || universityHotArray == null) {
			return;
		}

		JSONArray result;
		// Whitespace-only input counts as empty and shows the hot list.
		if (etSearch.getText().toString().trim().length() == 0) {
			tvTitle.setText("热门大学");
			tvTitle.setTextColor(Color.parseColor("#01ba3a"));
			result = getUniversityArray(true, null);
		} else {
			tvTitle.setText("以下是搜索结果");
			tvTitle.setTextColor(Color.parseColor("#9a9a9a"));
			result = getUniversityArray(false, etSearch.getText().toString()
					.trim());
		}

		searchResultArray.clear();
		searchResultArray.addAll(result);

		adapter.notifyDataSetInvalidated();
	}

	/**
	 * 获取大学列表
	 */
	private JSONArray getUniversityArray(boolean isHot, String keyWords) {
		JSONArray result;
		if (isHot) {
			// Returns the hot array itself; refreshData copies its elements into
			// searchResultArray.
			result = universityHotArray;
		} else {
			result = new JSONArray();

			JSONObject json;
			for (int i = 0; i < universityArray.size(); i++) {
				json = universityArray.getJSONObject(i);

				// Case-sensitive substring match on the trimmed text, so "大学" matches every name
				// containing it; entries without a name key are skipped.
				if (json.containsKey("name")
						&& json.getString("name").contains(keyWords)) {
					result.add(json);
				}
			}
		}
		return result;
	}

	/**
	 * 保存大学数据
	 */
	private void saveUniversity(JSONObject resultJsonObject, File file) {
		try {
			int code = resultJsonObject.getIntValue("code");
			// Code 210 leaves the cache file untouched, so the earlier cached list is read back
			// and shown.
			if (code == 210) {
			} else if (code == 200) {
				JSONObject resultJson = resultJsonObject
						.getJSONObject("result");

				int version = resultJson.getIntValue("version");

				JSONArray universityDatas;
				// The full-list reply carries its array under "schools" and the hot reply under
				// "hots"; this check lets both go through one method.
				if (resultJson.containsKey("schools")) {
					universityDatas = resultJson.getJSONArray("schools");
				} else {
					universityDatas = resultJson.getJSONArray("hots");
				}

				BufferedWriter bw = null;
				try {
					// Overwrites the whole file: line one is the version, line two the compact
					// JSON array, which matches what getCurrentVersion and getUniversity read.
					bw = new BufferedWriter(new FileWriter(file));
					bw.write(String.valueOf(version));
					bw.newLine();
					bw.write(universityDatas.toJSONString());
					bw.flush();
				} finally {
					if (bw != null) {
						bw.close();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取大学数据版本号
	 */
	private int getCurrentVersion(File file) {
		// Reads only the first line of the cache file, which holds the version. If the line is not
		// a number, Integer.valueOf throws NumberFormatException and the version stays 0.
		int result = 0;
		if (file != null && file.exists()) {
			FileReader read = null;
			try {
				read = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(read);
				String content = bufferedReader.readLine();
				result = Integer.valueOf(content);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				try {
					read.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 获取大学数据
	 */
	private JSONArray getUniversity(File file) {
		JSONArray universityDatas = null;
		if (file != null && file.exists()) {
			FileReader read = null;
			try {
				read = new FileReader(file);
				BufferedReader bufReader = new BufferedReader(read);
				// Discards the version line so only the JSON array text is parsed.
				bufReader.readLine();

				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = bufReader.readLine()) != null) {
					sb.append(line);
				}

				// Lines are joined without separators before parsing; on a read or JSON error the
				// method returns null.
				universityDatas = JSONArray.parseArray(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				try {
					read.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		return universityDatas;
	}

	/**
	 * 获取大学数据
	 */
	private void getData() {
		spHot.show();

		// With no cache file the version is 0, giving the path "school/0"; a cached version of 5
		// gives "school/5".
		int version = getCurrentVersion(universityDataFile);
		String url = UrlUtil.preNewUrl("school/" + version);
		VolleyUtil.requestJSONObject1(this, url, null, 0, new VolleyUtil.IData() {
			@Override
			public void success(org.json.JSONObject jo) {

				spHot.dismiss();
				if (jo != null) {
					String result = jo.toString();

					if (!TextUtils.isEmpty(result)) {
						JSONObject resultJsonObject = JSONObject
								.parseObject(StringUtil.decodeUtf8(result));

						// Saving must come before the reread below, because the list is always
						// taken from the file, not from the reply directly.
						saveUniversity(resultJsonObject, universityDataFile);

						// If the file is missing or unparsable this stays null, and refreshData
						// keeps the list empty.
						universityArray = getUniversity(universityDataFile);
						refreshData();
					}
				}
			}

			@Override
			public void fail(String message) {
				spHot.dismiss();
			}
		});
	}

	/**
	 * 获取大学热门数据
	 */
	private void getHotData() {
		// Both requests share the spHot dialog; whichever callback runs first dismisses it.
		spHot.show();

		// The hot list is versioned separately from the full list through its own cache file.
		int version = getCurrentVersion(universityHotDataFile);
		String url = UrlUtil.preNewUrl("school/hot/" + version);
		VolleyUtil.requestJSONObject1(this, url, null, 0, new VolleyUtil.IData() {
			@Override
			public void success(org.json.JSONObject jo) {
				spHot.dismiss();
				if (jo != null) {
					String result = jo.toString();

					if (!TextUtils.isEmpty(result)) {
						JSONObject resultJsonObject = JSONObject
								.parseObject(StringUtil.decodeUtf8(result));

						// Same save-then-reread order as getData, writing into the hot cache file.
						saveUniversity(resultJsonObject, universityHotDataFile);

						universityHotArray = getUniversity(universityHotDataFile);
						refreshData();
					}
				}
			}

			@Override
			public void fail(String message) {
				spHot.dismiss();
			}
		});
	}
}
