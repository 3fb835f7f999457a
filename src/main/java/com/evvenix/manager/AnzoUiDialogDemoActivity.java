/*
 * Demo screen for the four prompt dialog styles. onCreate inflates the layout, fills in the
 * description and routes the four buttons to this activity's onClick, which picks a dialog by view
 * id. Each show method builds a fresh dialog from AnzoUiDialogFactory and sets its texts and its
 * button listeners, which only show a toast. It then displays the dialog on this activity.
 */
package com.evvenix.manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evvenix.dialogs.AnzoUiDialog1Fragment;
import com.evvenix.dialogs.AnzoUiDialog2Fragment;
import com.evvenix.dialogs.AnzoUiDialog3Fragment;
import com.evvenix.dialogs.AnzoUiDialog4Fragment;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.dialogs.R;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * AnzoUi弹窗组件Demo
 */
public class AnzoUiDialogDemoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Opens this screen from the given activity through ActivityLauncher.
	 */
	public static void launch(Activity activity) {
		ActivityLauncher.startActivity(activity, AnzoUiDialogDemoActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before setupDescription and the findViewById calls below, because
		// those calls would otherwise return null.
		setContentView(R.layout.activity_anzo_ui_dialog_demo);

		setupDescription();

		// All four buttons share this activity as their listener, and onClick tells them apart by
		// id.
		findViewById(R.id.dialog_d1).setOnClickListener(this);
		findViewById(R.id.dialog_d2).setOnClickListener(this);
		findViewById(R.id.dialog_d3).setOnClickListener(this);
		findViewById(R.id.dialog_d4).setOnClickListener(this);
	}

	/**
	 * 描述
	 */
	private void setupDescription() {
		((TextView) findViewById(R.id.dialog_desc)).setText("AnzoUiDialogDemoActivity\n\n掌游宝系统提示性弹窗规范，包含了弹窗背景颜色大小，弹窗文字大小颜色，线条宽高颜色，对齐方式。\n\n开发人员：张三、李四\nUI：王五");
	}

	/**
	 * 双按钮
	 */
	private void showDialog1() {
		// A new fragment is built on each click, so no dialog state carries over between showings.
		AnzoUiDialog1Fragment dialog = AnzoUiDialogFactory.newDialog1();
		dialog.setContent("我是内容");
		dialog.setLeftText("左边按钮");
		dialog.setRightText("右边按钮");
		dialog.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The enter and exit calls bracket the handler body so the tracing engine records
				// the whole click. Any new code in a handler belongs between them.
				NBSEventTraceEngine.onClickEventEnter(view, this);
				ToastUtil.showToast(AnzoUiDialogDemoActivity.this, "你点左边按钮干嘛");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				ToastUtil.showToast(AnzoUiDialogDemoActivity.this, "你点右边按钮干嘛");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// The cast requires BaseActivity to be a FragmentActivity; otherwise it throws
		// ClassCastException here.
		dialog.showDialog((FragmentActivity) this);
	}

	/**
	 * 带弱描述的双按钮
	 */
	private void showDialog2() {
		AnzoUiDialog2Fragment dialog = AnzoUiDialogFactory.newDialog2();
		dialog.setContent("我是内容");
		dialog.setDescription("我是弱描述");
		dialog.setLeftText("左边按钮");
		dialog.setRightText("右边按钮");
		dialog.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				ToastUtil.showToast(AnzoUiDialogDemoActivity.this, "你点左边按钮干嘛");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				ToastUtil.showToast(AnzoUiDialogDemoActivity.this, "你点右边按钮干嘛");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.showDialog((FragmentActivity) this);
	}

	/**
	 * 单按钮
	 */
	private void showDialog3() {
		// This style has a single button, so it takes one text and one listener instead of
		// separate left and right ones.
		AnzoUiDialog3Fragment dialog = AnzoUiDialogFactory.newDialog3();
		dialog.setContent("我是内容");
		dialog.setButtonText("我就一个按钮");
		dialog.setButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				ToastUtil.showToast(AnzoUiDialogDemoActivity.this, "点我干嘛");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.showDialog((FragmentActivity) this);
	}

	/**
	 * 带重描述双按钮
	 */
	private void showDialog4() {
		AnzoUiDialog4Fragment dialog = AnzoUiDialogFactory.newDialog4();
		dialog.setContent("我是内容");
		dialog.setDescription("我是重描述");
		dialog.setLeftText("左边按钮");
		dialog.setRightText("右边按钮");
		dialog.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				ToastUtil.showToast(AnzoUiDialogDemoActivity.this, "你点左边按钮干嘛");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				ToastUtil.showToast(AnzoUiDialogDemoActivity.this, "你点右边按钮干嘛");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.showDialog((FragmentActivity) this);
	}

	@Override
	public void onClick(View view) {
		// Ids other than the four dialog buttons fall through with no action, but the click is
		// still traced.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (view.getId() == R.id.dialog_d1) {
			showDialog1();
		} else if (view.getId() == R.id.dialog_d2) {
			showDialog2();
		} else if (view.getId() == R.id.dialog_d3) {
			showDialog3();
		} else if (view.getId() == R.id.dialog_d4) {
			showDialog4();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
