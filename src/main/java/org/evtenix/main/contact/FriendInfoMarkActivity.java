/*
 * Lets the user edit the remark for one friend and save it with an XMPP request. onCreate reads
 * the friend id, current remark and friend name from the launching intent, binds the views, fills
 * the edit box and then wires the listeners. The done button either closes the screen when nothing
 * changed or sends a set_friend_nick request. The reply callback posts a message to a weakly held
 * handler, which shows a toast, writes the remark to the local friends store and returns it to the
 * caller. Pending messages are dropped on destroy.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class FriendInfoMarkActivity extends YSBaseActivity {
	private String mPageName = FriendInfoMarkActivity.class.getSimpleName();
	/**
	 * The handler holds this activity only through a weak reference, so a late server reply does
	 * not keep a finished activity alive.
	 */
	private final Handler mHandler = new CustomHandler(this);
	private Context context;
	private LinearLayout titlebar;
	private EditText add_friend_mark;
	private ImageView clear_input;
	private TextView back_btn, addfriend, title;
	private int friendid;
	private String byname, fname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_add_friendmark);
		init();
		loadView();
		setData();
		listenerView();
	}

	private void init() {
		context = this;
		Intent intent = getIntent();
		// Falls back to 0 when the caller passed no id; that id is later used for the store update
		// by id.
		friendid = intent.getIntExtra("friendid", 0);
		byname = intent.getStringExtra("byname");
		fname = intent.getStringExtra("fname");
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		add_friend_mark = (EditText) findViewById(R.id.add_friend_mark);
		clear_input = (ImageView) findViewById(R.id.clear_input);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
	}

	private void setData() {
		title.setText("修改备注");
		addfriend.setText("完成");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		// The literal string "null" is treated like a missing remark. Otherwise the caret is
		// placed after the existing text so typing appends to it.
		if (byname != null && !byname.equals("null")) {
			add_friend_mark.setText(byname);
			add_friend_mark.setSelection(add_friend_mark.getText().toString()
					.length());
		} else {
			add_friend_mark.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void listenerView() {

		add_friend_mark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while the box has text. Its click listener is set
				// again on every change, which is harmless because it always does the same thing.
				if (add_friend_mark.getText().toString().length() > 0) {
					clear_input.setVisibility(View.VISIBLE);
					clear_input.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							add_friend_mark.setText("");
						}
					});
				} else {
					clear_input.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				KeyBoardUtils.hidden(FriendInfoMarkActivity.this);
				finish();
			}
		});

		addfriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String byName = add_friend_mark.getText().toString();
				// Only the trimmed text is compared with the original, so "Tom " against "Tom"
				// closes without a request. When byname is null the comparison is false and a
				// request is always sent.
				if (byName.trim().equals(byname)) {
					finish();
				} else {
					changeByName(fname, byName);
				}
				KeyBoardUtils.hidden(FriendInfoMarkActivity.this);
			}
		});

	}

	/**
	 * The request carries the action in its header and the friend name plus the new nick as a
	 * single item. The nick is sent untrimmed.
	 */
	private void changeByName(final String fname, final String nick) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "set_friend_nick");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("fname", fname);
		itMap.put("nick", nick);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						// If onSuccess rejects the reply, no message is posted and the screen
						// stays open without feedback. Otherwise resultCode "1" maps to message 2
						// (success) and anything else maps to message 1 (failure).
						if (StrUtil.onSuccess(resultMap, "set_friend_nick")) {
							if ("1".equals(resultMap.get("resultCode"))) {
								mHandler.sendEmptyMessage(2);
								// This reads the edit box at reply time rather than the nick that
								// was sent, so edits made while waiting are what get stored.
								FriendsProvider.getInstance(context)
										.updateByNameByFriendName(
												add_friend_mark.getText()
														.toString(), fname);
							} else {
								mHandler.sendEmptyMessage(1);
							}
						}
					}
				});
	}

	/**
	 * Message 1 only shows a toast. Message 2 stores the remark by friend name and by friend id,
	 * then hands it back under the extra "remark" with result code 20 before finishing.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			FriendsProvider.getInstance(context).updateByNameByFriendName(add_friend_mark.getText().toString(), fname);
			Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
			FriendsProvider.getInstance(context).updateByNameByFriendId(
					add_friend_mark.getText().toString(), friendid);
			Intent intent = new Intent();
			intent.putExtra("remark", add_friend_mark.getText().toString());
			setResult(20, intent);
			finish();
			break;
		}
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	private static class CustomHandler extends Handler {
		private WeakReference<FriendInfoMarkActivity> mActivity;

		public CustomHandler(FriendInfoMarkActivity activity) {
			mActivity = new WeakReference<FriendInfoMarkActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity may already have been collected, in which case the message is silently
			// ignored.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the queue stops a queued toast or finish from running against a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
