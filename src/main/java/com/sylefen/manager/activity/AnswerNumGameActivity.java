/*
 * Shows the entries of one round, both of which the starting activity hands over in the intent, so
 * no request is made here. onCreate inflates the layout, titles it with the round number, styles
 * the list divider and attaches the adapter.
 */
package com.sylefen.manager.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.manager.adapter.AnswerNumGameListViewAdapter;
import com.sylefen.manager.view.SchoProgress;

import java.util.List;
import java.util.Map;

/**
 * 福利社-竟猜列表
 *
 */
public class AnswerNumGameActivity extends BaseActivity {
	private View contentView;
	/** LayoutInflater实例，用来layout转view */
	private LayoutInflater mInflater;
	List<Map<String, Object>> list;
	private ListView listView;
	private AnswerNumGameListViewAdapter answerNumGameListViewAdapter;
	SchoProgress sp;
	boolean isBackout = false;//是否已经进入退款阶段
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater= LayoutInflater.from(this);
		List<Map<String, Object>> answerList=(List<Map<String, Object>>) getIntent().getSerializableExtra("answerList");//list是一个从上面的Activity传过来的集合
		// The intent must carry extras, or getExtras returns null and this line throws. A missing
		// gameNum shows up as "null" in the title.
		String gameNum=getIntent().getExtras().getString("gameNum");//获取第几期
		contentView=mInflater.inflate(R.layout.answer_num_game, null);
		setContentView(contentView);
		TextView TabName=(TextView)contentView.findViewById(R.id.TabName);//动态设置标题
		TabName.setText("第"+gameNum+"期");

		listView=(ListView)findViewById(R.id.listView);
		//解决ListView加入分隔线
		Drawable line=getResources().getDrawable(R.drawable.line); 
		listView.setDivider(line);  
		listView.setDividerHeight(1);   
		listView.setFadingEdgeLength(0); //去掉上下黑色阴影
		// Nothing here changes isBackout, so the adapter always receives false.
		answerNumGameListViewAdapter = new AnswerNumGameListViewAdapter(this, answerList,isBackout);
		listView.setAdapter(answerNumGameListViewAdapter);
		listView.setAdapter(answerNumGameListViewAdapter);
	}

	/**
	 * 第几期获奖号码返回主界面
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}
}
