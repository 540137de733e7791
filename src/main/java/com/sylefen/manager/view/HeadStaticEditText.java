/*
 * A TextWatcher guards the fixed head. beforeTextChanged saves the whole text, and
 * afterTextChanged repairs any edit that leaves text not starting with head: a shorter text loses
 * the whole head, while anything else is undone by putting back the saved text. The restoring flag
 * stops the watcher's own replace calls from triggering another repair.
 */
package com.sylefen.manager.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 开头带固定文字（如回复某人时的“回复 某人：”）的输入框。这段开头不能只删一部分：
 * 删到它时整段去掉，不再有开头；在它中间输入的文字不被接受。
 */
public class HeadStaticEditText extends EditText {

	private String head = null;
	/**
	 * The text just before the latest edit, used to undo that edit or to cut the head off it.
	 */
	private String before;
	private boolean restoring = false;

	public HeadStaticEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				before = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Edits that keep the head intact, and the watcher's own replace calls, pass
				// through untouched.
				if (restoring || head == null || s.toString().startsWith(head)) {
					return;
				}
				restoring = true;
				// Example: head "Re A: ", text "Re A: hi", one head character deleted: the text is
				// shorter, typed is "hi", head is cleared, the field becomes "hi" and the cursor
				// moves to the start.
				if (s.length() < before.length()) {
					// Part of the head was deleted: the whole head goes, the typed text stays.
					String typed = before.startsWith(head) ? before.substring(head.length()) : "";
					head = null;
					s.replace(0, s.length(), typed);
					setSelection(0);
				} else {
					// The same length or longer means text was typed inside the head; the whole
					// earlier text comes back and the cursor goes to its end.
					s.replace(0, s.length(), before);
					setSelection(s.length());
				}
				restoring = false;
			}
		});
	}

	/** 把 head 定为开头；调用前输入框中的文字应已以它开头。 */
	public void setHead(String head) {
		this.head = head;
	}

	public void clearHead() {
		head = null;
	}

	public boolean isHaveHead() {
		return head != null;
	}

	/** 开头的长度，没有开头时为 0。 */
	public int getHeadLength() {
		return head == null ? 0 : head.length();
	}
}
