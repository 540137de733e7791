/*
 * Shows one question and its answers, and lets the user post an answer. onCreate fills a header
 * from the launching intent's extras, attaches an adapter over answer_list, and starts a load that
 * fills tempList. The handler then copies tempList into answer_list and drops the loading header.
 * Posting checks the text length, then sends it with the anonymous flag and any chosen course id.
 * On success those are reset and the list reloads with isSubmit set, so the view scrolls to the
 * end. Picking a course through SearchCourseActivity also adds a label to the text and submits at
 * once if the same checks pass.
 */
package com.sylefen.manager.qa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchCourseActivity;
import com.sylefen.manager.adapter.QAAnswerAdapter;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.HeadStaticEditText;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QADetailActivity extends BaseActivity {
    private ListView listView;
    private View questionView;
    private QAAnswerAdapter answerAdapter;
    private HeadStaticEditText mind;
    private ImageButton extraBtn;
    private View extraView;
    private Button submit;
    /**
     * Backs answerAdapter; only the handler replaces its contents, and it does so in place, so the
     * adapter keeps seeing the same list object.
     */
    List<Map<String, Object>> answer_list;
    /**
     * Receives each answer load; the handler copies it into answer_list and then empties it for
     * the next load.
     */
    List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
    SchoProgress sp;

    private ImageView nimingImageView;
    /**
     * Sent as comment.maincontentid; "0" when no course was picked, and set back to "0" after each
     * successful post.
     */
    private String answerWithCourseID = "0";

    /**
     * Set after the first successful post so that every later load scrolls to the newest answer.
     */
    private boolean isSubmit = false;

    /**
     * Anonymous toggle, sent as comment.anonymous "1" or "0" and mirrored by the icon on
     * nimingImageView.
     */
    private boolean nimingOnOff = false;

    private View LoadingBar;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_detail);

        sp = SchoProgress.createDialog(this);
        submit = (Button) findViewById(R.id.submit);
        listView = (ListView) findViewById(R.id.listView);
        mind = (HeadStaticEditText) findViewById(R.id.mind);

        extraBtn = (ImageButton) findViewById(R.id.extraBtn);
        extraView = findViewById(R.id.extraView);

        answer_list = new ArrayList<Map<String, Object>>();

        questionView = LayoutInflater.from(this).inflate(
                R.layout.qa_detial_head, null);

        LoadingBar = LayoutInflater.from(this).inflate(R.layout.loadingbar, null);

        // Both headers are added before GetweiboCommentContent sets the adapter, because older
        // Android versions reject addHeaderView once an adapter is set. LoadingBar stays until the
        // first load reaches the handler.
        listView.addHeaderView(questionView);
        listView.addHeaderView(LoadingBar);
        // Must come after questionView is inflated, since FillBlock fills that header's child
        // views.
        FillBlock();
        GetweiboCommentContent();
        FillAnswerContent();
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CheckNetwork.IsNetworkAvailable(QADetailActivity.this)) {
                    ToastUtil.show(QADetailActivity.this, "网络连接不可用！");
                }else{
                    int wordNum;
                    // With a head, its length is subtracted so only the typed reply counts: 25
                    // trimmed characters with a 5-character head give 20, which passes. Without a
                    // head an answer also needs at least 10 characters, so 9 is rejected.
                    if (mind.isHaveHead()) {
                        wordNum = mind.getText().toString().trim().length()
                                - mind.getHeadLength();
                        if (wordNum == 0) {
                            ToastUtil.show(QADetailActivity.this, "回复点什么吧");
                            return;
                        } else if (wordNum > 240) {
                            ToastUtil.show(QADetailActivity.this, "回复字数最多为240个");
                            return;
                        }
                    } else {
                        wordNum = mind.getText().toString().trim().length();
                        if (wordNum == 0) {
                            ToastUtil.show(QADetailActivity.this, "回答不能为空");
                            return;
                        } else if (wordNum < 10) {
                            ToastUtil.show(QADetailActivity.this, "回答字数要10个以上");
                            return;
                        } else if (wordNum > 240) {
                            ToastUtil.show(QADetailActivity.this, "回答字数最多为240个");
                            return;
                        }
                    }
                    // Reached only when every length check above passes.
                    submitNote();
                }

            }
        });
        InitExtraSubmit();
        extraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraView.isShown()) {
                    extraView.setVisibility(View.GONE);
                } else {
                    extraView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void InitExtraSubmit() {

        nimingImageView = (ImageView) findViewById(R.id.nimingImageView);
        findViewById(R.id.choseFace).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing null works because chooseFace never reads its View argument.
                        chooseFace(null);
                        extraView.setVisibility(View.GONE);
                    }
                });

        findViewById(R.id.findCourse).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                QADetailActivity.this,
                                SearchCourseActivity.class);
                        // Request code 0; onActivityResult stores the returned course id and may
                        // submit straight away.
                        startActivityForResult(intent, 0);
                        extraView.setVisibility(View.GONE);
                    }
                });

        findViewById(R.id.niming).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon shows the state after the flip, so an off toggle gets the on
                        // icon.
                        if (nimingOnOff) {
                            nimingImageView
                                    .setBackgroundResource(R.drawable.ask_icon_hide_off);
                        } else {
                            nimingImageView
                                    .setBackgroundResource(R.drawable.ask_icon_hide_on);
                        }
                        nimingOnOff = !nimingOnOff;
                    }
                });
    }

    protected void GetweiboCommentContent() {
        // The adapter holds answer_list itself and is also given the input field; list changes
        // show after notifyDataSetChanged.
        answerAdapter = new QAAnswerAdapter(QADetailActivity.this, answer_list, mind);
        listView.setAdapter(answerAdapter);
    }

    public void fanhui(View v) {
        finish();
    }

    /**
     * Reacts only to message code 1, the code FillAnswerContent passes along with tempList. Other
     * codes are ignored and the loading header stays.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                answer_list.clear();
                answer_list.addAll(tempList);
                answerAdapter.notifyDataSetChanged();
                tempList.clear();
                listView.removeHeaderView(LoadingBar);
                if (isSubmit) {
                    // List positions count the question header, so answers sit at 1..size and size
                    // selects the last one: with 3 answers, setSelection(3) shows the third.
                    listView.setSelection(answer_list.size());
                }
            }
        }
    };

    private void FillAnswerContent() {
        HttpGetData data = new HttpGetData(this, handler);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Question id comes from the intent extra keyed QA_NEW_QUESTION_RESULT[0], sent with the
        // current user id.
        list.add(new BasicNameValuePair(Interface.QA_ANSWER_PARAM[0], getIntent()
                .getStringExtra(Interface.QA_NEW_QUESTION_RESULT[0])));
        list.add(new BasicNameValuePair(Interface.QA_ANSWER_PARAM[1], UserInfo
                .getUserId()));
        data.FillData(list, "QueryCommentForMind_1.action", tempList,
                Interface.QA_ANSWER_RESULT, 1);
    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every path that closes the screen, including fanhui.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mind.getWindowToken(), 0);
        super.finish();
    }

    public void submitNote() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("comment.channelid", ConstValue.CHANNEL_ID);
        params.addBodyParameter("comment.userid", UserInfo.getUserId());
        params.addBodyParameter("comment.content", mind.getText().toString()
                .trim());
        // The question id here comes from the "Mindsid" extra, not from the key FillAnswerContent
        // reads.
        params.addBodyParameter("comment.mindid",
                getIntent().getStringExtra("Mindsid"));
        params.addBodyParameter("comment.maincontentid", answerWithCourseID);

        if (nimingOnOff) {
            params.addBodyParameter("comment.anonymous", "1");
        } else {
            params.addBodyParameter("comment.anonymous", "0");
        }
        HttpUtilsSingleton.getInstance().post("SaveComment.action", params,
                new RequestCallbackEx<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        sp.setMessage("正在提交...");
                        sp.show();
                        // The button stays unclickable until onFinish, so a second post cannot
                        // start while one is pending.
                        submit.setClickable(false);
                    }

                    // Runs on success and on failure alike; the form is reset and the answer list
                    // reloaded only in onYes, so a failed post keeps the typed answer.
                    @Override
                    public void onFinish() {
                        sp.dismiss();
                        submit.setClickable(true);
                    }

                    @Override
                    public void onNo(HttpException error, String msg) {
                        super.onNo(error, msg);
                        ToastUtil.show(QADetailActivity.this, "提交失败，请重试");
                    }

                    @Override
                    public void onYes(ResponseInfo<String> responseInfo) {
                        // Resets the course, anonymous flag, panel and text so the next answer
                        // starts blank. It then reloads the answers with isSubmit set, so the list
                        // scrolls to the new one.
                        answerWithCourseID = "0";
                        nimingOnOff = false;
                        nimingImageView
                                .setBackgroundResource(R.drawable.ask_icon_hide_off);
                        extraView.setVisibility(View.GONE);
                        mind.clearHead();
                        mind.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mind.getWindowToken(), 0);
                        isSubmit = true;
                        FillAnswerContent();

                    }
                });
    }

    public void chooseFace(View v) {
        Dialog dialog = new FaceDialog(QADetailActivity.this, R.style.ConfirmDialog,mind);
        dialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with code 0 and data is used. The course id is stored even when the checks
        // below stop the submit, so a later manual submit still carries it.
        if (resultCode == 0 && data != null) {
            answerWithCourseID = data.getStringExtra("courseID");

            // For an empty field, the label alone is 5 characters, under the 10-character minimum
            // without a head, so a toast shows and nothing is sent. With existing text, the label
            // goes on a new line.
            if (mind.getText().toString().equals("")) {
                mind.setText("推荐课程：");
            } else {
                mind.append("\n推荐课程：");
            }

            int wordNum;
            if (mind.isHaveHead()) {
                wordNum = mind.getText().toString().trim().length()
                        - mind.getHeadLength();
                if (wordNum == 0) {
                    ToastUtil.show(QADetailActivity.this, "回复点什么吧");
                    return;
                } else if (wordNum > 240) {
                    ToastUtil.show(QADetailActivity.this, "回复字数最多为240个");
                    return;
                }
            } else {
                wordNum = mind.getText().toString().trim().length();
                if (wordNum == 0) {
                    ToastUtil.show(QADetailActivity.this, "回答不能为空");
                    return;
                } else if (wordNum < 10) {
                    ToastUtil.show(QADetailActivity.this, "回答字数要10个以上");
                    return;
                } else if (wordNum > 240) {
                    ToastUtil.show(QADetailActivity.this, "回答字数最多为240个");
                    return;
                }
            }
            submitNote();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void FillBlock() {
        TextView question = (TextView) questionView.findViewById(R.id.question);
        TextView asker = (TextView) questionView.findViewById(R.id.asker);
        TextView time = (TextView) questionView.findViewById(R.id.time);
        ImageView contentImg = (ImageView) questionView
                .findViewById(R.id.contentImg);

        // The question text is prefixed with a run of spaces before it passes through
        // StringUtil.getSpString.
        question.setText(StringUtil.getSpString(this, "          "
                + getIntent().getStringExtra(
                Interface.QA_NEW_QUESTION_RESULT[1])));
        asker.setText("提问者："
                + getIntent().getStringExtra(Interface.QA_NEW_QUESTION_RESULT[6]));
        time.setText(TimeHelp.LongTOFormat(getIntent().getStringExtra(
                Interface.QA_NEW_QUESTION_RESULT[3])));


        // The image is shown only when the question has a picture (a row sends an empty one as "");
        // otherwise the view is hidden so it takes no space.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(
                Interface.QA_NEW_QUESTION_RESULT[2]))) {
            contentImg.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(getIntent().getStringExtra(
                    Interface.QA_NEW_QUESTION_RESULT[2]), contentImg,
                    Integer.MIN_VALUE);

            contentImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-screen viewer receives the same image URL under "larg_img_url".
                    Intent intent = new Intent(QADetailActivity.this,
                            ShowImgActivity.class);
                    intent
                            .putExtra(
                                    "larg_img_url",
                                    getIntent()
                                            .getStringExtra(
                                                    Interface.QA_NEW_QUESTION_RESULT[2]));

                    startActivity(intent);
                }
            });
        } else {
            contentImg.setVisibility(View.GONE);
        }
    }
}
