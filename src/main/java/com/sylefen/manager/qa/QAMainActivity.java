/*
 * Runs the Q&A home screen: a back button shown only when the launcher asks for it, a menu dialog,
 * a badge for new activity, a keyword search box and a pager of tabs. Tabs come from the qa_tabs
 * asset parsed as JSON into QATabConfig entries; any read or parse exception leaves an empty tab
 * list. A broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes
 * flagged tabs or rechecks the badge. Search opens QASearchResultActivity with the trimmed
 * keyword.
 */
package com.sylefen.manager.qa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.cfg.QATabConfig;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.qa.adapter.QAPagerAdapter;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.QAMenuDialog;
import com.sylefen.module.task.util.CommonUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class QAMainActivity extends FragmentActivity {


    private Button btnBack = null;
    private TextView tvTitle = null;
    private Button btnMenu = null;
    private ImageView ivNewAction = null;

    private EditText etSearch = null;
    private ImageButton btnClear = null;
    private Button btnSearch = null;

    private TabPageIndicator tabIndicator = null;
    private ViewPager vpMain = null;



    private List<QATabConfig> tabConfigList = null;
    private BroadcastReceiver receiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the enter animation; finish plays the matching exit through activityOutAnim.
        BaseActivity.activityInAnim(this);

        this.setContentView(R.layout.qa_main);

        // initView must run first because initTabs uses the vpMain and tabIndicator it finds. The
        // receiver is registered last because it reads tabConfigList and the pager adapter.
        initView();
        initTabs();
        initBroadcastReceiver();
    }



    private void initView() {
        btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back button appears only when the launching intent sets "haveBack" to true; it is
        // hidden when the extra is missing.
        if(getIntent().getBooleanExtra("haveBack", false)){
            btnBack.setVisibility(View.VISIBLE);
        }else{
            btnBack.setVisibility(View.GONE);
        }


        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText("你问我答");

        btnMenu = (Button)findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QAMenuDialog dlg = new QAMenuDialog(QAMainActivity.this);
                dlg.show();
            }
        });

        ivNewAction = (ImageView)findViewById(R.id.iv_new_action);

        // Reads the shared CheckNewMsg.newQACount once here; later changes arrive through the
        // "QANewtActions" broadcast.
        checkNewActions();

        etSearch = (EditText)findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // btnClear is assigned a few lines below, but no text changes before then, so it
                // is set by the time this runs.
                if(etSearch.getText().toString().length() == 0){
                    btnClear.setBackgroundResource(R.drawable.ssk3_normal);
                }else{
                    btnClear.setBackgroundResource(R.drawable.ssk3);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnClear = (ImageButton)findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        btnSearch = (Button)findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input made only of whitespace counts as empty and only shows a toast.
                if(etSearch.getText().toString().trim().length() == 0){
                    ToastUtil.show(QAMainActivity.this, "请输入关键字");
                }else{
                    Intent intent = new Intent(QAMainActivity.this, QASearchResultActivity.class);
                    intent.putExtra("keyword", etSearch.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });

        tabIndicator = (TabPageIndicator)findViewById(R.id.tab_indicator);
        vpMain = (ViewPager)findViewById(R.id.vp_main);
    }

    private void initTabs() {
        try {
            final String cfg = CommonUtils.getFromAssets(this.getApplicationContext(), "qa_tabs");
            tabConfigList = JSONArray.parseArray(cfg, QATabConfig.class);
        } catch (Exception e) {
            tabConfigList = new ArrayList<QATabConfig>();
        }

        // A limit equal to the tab count keeps every tab page alive. With no tabs the count is 0,
        // which ViewPager raises to its default.
        vpMain.setOffscreenPageLimit(tabConfigList.size());
        vpMain.setAdapter(new QAPagerAdapter(this.getSupportFragmentManager(), tabConfigList));
        tabIndicator.setViewPager(vpMain);


    }

    private void checkNewActions(){
        if(CheckNewMsg.newQACount > 0){
            ivNewAction.setVisibility(View.VISIBLE);
        }else{
            ivNewAction.setVisibility(View.GONE);
        }
    }

    /**
     * "refreshQA" reloads and shows each tab marked for refresh; "QANewtActions" rechecks the
     * badge. The receiver is unregistered in onDestroy.
     */
    private void initBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstValue.PACKAGE_NAME + ".refreshQA");
        intentFilter.addAction(ConstValue.PACKAGE_NAME + ".QANewtActions");

        registerReceiver(receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(ConstValue.PACKAGE_NAME + ".refreshQA")){
                    try{
                        for(int i = 0; i < tabConfigList.size(); i++){
                            // Each flagged tab is reloaded and scrolled to, so when several are
                            // flagged, the last one ends up showing.
                            if(tabConfigList.get(i).isNewQARefresh()){
                                ((QAPagerAdapter)vpMain.getAdapter()).refreshList(i);
                                vpMain.setCurrentItem(i, true);
                            }
                        }
                    }catch(Exception ex){
                    }
                }else if(intent.getAction().equals(ConstValue.PACKAGE_NAME + ".QANewtActions")){
                    checkNewActions();
                }
            }
        }, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initBroadcastReceiver.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        BaseActivity.activityOutAnim(this);
    }
}
