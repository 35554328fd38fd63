/*
 * Shows one reused AlertDialog with a custom layout in one of three forms: an add confirmation, a
 * reply with a text box, or a single "resend" prompt. The public show methods only pick the form.
 * setDefaultView and setSendAgainView size the window, swap in the layout, fill its texts and
 * route clicks to a CustomDialog.listener3. Every call shares the one dialog instance, so each
 * show replaces the previous content and click handlers.
 */
package org.evtenix.main.share.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.R;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;

public class CustomDialogAddFriend {
    /**
     * Created once per instance and reused by every show call; listeners set on it, such as the
     * dismiss listener, stay attached across later calls.
     */
    private AlertDialog dialog;
    /**
     * Kept as an Activity because the dismiss handler passes it to KeyBoardUtils.hidden_other.
     */
    private Activity context;

    public CustomDialogAddFriend(Activity context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
    }

    public void show(String ruid, String name, CustomDialog.listener3 listener) {
        setDefaultView(ruid, name, false, listener);
    }

    public void showReply(String ruid, String name, CustomDialog.listener3 listener) {
        setDefaultView(ruid, name, true, listener);
    }

    public void showAgain(CustomDialog.listener3 listener) {
        setSendAgainView(listener);
    }


    /**
     * isReply chooses reply mode, which clears the text box and hides the message line, or add
     * mode, whose title and message depend on ruid and name; ruid must be non-null in add mode,
     * since equals is called on it.
     */
    private void setDefaultView(String ruid, String name, boolean isReply, final CustomDialog.listener3 listener) {
        // show() comes before the window setup so the AlertDialog has built its window; the later
        // setContentView then replaces that content.
        dialog.show();
        Window window = dialog.getWindow();
        // AlertDialog may set FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard away from the
        // EditText; clearing it and asking for an always-visible input state lets the keyboard
        // open with the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The cast truncates: a 1080-pixel-wide display gives 864, a 721-pixel one gives 576.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        window.setAttributes(p);

        window.setContentView(R.layout.my_dialog_addfriend_layout);
        final EditText dialog_edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        if (isReply) {
            dialog_edit.setText("");
            dialog_title.setText("回复【" + name + "】");
            dialog_text.setVisibility(View.GONE);
        } else {
            // The partner-merchant wording is used only when ruid is not the string "0" and
            // StrUtil.isNumStart accepts the name; every other case gets the friend wording.
            if (!ruid.equals("0") && StrUtil.isNumStart(name)) {
                dialog_title.setText("添加合作商家");
                dialog_text.setText("您确定添加【" + name + "】为合作商家？");
            } else {
                dialog_title.setText("添加朋友");
                dialog_text.setText("您确定添加【" + name + "】为朋友吗？");
            }

        }

        // Places the cursor after any text already in the box.
        dialog_edit.setSelection(dialog_edit.getText().length());
        dialog_button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the dismiss handler fires
                // first; the EditText text is still readable afterwards.
                dialog.dismiss();
                listener.confirm(v, dialog_edit.getText().toString());
            }
        });

        dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.cancel(v, dialog_edit.getText().toString());
            }
        });
        // Runs for every dismissal, by either button or any other way, and stays on the shared
        // dialog after later calls too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyBoardUtils.hidden_other(context);
            }
        });
    }

    /**
     * Reuses the same layout but hides the text box and choose_ll, leaving message_ll as the click
     * target; the keyboard flags changed by setDefaultView are not touched here.
     */
    public void setSendAgainView(final CustomDialog.listener3 listener) {
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        window.setAttributes(p);
        dialog.setContentView(R.layout.my_dialog_addfriend_layout);
        EditText dialog_edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        LinearLayout message_ll = (LinearLayout) dialog.findViewById(R.id.message_ll);
        LinearLayout choose_ll = (LinearLayout) dialog.findViewById(R.id.choose_ll);
        dialog_title.setText("提示");
        dialog_edit.setVisibility(View.GONE);
        dialog_text.setText("重新发送");
        dialog_text.setGravity(Gravity.CENTER);
        choose_ll.setVisibility(View.GONE);

        message_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here the listener may be null, and it gets an empty string because the text box
                // is hidden; unlike setDefaultView, the listener runs before the dismiss.
                if (listener != null) {
                    listener.confirm(v, "");
                }
                dialog.dismiss();
            }
        });
    }


}
