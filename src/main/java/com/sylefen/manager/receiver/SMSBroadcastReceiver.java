/*
 * Listens for incoming SMS broadcasts and fills the EditText given at construction with a
 * four-digit code. Each message in the broadcast's PDUs whose body ends with a fixed signature is
 * searched for its first run of four digits. Other messages and any parsing error are ignored.
 */
package com.sylefen.manager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {
	private EditText etCheckNum;

	public SMSBroadcastReceiver(EditText etCheckNum) {
		this.etCheckNum = etCheckNum;
	}

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean SmsReceiverAction = intent.getAction().equals(
				SMS_RECEIVED_ACTION);

		try {
			if (SmsReceiverAction) {
				Bundle bundle = intent.getExtras(); // 通过getExtras方法获取短信内容
				Object[] pdus = (Object[]) bundle.get("pdus"); // 提取短信消息
				for (Object pdu : pdus) {
					SmsMessage smsMessage = SmsMessage
							.createFromPdu((byte[]) pdu);
					String content = smsMessage.getDisplayMessageBody();
					// For example a matching body containing "code 5821" writes "5821"; a longer
					// run such as "123456" writes its first four digits, "1234".
					if (content.endsWith("【思酷】")) {
						Pattern p = Pattern.compile("\\d{4}");
						Matcher m = p.matcher(content);
						if (m.find()) {
							etCheckNum.setText(m.group());
						}
					}
				}
			}
		} catch (Exception ex) {

		}

	}

}
