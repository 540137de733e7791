/*
 * Shows one of three study lists for the current user (history, comments or favorites), chosen by
 * the int extra "title" in the starting intent. onCreate connects the pull list's refresh and
 * get-more callbacks to the matching fill method, picks an adapter bound to the shared dataList,
 * and then requests the first refresh. Each fill method fetches one page on a new thread, using a
 * cursor read from the last row. It then posts a runnable that clears rows (on refresh only),
 * appends the new rows and sets hasMore, followed by a status message: 1 for success, 10 for
 * failure. The handler runs both on the main thread in that order, ends the list's loading state
 * and toggles the empty-state text.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter2;
import com.sylefen.manager.adapter.StudyCommentAdapter;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习足迹列表（历史、评论、收藏）
 * **/
public class FootPrintListActivity extends BaseActivity{
	 /**
	  * Values of the intent's "title" extra. Each one selects the heading, fill method, server
	  * action and adapter in onCreate.
	  */
	 public static final int HSITORY = 0;
	 public static final int COMMENT = 1;
	 public static final int FAVORIT = 2;
	    private TextView title;
	    /**
	     * Becomes visible only when a successful load leaves dataList empty. The next successful
	     * load that brings rows hides it again.
	     */
	    private TextView  noData;
	    /**
	     * Its refresh and get-more callbacks are the only entry points into the fill methods, and
	     * the handler ends both loading states on every reply.
	     */
	    private PullListView plvMain;
	    /**
	     * One of two adapters chosen in onCreate, both bound to the same dataList instance. It is
	     * not assigned when "title" matches none of the three constants.
	     */
	    private BaseAdapter adapter;
	    /**
	     * Set from the size of the last page and read by the handler.
	     */
	    private boolean hasMore;
	    /**
	     * Changed only on the main thread. Its row keys must match what the chosen adapter reads.
	     */
	    private List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
	    
		/**
		 * The order matters: views are found and the listeners and adapter installed before
		 * performRefresh, so the first load already has a list and an adapter to fill.
		 */
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.footprint_list);
	        title=(TextView)findViewById(R.id.title);
	        plvMain=(PullListView)findViewById(R.id.plv_main);
	        noData=(TextView)findViewById(R.id.noData);
	        Intent intent=getIntent();
	        // Bundle.getInt returns 0 when the key is absent, so a missing "title" value opens the
	        // history list.
	        int foot_title=intent.getExtras().getInt("title");
	        if(foot_title==HSITORY){
	        	title.setText("学习历史");
	        	// Pull-to-refresh restarts from the first page. fillHistory(true) sends a cursor
	        	// of "0", and the old rows are cleared only when the new page arrives.
	        	plvMain.setOnRefreshListener(new PullListView.OnRefreshListener() {

	    			@Override
	    			public void onRefresh() {
	    				fillHistory(true);
	    			}
	    		});
	            // Get-more passes false, so the request's cursor comes from the last row now in
	            // dataList and the new page is appended.
	            plvMain.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

	                @Override
	                public void onGetMore() {
	                	fillHistory(false);
	                }
	            });
	            // The adapter keeps this dataList reference, so the field must never be
	            // reassigned. Rows are changed in place and the adapter is then notified.
	            adapter=new ListBlockViewHomePageAdapter2(this,dataList);
	            plvMain.setAdapter(adapter); 
	        }else if(foot_title==FAVORIT){
	        	title.setText("学习收藏");
	        	plvMain.setOnRefreshListener(new PullListView.OnRefreshListener() {

	    			@Override
	    			public void onRefresh() {
	    				fillFav(true);
	    			}
	    		});
	            plvMain.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

	                @Override
	                public void onGetMore() {
	                	fillFav(false);
	                }
	            });
	            // Favorites reuse the history adapter. fillFav marks each of its rows with
	            // from_favorite set to yes.
	            adapter=new ListBlockViewHomePageAdapter2(this,dataList);
	            plvMain.setAdapter(adapter); 
	        }else  if(foot_title==COMMENT){
	        	title.setText("学习评论");
	    		plvMain.setOnRefreshListener(new PullListView.OnRefreshListener() {
	    			@Override
	    			public void onRefresh() {
	    				fillNote(true);
	    			}
	    		});
	            plvMain.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
	                @Override
	                public void onGetMore() {
	                	 fillNote(false);
	                }
	            });
	            // Comments get their own adapter because fillNote fills note keys such as notesId,
	            // notecontent and answercontent that history and favorite rows never carry.
	            adapter=new StudyCommentAdapter(this,dataList);
	            plvMain.setAdapter(adapter); 
	        }
	        // Nothing else in onCreate requests data, so this call, made once everything above is
	        // in place, is what starts the first load.
	        plvMain.performRefresh();
	    }
	
	 
	 /**
	     * 填充历史心数据
	     * @param refreshFlag
	     */
	    private void fillHistory(final boolean refreshFlag) {
	        // The network call runs off the main thread. Only the posted runnable and the handler
	        // touch the views and the rows.
	        new Thread() {
	            @Override
	            public void run() {
	                List<NameValuePair> paraList = new ArrayList<NameValuePair>();
	                // The channel id is sent twice, once under the history prefix and once bare,
	                // together with the current user's id.
	                paraList.add(new BasicNameValuePair("history.channelid", ConstValue.CHANNEL_ID));
	    	        paraList.add(new BasicNameValuePair("history.userid", UserInfo.getUserId()));
	    	        paraList.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
	                // A refresh or an empty list asks from "0", the first page; otherwise the last
	                // row's last_time is sent. For example, after a first page of 10 rows,
	                // get-more sends the 10th row's last_time and the next page is appended after
	                // it.
	                if (refreshFlag || dataList == null || dataList.size() == 0) {
	                    paraList.add(new BasicNameValuePair("history.datetime", "0" ));
	                } else {
	                    // A last row whose JSON item had no "time" field has no last_time key, so
	                    // this parameter's value is null.
	                    paraList.add(new BasicNameValuePair("history.datetime", dataList.get(dataList.size() - 1).get("last_time")));
	                }
	                // A null result counts as failure and is reported with code 10, leaving the
	                // list unchanged.
	                String content = SendService.receiveData(FootPrintListActivity.this,"GetContentForHistory.action", paraList);
	                try {
	                    if (content != null) {
	                        // The decoded text is held in a final local so the posted runnable can
	                        // parse it later on the main thread.
	                        final String note_content = StringUtil.decodeUtf8(content);
	                        // The rows change on the main thread, where the list reads them.
	                        handler.post(new Runnable() {
	                            public void run() {
	                        // Clearing here, not before the request, keeps the old rows on screen
	                        // until the new page is in hand.
	                        if (refreshFlag) {
		                        dataList.clear();
	                        }
	                        jsonToList(note_content);
	                                adapter.notifyDataSetChanged();
	                            }
	                        });
	                        // This message goes to the same handler after the post, and the queue
	                        // runs them in order, so by the time code 1 is handled, dataList and
	                        // hasMore already reflect the new page.
	                        Message msg = Message.obtain();
	    	                msg.what = 1;
	    	                handler.sendMessage(msg);
	                    } else {
	                        Message msg = Message.obtain();
	                        msg.what = 10;
	                        handler.sendMessage(msg);
	                    }
	                } catch (Exception e) {
	                    // Any exception thrown before the post, such as one from decoding, is
	                    // reported the same way as a null response.
	                    Message msg = Message.obtain();
	                    msg.what = 10;
	                    handler.sendMessage(msg);
	                }
	            }
	            // Called only from the posted runnable, so it changes dataList and hasMore on the
	            // main thread.
	            private void jsonToList(String note_content) {
	                try {
	                    JSONArray jsonArray = new JSONArray(note_content);
	                    // A page is taken to hold 10 items: 7 items sets hasMore false, 10 sets it
	                    // true. A final page of exactly 10 therefore still offers more, and the
	                    // following get-more returns 0 items, which sets it false.
	                    if (jsonArray.length() < 10) {//少于10条则判断为无更多数据
	                        hasMore = false;
	                    } else {
	                        hasMore = true;
	                    }
	                    // Each JSON item becomes one row. Server field names are renamed to the
	                    // keys the adapter reads, and a field missing from the item is left out of
	                    // the row, so a lookup of that key returns null.
	                    for(int i = 0; i < jsonArray.length(); i++) {
	        	        	JSONObject jsonObject = jsonArray.getJSONObject(i);
	        	        	Map<String, String> map = new HashMap<String, String>();
	        	        	if (jsonObject.has("name")) {
	        	        		map.put("moduleTag",jsonObject.getString("name"));
	        	        	}
	        	        	if (jsonObject.has("abilityname")) {
		        	        	map.put("abilityTag",jsonObject.getString("abilityname"));
	        	        	}
	        	        	if (jsonObject.has("title1")) {
	        	        		map.put("maintitle",jsonObject.getString("title1"));
	        	        	}
	        	        	if (jsonObject.has("title2")) {
	        	        		map.put("subtitle",jsonObject.getString("title2"));
	        	        	}
	        	        	if (jsonObject.has("content")) {
	        	        		map.put("content",jsonObject.getString("content"));
	        	        	}
	        	        	if (jsonObject.has("imageUrl")) {
	        	        		map.put("extraImgUrl",jsonObject.getString("imageUrl"));
	        	        	}
	        	        	if (jsonObject.has("datetime")) {
	        	        		map.put("time",jsonObject.getString("datetime"));
	        	        	}
	        	        	// The "datetime" field above becomes the displayed time, while "time"
	        	        	// becomes last_time, the key the get-more cursor reads.
	        	        	if (jsonObject.has("time")) {
	        	        		map.put("last_time",jsonObject.getString("time"));
	        	        	}
	        	        	if (jsonObject.has("betweennow")) {
	        	        		map.put("betweennow",jsonObject.getString("betweennow"));
	        	        	}
	        	        	if (jsonObject.has("notes")) {
	        	        		map.put("note_count", jsonObject.getString("notes"));
	        	        	}
	        	        	if (jsonObject.has("favorite")) {
	        	        		map.put("favo_count",jsonObject.getString("favorite"));
	        	        	}
	        	        	if (jsonObject.has("tableId")) {
				        	    map.put("module_id", jsonObject.getString("tableId"));
	        	        	}
	        	        	if (jsonObject.has("url")){
			        	    	map.put("module_content_url", jsonObject.getString("url"));
	        	        	}
	        	        	if (jsonObject.has("id")) {
				        		map.put("module_content_ID", jsonObject.getString("id"));
	        	        	}
	        	        	if (jsonObject.has("favoriteid")) {
					        	map.put("favoriteid", jsonObject.getString("favoriteid"));
	        	        	}
	        	        	if (jsonObject.has("videourl")) {
	        	        		map.put("videourl", jsonObject.getString("videourl"));
	        	        	}
	        	        	if (jsonObject.has("maximageurl")) {
		        	        	map.put("maximageurl",jsonObject.getString("maximageurl"));
	        	        	}
	        	        	if (jsonObject.has("introduce")) {
	        	        		map.put("introduce",jsonObject.getString("introduce"));
	        	        	}
	        	        	if (jsonObject.has("resType")) {
	        	        		map.put("resType",jsonObject.getString("resType"));
	        	        	}
	        	        	if (jsonObject.has("imgUrlArr")) {
	        	        		map.put("imgUrlArr",jsonObject.getString("imgUrlArr"));
	        	        	}
	        	        	if (jsonObject.has("wordUrl")) {
	        	        		map.put("wordUrl",jsonObject.getString("wordUrl"));
	        	        	}
	        	        	dataList.add(map);
	        	        }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        }.start();
	    }
	    
	    /**
	     * 填充笔记心数据
	     * @param refreshFlag
	     */
	    private void fillNote(final boolean refreshFlag) {
	        // Same flow as fillHistory, but it uses the notes action and notes.* parameters, and
	        // the cursor is the last row's note id.
	        new Thread() {
	            @Override
	            public void run() {
	                List<NameValuePair> paraList = new ArrayList<NameValuePair>();
	                paraList.add(new BasicNameValuePair("notes.channelid", ConstValue.CHANNEL_ID));
	    	        paraList.add(new BasicNameValuePair("notes.userid", UserInfo.getUserId()));
	    	        paraList.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
	                if (refreshFlag || dataList == null || dataList.size() == 0) {
	                    paraList.add(new BasicNameValuePair("notes.id", "0" ));
	                } else {
	                    // The cursor is the notesId key, filled from each item's "noteid". A last
	                    // row without it sends a null cursor.
	                    paraList.add(new BasicNameValuePair("notes.id", dataList.get(dataList.size() - 1).get("notesId")));
	                }
	                String content = SendService.receiveData(FootPrintListActivity.this,"GetContentForNotes_1.action", paraList);
	                // Prints the raw, still undecoded response to standard output.
	                System.out.println(content);
	                try {
	                    if (content != null) {
	                        final String note_content = StringUtil.decodeUtf8(content);
	                        // The rows change on the main thread, where the list reads them.
	                        handler.post(new Runnable() {
	                            public void run() {
	                        if (refreshFlag) {
		                        dataList.clear();
	                        }
	                        jsonToList(note_content);
	                                adapter.notifyDataSetChanged();
	                            }
	                        });
	                        // Queued behind the posted runnable, so the handler sees the appended
	                        // note rows.
	                        Message msg = new Message();
	    	                msg.what = 1;
	    	                handler.sendMessage(msg);
	                    } else {
	                        Message msg = Message.obtain();
	                        msg.what = 10;
	                        handler.sendMessage(msg);
	                    }
	                } catch (Exception e) {
	                    Message msg = Message.obtain();
	                    msg.what = 10;
	                    handler.sendMessage(msg);
	                }
	            }
	            // Keeps the same 10-item page rule and field renames as the history version, minus
	            // last_time, plus fields for the note, its reply and its author.
	            private void jsonToList(String note_content) {
	                try {
	                    JSONArray jsonArray = new JSONArray(note_content);
	                    if (jsonArray.length() < 10) {//少于10条则判断为无更多数据
	                        hasMore = false;
	                    } else {
	                        hasMore = true;
	                    }
	                    for(int i = 0; i < jsonArray.length(); i++) {
	        	        	JSONObject jsonObject = jsonArray.getJSONObject(i);
	        	        	Map<String, String> map = new HashMap<String, String>();
	        	        	if (jsonObject.has("name")) {
	        	        		map.put("moduleTag",jsonObject.getString("name"));
	        	        	}
	        	        	if (jsonObject.has("abilityname")) {
		        	        	map.put("abilityTag",jsonObject.getString("abilityname"));
	        	        	}
	        	        	if (jsonObject.has("title1")) {
	        	        		map.put("maintitle",jsonObject.getString("title1"));
	        	        	}
	        	        	if (jsonObject.has("title2")) {
	        	        		map.put("subtitle",jsonObject.getString("title2"));
	        	        	}
	        	        	if (jsonObject.has("content")) {
	        	        		map.put("content",jsonObject.getString("content"));
	        	        	}
	        	        	if (jsonObject.has("imageUrl")) {
	        	        		map.put("extraImgUrl",jsonObject.getString("imageUrl"));
	        	        	}
	        	        	if (jsonObject.has("datetime")) {
	        	        		map.put("time",jsonObject.getString("datetime"));
	        	        	}
	        	        	if (jsonObject.has("betweennow")) {
	        	        		map.put("betweennow",jsonObject.getString("betweennow"));
	        	        	}
	        	        	// noteid is kept as notesId, the key the get-more cursor above reads.
	        	        	if (jsonObject.has("noteid")) {
	        	        		map.put("notesId",jsonObject.getString("noteid"));
	        	        	}
	        	        	if (jsonObject.has("notes")) {
	        	        		map.put("note_count",jsonObject.getString("notes"));
	        	        	}
	        	        	if (jsonObject.has("favorite")) {
	        	        		map.put("favo_count",jsonObject.getString("favorite"));
	        	        	}
	        	        	if (jsonObject.has("tableId")) {
				        	    map.put("module_id",jsonObject.getString("tableId"));
	        	        	}
	        	        	if (jsonObject.has("url")) {
			        	    	map.put("module_content_url",jsonObject.getString("url"));
	        	        	}
	        	        	if (jsonObject.has("id")) {
				        		map.put("module_content_ID",jsonObject.getString("id"));
	        	        	}
	        	        	if (jsonObject.has("favoriteid")) {
					        	map.put("favoriteid",jsonObject.getString("favoriteid"));
	        	        	}
	        	        	if (jsonObject.has("videourl")) {
	        	        		map.put("videourl",jsonObject.getString("videourl"));
	        	        	}
	        	        	if (jsonObject.has("maximageurl")) {
		        	        	map.put("maximageurl",jsonObject.getString("maximageurl"));
	        	        	}
	        	        	// Note, reply and author fields appear only in this mapping. History
	        	        	// and favorite rows never carry them.
	        	        	if (jsonObject.has("noteType")) {
	        	        		map.put("noteType",jsonObject.getString("noteType"));
	        	        	}
	        	        	if (jsonObject.has("answername")) {
	        	        		map.put("answername",jsonObject.getString("answername"));
	        	        	}
	        	        	if (jsonObject.has("answerid")) {
	        	        		map.put("answerid",jsonObject.getString("answerid"));
	        	        	}
	        	        	if (jsonObject.has("answercontent")) {
	        	        		map.put("answercontent",jsonObject.getString("answercontent"));
	        	        	}
	        	        	if (jsonObject.has("answerimage")) {
	        	        		map.put("answerimage",jsonObject.getString("answerimage"));
	        	        	}
	        	        	if (jsonObject.has("notecontent")) {
	        	        		map.put("notecontent",jsonObject.getString("notecontent"));
	        	        	}
	        	        	if (jsonObject.has("notetime")) {
	        	        		map.put("notetime",jsonObject.getString("notetime"));
	        	        	}
	        	        	if (jsonObject.has("userheadimage")) {
	        	        		map.put("userheadimage",jsonObject.getString("userheadimage"));
	        	        	}
	        	        	if (jsonObject.has("noteuserid")) {
	        	        		map.put("noteuserid",jsonObject.getString("noteuserid"));
	        	        	}
	        	        	if (jsonObject.has("personname")) {
	        	        		map.put("personname",jsonObject.getString("personname"));
	        	        	}
	        	        	if (jsonObject.has("introduce")) {
	        	        		map.put("introduce",jsonObject.getString("introduce"));
	        	        	}
	        	        	if (jsonObject.has("resType")) {
	        	        		map.put("resType",jsonObject.getString("resType"));
	        	        	}
	        	        	if (jsonObject.has("imgUrlArr")) {
	        	        		map.put("imgUrlArr",jsonObject.getString("imgUrlArr"));
	        	        	}
	        	        	if (jsonObject.has("wordUrl")) {
	        	        		map.put("wordUrl",jsonObject.getString("wordUrl"));
	        	        	}
	        	        	dataList.add(map);
	        	        }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        }.start();
	    }
	    
	    /**
	     * 填充收藏心数据
	     * @param refreshFlag
	     */
	    private void fillFav(final boolean refreshFlag) {
	        // Same flow for favorites, using favorite.* parameters and the GetFavoriteForUser
	        // action. The cursor is the last row's favoriteid.
	        new Thread() {
	            @Override
	            public void run() {
	                List<NameValuePair> paraList = new ArrayList<NameValuePair>();
	                paraList.add(new BasicNameValuePair("favorite.channelid", ConstValue.CHANNEL_ID));
	    	        paraList.add(new BasicNameValuePair("favorite.userid", UserInfo.getUserId()));
	    	        paraList.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
	                if (refreshFlag || dataList == null || dataList.size() == 0) {
	                    paraList.add(new BasicNameValuePair("favorite.id", "0" ));
	                } else {
	                    // favoriteid is copied unchanged from each item's "favoriteid". An item
	                    // without it leaves a null cursor for the next get-more.
	                    paraList.add(new BasicNameValuePair("favorite.id", dataList.get(dataList.size() - 1).get("favoriteid")));
	                }
	                String content = SendService.receiveData(FootPrintListActivity.this,"GetFavoriteForUser.action", paraList);
	                try {
	                    if (content != null) {
	                        final String note_content = StringUtil.decodeUtf8(content);
	                        // The rows change on the main thread, where the list reads them.
	                        handler.post(new Runnable() {
	                            public void run() {
	                        if (refreshFlag) {
		                        dataList.clear();
	                        }
	                        jsonToList(note_content);
	                                adapter.notifyDataSetChanged();
	                            }
	                        });
	                        Message msg = new Message();
	    	                msg.what = 1;
	    	                handler.sendMessage(msg);
	                    } else {
	                        Message msg = Message.obtain();
	                        msg.what = 10;
	                        handler.sendMessage(msg);
	                    }
	                } catch (Exception e) {
	                    Message msg = Message.obtain();
	                    msg.what = 10;
	                    handler.sendMessage(msg);
	                }
	            }
	            private void jsonToList(String note_content) {
	                try {
	                    JSONArray jsonArray = new JSONArray(note_content);
	                    if (jsonArray.length() < 10) {//少于10条则判断为无更多数据
	                        hasMore = false;
	                    } else {
	                        hasMore = true;
	                    }
	                    // The same renames as history, without last_time, since this list's cursor
	                    // is favoriteid.
	                    for(int i = 0; i < jsonArray.length(); i++) {
	        	        	JSONObject jsonObject = jsonArray.getJSONObject(i);
	        	        	Map<String, String> map = new HashMap<String, String>();
	        	        	if (jsonObject.has("name")) {
	        	        		map.put("moduleTag",jsonObject.getString("name"));
	        	        	}
	        	        	if (jsonObject.has("abilityname")) {
		        	        	map.put("abilityTag",jsonObject.getString("abilityname"));
	        	        	}
	        	        	if (jsonObject.has("title1")) {
	        	        		map.put("maintitle",jsonObject.getString("title1"));
	        	        	}
	        	        	if (jsonObject.has("title2")) {
	        	        		map.put("subtitle",jsonObject.getString("title2"));
	        	        	}
	        	        	if (jsonObject.has("content")) {
	        	        		map.put("content",jsonObject.getString("content"));
	        	        	}
	        	        	if (jsonObject.has("imageUrl")) {
	        	        		map.put("extraImgUrl",jsonObject.getString("imageUrl"));
	        	        	}
	        	        	if (jsonObject.has("datetime")) {
	        	        		map.put("time",jsonObject.getString("datetime"));
	        	        	}
	        	        	if (jsonObject.has("betweennow")) {
	        	        		map.put("betweennow",jsonObject.getString("betweennow"));
	        	        	}
	        	        	if (jsonObject.has("notes")) {
	        	        		map.put("note_count",jsonObject.getString("notes"));
	        	        	}
	        	        	if (jsonObject.has("favorite")) {
	        	        		map.put("favo_count",jsonObject.getString("favorite"));
	        	        	}
	        	        	if (jsonObject.has("tableId")) {
				        	    map.put("module_id",jsonObject.getString("tableId"));
	        	        	}
	        	        	if (jsonObject.has("url")) {
			        	    	map.put("module_content_url",jsonObject.getString("url"));
	        	        	}
	        	        	if (jsonObject.has("id")) {
				        		map.put("module_content_ID",jsonObject.getString("id"));
	        	        	}
	        	        	if (jsonObject.has("favoriteid")) {
					        	map.put("favoriteid",jsonObject.getString("favoriteid"));
	        	        	}
	        	        	if (jsonObject.has("videourl")) {
	        	        		map.put("videourl",jsonObject.getString("videourl"));
	        	        	}
	        	        	if (jsonObject.has("maximageurl")) {
		        	        	map.put("maximageurl",jsonObject.getString("maximageurl"));
	        	        	}
	        	        	if (jsonObject.has("introduce")) {
	        	        		map.put("introduce",jsonObject.getString("introduce"));
	        	        	}
	        	        	if (jsonObject.has("resType")) {
	        	        		map.put("resType",jsonObject.getString("resType"));
	        	        	}
	        	        	if (jsonObject.has("imgUrlArr")) {
	        	        		map.put("imgUrlArr",jsonObject.getString("imgUrlArr"));
	        	        	}
	        	        	if (jsonObject.has("wordUrl")) {
	        	        		map.put("wordUrl",jsonObject.getString("wordUrl"));
	        	        	}
	        	        	// Every favorite row is tagged, so it can be told apart from history
	        	        	// rows, which use the same adapter and never carry this key.
	        	        	map.put("from_favorite", "yes");
	        	        	dataList.add(map);
	        	        }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        }.start();
	    }
	    /**
	     * Runs on the main thread for the fill threads. Each handled message ends both the refresh
	     * and the get-more loading state, because the message does not say which one started the
	     * request.
	     */
	    private Handler handler = new Handler() {
	        public void handleMessage(android.os.Message msg) {
	            switch (msg.what) {
	            case 1:
	                plvMain.refreshComplete();
	                plvMain.getMoreComplete();
	                // hasMore was set by the runnable that was queued just before this message.
	                if (hasMore) {
	                    plvMain.setHasMore();
	                } else {
	                    plvMain.setNoMore();
	                }
	                // The empty text is updated only on success; after a failure the earlier
	                // visibility stays.
	                if (dataList.size() == 0) {
	                    noData.setVisibility(View.VISIBLE);
	                } else {
	                    noData.setVisibility(View.GONE);
	                }
	                // A second notify after the runnable's own, with no rows changed in between.
	                adapter.notifyDataSetChanged();
	                break;
	            // Failure keeps the current rows and hasMore. Only the loading state ends, and a
	            // toast reports the failure.
	            case 10:
	                plvMain.refreshComplete();
	                plvMain.getMoreComplete();
	                ToastUtil.show(FootPrintListActivity.this, "获取数据失败");
	                break;
	            }
	            
	        };
	    };
	    
	    /**
	     * Closes this screen; the View argument is not read.
	     */
	    public void back(View v) {
	        finish();
	    }

	    @Override
	    protected void onDestroy() {
	        // The block adapter's unregisterReceiver is called before super.onDestroy. The comment
	        // list's adapter gets no such call.
	        if (adapter instanceof ListBlockViewHomePageAdapter2) ((ListBlockViewHomePageAdapter2) adapter).unregisterReceiver();
	        super.onDestroy();
	    }
}
