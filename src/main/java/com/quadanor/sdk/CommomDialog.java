/*
 * Shows a confirm/cancel dialog whose views are all found by resource name through Comm. setTitle
 * only stores the text, and onCreate applies it when the dialog is first shown, so the title must
 * be set before showing. The listener must not be null, since both buttons call it unchecked.
 */
package com.quadanor.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 通用确认框（布局 dialog_commom：title、content、submit、cancel）
 */
public class CommomDialog extends Dialog implements View.OnClickListener {
	private String content;
	private String title;
	private OnCloseListener listener;

	public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		super(context, themeResId);
		this.content = content;
		this.listener = listener;
	}

	/**
	 * Stores the title for onCreate rather than setting the window title, and returns this so the
	 * call can be chained after the constructor.
	 */
	public CommomDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		setContentView(Comm.getLayoutResIDByName(context, "dialog_commom"));
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(Comm.getIdResIDByName(context, "content"))).setText(content);
		if (title != null && title.length() > 0) {
			((TextView) findViewById(Comm.getIdResIDByName(context, "title"))).setText(title);
		}
		findViewById(Comm.getIdResIDByName(context, "submit")).setOnClickListener(this);
		findViewById(Comm.getIdResIDByName(context, "cancel")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Submit reports true and leaves closing to the listener. Any other clicked view, which
		// means cancel, reports false and then dismisses the dialog itself.
		if (v.getId() == Comm.getIdResIDByName(getContext(), "submit")) {
			listener.onClick(this, true);
		} else {
			listener.onClick(this, false);
			dismiss();
		}
	}

	/**
	 * 按钮回调：confirm 为 true 表示确定
	 */
	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
