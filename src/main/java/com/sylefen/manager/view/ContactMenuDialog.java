/*
 * A title-less dialog whose two rows each close it and open an activity; all wiring happens in
 * onCreate after the layout is set. The new-request dot follows CheckNewMsg.newAddFriendInfo as it
 * is at that moment.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.contact.AddFriendAvtivity;
import com.sylefen.manager.contact.AddInfoActivity;
import com.sylefen.manager.util.CheckNewMsg;

/**
 * 通讯录的菜单：添加好友、好友请求（有未读请求时显示提示点）。
 */
public class ContactMenuDialog extends Dialog {

	public ContactMenuDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is why the order here
		// matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_menu_dialog);
		open(R.id.findFriend, AddFriendAvtivity.class);
		open(R.id.addCheckInfo, AddInfoActivity.class);
		// Read only when the dialog is created, so a later count change does not update the dot
		// while it is open.
		findViewById(R.id.info_new).setVisibility(CheckNewMsg.newAddFriendInfo == 0 ? View.GONE : View.VISIBLE);
	}

	private void open(int id, final Class<?> activity) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first closes the menu before the new activity starts; the intent is
				// built from the dialog's own context.
				dismiss();
				getContext().startActivity(new Intent(getContext(), activity));
			}
		});
	}
}
