/*
 * Shows a task summary dialog with one text line and an OK button; upDataText rebuilds that line
 * from string resources on each call, replacing any earlier text.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ViewFinder;

public class DTTaskDialog extends DTDialog {
	public enum TYPE_TASK{
		CLOUD,APP
	}
	private Button bt;
	public DTTaskDialog(Context context) {
		super(context);
		View view=View.inflate(context, R.layout.layout_dialog_task, null);
		tvTotal=ViewFinder.findView(view, R.id.tv_total);
		bt=ViewFinder.findView(view, R.id.bt_ok);
		setView(view);
	}
	private TextView tvTotal,tvToTask,tvRepeat;
	/**
	 * Joins the formatted total, then the cloud or app label, then the repeat count only when
	 * repeat is above zero. Any value of types other than CLOUD, null included, picks the app
	 * label. For example, total 5 with repeat 0 gives just the total text plus a label.
	 */
	public void upDataText(int total,int repeat,TYPE_TASK types){
		StringBuffer sb=new StringBuffer();
		sb.append(getContext().getResources().getString(R.string.task_total,total));
	    sb.append(types==TYPE_TASK.CLOUD?getContext().getResources().getString(R.string.cloud):getContext().getResources().getString(R.string.app));
		if(repeat>0){
			sb.append(getContext().getResources().getString(R.string.task_repeat,repeat));
		}
		tvTotal.setText(sb.toString());
	}
	public void setButtonClickListener(View.OnClickListener listener){
		// A null listener is ignored, so any listener set earlier stays attached.
		if(listener!=null){
			bt.setOnClickListener(listener);
		}
	}
}
