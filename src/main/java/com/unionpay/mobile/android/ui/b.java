/*
 * Builds the tip's content view for its owner a: a tinted RelativeLayout with an icon at the
 * right, vertically centred and sized by the owner's d, next to a scrolling text view on its left.
 * The icon comes from a resource lookup with the platform delete icon as fallback, and clicks on
 * it go to a c handler built from the owner.
 */
package com.unionpay.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

final class b implements d.a {
	
	final a b;
	final int a_3 = 1000;
	
	b(a owner1) {
		b = owner1;
	}
	
	@Override
	public final View a() {
		RelativeLayout contentView = new RelativeLayout(b.a_3);
		int bkColor = 0xE1FBE9B8;
		contentView.setBackgroundColor(bkColor);
		
		ViewGroup.LayoutParams linearParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(linearParam);
		
		Drawable drawable = com.unionpay.mobile.android.resource.c.a(b.a_3).a(
				a_3);
		ImageView imageClose = new ImageView(b.a_3);
		// The icon needs an id so the LEFT_OF rule on the text's scroll view can refer to it.
		imageClose.setId(imageClose.hashCode());
		if (drawable != null)
			imageClose.setBackgroundDrawable(drawable);
		else
			imageClose.setBackgroundResource(android.R.drawable.ic_delete);
		
		c closeListener = new c(b);
		imageClose.setOnClickListener(closeListener);
		
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(b.d,b.d);
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		buttonParam.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		contentView.addView(imageClose, buttonParam);
		
		// The new TextView is stored in the owner so that a's show method can set the tip text on
		// it later.
		b.c_3 = b.c();
			
		ScrollView sv = new ScrollView(b.a_3);
		sv.addView(b.c_3);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		param.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		param.addRule(RelativeLayout.LEFT_OF, imageClose.getId());
		param.leftMargin = com.unionpay.mobile.android.global.a.c;
		contentView.addView(sv, param);
		
		return contentView;
	}
}
