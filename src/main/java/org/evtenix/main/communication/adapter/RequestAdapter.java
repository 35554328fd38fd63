/*
 * Renders friend-request rows from NewFreindBean items and reports button taps back to the owning
 * screen through a Handler. getView picks the display name and message text first. A status switch
 * then sets the action button's label, colours and visibility, and may overwrite the message or
 * name text. The click listener it installs sends a Message whose arg1 is the row position, so the
 * handler side must index the same list held here, which is set by reference with setList and read
 * back with list().
 */
package org.evtenix.main.communication.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenix.main.pulltorefresh.internal.ViewCompat;

import java.util.ArrayList;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.StrUtil;

public class RequestAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<NewFreindBean> list;
    private Context context;
    private ImageLoader imageLoader;
    private Handler handler;
    private DisplayImageOptions options;

    public RequestAdapter(Context context, Handler handler) {
        // The application context is kept for resource lookups so the adapter holds no Activity
        // reference; the inflater still comes from the passed context.
        this.context = context.getApplicationContext();
        this.handler = handler;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();

        options = ImageLoaderFactory.getInstance(6);
    }

    /**
     * Replaces the reference only; nothing here calls notifyDataSetChanged.
     */
    public void setList(ArrayList<NewFreindBean> mnamelists) {
        list = mnamelists;
    }

    public ArrayList<NewFreindBean> list() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder viewholder;
        if (converView == null) {
            viewholder = new ViewHolder();
            converView = inflater.inflate(R.layout.main_tab_communication_request_item, null);

            viewholder.friendname_text = (TextView) converView.findViewById(R.id.friendname_text);
            viewholder.requestmsg_text = (TextView) converView.findViewById(R.id.requestmsg_text);
            viewholder.request_date = (TextView) converView.findViewById(R.id.request_date);

            viewholder.request_status = (Button) converView.findViewById(R.id.request_status);
            viewholder.friend_icon = (CircularImage) converView.findViewById(R.id.friend_icon);

            converView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) converView.getTag();
        }

        // The real name wins when non-empty; otherwise the friend name is shown.
        if (StrUtil.isEmpty(list.get(position).getRealname())) {
            viewholder.friendname_text.setText(list.get(position).getFriendname());
        } else {
            viewholder.friendname_text.setText(list.get(position).getRealname());
        }
        if (StrUtil.isEmpty(list.get(position).getDescription())) {
            viewholder.requestmsg_text.setText("我是【" + UserHelper.ShowNewFriendsName(list.get(position)) + "】");
        } else {
            // Only the text before the first "@_@" is shown, e.g. "hello@_@extra" shows "hello";
            // the -1 limit keeps trailing empty parts, but index 0 is always the prefix.
            if (list.get(position).getDescription().contains("@_@")) {
                viewholder.requestmsg_text.setText(list.get(position).getDescription().split("@_@", -1)[0]);
            } else {
                viewholder.requestmsg_text.setText(list.get(position).getDescription());
            }
        }

        // The placeholder is set synchronously so a recycled row does not keep the previous row's
        // avatar until the ImageLoader call further down replaces it.
        viewholder.friend_icon.setImageResource(R.drawable.img_head_out_new);

        viewholder.request_date.setText(list.get(position).getCreatetime());


        // Captured as final so the click listener below uses the status this row had when it was
        // bound.
        final int status = list.get(position).getStatus();

        // recycled rows may have had the button hidden by status 4 or 5
        viewholder.request_status.setVisibility(View.VISIBLE);

        // Status 0 rewrites the message text set above, and getPhonenum() must be non-null here
        // because equals is called on it. Beans built by CommunicationParseHelper arrive with
        // status 0 and a phone number, so they get the registered-user prompt unless the number is
        // "reply".
        if (status == 0) {
            if (list.get(position).getPhonenum().equals("reply")) {
                viewholder.requestmsg_text.setText("对方回复您：" + list.get(position).getDescription());
            } else {
                viewholder.requestmsg_text.setText("友说提示：" + list.get(position).getRealname() + "(" + list.get(position).getPhonenum() + ") 已注册为友说用户");
            }


            viewholder.request_status.setText("添加");
            viewholder.request_status.setTextColor(context.getApplicationContext().getResources().getColor(R.color.black1));
            ViewCompat.setBackground(viewholder.request_status, context.getResources().getDrawable(R.drawable.home_checked_new));
        } else if (status == 3) {
            viewholder.request_status.setText("接受");
            viewholder.request_status.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
            ViewCompat.setBackground(viewholder.request_status, context.getApplicationContext().getResources().getDrawable(R.drawable.im_chatroom_send_btn_normal));

        } else if (status == 1) {
            viewholder.request_status.setText("等待验证");
            ViewCompat.setBackground(viewholder.request_status, null);
            viewholder.request_status.setTextColor(context.getApplicationContext().getResources().getColor(R.color.black1));
        } else if (status == 4) {
            // Statuses 4 and 5 hide the button; the listener below is still attached but cannot be
            // tapped while the button is GONE.
            viewholder.request_status.setVisibility(View.GONE);
            viewholder.requestmsg_text.setText("已拒绝");
        } else if (status == 2) {
            viewholder.request_status.setText("已添加");
            ViewCompat.setBackground(viewholder.request_status, null);
            viewholder.request_status.setTextColor(context.getApplicationContext().getResources().getColor(R.color.mutual_color));


        } else if (status == 5) {
            viewholder.request_status.setVisibility(View.GONE);
            // Status 5 overrides both the name and the message lines, joining the real name and
            // phone number with a space.
            viewholder.friendname_text.setText(list.get(position).getRealname() + " " + list.get(position).getPhonenum());
            viewholder.requestmsg_text.setText(list.get(position).getFriendname() + "已经预通过您为朋友，请您到“添加手机联系人”里同意添加或者直接添加其号码成为朋友！");
        }

        if (StrUtil.isEmpty(list.get(position).getFriendicon())) {
            imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, viewholder.friend_icon, options);
        } else {
            imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(list.get(position).getFriendicon())), viewholder.friend_icon, options);
        }


        // A new listener replaces the old one on every bind, so a recycled view always reports its
        // current position. Status 3 sends what 1, status 0 sends what 4, and every other status
        // sends what 3, each with arg1 set to the position.
        viewholder.request_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 3) {
                    // obtainMessage takes a pooled Message already targeted at this handler, so
                    // sendMessage delivers it on that handler's thread.
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.arg1 = position;
                    handler.sendMessage(message);


                } else if (status == 0) {
                    Message message = handler.obtainMessage();
                    message.what = 4;
                    message.arg1 = position;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            }
        });


        return converView;
    }

    private class ViewHolder {
        private TextView requestmsg_text;
        private TextView friendname_text;
        private TextView request_date;
        private Button request_status;
        private CircularImage friend_icon;

    }


}
