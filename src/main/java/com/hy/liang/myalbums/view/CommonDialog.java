/*
 * A dialog that wraps caller content in a fixed frame inflated from menu_dialog, with a title, a
 * close button and an OK button. The setContentView overloads put content into the frame's inner
 * LinearLayout instead of replacing the window content, and keep only one content view at a time.
 * The close button dismisses the dialog. The OK button only forwards to the positive listener with
 * BUTTON_POSITIVE. Every constructor runs init before anything else, so the frame views exist
 * before any setter is used.
 */
package com.hy.liang.myalbums.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.liang.myalbums.R;

public class CommonDialog extends Dialog implements View.OnClickListener{
	
	private View vRoot=null;
	private LinearLayout llContentLayout = null;
	private View vContentView = null;
	private Context ctx = null;
	private TextView tvTitle = null;
	private View vOk = null;
	private View vClose=null;
	private OnClickListener positiveClickListener=null;

	public CommonDialog(Context context) {
		super(context);
		init(context);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	protected CommonDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * Calls super.setContentView because this class's own overloads would try to add the frame
	 * into llContentLayout, which is still null at this point.
	 */
	private void init(Context ctx) {
		this.ctx = ctx;

		View vFrameView = View.inflate(ctx, R.layout.menu_dialog, null);
		llContentLayout = (LinearLayout) vFrameView
				.findViewById(R.id.content);
		super.setContentView(vFrameView);

		vClose = vFrameView
				.findViewById(R.id.btn_dialog_close);
		vClose.setOnClickListener(this);
		
		tvTitle = (TextView) vFrameView.findViewById(R.id.title);
		
		vRoot= vFrameView.findViewById(R.id.layout_play);

		vOk = vFrameView.findViewById(R.id.btn_ok);
		vOk.setOnClickListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Clears the container first, so a second call replaces the earlier content rather than
		// stacking it.
		llContentLayout.removeAllViews();

		vContentView = View.inflate(ctx, layoutResID, null);
		// Added without explicit layout params, so the container's defaults apply, unlike the View
		// overload, which makes the content fill the container.
		llContentLayout.addView(vContentView);
	}

	@Override
	public void setContentView(View view) {
		llContentLayout.removeAllViews();

		vContentView = view;
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		llContentLayout.addView(vContentView, lllp);
	}

	protected void closeLeftButton(){
		vClose.setVisibility(View.GONE);
	}

	public View getContentView() {
		return vContentView;
	}
	

	public void setPositiveButtonVisibility(boolean visible) {

		if (visible){
			vOk.setVisibility(View.VISIBLE);
		}else{
			vOk.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The given params are ignored; the view is always added as MATCH_PARENT in both
		// directions.
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		// Only the close and OK views register this listener, so these two ids are the only cases.
		switch(v.getId()){
		case R.id.btn_dialog_close:
			dismiss();
			break;
		case R.id.btn_ok:
			// The OK button does not dismiss the dialog; a listener that wants the dialog closed
			// must call dismiss itself.
			if (positiveClickListener!=null){
				positiveClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}

			break;
		}
	}
	
	public void setPositiveClickListener(OnClickListener listener) {
		positiveClickListener = listener;
	}
	
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	@Override
	public void setTitle(int resId){
		tvTitle.setText(resId);
	}
	
	public void setBackGround(int color){
		vRoot.setBackgroundColor(color);
	}
	
	@Override
	public void show() {//设置窗口进入退出动画
		 // Set just before super.show, so the animation is in place when the window first appears,
		 // on every show.
		 getWindow().setWindowAnimations(R.style.share_dialog_amin);
		 super.show();
	}

}
