/*
 * Hosts three exam-list tabs in a ViewPager driven by a TabPageIndicator: practice, exam, and the
 * user's own participation history. It keeps them current through EventBus. onCreate builds the
 * fragment list before initView, because the pager adapter is handed that same list. It then
 * registers for ExamFinishedEvent, which asks every list to refresh, and onDestroy unregisters.
 * The header's back button closes the screen with the shared exit animation, and its rule button
 * opens ExamRuleActivity with ruleType 0.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.adapter.DownloadPagerAdapter;
import com.sylefen.manager.exam.entity.ExamFinishedEvent;
import com.sylefen.manager.exam.fragment.ExamListFragment;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试练习主列表
 */
public class ExamMainActivity extends FragmentActivity {
    
    // 标题头
    private ExamHeaderView examHeader;
    
    private TabPageIndicator tabIndicator;
    private ViewPager vpMain;
    
    /**
     * Tab titles are matched to fragmentList by position, so this order must follow the order in
     * which onCreate adds the fragments.
     */
    private static final String[] TAB_TITLES = new String[] {"练习", "考试", "我参与" };
    
    /**
     * Filled once in onCreate and shared with the pager adapter; onEvent walks the same list.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>(3);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        BaseActivity.activityInAnim(this);
        
        setContentView(R.layout.exam_main);
        
        // Fragments must be added before initView, since the adapter is created there from this
        // list.
        fragmentList.add(new ExamListFragment(ExamConstants.Type.PRACTICE));
        fragmentList.add(new ExamListFragment(ExamConstants.Type.EXAM));
        fragmentList.add(new ExamListFragment(ExamConstants.Type.PRACTICE_EXAM_HISTORY));
        
        initView();
        
        // Registered only after the fragments and views exist, so an incoming event finds
        // fragmentList already filled.
        EventBus.getDefault().register(this);
    }
    
    /**
     * EventBus delivers ExamFinishedEvent here by the onEvent method name; every list fragment is
     * refreshed so a finished attempt shows up in the practice, exam and history tabs.
     */
    public void onEvent(ExamFinishedEvent event) {
        // 更新练习、考试列表数据
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof ExamListFragment) {
                ((ExamListFragment) fragment).refreshList();
            }
        }
    }
    
    
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity and
        // keeps the bus from holding a reference to it.
        EventBus.getDefault().unregister(this);
        
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        // The exit animation is applied after super.finish so it replaces the default transition.
        super.finish();
        BaseActivity.activityOutAnim(this);
    }
    
    private void initView() {
        examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
        examHeader.setTitleText("考试练习");
        examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                
            }
        });
        examHeader.showRule(true);
        examHeader.getBtnRule().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExamMainActivity.this, ExamRuleActivity.class);
                // ruleType 0 makes ExamRuleActivity show the exam and practice rules rather than
                // the survey rules.
                intent.putExtra("ruleType", 0);
                startActivity(intent);
                
            }
        });
        
        vpMain = (ViewPager) findViewById(R.id.vp_main);
        // A limit of 3 covers all three tabs, so no tab's fragment view is torn down when the user
        // swipes to another tab.
        vpMain.setOffscreenPageLimit(3);
        vpMain.setAdapter(new DownloadPagerAdapter(getSupportFragmentManager(), TAB_TITLES, fragmentList));
        
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.setViewPager(vpMain);
    }
    
    
}
