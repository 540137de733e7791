/*
 * Shows a system introduction page with three collapsible sections, each made of a title, a body
 * text and an arrow icon. onCreate binds the views and fills in default strings. When
 * ConstValue.CHANNEL_ID matches a known channel, it swaps in that channel's strings, then hides
 * any controls listed in the system_intro asset. Tapping a section header toggles its body between
 * VISIBLE and GONE and flips the arrow to match. fanhui closes the screen.
 */
package com.sylefen.manager.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.global.ConstValue;
import com.sylefen.module.task.util.CommonUtils;

public class IntroduceActivity extends BaseActivity{
	/**
	 * Fields come in numbered sets: title n, content n, arrow_icon n and sys_intro_item n all
	 * belong to section n, and the click handler on item n touches only that section.
	 */
	private TextView sys_intro_manager_title1,sys_intro_manager_content1;
	
	private TextView sys_intro_manager_title2,sys_intro_manager_content2;
	
	private TextView sys_intro_manager_title3,sys_intro_manager_content3;
	
 	private ImageView arrow_icon1,arrow_icon2,arrow_icon3;
 	
 	private View sys_intro_item1,sys_intro_item2,sys_intro_item3;

 	
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_introduce);
		
		sys_intro_manager_title1 = (TextView) findViewById(R.id.sys_intro_manager_title1);
		sys_intro_manager_title2 = (TextView) findViewById(R.id.sys_intro_manager_title2);
		sys_intro_manager_title3 = (TextView) findViewById(R.id.sys_intro_manager_title3);
		
		sys_intro_manager_content1 = (TextView) findViewById(R.id.sys_intro_manager_content1);
		sys_intro_manager_content2 = (TextView) findViewById(R.id.sys_intro_manager_content2);
		sys_intro_manager_content3 = (TextView) findViewById(R.id.sys_intro_manager_content3);
		arrow_icon1 =(ImageView) findViewById(R.id.arrow_icon1);
		arrow_icon2 =(ImageView) findViewById(R.id.arrow_icon2);
		arrow_icon3 =(ImageView) findViewById(R.id.arrow_icon3);
		
		sys_intro_item1 = findViewById(R.id.sys_intro_item1);
		sys_intro_item2 = findViewById(R.id.sys_intro_item2);
		sys_intro_item3 = findViewById(R.id.sys_intro_item3);

		// These defaults remain for any channel not matched below; a matched channel overwrites
		// all six texts, so every title and body always comes from the same string set.
		sys_intro_manager_title1.setText(R.string.sys_intro_title1); 
		sys_intro_manager_title2.setText(R.string.sys_intro_title2); 
		sys_intro_manager_title3.setText(R.string.sys_intro_title3); 
		
		sys_intro_manager_content1.setText(R.string.sys_intro_content1); 
		sys_intro_manager_content2.setText(R.string.sys_intro_content2); 
		sys_intro_manager_content3.setText(R.string.sys_intro_content3);
		
		// Only channels 2, 4, 8, 1 and 14 have their own strings. The equals call is made on
		// CHANNEL_ID itself, so it must be non-null when this runs.
		if (ConstValue.CHANNEL_ID.equals("2")) {
			sys_intro_manager_title1.setText(R.string.sys_intro_title1_2); 
			sys_intro_manager_title2.setText(R.string.sys_intro_title2_2); 
			sys_intro_manager_title3.setText(R.string.sys_intro_title3_2); 
					
			sys_intro_manager_content1.setText(R.string.sys_intro_content1_2); 
			sys_intro_manager_content2.setText(R.string.sys_intro_content2_2); 
			sys_intro_manager_content3.setText(R.string.sys_intro_content3_2); 		
		}else if (ConstValue.CHANNEL_ID.equals("4")) {
			sys_intro_manager_title1.setText(R.string.sys_intro_title1_4); 
			sys_intro_manager_title2.setText(R.string.sys_intro_title2_4); 
			sys_intro_manager_title3.setText(R.string.sys_intro_title3_4); 
					
			sys_intro_manager_content1.setText(R.string.sys_intro_content1_4); 
			sys_intro_manager_content2.setText(R.string.sys_intro_content2_4); 
			sys_intro_manager_content3.setText(R.string.sys_intro_content3_4); 
		}else if (ConstValue.CHANNEL_ID.equals("8")) {
			sys_intro_manager_title1.setText(R.string.sys_intro_title1_8); 
			sys_intro_manager_title2.setText(R.string.sys_intro_title2_8); 
			sys_intro_manager_title3.setText(R.string.sys_intro_title3_8); 
					
			sys_intro_manager_content1.setText(R.string.sys_intro_content1_8); 
			sys_intro_manager_content2.setText(R.string.sys_intro_content2_8); 
			sys_intro_manager_content3.setText(R.string.sys_intro_content3_8); 
		}else if (ConstValue.CHANNEL_ID.equals("1")) {
			sys_intro_manager_title1.setText(R.string.sys_intro_title1_1); 
			sys_intro_manager_title2.setText(R.string.sys_intro_title2_1); 
			sys_intro_manager_title3.setText(R.string.sys_intro_title3_1); 
					
			sys_intro_manager_content1.setText(R.string.sys_intro_content1_1); 
			sys_intro_manager_content2.setText(R.string.sys_intro_content2_1); 
			sys_intro_manager_content3.setText(R.string.sys_intro_content3_1); 
		}else if (ConstValue.CHANNEL_ID.equals("14")) {
			sys_intro_manager_title1.setText(R.string.sys_intro_title1_14); 
			sys_intro_manager_title2.setText(R.string.sys_intro_title2_14); 
			sys_intro_manager_title3.setText(R.string.sys_intro_title3_14); 
					
			sys_intro_manager_content1.setText(R.string.sys_intro_content1_14); 
			sys_intro_manager_content2.setText(R.string.sys_intro_content2_14); 
			sys_intro_manager_content3.setText(R.string.sys_intro_content3_14); 
		}
			
		// Runs after the texts are set and before the listeners are attached. A hidden header
		// still gets its listener but receives no taps while GONE.
		configCtrlNotDisplay();
		

		
		sys_intro_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is the only state kept. If the body was VISIBLE, it collapses and the
				// arrow shows the down icon; otherwise it expands and shows the up icon. The
				// starting state comes from the layout.
				if(sys_intro_manager_content1.getVisibility()==View.VISIBLE){
					arrow_icon1.setBackgroundResource(R.drawable.icon_tap_down);
					sys_intro_manager_content1.setVisibility(View.GONE);
				} else {
					sys_intro_manager_content1.setVisibility(View.VISIBLE);  
					arrow_icon1.setBackgroundResource(R.drawable.icon_tap_up);
				}
			}
		});
		// Same toggle as section 1, applied to section 2; only the order of the two calls in the
		// expand branch differs, which changes nothing visible.
		sys_intro_item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sys_intro_manager_content2.getVisibility()==View.VISIBLE){ 
					arrow_icon2.setBackgroundResource(R.drawable.icon_tap_down);
					sys_intro_manager_content2.setVisibility(View.GONE);
				} else {
					arrow_icon2.setBackgroundResource(R.drawable.icon_tap_up);
					sys_intro_manager_content2.setVisibility(View.VISIBLE);
					
				}
			}
		});
		// Same toggle again, for section 3.
		sys_intro_item3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sys_intro_manager_content3.getVisibility()==View.VISIBLE){
					arrow_icon3.setBackgroundResource(R.drawable.icon_tap_down);
					sys_intro_manager_content3.setVisibility(View.GONE);
				} else {
					arrow_icon3.setBackgroundResource(R.drawable.icon_tap_up);
					sys_intro_manager_content3.setVisibility(View.VISIBLE);
				
				}
			}
		});
	
	}
	
	
	/**
	 * Expects a JSON array such as [{"ctrlId":"arrow_icon2"}] and hides each view whose ctrlId
	 * names an ID in this package. Names that resolve to 0, and IDs with no view in this layout,
	 * are skipped. Any exception, such as a missing asset or malformed JSON, ends the loop
	 * silently and leaves the remaining views visible.
	 */
	private void configCtrlNotDisplay() {
		try {
			String cfg = CommonUtils.getFromAssets(this.getApplicationContext(), "system_intro");
			final Resources res = IntroduceActivity.this.getResources();
			final String packageName = IntroduceActivity.this.getPackageName();
			
			JSONArray cfgArray = JSONArray.parseArray(cfg);
			for (int i=0; i<cfgArray.size(); i++) {
				String ctrlId = cfgArray.getJSONObject(i).getString("ctrlId");
				// getIdentifier returns 0 for an unknown name, hence the check before
				// findViewById.
				int id = res.getIdentifier(ctrlId, "id", packageName);
				if (id != 0) {
					View view = this.findViewById(id);
					if (view != null) {view.setVisibility(View.GONE);}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Public with a View parameter so it can act as a click handler; it just closes the screen.
	 */
	public void fanhui(View v){
		finish();
	}
 
}
