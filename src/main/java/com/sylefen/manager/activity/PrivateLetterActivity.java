/*
 * Inflates one shared box layout twice into the content view, once for received and once for sent
 * letters, and toggles which one is visible. The inbox loader starts at once with the counter view
 * for new letters. The outbox loader is built and started on the first switch to it and kept in
 * letterSend, so later switches only change visibility.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 私信：收件箱（PrivateLetterReceive）与发件箱（PrivateLetterSend）两页，点上方的标签切换。
 * 发件箱在第一次打开时才载入。
 */
public class PrivateLetterActivity extends BaseActivity {

	private View receiveView;
	private View sendView;
	private ImageView receiveBoxIcon;
	private ImageView sendBoxIcon;
	private PrivateLetterSend letterSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_letter_main);

		ViewGroup contentView = (ViewGroup) findViewById(R.id.contentView);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with attachToRoot false and added by hand, so each copy gets the parent's
		// layout params and both go in, in order.
		receiveView = inflater.inflate(R.layout.private_letter_box, contentView, false);
		sendView = inflater.inflate(R.layout.private_letter_box, contentView, false);
		contentView.addView(receiveView);
		contentView.addView(sendView);

		receiveBoxIcon = (ImageView) findViewById(R.id.receiveBoxIcon);
		sendBoxIcon = (ImageView) findViewById(R.id.sendBoxIcon);
		findViewById(R.id.receiveBox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowBox(false);
			}
		});
		findViewById(R.id.sendBox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowBox(true);
			}
		});

		// The inbox loader is not kept in a field; only its start call matters here.
		new PrivateLetterReceive(receiveView, this, (TextView) findViewById(R.id.newLetterNum)).start();
		// Starts on the inbox, which also hides the outbox view and sets both icons.
		ShowBox(false);
	}

	/** Shows the outbox (send) or the inbox. */
	private void ShowBox(boolean send) {
		receiveView.setVisibility(send ? View.GONE : View.VISIBLE);
		sendView.setVisibility(send ? View.VISIBLE : View.GONE);
		// Each icon has a plain and an _f variant, and the _f one always goes with the box on
		// screen.
		receiveBoxIcon.setImageResource(send ? R.drawable.message_icon_01 : R.drawable.message_icon_01_f);
		sendBoxIcon.setImageResource(send ? R.drawable.message_icon_02_f : R.drawable.message_icon_02);
		// letterSend doubles as a loaded flag: null means the outbox has never been shown.
		if (send && letterSend == null) {
			letterSend = new PrivateLetterSend(sendView, this);
			letterSend.start();
		}
	}

	public void Back(View v) {
		finish();
	}
}
