/*
 * ArrayAdapter that shows each string in its own item_updateinfo row. The row's text view takes
 * the layout gravity given at construction. Rows are reused through a ViewHolder stored as the
 * view's tag.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ViewFinder;

import java.util.List;

public class UpdateInfoAdapter extends ArrayAdapter<String> {
	private int gravity;

	public UpdateInfoAdapter(Context context, List<String> objects, int gravity) {
		// Resource id 0 is passed because getView inflates its own row layout rather than using
		// ArrayAdapter's.
		super(context, 0, objects);
		this.gravity = gravity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call but is replaced when a recycled row supplies its
		// tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_updateinfo,
					null);
			holder.textView = ViewFinder.findView(convertView, R.id.tv_info);
			LinearLayout.LayoutParams params;
			params = (LinearLayout.LayoutParams) holder.textView
					.getLayoutParams();
			// Gravity is applied only when a row is first inflated. Recycled rows keep it, which
			// works because every row of one adapter uses the same value.
			params.gravity = gravity;
			holder.textView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}
}
