/*
 * Turns a plain text into a TextView whose web addresses can be tapped. setDefaultText removes the
 * markers and cuts the text after the prompt. The address that followed the prompt becomes a
 * hidden link on the prompt's last characters, and every address URL_PATTERN finds in the rest
 * gets its own ClickableSpan. onTouchEvent uses spanAt to map a touch to a character offset and
 * fires the span on ACTION_UP, which opens the address through IntentUtils.goWebViewIntent. A
 * touch that hits no span goes to the ordinary TextView handling.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evtenix.main.share.helper.IntentUtils;

/**
 * 推荐语文本: links in the text become tappable and open in the app's web page. A text that ends
 * with the "查看图文详情和购买请点击：[点击这里]" prompt followed by an address shows only the
 * prompt, and its "[点击这里]" opens that address. The "##########" markers are not shown.
 * Touches outside a link are left to the row that holds the view.
 */
public class YXTextView extends TextView {
	private static final String PROMPT = "查看图文详情和购买请点击：[点击这里]";
	/**
	 * Must stay the tail of PROMPT, because the span is placed on the last BRIEF.length()
	 * characters of the shown prompt.
	 */
	private static final String BRIEF = "[点击这里]";
	private static final String MARKER = "##########";
	private static final Pattern URL_PATTERN = Pattern
			.compile("(http|https)://[\\w\\-.~:/?#@!$&'()*+,;=%]+");
	/** 文中的网址 */
	private static final int TYPE_URL = 0;
	/** 提示语后的网址, 显示为[点击这里] */
	private static final int TYPE_BRIEF = 1;

	public YXTextView(Context context) {
		super(context);
	}

	public YXTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YXTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDefaultText(String text) {
		if (text == null) {
			setText("");
			return;
		}
		// Markers are removed before any search, so every offset computed below refers to the
		// string that is actually shown.
		String shown = text.replace(MARKER, "");
		List<LinkSpec> links = new ArrayList<LinkSpec>();

		// Only the first prompt counts.
		int p = shown.indexOf(PROMPT);
		if (p != -1) {
			// Everything after the prompt, trimmed, is taken as the address, whether or not it
			// matches URL_PATTERN.
			String url = shown.substring(p + PROMPT.length()).trim();
			shown = shown.substring(0, p + PROMPT.length());
			// An empty tail leaves the prompt as plain text with no link.
			if (url.length() > 0) {
				LinkSpec spec = new LinkSpec();
				spec.url = url;
				spec.brief = BRIEF;
				spec.type = TYPE_BRIEF;
				// The prompt is 19 characters and BRIEF is 6: a prompt found at 10 gives end 29
				// and start 23, exactly "[点击这里]".
				spec.end = shown.length();
				spec.start = spec.end - BRIEF.length();
				links.add(spec);
			}
		}
		// Scans the cut text, so the prompt's own address is never matched a second time, while
		// addresses before the prompt still get TYPE_URL spans.
		Matcher m = URL_PATTERN.matcher(shown);
		while (m.find()) {
			LinkSpec spec = new LinkSpec();
			spec.url = m.group();
			spec.start = m.start();
			spec.end = m.end();
			spec.type = TYPE_URL;
			links.add(spec);
		}

		if (links.isEmpty()) {
			setText(shown);
			return;
		}
		SpannableString ss = new SpannableString(shown);
		for (final LinkSpec spec : links) {
			// Each span captures its own spec through the final loop variable, so a tap opens that
			// link's url.
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					IntentUtils.goWebViewIntent(widget.getContext(), spec.url);
				}
			}, spec.start, spec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(ss);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Returning true on DOWN over a span keeps the gesture coming to this view. The span is
		// looked up again on UP, so the click fires for the span under the lift point.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			ClickableSpan span = spanAt(event);
			if (span != null) {
				if (action == MotionEvent.ACTION_UP) {
					span.onClick(this);
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Converts view coordinates to layout coordinates and returns the first ClickableSpan at that
	 * character, or null when the text has no spans or has not been laid out.
	 */
	private ClickableSpan spanAt(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		if (!(text instanceof Spanned) || layout == null) {
			return null;
		}
		// Padding is removed and scroll added so that x and y match the layout's own coordinates.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// A touch in the blank space left or right of a line's text is rejected, so it does not
		// select the nearest character's link.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) text).getSpans(off, off, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
