/*
 * Fills a grid of number-game cells from maps whose "answer" and "minimagePath" values are read
 * with toString, so both must be non-null. Each cell shows a background image and, when the answer
 * is non-empty, the answer number with its picture; an empty answer hides both. getView inflates a
 * fresh cell each time and stores its holder as the tag. updateView reads that tag to refresh one
 * visible cell in place without rebinding the whole grid, and setGridView must be called before
 * it.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.UrlUtil;

import java.util.List;
import java.util.Map;

public class NumGameGridViewAdapter extends BaseAdapter{
	
    /**
     * Points at the holder of the most recently built cell; updateView uses a local holder taken
     * from the cell's tag instead.
     */
    private NumnumGridViewItem numGridViewItem = null;
    /**
     * 私有变量
     */
    // 上下文环境
    private Context context;
    // 装数据的list
    private List<Map<String, Object>> list;
    // 布局管理Inflater
    private LayoutInflater mInflater;
    private GridView   gridView;
    /**
     * 内部类，用来定义每一个Cell中的内容
     *
     */
	public final class NumnumGridViewItem{
    	public TextView num;
    	public ImageView numpic;
    	public ImageView numbgpic;
    	public boolean showNum = false;
    }
	
	/**
	 * 构造方法
	 * @param context
	 * @param list
	 */
	public NumGameGridViewAdapter(Context context, List<Map<String, Object>> list){
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(this.context);
	}
	
	public void setGridView(GridView gridView){
		this.gridView = gridView;
	}
	
	/**
	 * Maps the list index to a child of the grid by subtracting the first visible position, so
	 * with first visible 4, index 6 is child 2. An index past the visible cells makes getChildAt
	 * return null, and the method then returns; an index before them fails the >= 0 test and is
	 * skipped.
	 */
	public void updateView(int itemIndex) {
	    System.out.println("sdfswerfwefwrefre");
	    // 得到第一个可显示控件的位置，
	    int visiblePosition = gridView.getFirstVisiblePosition();
	    // 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
	    if(itemIndex - visiblePosition >= 0){
	        // 得到要更新的item的view
	        View view = gridView.getChildAt(itemIndex- visiblePosition);
	        System.out.println("view"+view);
	        if(view == null){
	        	return;
	        }
	        String answer = list.get(itemIndex).get("answer").toString();
	        NumnumGridViewItem numGridViewItem = (NumnumGridViewItem)view.getTag();
	        // An empty answer (a cleared cell) hides the number again, as getView does.
	        if(!answer.equals("")){
	        	numGridViewItem.numpic.setVisibility(View.VISIBLE);
	        	numGridViewItem.num.setVisibility(View.VISIBLE);
	        	numGridViewItem.num.setText(list.get(itemIndex).get("answer").toString());
	        }else{
	        	numGridViewItem.numpic.setVisibility(View.GONE);
	        	numGridViewItem.num.setVisibility(View.GONE);
	        }
	    }
	}
	
	
	/**
	 * 重写父类方法
	 */
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	/**
	 * 重写父类方法
	 */
	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	/**
	 * 重写父类方法
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * 设置内容，在这里重写讲内容与视图结合
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		numGridViewItem = new NumnumGridViewItem();
		// A new cell is inflated on every call, ignoring convertView, so the holder always matches
		// the fresh view.
		convertView = mInflater.inflate(R.layout.num_game_gridview_item,null);
		numGridViewItem.num = (TextView)convertView.findViewById(R.id.num);
		numGridViewItem.numpic = (ImageView)convertView.findViewById(R.id.numpic);
		numGridViewItem.numbgpic = (ImageView)convertView.findViewById(R.id.numbgpic);
		String answer = list.get(position).get("answer").toString();
        if(!answer.equals("")){
        	numGridViewItem.numpic.setVisibility(View.VISIBLE);
        	numGridViewItem.num.setVisibility(View.VISIBLE);
        	numGridViewItem.num.setText(answer);
        }else{
        	numGridViewItem.numpic.setVisibility(View.GONE);
        	numGridViewItem.num.setVisibility(View.GONE);
        }
		numGridViewItem.num.setText(list.get(position).get("answer").toString());
		// The thumbnail path passes through UrlUtil.preUrl, and daily_bg_smallphoto_ serves as the
		// placeholder while ImageLoaderUtil loads it.
		String minimagePath = UrlUtil.preUrl(list.get(position).get("minimagePath").toString());
		ImageLoaderUtil.displayImage(minimagePath, numGridViewItem.numbgpic,R.drawable.daily_bg_smallphoto_);
		if(numGridViewItem.showNum){
			convertView.setClickable(false);
		}
		// updateView casts this tag back to NumnumGridViewItem.
		convertView.setTag(numGridViewItem);
		return convertView;
	}

}
