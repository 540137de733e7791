/*
 * Wires a button to request an SMS verification code for the phone number typed into an EditText.
 * initAcquireCheckNum installs the click handler, which validates the number and checks the
 * network. checkPhoneNum then asks the server whether the number is registered, and `type` decides
 * whether that answer permits sending a code. When it does, the button's tag becomes a 60-second
 * countdown driven by ButtonTimerRunable, and GetCheckNum.action is posted.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

/**
 * @descrip:获取验证码
 */
public class SmsUitl {

    /**
     * Registration flow: a code is sent only when the server reports the number as "UnRegist".
     */
    public static final int TYPE_REGISTER = 0;//注册

    /**
     * Login flow: a code is sent only when the server reports "ok", that is, an existing account.
     */
    public static final int TYPE_LOGIN = 1;//登录

    /**
     * Replaces any click listener already on btnAcquire. An empty or invalid number only shows a
     * toast. When CheckNetworkAvailable returns false, no request is made from here.
     */
    public static void initAcquireCheckNum(final Context context, final EditText etPhoneNum, final Button btnAcquire, final int type) {
        btnAcquire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhoneNum = etPhoneNum.getText().toString().trim();
                if (strPhoneNum.length() == 0) {
                    ToastUtil.show(context, "请输入手机号码！");
                } else if (!IfMatched.isPhoneNumber(strPhoneNum)) {
                    ToastUtil.show(context, "请输入有效的手机号！");
                } else if (new CheckNetwork(context).CheckNetworkAvailable()) {
                    checkPhoneNum(context, strPhoneNum, btnAcquire, type);
                }
            }
        });
    }

    private static void checkPhoneNum(final Context context, final String phoneNum, final Button btnAcquire, final int type) {
        // One dialog per click; it is shown in onStart and dismissed in onFinish, so both success
        // and failure close it.
        final SchoProgress sp = SchoProgress.createDialog(context);
        RequestParams params = new RequestParams();
        // The existence check sends the number as "user.username", while acquireCheckNum sends it
        // as "user.phone".
        params.addBodyParameter("user.username", phoneNum);
        params.addBodyParameter("user.channelid", ConstValue.CHANNEL_ID);
        HttpUtilsSingleton.getInstance().post("IsHavingForUser.action", params, new RequestCallbackEx<String>() {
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
            public void onNo(HttpException error, String msg) {
                super.onNo(error, msg);
                ToastUtil.show(context, "获取验证码失败");
            }

            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.show(context, "获取验证码失败");
                    } else {
                        if (type == TYPE_LOGIN) {
                            if (result.equals("ok")) {
                                // The countdown starts before the code request is sent, and that
                                // request has no callback. The button therefore stays disabled for
                                // the full countdown even if sending fails.
                                startButtonTimer(btnAcquire);
                                acquireCheckNum(phoneNum, type);
                            } else if (result.equals("UnRegist")) {
                                new SchoDialog(context, 1, "此帐户不存在，请注册！").show();
                            } else if (result.equals("WaitingForCheck")) {
                                new SchoDialog(context, 1, "此手机号已注册，正在审核中，请等待审核！").show();
                            } else {
                                ToastUtil.show(context, "获取验证码失败");
                            }
                        } else if (type == TYPE_REGISTER) {
                            if (result.equals("ok")) {
                                new SchoDialog(context, 1, "此手机号已注册，请直接登录使用！").show();
                            } else if (result.equals("UnRegist")) {
                                startButtonTimer(btnAcquire);
                                acquireCheckNum(phoneNum, type);
                            } else if (result.equals("WaitingForCheck")) {
                                new SchoDialog(context, 1, "此手机号已注册，正在审核中，请等待审核！").show();
                            } else {
                                ToastUtil.show(context, "获取验证码失败");
                            }
                        } else {
                            ToastUtil.show(context, "获取验证码失败");
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.show(context, "获取验证码失败");
                }
            }
        });
    }

    /**
     * The tag holds the remaining seconds as an Integer, which ButtonTimerRunable casts back.
     * Tracing from 60: post runs the first tick at once and shows 59, and each later tick comes
     * 1000 ms apart. The tick that shows 0 lands at about 59 s, and the next tick at about 60 s
     * re-enables the button.
     */
    private static void startButtonTimer(Button btnAcquire) {
        btnAcquire.setEnabled(false);
        btnAcquire.setTag(60);
        btnAcquire.setText("已发送短信(60)");
        btnAcquire.post(new ButtonTimerRunable(btnAcquire));//开始倒计时
    }

    /**
     * Fire-and-forget: with a null callback the caller never learns the outcome. Any type other
     * than TYPE_LOGIN sends the registration value.
     */
    private static void acquireCheckNum(String phoneNum, int type) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user.phone", phoneNum);
        params.addBodyParameter("user.channelid", ConstValue.CHANNEL_ID);
        params.addBodyParameter("type", type == TYPE_LOGIN ? "login" : "regeist");
        HttpUtilsSingleton.getInstance().post("GetCheckNum.action", params, null);
    }

    /**
     * Each run handles one one-second tick and schedules a fresh instance for the next tick, so
     * the button's tag is the only state carried between ticks.
     */
    static class ButtonTimerRunable implements Runnable {
        private Button btn;

        public ButtonTimerRunable(Button btn) {
            this.btn = btn;
        }

        @Override
        public void run() {
            try {
                // A tag that is not an Integer throws ClassCastException, and a null tag throws on
                // unboxing. Both are caught below and re-enable the button instead of leaving it
                // stuck disabled.
                Integer leftSeconds = (Integer) btn.getTag();
                if (leftSeconds <= 0) {
                    btn.setText("重新获取");
                    btn.setEnabled(true);
                } else {
                    leftSeconds--;
                    btn.setText("已发送短信(" + leftSeconds + ")");
                    btn.setTag(leftSeconds);
                    // postDelayed runs on the button's UI thread, so every tag and text update
                    // happens on the main thread.
                    btn.postDelayed(new ButtonTimerRunable(btn), 1000);
                }
            } catch (Exception e) {
                btn.setText("重新获取");
                btn.setEnabled(true);
            }
        }
    }
}
