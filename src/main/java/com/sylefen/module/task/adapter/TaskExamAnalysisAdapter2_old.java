package com.sylefen.module.task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.entity.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试解析适配器
 */
public class TaskExamAnalysisAdapter2_old extends BaseAdapter {

	private boolean[][] ua;
	private LayoutInflater inflater;
	private List<Question> datas;
	private boolean exam;
	private Context ctx;

	public TaskExamAnalysisAdapter2_old(Context ctx, List<Question> datas,
			boolean exam, String userAnswer) {
		super();
		this.ctx = ctx;
		this.datas = datas;
		this.exam = exam;

		/* 初始化可选项 */
		ua = new boolean[datas.size()][5];
		// userAnswer holds one comma-separated entry per question, in question order; each entry
		// lists chosen option indexes joined by "_", for example "0,1_3" marks option A of
		// question 1 and options B and D of question 2. Empty parts (no answer) are skipped;
		// non-numeric parts make parseInt throw, and more entries than questions overflow the
		// first index.
		String[] tmp = userAnswer.split(",");

		for (int i = 0; i < tmp.length; i++) {
			String[] tmp2 = tmp[i].split("_");
			for (int j = 0; j < tmp2.length; j++) {
				if (tmp2[j].length() > 0)
					ua[i][Integer.parseInt(tmp2[j])] = true;
			}
		}

		inflater = LayoutInflater.from(ctx);
		LogUtils.d(datas.toString());
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Question q = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.task_exam_analysis_item,
					null);
			holder.imgExamType = (ImageView) convertView
					.findViewById(R.id.exam_type);
			holder.tvExamTitle = (TextView) convertView
					.findViewById(R.id.exam_title);
			holder.llExamOps = (LinearLayout) convertView
					.findViewById(R.id.exam_ops);

			LinearLayout llExamAnserParse = (LinearLayout) convertView
					.findViewById(R.id.exam_answer_parse_ll);
			llExamAnserParse.setVisibility(exam ? View.GONE : View.VISIBLE);
			if (!exam) {
				holder.tvAnswer = (TextView) convertView
						.findViewById(R.id.exam_answer);
				holder.tvAnswerParse = (TextView) convertView
						.findViewById(R.id.exam_answer_parse);
			}
			createViewIfNeed(q, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			createViewIfNeed(q, holder);
		}
		refreshView(position, q, holder);
		return convertView;
	}

	/**
	 * Builds the radio and checkbox sets per holder and only toggles visibility afterwards; a set
	 * is rebuilt when the current question's option count differs from the one it was built for.
	 */
	private void createViewIfNeed(Question q, ViewHolder holder) {
		int marginTop = DisplayUtil.dp2px(10);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, marginTop, 0, 0);

		RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		rp.setMargins(0, marginTop, 0, 0);
		switch (q.getType()) {
		case 1:// 单选
		// Type 3 shares the radio buttons with type 1, since both allow one answer.
		case 3: {
			if (null == holder.opts_1 || holder.opts_1.size() != q.getOptions().size()) {
				if (null != holder.opts_1 && !holder.opts_1.isEmpty()) {
					holder.llExamOps.removeView((View) holder.opts_1.get(0).getParent());
				}
				RadioGroup rg = new RadioGroup(ctx);
				List<CompoundButton> optCompundButtons = new ArrayList<CompoundButton>();
				for (int i = 0; i < q.getOptions().size(); i++) {
					RadioButton curOpt = new RadioButton(ctx);
					setCompoundButtonStyle(rp, q.getOptions().get(i), curOpt);
					rg.addView(curOpt, rp);
					optCompundButtons.add(curOpt);
				}
				holder.llExamOps.addView(rg);
				holder.opts_1 = optCompundButtons;
			}
			setVisible(holder.opts_1, View.VISIBLE);
			setVisible(holder.opts_n, View.GONE);
			break;
		}
		case 2: {// 多选
			if (null == holder.opts_n || holder.opts_n.size() != q.getOptions().size()) {
				if (null != holder.opts_n) {
					for (CompoundButton old : holder.opts_n) {
						holder.llExamOps.removeView(old);
					}
				}
				List<CompoundButton> optCompundButtons = new ArrayList<CompoundButton>();
				for (int i = 0; i < q.getOptions().size(); i++) {
					CheckBox curOpt = new CheckBox(ctx);
					setCompoundButtonStyle(lp, q.getOptions().get(i), curOpt);
					optCompundButtons.add(curOpt);
					holder.llExamOps.addView(curOpt);
				}
				holder.opts_n = optCompundButtons;
			}
			setVisible(holder.opts_n, View.VISIBLE);
			setVisible(holder.opts_1, View.GONE);
			break;
		}
		}
	}

	private void setCompoundButtonStyle(ViewGroup.LayoutParams lp, Option option,
			CompoundButton cb) {
		cb.setLayoutParams(lp);
		cb.setButtonDrawable(R.drawable.task_exam_selector_left_icon);// 绘制左边的图像
		cb.setTextColor(Color.parseColor("#8b8b8b"));
		cb.setTextSize(14);
		// Buttons are clickable only in exam mode; in analysis mode they just show the saved
		// answer.
		cb.setClickable(exam);
	}

	private void setVisible(List<CompoundButton> optCompundButtons, int visiable) {
		if (null == optCompundButtons) {
			return;
		}
		for (CompoundButton cb : optCompundButtons) {
			cb.setVisibility(visiable);
		}
	}

	private void refreshView(int position, final Question q,
			final ViewHolder holder) {
		holder.tvExamTitle.setText((position + 1) + "、" + q.getTitle());

		int imgResId = R.drawable.rush_label_01;
		String msg1 = "";
		switch (q.getType()) {
		case 1:
			imgResId = R.drawable.rush_label_01;
			setCompoundButton(position, holder.opts_1, q, true);
			msg1 = "" + getHumanSingleAnswer(q.getSingleAnswer());
			break;
		case 2:
			imgResId = R.drawable.rush_label_02;
			setCompoundButton(position, holder.opts_n, q, false);
			msg1 = getHumanMultAnswers(q.getMultAnswers());
			break;
		case 3:
			imgResId = R.drawable.rush_label_03;
			setCompoundButton(position, holder.opts_1, q, true);
			msg1 = "" + getHumanSingleAnswer(q.getSingleAnswer());
			break;
		}
		holder.imgExamType.setImageResource(imgResId);

		if (!exam) {// 解析答案
			String answer = q.getRigthAnswer();
			holder.tvAnswer.setText(answer);
			holder.tvAnswerParse.setText(q.getAnalysis());
		}
	}

	private void setCompoundButton(final int position,
			List<CompoundButton> optCompundButtons, final Question q,
			boolean singleSelection) {
		if (null == optCompundButtons) {
			return;
		}
		// Clears the multiple answers before restoring checks, since the checkbox listeners re-add
		// them as buttons are checked below.
		List<Integer> savedMult = new ArrayList<Integer>(q.getMultAnswers());
		q.clearMultAnswer();// 多选恢复，清空多选答案
		if (singleSelection) {// 单选模式下将原先的选择取消
			// All radio buttons share one RadioGroup, found through the first button's parent.
			RadioGroup rg = (RadioGroup) optCompundButtons.get(0).getParent();
			rg.clearCheck();
		}

		for (int i = 0; i < optCompundButtons.size(); i++) {
			CompoundButton curBtn = optCompundButtons.get(i);
			Option opt = q.getOptions().get(i);
			// The id is what RadioGroup.check uses and the tag is the option index the listener
			// reads; both equal the position in the list.
			curBtn.setId(i);
			curBtn.setTag(i);
			curBtn.setText(getHumanSingleAnswer(i) + "、" + opt.getOpt());
			// The listener is replaced on every bind so a recycled button writes to the current
			// question, not the one it showed before.
			curBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (buttonView instanceof RadioButton) {
						if (isChecked) {
							q.setSingleAnswer((Integer) buttonView.getTag());
						}
					}
					if (buttonView instanceof CheckBox) {
						if (isChecked) {
							q.addMultAnswer((Integer) buttonView.getTag());
						} else {
							q.removeMultAnswer((Integer) buttonView.getTag());
						}
					}
				}
			});

			if (curBtn instanceof RadioButton) {
				if (!exam && ua[position][i]) {
					RadioGroup rg = (RadioGroup) curBtn.getParent();
					rg.check(curBtn.getId());
				}
			} else if (curBtn instanceof CheckBox) {
				// Unchecked first so a recycled checkbox does not keep a mark from another
				// question.
				curBtn.setChecked(false);
				if (exam ? savedMult.contains(i) : ua[position][i]) {
					curBtn.setChecked(true);
				}
			}
		}
	}

	/**
	 * Maps an index to a letter: 0 gives 'A', 2 gives 'C'.
	 */
	private char getHumanSingleAnswer(int i) {
		char start = 'A';
		char end = (char) (start + i);
		return end;
	}

	/**
	 * Joins the letters with "、", for example indexes [0, 2] give "A、C"; an empty list gives "".
	 */
	private String getHumanMultAnswers(List<Integer> multAnswers) {
		String s = "";
		char[] chars = new char[multAnswers.size()];
		for (int i = 0; i < multAnswers.size(); i++) {
			chars[i] = getHumanSingleAnswer(multAnswers.get(i));
			s += chars[i] + (i != multAnswers.size() - 1 ? "、" : "");
		}
		return s;
	}

	class ViewHolder {
		public ImageView imgExamType;
		public TextView tvExamTitle;
		public LinearLayout llExamOps;
		public TextView tvAnswer;
		public TextView tvAnswerParse;

		public List<CompoundButton> opts_1;
		public List<CompoundButton> opts_n;
	}

}
