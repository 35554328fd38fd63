/*
 * Wraps a single AlertDialog and fills its window with one of several custom layouts: two buttons,
 * one button, a list, a text input, an exit choice or a share grid. Each public show method
 * usually calls dialog.show() first and then a private builder. The builder sizes the window, sets
 * the content view, finds the views and wires the clicks. Every click handler dismisses the dialog
 * before it forwards to the caller's callback interface. All builders write into the same dialog
 * field, so a later show call on the same instance replaces the earlier content.
 */
package org.evtenix.main.share.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.galvomex.R;
import org.yx.common.lib.core.utils.KeyBoardUtils;

public class CustomDialog {

	/**
	 * The one dialog that every show method reuses; its window content is replaced by whichever
	 * builder ran last.
	 */
	private AlertDialog dialog;
	/**
	 * Used to load title drawables, to get the list row inflater and to hide the keyboard after
	 * the edit dialog closes.
	 */
	private Context context;

	/**
	 * The single flag controls both the back-button cancel and the cancel on an outside touch.
	 */
	public CustomDialog(Context context, boolean cancelable) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
	}
	/**
	 * Defaults to a dialog that can be cancelled by the back button or by touching outside.
	 */
	public CustomDialog(Context context) {
		this(context, true);
	}

	/**
	 * 选择确定与取消
	 */
	public void showConfirm(String title, String content, listener listener) {
		// show() comes before the builder because AlertDialog installs its own layout when first
		// shown; content set on the window earlier would be overwritten.
		dialog.show();
		// drawId 0 means no title icon; with a null second listener the cancel button only
		// dismisses.
		setNormalView(0, title, content, "确认", "取消", listener, null);
	}

	/**
	 * 抽奖
	 */
	public void showDraw(int drawId, String title, String content,
			listener listener) {
		// A non-zero drawId is drawn as an icon to the left of the title text.
		dialog.show();
		setNormalView(drawId, title, content, "领奖", "推迟", listener, null);
	}

	/**
	 * 快速发布成功事件
	 */
	public void showFastSuccessDiolog(int drawId, String title, String content,
			listener listener, listener1 listener1) {
		dialog.show();
		// The first listener receives the left button and listener1 the right one; the title view
		// keeps its layout default because null is passed.
		setNormalView(0, null, content, "向外分享", "查看详情", listener, listener1);
	}
	/**
	 * 快速发布成功事件
	 */
	public void showFastSuccessDiolog(int drawId, String title, String content,
			listener listener) {
		dialog.show();
		// A single-button variant; if listener is null, setOneBtn hides the only button.
		setOneBtn(0, null, "查看详情", content, listener);
	}

	/**
	 * 公共提示
	 */
	public void showPublicToast(String content, listener listener,
			listener1 listener1) {
		dialog.show();
		// listener1 receives the second button; if listener is null, both buttons are hidden.
		setNormalView(0, null, content, "我知道了", "不再提示", listener, listener1);
	}
	/**
	 * 单纯提示
	 */
	public void showConfirm(String confirmText, listener listener) {
		dialog.show();
		setNormalView(0, null, confirmText, "确认", "取消", listener, null);
	}

	/**
	 * 单纯提示
	 */
	public void showConfirm(String confirmText, listener listener,
			listener1 listener1) {
		dialog.show();
		setNormalView(0, null, confirmText, "确认", "取消", listener, listener1);
	}

	/**
	 * 确定与取消
	 */
	public void showYes(String content, listener listener) {
		dialog.show();
		setNormalView(0, null, content, "是", "否", listener, null);
	}

	/**
	 * 显示警告
	 */
	public void showYes(String title, String content, listener listener,
			listener1 listener1) {
		dialog.show();
		setNormalView(0, title, content, "是", "否", listener, listener1);
	}

	/**
	 * 单纯提示
	 */
	public void showOneKnown(String confirmText) {
		dialog.show();
		// With a null listener the button is hidden, so the dialog can close only through cancel
		// gestures, if cancelable.
		setOneBtn(0, null, "我知道了", confirmText, null);
	}

	/**
	 * 单纯提示
	 */
	public void showOneKnown(String confirmText, listener listener) {
		dialog.show();
		setOneBtn(0, null, "我知道了", confirmText, listener);
	}

	/**
	 * 更新提示
	 */
	public void showOneUpdate(String title, String confirmText,
			listener listener) {
		dialog.show();
		setOneBtn(0, title, "更新", confirmText, listener);
	}
	
	/**
	 * 更新提示
	 */
	public void showTwoUpdate(String title, String confirmText,
			listener listener, listener1 listener1) {
		dialog.show();
		setNormalView(0,title, confirmText, "更新", "取消", listener,listener1);
	}
	
	/**
	 * 反馈
	 */
	public void showOneFeedBack(String title, String postive, String content,
			listener listener) {
		dialog.show();
		setOneBtn(0, title, postive, content, listener);
	}

	/**
	 * 反馈
	 */
	public void showOneFeedBack(int drawId, String title, String postive,
			String content, listener listener) {
		dialog.show();
		setOneBtn(drawId, title, postive, content, listener);
	}
	/**
	 * 显示列表
	 */
	public void showList(String Title,CharSequence[] items, final listenerList listener){
		dialog.show();
		// type 0 uses the plain row layout, and position -1 matches no row, so no row is marked.
		setListView(0,Title, null, items, 0,-1, listener);
	}
	/**
	 * 显示列表
	 */
	public void showList(String Title,List<String> items, final listenerList listener){
		dialog.show();
		setListView(0,Title, items, null,0, -1, listener);
	}
	/**
	 * 显示列表
	 */
	public void showList(String Title,CharSequence[] items, int type,int position, final listenerList listener){
		dialog.show();
		// type 2 hides the cancel button and uses rows with a check image, shown only on the row
		// equal to position.
		setListView(0,Title, null, items,type, position,listener);
	}
	/**
	 * 显示列表
	 */
	public void showList(String Title,List<String> items,int type,int position, final listenerList listener){
		dialog.show();
		setListView(0,Title, items, null,type, position,listener);
	}
	/**
	 * 下线提示
	 */
	public void showConflictDialog(listener listener, listener1 listener1) {
		// Does not call dialog.show() here; setConflictDialog sets the window type and then shows
		// the dialog itself.
		setConflictDialog(R.drawable.app_icon_dig, "友说账号异地登录", "您的账号在别的地方登录，是否重新登录?",
				"重新登录", "退出", listener, listener1);
	}

	/**
	 * 提示信息
	 */
	public void showNotifyDialog(String content, listener listener,
			listener1 listener1) {
		setConflictDialog( R.drawable.app_icon_dig, "系统提示", content, "了解详情",
				"忽略", listener, listener1);
	}

	/**
	 * 显示退出
	 */
	public void showExitDialog(listener listener, listener1 listener1) {
		dialog.show();
		// listener must be non-null, because the first exit button calls confirm without a check.
		setExitView(listener, listener1);
	}

	/**
	 * 显示分享
	 */
	public void showShareDialog(final listener2 shareListener) {
		dialog.show();
		// shareListener must be non-null; each of the five share entries calls it unconditionally.
		setShareView(shareListener);
	}
	/**
	 * 输入带有默认值的对话框
	 */
	public void showEidtTextDialog(String title,String edit,listener3 listener3) {
		dialog.show();
		// edit must be non-null, since its length is used to place the cursor.
		setEditView(0,title, edit, "确认","取消",listener3);
	}

	/**
	 * Inflates the share layout and routes each of the five entries to the matching listener2
	 * method after dismissing; the window size is left unchanged here.
	 */
	private void setShareView(final listener2 shareListener) {
		Window window = dialog.getWindow();
		window.setContentView(R.layout.my_dialog_share_layout);
		LinearLayout wx = (LinearLayout) dialog.findViewById(R.id.share_weixin);
		LinearLayout wxf = (LinearLayout) dialog.findViewById(R.id.share_weixin_friend);
		LinearLayout sina = (LinearLayout) dialog.findViewById(R.id.share_sina_weibo);
		LinearLayout qq = (LinearLayout) dialog.findViewById(R.id.share_qq);
		LinearLayout qqzone = (LinearLayout) dialog.findViewById(R.id.share_qqzone);
		wx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareListener.weixin(v);
			}
		});
		wxf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareListener.weixin_friend(v);
			}
		});
		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareListener.sina_weibo(v);
			}
		});
		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareListener.qq(v);
			}
		});
		qqzone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareListener.qqzone(v);
			}
		});

	}

	private void setListView(int drawId, String sTitle,List<String> list,
			CharSequence[] items,int type, int currentPosition,final listenerList listener) {
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window is 80% of the display width, for example 1080 px becomes (int) 864.0 = 864
		// px; the size is applied before the content view is set.
		lp.width = (int) (display.getWidth() * 0.8);
		window.setAttributes(lp);
		window.setContentView(R.layout.custom_dialog_list);
		ListView mListView = (ListView) window.findViewById(R.id.custom_listview);
		Button cancel_btn = (Button) window.findViewById(R.id.custom_cancel);
		// In selection mode (type 2) a row tap is the only way to choose, so cancel is hidden;
		// outside touch or back still cancel if allowed.
		if(type==2){
			cancel_btn.setVisibility(View.GONE);
		}
		TextView confirm_title = (TextView) window.findViewById(R.id.confirm_title);
		if (sTitle != null) {
			confirm_title.setText(sTitle);
		}
		// setCompoundDrawables draws with the bounds it is given, so the bounds are set to the
		// drawable's minimum size; without them the icon would have empty bounds and not be
		// visible.
		if (drawId != 0) {
			Drawable drawable_left = context.getResources().getDrawable(drawId);
			drawable_left.setBounds(0, 0,
					drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable_left, null, null, null);
		}
		// A non-null list takes precedence over items; the public callers pass exactly one of the
		// two.
		if(list==null){
			mListView.setAdapter(new DialogAdapter(items, type, currentPosition));
		}else{
			mListView.setAdapter(new DialogAdapter(list, type, currentPosition));
		}
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Dismisses first and then forwards the raw click; arg2 is the tapped row's
				// position and equals the adapter's item id.
				dialog.dismiss();
				listener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds the single-button layout; null title, content or button text keep the layout's own
	 * text instead of being cleared.
	 */
	public void setOneBtn(int drawId, String sTitle, String postive,
			String content, final listener listener) {
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(R.layout.main_tab_self_setting_about_success_dialog);
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		TextView confirm_title = (TextView) window
				.findViewById(R.id.confirm_title);
		TextView confirm_content = (TextView) window
				.findViewById(R.id.confirm_content);
		if (drawId != 0) {
			Drawable drawable_left = context.getResources().getDrawable(drawId);
			drawable_left.setBounds(0, 0,
					drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable_left, null, null, null);
		}
		if (sTitle != null) {
			confirm_title.setText(sTitle);
		}
		if (content != null) {
			confirm_content.setText(content);
		}
		if (postive != null) {
			confirm_btn.setText(postive);
		}
		// The click handler below is still attached, but a hidden button cannot be tapped, so the
		// null listener is never called.
		if (listener == null) {
			confirm_btn.setVisibility(View.GONE);
		}
		confirm_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.confirm(v);
			}
		});
	}

	public interface listener {
		public void confirm(View v);
	}

	public interface listener1 {
		public void cancel(View v);
	}
	public interface listener2{
		public void weixin(View v);
		public void weixin_friend(View v);
		public void sina_weibo(View v);
		public void qq(View v);
		public void qqzone(View v);
	}
	public interface listener3{
		public void confirm(View v,String text);
		public void cancel(View v,String text);
	}
	
	public interface listenerList{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3);
	}

	/**
	 * Builds the two-button layout; unlike setOneBtn, the button and content texts are always set,
	 * so null arguments set those texts to null.
	 */
	private void setNormalView(int drawId, String sTitle, String content,
			String postive, String negtive, final listener listener,
			final listener1 listener1) {
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(R.layout.custom_dialog);
		Button confirm_yes = (Button) window.findViewById(R.id.custom_ok);
		Button confirm_no = (Button) window.findViewById(R.id.custom_cancel);
		TextView confirm_content = (TextView) window
				.findViewById(R.id.custom_content);
		TextView confirm_title = (TextView) window
				.findViewById(R.id.confirm_title);
		if (sTitle != null) {
			confirm_title.setText(sTitle);
		}
		if (drawId != 0) {
			Drawable drawable_left = context.getResources().getDrawable(drawId);
			drawable_left.setBounds(0, 0,
					drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable_left, null, null, null);
		}
		confirm_yes.setText(postive);
		confirm_no.setText(negtive);
		confirm_content.setText(content);
		// Tapping the message text dismisses without calling either listener; with hidden buttons
		// this is a way to close even a non-cancelable dialog.
		confirm_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// Both buttons depend on listener alone; listener1 without listener has no effect because
		// the buttons are hidden.
		if (listener == null) {
			confirm_yes.setVisibility(View.GONE);
			confirm_no.setVisibility(View.GONE);
		} else {
			confirm_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.confirm(v);
				}
			});
			confirm_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// listener1 is optional; cancel still dismisses when it is null.
					if (listener1 != null) {
						listener1.cancel(v);
					}
				}
			});
		}
	}

	/**
	 * Same layout and wiring as setNormalView, but the window is made a system alert and shown
	 * here, so the callers do not call show() themselves.
	 */
	private void setConflictDialog(int drawId, String sTitle, String content,
			String postive, String negtive, final listener listener,
			final listener1 listener1) {
		Window window = dialog.getWindow();
		// The window type is set before show(), because the type is fixed once the window has been
		// added to the window manager.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(R.layout.custom_dialog);
		Button confirm_yes = (Button) window.findViewById(R.id.custom_ok);
		Button confirm_no = (Button) window.findViewById(R.id.custom_cancel);
		TextView confirm_content = (TextView) window
				.findViewById(R.id.custom_content);
		TextView confirm_title = (TextView) window
				.findViewById(R.id.confirm_title);
		if (sTitle != null) {
			confirm_title.setText(sTitle);
		}
		if (drawId != 0) {
			Drawable drawable_left = context.getResources().getDrawable(
					drawId);
			drawable_left.setBounds(0, 0,
					drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable_left, null, null, null);
		}
		confirm_yes.setText(postive);
		confirm_no.setText(negtive);
		confirm_content.setText(content);
		confirm_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		if (listener == null) {
			confirm_yes.setVisibility(View.GONE);
			confirm_no.setVisibility(View.GONE);
		} else {
			confirm_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.confirm(v);
				}
			});
			confirm_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener1 != null) {
						listener1.cancel(v);
					}
				}
			});
		}
	}

	private void setEditView(int drawId, String sTitle, String edit,
			String postive, String negtive, final listener3 listener3
			) {
		Window window = dialog.getWindow();
		// AlertDialog sets this flag when its own content has no editable view; clearing it lets
		// the EditText in the custom layout receive the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Requests that the keyboard be shown as soon as the dialog gains focus.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(R.layout.custom_dialog_edit);
		Button confirm_yes = (Button) window.findViewById(R.id.custom_ok);
		Button confirm_no = (Button) window.findViewById(R.id.custom_cancel);
		final EditText custom_edit = (EditText) window
				.findViewById(R.id.custom_edit);
		TextView confirm_title = (TextView) window
				.findViewById(R.id.confirm_title);
		if (sTitle != null) {
			confirm_title.setText(sTitle);
		}
		if (drawId != 0) {
			Drawable drawable_left = context.getResources().getDrawable(
					drawId);
			drawable_left.setBounds(0, 0,
					drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable_left, null, null, null);
		}
		confirm_yes.setText(postive);
		confirm_no.setText(negtive);
		custom_edit.setText(edit);
		// Places the cursor after the default text, for example at index 5 for a five-character
		// value.
		custom_edit.setSelection(edit.length());
		if (listener3 == null) {
			confirm_yes.setVisibility(View.GONE);
			confirm_no.setVisibility(View.GONE);
		} else {
			confirm_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The EditText, not the tapped button, is passed as the view, together with
					// its current text.
					listener3.confirm(custom_edit, custom_edit.getText().toString());
				}
			});
			confirm_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener3.cancel(custom_edit,custom_edit.getText().toString());
				}
			});
			// Registered only when listener3 is set; it hides the keyboard on every dismissal,
			// including back, outside touch and both buttons.
			dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					KeyBoardUtils.hidden_other(context);
				}
			});
		}
	}

	/**
	 * Full-width exit layout; unlike the other builders it does not read the display size and sets
	 * width to MATCH_PARENT directly.
	 */
	private void setExitView(final listener listener,final listener1 listener1) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(R.layout.main_exit_dialog);
		Button exitBtn0 = (Button) window.findViewById(R.id.exitBtn0);
		Button exitBtn1 = (Button) window.findViewById(R.id.exitBtn1);
		exitBtn0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.confirm(v);
			}
		});
		exitBtn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The second button only dismisses when listener1 is null.
				if(listener1!=null){
					listener1.cancel(v);
				}
			}
		});
	}

	/**
	 * Adapts either a List or a CharSequence array, chosen by isList, to list rows; type 2 selects
	 * rows with a check image, and position selects which row shows it.
	 */
	public class DialogAdapter extends BaseAdapter {
		private CharSequence[] items;
		private List<String> list;
		/**
		 * Set by the constructor used; it decides whether count, item and text come from list or
		 * items.
		 */
		private boolean isList=false;
		private int type;
		private int position;
		public DialogAdapter(List<String> list,int type,int position) {
			this.list = list;
			isList=true;
			this.type=type;
			this.position=position;
		}
		public DialogAdapter(CharSequence[] items,int type, int position) {
			this.items = items;
			isList=false;
			this.type=type;
			this.position=position;
		}
		@Override
		public int getCount() {
			// Counts the backing source that was supplied; the other field is null.
			return isList?list.size():items.length;
		}

		@Override
		public Object getItem(int arg0) {
			return isList?list.get(arg0):items[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			// The item id is the row position, so the id passed to onItemClick equals arg2.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			// The row layout depends only on the adapter's fixed type, so a recycled view always
			// has the matching layout and its holder in the tag.
			if (arg1 == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(type==2){
					arg1 = inflater.inflate(R.layout.custom_dialog_item_other, null);
					viewHolder.check_image=(ImageView) arg1.findViewById(R.id.check_image);
				}else{
					arg1 = inflater.inflate(R.layout.custom_dialog_item, null);
				}
				viewHolder.content = (TextView) arg1
						.findViewById(R.id.confirm_item);
				arg1.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) arg1.getTag();
			}
			// The text is set on every call, because recycled rows still hold the text of an
			// earlier position.
			if(isList){
				viewHolder.content.setText(list.get(arg0));
			}else{
				viewHolder.content.setText(items[arg0]);
			}
			// check_image is set only for type 2 rows; for other types it stays null and this
			// block is skipped.
			if(viewHolder.check_image!=null){
				if(position==arg0){
					viewHolder.check_image.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the image's space, so text lines up on
					// checked and unchecked rows.
					viewHolder.check_image.setVisibility(View.INVISIBLE);
				}
			}
			return arg1;
		}
		/**
		 * Caches the row views found at inflation, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private TextView content;
			private ImageView check_image;
		}
	}
}
