/*
 * Controls a progress area inside an existing view: a bar, a status text and their container.
 * showDialog reveals the container and sets the bar's maximum, dissmissDialog hides it, and
 * setTextValue changes the status text.
 */
package org.evtenix.main.share.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.galvomex.R;

/**
 * @desc:下载收藏数据进度类
 */
public class ProgressBarView {
	private ProgressBar progressbar_pb;
	private TextView progressbar_pt;
	private LinearLayout progressbar_linear;

	public ProgressBarView(View view) {
		// The view must contain all three ids, or the later calls will hit null fields.
		progressbar_pb = (ProgressBar) view.findViewById(R.id.progressbar_pb);
		progressbar_pt = (TextView) view.findViewById(R.id.progressbar_pt);
		progressbar_linear = (LinearLayout) view
				.findViewById(R.id.progressbar_linear);
	}

	/**
	 * @desc:Show Dialog
	 */
	public void showDialog() {
		progressbar_linear.setVisibility(View.VISIBLE);
		// The maximum is set to 100 on each show, so progress values are read on a 0–100 scale.
		progressbar_pb.setMax(100);
	}

	/**
	 * @desc: Dissmiss Dialog
	 */
	public void dissmissDialog() {
		progressbar_linear.setVisibility(View.GONE);
	}

	/**
	 * @desc: set StatusMessage
	 */
	public void setTextValue(CharSequence text) {
		progressbar_pt.setText(text);
	}

}
