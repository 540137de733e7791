/*
 * Compound header bar that inflates the exam_header layout into itself and hands out its back
 * button, rule button, title text and catalog text, so the screen using it can attach click
 * handlers and show or hide the optional parts.
 */
package com.sylefen.manager.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

public class ExamHeaderView extends RelativeLayout
{
	private Button btnBack;
	private Button btnRule;
	private TextView tvTitle;
	private TextView tvCatalog;

	public ExamHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// With attachToRoot set to true, the layout's children are added directly under this
		// RelativeLayout and the returned view is this view, so the lookups below search the new
		// children.
		View v = LayoutInflater.from(context).inflate(
				R.layout.exam_header, this, true);

		btnBack = (Button) v.findViewById(R.id.btn_back);
		btnRule = (Button) v.findViewById(R.id.btn_rule);
		tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvCatalog = (TextView) v.findViewById(R.id.tv_catalog);
	}

	public Button getBtnBack()
	{
		return btnBack;
	}

	public Button getBtnRule()
	{
		return btnRule;
	}

	public TextView getTvTitle()
	{
		return tvTitle;
	}

	public TextView getTvCatalog()
	{
		return tvCatalog;
	}

	public void setTitleText(CharSequence title)
	{
		tvTitle.setText(title);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden rule button also gives up its space in the
	 * header layout.
	 */
	public void showRule(boolean isShow)
	{
		if (isShow)
		{
			btnRule.setVisibility(VISIBLE);
		}
		else
		{
			btnRule.setVisibility(GONE);
		}
	}

	/**
	 * Same toggle as showRule: GONE removes the catalog text from layout, so the header's other
	 * children can use its space.
	 */
	public void showCatalog(boolean isShow)
	{
		if (isShow)
		{
			tvCatalog.setVisibility(VISIBLE);
		}
		else
		{
			tvCatalog.setVisibility(GONE);
		}
	}
}
