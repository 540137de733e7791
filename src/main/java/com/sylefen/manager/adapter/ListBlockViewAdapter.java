/*
 * Binds a list of string maps to feed-style rows that show titles, text, a thumbnail, a video
 * badge and comment and favourite counts. Each row opens a detail screen, a comment screen, or a
 * media handler, and the favourite button saves or deletes a favourite over HTTP on a background
 * thread. Those threads report back through a single Handler, which updates the row, shows a
 * toast, removes the item or broadcasts a refresh. Hidden TextViews in each row carry the ids and
 * the position, and click handlers read them back by walking up the view tree. Fields such as
 * tableid, fatherid and favorite_counts are shared between the click code, the worker threads and
 * the handler.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SubmitMindInOneScrActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.PopWindowOfAndOne;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ListBlockViewAdapter extends BaseAdapter {

	/**
	 * Holds the views of whichever row getView bound most recently, and the what == 1 handler
	 * branch reads it; it is not the holder of any one fixed row.
	 */
	ListItemView listItemView = null;
	boolean isFocus = false;
	/**
	 * tableid and fatherid are filled from the row's hidden id views just before the save thread
	 * starts, and that thread reads them back from these fields.
	 */
	String tableid;
	String fatherid;
	/**
	 * Stores the favourite count plus one, set on a save click and shown by the what == 2 handler
	 * branch once the save succeeds.
	 */
	private int favorite_counts = 0;
	protected Context context;
	BitmapDrawable content_bg;
	protected LayoutInflater listContainer;
	/**
	 * Keeps the caller's list reference, so clear() and remove() change the caller's list too.
	 */
	protected List<Map<String, String>> listItems;
	protected int layoutID;
	private PopWindowOfAndOne pandone;

	/**
	 * The inflater, context and popup helper all come from the given context, and every row uses
	 * the fixed listblock layout.
	 */
	public ListBlockViewAdapter(Context context,
			List<Map<String, String>> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.context = context;
		pandone = new PopWindowOfAndOne(this.context);
		layoutID = R.layout.listblock;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView does not bind anything in that case.
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike remove(), this does not call notifyDataSetChanged, so the caller has to refresh the
	 * list itself.
	 */
	public void clear() {
		if (listItems != null)
			listItems.clear();
	}

	/**
	 * Removes by index and refreshes at once; the what == 3 handler branch reaches this after a
	 * favourite is deleted.
	 */
	public void remove(int position) {
		listItems.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An out-of-range position skips all binding and returns convertView as it was passed in,
		// which may be null.
		if (getCount() != 0 && position <= getCount() - 1) {
			// A new holder is created on every call, but on the recycled path it is replaced at
			// once by the one stored in the view's tag.
			listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(layoutID, null);
				listItemView.module_img = convertView
						.findViewById(R.id.module_img);
				listItemView.ModuleTitle = (TextView) convertView
						.findViewById(R.id.module_title);
				listItemView.MainTitle = (TextView) convertView
						.findViewById(R.id.maintitle);
				listItemView.SubTitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				listItemView.Realtitle = (TextView) convertView
						.findViewById(R.id.realtitle);
				listItemView.Content = (TextView) convertView
						.findViewById(R.id.content);
				listItemView.ContentImg = (ImageView) convertView
						.findViewById(R.id.content_img);
				listItemView.book_comment_view = convertView
						.findViewById(R.id.book_comment_view);
				listItemView.book_comment = (TextView) convertView
						.findViewById(R.id.book_comment);
				listItemView.video_play_icon = (ImageView) convertView
						.findViewById(R.id.video_play_icon);
				listItemView.Time = (TextView) convertView
						.findViewById(R.id.time);
				listItemView.MoudleButton = (Button) convertView
						.findViewById(R.id.module_button);
				listItemView.NoteText = (TextView) convertView
						.findViewById(R.id.note);
				listItemView.FavoriteText = (TextView) convertView
						.findViewById(R.id.favorite_text);
				listItemView.Favorite = (View) convertView
						.findViewById(R.id.favorite);
				listItemView.line = (View) convertView
						.findViewById(R.id.listblock_line);
				listItemView.ModuleID = (TextView) convertView
						.findViewById(R.id.module_id);
				listItemView.Content_url = (TextView) convertView
						.findViewById(R.id.module_content_url);
				listItemView.ModuleContent_ID = (TextView) convertView
						.findViewById(R.id.module_content_ID);
				listItemView.ExtraImage = (TextView) convertView
						.findViewById(R.id.extra_img_url);
				listItemView.my_position = (TextView) convertView
						.findViewById(R.id.my_position);
				listItemView.showorhide = (ImageView) convertView
						.findViewById(R.id.showdetail_icon);
				// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// Only hides the module image when companyid is present; the SetmoduleImage call
			// further down also works on this view.
			if (listItems.get(position).get("companyid") != null)
				listItemView.module_img.setVisibility(View.INVISIBLE);
			listItemView.MoudleButton
					.setText(listItems.get(position).get("abilityTag"));
			listItemView.ModuleTitle
					.setText(listItems.get(position).get("moduleTag"));
			listItemView.MainTitle
					.setText(listItems.get(position).get("maintitle"));
			listItemView.SubTitle
					.setText(listItems.get(position).get("subtitle"));
			// Builds the combined title from the text just set on MainTitle and SubTitle: the main
			// title in bold blue, two tabs, then the subtitle in bold. For example, "A" and "B"
			// give a bold blue "A" followed by a bold "B".
			String strs = "<font color= \"#0c79d2\">"
					+ "<b>"
					+ listItemView.MainTitle.getText()
					+ "</b>"
					+ "</font>"
					+ "\t\t"
					+ "<font size=\"12\">"
					+ "<b>"
					+ listItemView.SubTitle.getText()
					+ "</b>"
					+ "</font>";
			listItemView.Realtitle.setText(Html.fromHtml(strs));
			// A null or empty content string hides the body entirely, so an empty block takes no
			// space.
			if (listItems.get(position).get("content") == null
					|| listItems.get(position).get("content").equals("")) {
				listItemView.Content.setVisibility(View.GONE);
			} else {
				listItemView.Content.setVisibility(View.VISIBLE);
				listItemView.Content.setText(listItems.get(position).get(
						"content"));
			}
			listItemView.Time.setText(listItems.get(position).get("time"));
			listItemView.NoteText.setText("评论("
					+ (String) listItems.get(position).get("note_count") + ")");
			// Rows that came from the favourites list show a remove label, and all other rows show
			// the favourite count from favo_count.
			if (listItems.get(position).get("from_favorite") != null
					&& listItems.get(position).get("from_favorite")
							.equals("yes")) {
				listItemView.FavoriteText.setText("取消收藏");
			} else {
				listItemView.FavoriteText.setText("收藏("
						+ (String) listItems.get(position).get("favo_count")
						+ ")");
			}

			// These hidden TextViews hold the ids and the position for this row. The comment and
			// favourite click handlers read them back from the view tree instead of from
			// listItems.
			listItemView.ModuleID
					.setText(listItems.get(position).get("module_id"));
			listItemView.Content_url.setText(listItems.get(position).get(
					"module_content_url"));
			listItemView.ModuleContent_ID.setText(listItems.get(position).get(
					"module_content_ID"));
			listItemView.ExtraImage.setText(listItems.get(position).get(
					"extraImgUrl"));
			listItemView.my_position.setText(Integer.toString(position));
			// Content is limited to three lines only when showdetial is absent; the show/hide
			// toggle then switches between the full line count and five.
			if (listItems.get(position).get("showdetial") == null) {
				listItemView.Content.setMaxLines(3);
			}
			SetmoduleImage.setmoduleforDownLoadDetail(position, listItems,
					listItemView.module_img);

			// 视频标记
			if (listItems.get(position).get("videourl") != null
					&& !listItems.get(position).get("videourl").equals("")
					&& listItems.get(position).get("extraImgUrl") != null
					&& !listItems.get(position).get("extraImgUrl").equals("")) {
				listItemView.video_play_icon.setVisibility(View.VISIBLE);
			} else {
				listItemView.video_play_icon.setVisibility(View.GONE);
			}

			// 加载图片处理
			listItemView.ContentImg_url = listItems.get(position).get(
					"extraImgUrl");
			// Only an exact empty string hides the thumbnail. A missing key (null) does not equal
			// "", so it takes the visible branch and is passed to the loader.
			if (!"".equals(listItemView.ContentImg_url)) {
				listItemView.ContentImg.setVisibility(View.VISIBLE);
				// Sets the placeholder first so a recycled row does not show the previous row's
				// picture while the new one loads.
				listItemView.ContentImg.setImageResource(R.drawable.bg_image_small); // 设置默认背景
				ImageLoaderUtil.displayImage(listItemView.ContentImg_url,
						listItemView.ContentImg);
			} else {
				listItemView.ContentImg.setVisibility(View.GONE);
			}

			// 书评处理
			if (listItems.get(position).get("moduleTag") != null
					&& (listItems.get(position).get("moduleTag")
							.equals("悦读慧") || listItems.get(position)
							.get("moduleTag").equals("故事汇"))
					&& listItems.get(position).get("showdetial") != null
					&& listItems.get(position).get("remarks") != null
					&& !listItems.get(position).get("remarks").equals("")) {
				listItemView.book_comment_view.setVisibility(View.VISIBLE);
				listItemView.book_comment.setText(listItems.get(position).get(
						"remarks"));
			} else {
				listItemView.book_comment_view.setVisibility(View.GONE);
			}

			// 调整NoteActivity时的背景色
			if (context.getClass() == NoteActivity.class) {
				convertView.setBackgroundDrawable(newSelector(context,
						R.color.listblock_background, R.drawable.none,
						R.drawable.none, R.drawable.none));
			}
			// Listeners are created anew on each bind so they capture the current position and
			// holder of the recycled view.
			convertView.setOnClickListener(new MyClickListner(position));
			listItemView.NoteText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Goes three parents up from the comment label to reach the row root. This
					// relies on the listblock layout nesting the label exactly that deep.
					View v1 = (View) v.getParent();
					View v2 = (View) v1.getParent();
					View v3 = (View) v2.getParent();
					TextView ModuleID = (TextView) v3
							.findViewById(R.id.module_id);
					TextView ModuleContentID = (TextView) v3
							.findViewById(R.id.module_content_ID);
					Intent intent = new Intent(ListBlockViewAdapter.this.context,
							SubmitMindInOneScrActivity.class);
					intent.putExtra("module_id", ModuleID.getText().toString());
					intent.putExtra("module_content_ID",
							ModuleContentID.getText().toString());
					ListBlockViewAdapter.this.context.startActivity(intent);
				}
			});
			listItemView.Favorite
					.setOnClickListener(new MyClickListner2(position));
			listItemView.ContentImg
					.setOnClickListener(new ImageClickListner(position));
			listItemView.showorhide
					.setOnClickListener(new ShowOrHideOnClickListener(
							listItemView));

		}
		return convertView;
	}

	/**
	 * The view holder kept in each row's tag. module_img is held as a plain View, and
	 * ContentImg_url keeps the URL last bound to the row.
	 */
	static class ListItemView { // 自定义控件集合
		public View module_img;
		public TextView ModuleTitle;
		public TextView MainTitle;
		public TextView SubTitle;
		public TextView Realtitle;
		public TextView Content;
		public ImageView ContentImg;
		public String ContentImg_url;
		public View book_comment_view;
		public TextView book_comment;
		public ImageView video_play_icon;
		public TextView Time;
		public TextView FavoriteText;
		public Button MoudleButton;
		public TextView NoteText;
		public View Favorite;
		public View FavoriteView;
		public ImageView andone;
		public View line;
		public TextView ModuleID;
		public TextView Content_url;
		public TextView ModuleContent_ID;
		public TextView ExtraImage;
		public TextView my_position;
		public ImageView showorhide;
	}

	/**
	 * Messages from the request threads: 1 sets the downloaded image background, 2 is a saved
	 * favourite, 3 is a removed favourite, 4 is an already saved favourite, 5 is a failed save.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the Looper of the thread that built the adapter, so UI changes made here are
			// only safe when that thread is the main thread.
			super.handleMessage(msg);
			if (msg.what == 1) { // 加载图片成功
				listItemView.ContentImg.setBackgroundDrawable(content_bg);
			} else if (msg.what == 2) {
				ToastUtil.show(context, "收藏成功");
				// msg.obj is the favourite button view that the save thread received from the
				// click.
				View v = (View) msg.obj;
				if (v.getId() == R.id.favorite) {
					TextView tv = (TextView) v.findViewById(R.id.favorite_text);
					// Shows favorite_counts, which belongs to the whole adapter and was set on the
					// most recent save click, rather than a value stored in the row.
					tv.setText("收藏("
							+ Integer.toString(ListBlockViewAdapter.this.favorite_counts)
							+ ")");
					ProgressBar pb = (ProgressBar) v
							.findViewById(R.id.refresh_progress);
					TextView ft = (TextView) v.findViewById(R.id.favorite_text);
					// Undoes the loading state set on click: hides the spinner, shows the label
					// again and restores the button background.
					pb.setVisibility(View.INVISIBLE);
					ft.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.listblock_btn_selector);
					pandone.addAndOneView(v);
				}
				// Sends the refresh broadcast only after a successful save, not on the duplicate
				// or failed branches.
				SendRefreshFavoriteMsg();
			} else if (msg.what == 3) {
				ToastUtil.show(context, "已取消收藏");
				// msg.obj is the map captured on click. indexOf finds the first equal map, so
				// nothing is removed if the list was already cleared or changed and no equal entry
				// is left.
				int index = listItems.indexOf(msg.obj);
				if (index >= 0)
					remove(index);
			} else if (msg.what == 4 || msg.what == 5) {
				// Both codes restore the button in the same way; only the toast text differs.
				ToastUtil.show(context, msg.what == 4 ? "已收藏过" : "收藏失败");
				View v = (View) msg.obj;
				if (v.getId() == R.id.favorite) {
					ProgressBar pb = (ProgressBar) v
							.findViewById(R.id.refresh_progress);
					TextView ft = (TextView) v.findViewById(R.id.favorite_text);
					pb.setVisibility(View.INVISIBLE);
					ft.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.listblock_btn_selector);
				}
			}
		}
	};

	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. For
	 * example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
	 */
	public int DipToPixels(Context context, int dip) {
		float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		int valuePixels = (int) (valueDips * SCALE + 0.5f);
		return valuePixels;
	}

	/**
	 * Sends a REFRESH_FAVORITE broadcast with needfresh set to "yes" through the adapter's
	 * context.
	 */
	private void SendRefreshFavoriteMsg() {
		Intent mIntent = new Intent("REFRESH_FAVORITE");
		mIntent.putExtra("needfresh", "yes");
		context.sendBroadcast(mIntent);
	}

	/**
	 * Opens NoteActivity and copies the row's fields into extras under the same keys; a missing
	 * key becomes a null extra.
	 */
	class MyClickListner implements View.OnClickListener {
		private int position;

		public MyClickListner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 跳转到NoteActivity

			Intent intent = new Intent(ListBlockViewAdapter.this.context,
					NoteActivity.class);

			intent.putExtra("abilityTag",
					ListBlockViewAdapter.this.listItems.get(position).get("abilityTag"));
			intent.putExtra("moduleTag",
					ListBlockViewAdapter.this.listItems.get(position).get("moduleTag"));
			intent.putExtra("maintitle",
					ListBlockViewAdapter.this.listItems.get(position).get("maintitle"));
			intent.putExtra("subtitle",
					ListBlockViewAdapter.this.listItems.get(position).get("subtitle"));
			intent.putExtra("content",
					ListBlockViewAdapter.this.listItems.get(position).get("content"));
			intent.putExtra("time",
					ListBlockViewAdapter.this.listItems.get(position).get("time"));
			intent.putExtra("note_count",
					ListBlockViewAdapter.this.listItems.get(position).get("note_count"));
			intent.putExtra("favo_count",
					ListBlockViewAdapter.this.listItems.get(position).get("favo_count"));
			intent.putExtra("extraImgUrl",
					ListBlockViewAdapter.this.listItems.get(position).get("extraImgUrl"));
			intent.putExtra("module_id",
					ListBlockViewAdapter.this.listItems.get(position).get("module_id"));
			intent.putExtra("module_content_ID",
					ListBlockViewAdapter.this.listItems.get(position).get("module_content_ID"));
			intent.putExtra("maximageurl",
					ListBlockViewAdapter.this.listItems.get(position).get("maximageurl"));
			intent.putExtra("videourl",
					ListBlockViewAdapter.this.listItems.get(position).get("videourl"));
			intent.putExtra("remarks",
					ListBlockViewAdapter.this.listItems.get(position).get("remarks"));
			intent.putExtra("introduce",
					ListBlockViewAdapter.this.listItems.get(position).get("introduce"));
			intent.putExtra("resType",
					ListBlockViewAdapter.this.listItems.get(position).get("resType"));			
			intent.putExtra("imgUrlArr",
					ListBlockViewAdapter.this.listItems.get(position).get("imgUrlArr"));
			intent.putExtra("wordUrl",
					ListBlockViewAdapter.this.listItems.get(position).get("wordUrl"));
			ListBlockViewAdapter.this.context.startActivity(intent);
		}
	}

	class MyClickListner2 implements View.OnClickListener {
		private int position;

		public MyClickListner2(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.favorite) {

				View v1 = (View) v.getParent();
				View v2 = (View) v1.getParent();
				View v3 = (View) v2.getParent();
				TextView my_position = (TextView) v3
						.findViewById(R.id.my_position);
				// This local position comes from the row's hidden my_position text and shadows the
				// field given to the constructor.
				int position = Integer.parseInt(my_position.getText()
						.toString());
				// The row's item is captured so the delete thread and the what == 3 handler branch
				// both act on this row.
				final Map<String, String> favoItem = listItems.get(position);
				// A row from the favourites list sends a delete request; any other row sends a
				// save request.
				if (listItems.get(position).get("from_favorite") != null
						&& listItems.get(position).get("from_favorite")
								.equals("yes")) {
					new Thread() {
						@Override
						public void run() {
							try {
								String url = UrlUtil
										.preUrl("DeleteFavorite.action");
								DefaultHttpClient httpclient = new DefaultHttpClient();
								HttpPost post = new HttpPost(url);
								post.setHeader("X-Auth-Token",
										UserInfo.getEncode());
								post.setHeader("Scho-App-Info",
										AppUtil.getAppInfo());

								MultipartEntity mpEntity = new MultipartEntity();
								mpEntity.addPart(
										"favorite.id",
										new StringBody(
												favoItem.get("favoriteid"),
												Charset.forName("UTF-8")));
								post.setEntity(mpEntity);
								HttpResponse response = httpclient
										.execute(post);
								// The response body is not read; any answer that does not throw
								// counts as a successful delete.
								response.getEntity().getContent();
								httpclient.getConnectionManager().shutdown();
								Message msg = new Message();
								msg.what = 3;
								msg.obj = favoItem;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}.start();
				} else {
					ListBlockViewAdapter.this.isFocus = true;
					// Adds one to the stored count; for example, "4" gives 5. A missing or
					// non-numeric favo_count throws NumberFormatException before any request is
					// made.
					favorite_counts = Integer.parseInt(listItems.get(position)
							.get("favo_count")) + 1;
					TextView ModuleID = (TextView) v3
							.findViewById(R.id.module_id);
					TextView ModuleContentID = (TextView) v3
							.findViewById(R.id.module_content_ID);
					// These casts assume getText returns a String. The values are placed in fields
					// so the worker thread can read them.
					tableid = (String) ModuleID.getText();
					fatherid = (String) ModuleContentID.getText();
					ProgressBar pb = (ProgressBar) v
							.findViewById(R.id.refresh_progress);
					TextView ft = (TextView) v.findViewById(R.id.favorite_text);
					// Shows a spinner in place of the label while the request runs; one of the
					// handler branches 2, 4 or 5 turns it back.
					pb.setVisibility(View.VISIBLE);
					ft.setVisibility(View.INVISIBLE);
					v.setBackgroundResource(R.drawable.none);
					new Thread() {
						@Override
						public void run() {
							// Sends the user id, the two ids, the channel id and the auth headers
							// as a multipart form.
							String result = "";
							try {
								String url = UrlUtil
										.preUrl("SaveFavorite.action");
								DefaultHttpClient httpclient = new DefaultHttpClient();
								HttpPost post = new HttpPost(url);
								post.setHeader("X-Auth-Token",
										UserInfo.getEncode());
								post.setHeader("Scho-App-Info",
										AppUtil.getAppInfo());

								MultipartEntity mpEntity = new MultipartEntity();
								mpEntity.addPart("favorite.userid",
										new StringBody(UserInfo.getUserId(),
												Charset.forName("UTF-8")));
								mpEntity.addPart("favorite.tableId",
										new StringBody(tableid, Charset
												.forName("UTF-8")));
								mpEntity.addPart("favorite.fatherid",
										new StringBody(fatherid, Charset
												.forName("UTF-8")));
								mpEntity.addPart(
										"favorite.channelid",
										new StringBody(ConstValue.CHANNEL_ID,
												Charset.forName("UTF-8")));

								post.setEntity(mpEntity);
								HttpResponse response = httpclient
										.execute(post);
								InputStream istream = response.getEntity()
										.getContent();
								result = streamToString(istream);
								httpclient.getConnectionManager().shutdown();
								// A body of exactly "0" means the favourite already existed (code
								// 4); any other body, including an empty one, counts as saved
								// (code 2).
								if (!result.equals("0")) {
									Message msg = new Message();
									msg.what = 2;
									msg.obj = v;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 4;
									msg.obj = v;
									handler.sendMessage(msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 5;
								msg.obj = v;
								handler.sendMessage(msg);
							}

						}

					}.start();
				}
			} else if (id == R.id.pic) {

			}
		}
	}

	/**
	 * Reads the stream in 1024-byte chunks and decodes each chunk with the platform default
	 * charset. A null stream gives "". An IOException stops reading and returns what was read so
	 * far.
	 */
	public static String streamToString(InputStream is) {
		if (is == null)
			return "";
		StringBuilder sb = new StringBuilder();
		byte[] bts = new byte[1024];
		try {
			while (true) {
				int iread = is.read(bts);
				if (iread == -1)
					break;
				sb.append(new String(bts, 0, iread));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * An id of -1 stands for no drawable in that state. StateListDrawable uses the first state set
	 * that matches, so the pressed and focused entries must come before the plain enabled one. The
	 * empty set at the end catches every other state and shows the normal drawable.
	 */
	protected StateListDrawable newSelector(Context context, int idNormal,
			int idPressed, int idFocused, int idUnable) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources()
				.getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources()
				.getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources()
				.getDrawable(idFocused);
		Drawable unable = idUnable == -1 ? null : context.getResources()
				.getDrawable(idUnable);
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * Renames the row's keys into the names CourseUtil expects, for example module_content_ID to
	 * courseId and introduce to bookIntro, and then passes the map on.
	 */
	class ImageClickListner implements View.OnClickListener {
		private int position;

		public ImageClickListner(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			final Map<String, String> itemMap = listItems.get(position);
			final Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("resType", itemMap.get("resType"));
			dataMap.put("courseId", itemMap.get("module_content_ID"));
			dataMap.put("coueseTitle", itemMap.get("maintitle"));
			dataMap.put("moduleTag", itemMap.get("moduleTag"));
			
			dataMap.put("moduleId", itemMap.get("module_id"));
			
			dataMap.put("videoUrl", itemMap.get("videourl"));
			dataMap.put("largeImageUrl", itemMap.get("maximageurl"));
			dataMap.put("imgUrlArr", itemMap.get("imgUrlArr"));
			dataMap.put("wordUrl", itemMap.get("wordUrl"));
			dataMap.put("bookIntro", itemMap.get("introduce"));
			CourseUtil.courseThumbImageClick(context, dataMap);
		}
	}

	/**
	 * isShow starts true for each new listener, and getView makes a new listener on every bind, so
	 * the toggle state resets whenever the row is rebound.
	 */
	class ShowOrHideOnClickListener implements View.OnClickListener {
		ListItemView listItemView;

		ShowOrHideOnClickListener(ListItemView listItemView) {
			this.listItemView = listItemView;
		}

		boolean isShow = true;

		@Override
		public void onClick(View arg0) {
			if (isShow) {
				listItemView.showorhide
						.setImageResource(R.drawable.hide_selector);
				// Expands to the line count the TextView reports and swaps the icon; collapsing
				// goes back to five lines.
				listItemView.Content.setMaxLines(listItemView.Content
						.getLineCount());
				isShow = false;
			} else {
				listItemView.showorhide
						.setImageResource(R.drawable.show_selector);
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}
	}

}
