/*
 * Runs a selection mode with two overlay bars. The upper bar holds a select-all check box, a
 * selected-count label and a cancel button; the lower bar holds left and right action buttons.
 * Each bar lives in a MenuContainer that is shown over a target view passed to the constructor.
 * Clicks are forwarded to an ActionModeListener, which also hears when the mode starts and ends;
 * with no listener set, clicks do nothing. hide resets the check box and count, so each start
 * begins with nothing selected.
 */
package com.lanlevan.vrcamera.ui.widget.menu;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ViewFinder;

public class ActionMode implements View.OnClickListener {
	private MenuContainer menuContainerUp;
	private MenuContainer menuContainerDown;
	private CheckBox tbCheck;
	private TextView btCancel;
	private TextView tvActionLeft, tvActionRight;
	private TextView tvSelectCount;
	private View mViewTargetUp;
	private View mViewTargetDown;
	private Context mContext;
	private ActionModeListener modeListener;
	/**
	 * Can be set at any time; setting null stops all forwarding, including the cancel path that
	 * hides the bars.
	 */
	public void setActionModeListener(ActionModeListener listener){
		modeListener=listener;
	}
	/**
	 * The context comes from the upper target, else the lower one. startActionMode does nothing
	 * unless both targets are non-null.
	 */
	public ActionMode(View viewTargetUp, View viewTargetDown) {
		mViewTargetUp = viewTargetUp;
		mViewTargetDown = viewTargetDown;
		if (viewTargetUp != null) {
			mContext = viewTargetUp.getContext();
		} else if (viewTargetDown != null) {
			mContext = viewTargetDown.getContext();
		}
		initViews();
	}

	/**
	 * Both bars are inflated once here and stay inside their containers; later calls only show,
	 * hide or relabel them.
	 */
	private void initViews() {
		menuContainerUp = new MenuContainer(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		View view = View.inflate(mContext, R.layout.layout_actionmode_upload_up, null);
		{
			tbCheck = ViewFinder.findView(view, R.id.tb_check);
			tbCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isChecked already reflects the toggle made by this click, so a box that has
					// just become checked asks for select-all, and one that has just been cleared
					// asks for onInverse.
					boolean checked = tbCheck.isChecked();
					
					if (modeListener != null) {
						if (checked) {
							modeListener.onCheckAll();
						}else{
							modeListener.onInverse();
						}
					}
				}
			});
			tvSelectCount = ViewFinder.findView(view, R.id.tv_select_count);
			btCancel = ViewFinder.findView(view, R.id.bt_cancel);
			btCancel.setOnClickListener(this);

			toDefault();
		}
		menuContainerUp.addView(view, params);

		menuContainerDown = new MenuContainer(mContext);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view = View.inflate(mContext, R.layout.layout_actionmode_upload_down, null);
		{
			// swallow clicks so they don't reach views underneath
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			tvActionLeft = ViewFinder.findView(view, R.id.tv_action_left);
			tvActionLeft.setOnClickListener(this);
			tvActionRight = ViewFinder.findView(view, R.id.tv_action_right);
			tvActionRight.setOnClickListener(this);
		}
		menuContainerDown.addView(view, params);
	}

	public void hideActionModeRight() {
		tvActionRight.setVisibility(View.GONE);
	}

	/**
	 * Tells the listener before the bars appear. It then sets the right button's text and icon for
	 * the given mode and makes it visible in either mode, which undoes an earlier
	 * hideActionModeRight.
	 */
	public void startActionMode(Mode mode) {
		if (mViewTargetUp == null || mViewTargetDown == null) {
			return;
		}
		if (modeListener != null) {
			modeListener.onPrepareActionMode();
		}

		tvActionRight.setText(mode == Mode.UPLOAD ? R.string.upload : R.string.download);
		tvActionRight.setCompoundDrawablesWithIntrinsicBounds(mode == Mode.UPLOAD ? R.drawable.action_upload : R.drawable.action_download_checked, 0, 0, 0);
		if (mode == Mode.UPLOAD) {
			tvActionRight.setVisibility(View.VISIBLE);
		} else {
			tvActionRight.setVisibility(View.VISIBLE);
		}
		menuContainerUp.showTargetView(mViewTargetUp);
		menuContainerDown.showTargetView(mViewTargetDown);
	}

	/**
	 * onDestroyActionMode fires even when neither bar is showing, and the selection widgets are
	 * then reset to unchecked with a count of zero.
	 */
	public void hide() {
		if (modeListener != null) {
			modeListener.onDestroyActionMode();
		}
		if (menuContainerUp != null) {
			menuContainerUp.hide();
		}
		if (menuContainerDown != null) {
			menuContainerDown.hide();
		}
		toDefault();
	}

	public boolean isShowing() {
		return menuContainerUp.isShowing() || menuContainerDown.isShowing();
	}

	public void updateSelectCount(int count) {
		tvSelectCount.setText(mContext.getString(R.string.select_count,count));
	}

	@Override
	public void onClick(View v) {
		if (modeListener != null) {
			switch (v.getId()) {
			case R.id.bt_cancel:
				modeListener.onCancel();
				hide();
				break;
			case R.id.tv_action_left:
				modeListener.onActionLeftClicked();
				break;
			case R.id.tv_action_right:
				this.modeListener.onActionRightClicked();
				break;
			}
		}
	}

	/**
	 * Setting the check state in code does not trigger the box's click listener, so the reset does
	 * not call onInverse.
	 */
	private void toDefault() {
		tbCheck.setChecked(false);
		updateSelectCount(0);
	}

	public static enum Mode {
		UPLOAD, DOWNLOAD;
	}

	public interface ActionModeListener {
		public void onActionRightClicked();

		public void onActionLeftClicked();

		public void onPrepareActionMode();

		public void onDestroyActionMode();

		public void onInverse();
		
		public void onCheckAll();

		public void onCancel();
	}
}
