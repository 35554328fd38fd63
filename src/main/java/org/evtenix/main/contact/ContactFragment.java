/*
 * Shows the contacts tab by inflating its layout, binding five clickable rows and two badge
 * images, and starting an activity for each row clicked. On each resume it asks MainItemProvider
 * whether entries exist for ids 301 and 302. It sets the two badges to match and broadcasts
 * "checkUnReadMsg_Action" when either one is shown. A receiver registered with the hosting
 * activity during view setup shows the first badge on "AddFriend_Action", and onDestroy
 * unregisters it.
 */
package org.evtenix.main.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.sql.dao.core.MainItemProvider;

public class ContactFragment extends Fragment implements View.OnClickListener {
	
	public static final String CHECK = null;
	private Context context;

	private RelativeLayout new_contact,special_contact;
	private LinearLayout re_public,re_team,re_allContact;
	private ImageView nfnotify_image,specialnotify_image;
	
	@Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout params in main_tab_contact are not
		// resolved against the container.
		return inflater.inflate(R.layout.main_tab_contact, null);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: init sets context, which later lookups and intents use, and loadView must
		// bind every view before listenerView attaches listeners to them.
		init();
		loadView(view);
		listenerView();
	}
	
	private void init() {
		context = getActivity();
		this.registerReceiver();
	}
	
	private void loadView(View view) {
		new_contact = (RelativeLayout) view.findViewById(R.id.new_contact);
		re_public = (LinearLayout) view	.findViewById(R.id.re_public);
		re_team = (LinearLayout) view.findViewById(R.id.re_team);
		special_contact =(RelativeLayout) view.findViewById(R.id.special_contact);
		re_allContact = (LinearLayout) view.findViewById(R.id.re_allContact);
		nfnotify_image = (ImageView) view.findViewById(R.id.nfnotify_image);
		specialnotify_image =(ImageView) view.findViewById(R.id.specialnotify_image);
	}

	private void listenerView() {
		new_contact.setOnClickListener(this);
		re_public.setOnClickListener(this);
		re_team.setOnClickListener(this);
		special_contact.setOnClickListener(this);
		re_allContact.setOnClickListener(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	};

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		// Badges are recomputed on every resume, so a badge hidden by a click comes back if the
		// provider still reports its id when the user returns.
		sendNewRequest();
	};
	
	private void sendNewRequest() {
		// Each flag is true only when the provider reports an existing entry for that id, and the
		// two flags set their badges independently.
		boolean newfriend_notify = MainItemProvider.getInstance(context).isExistsByTableId(301);
		boolean special_notify = MainItemProvider.getInstance(context).isExistsByTableId(302);
		if (newfriend_notify) {
			nfnotify_image.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the row does not shift when
			// the badge toggles.
			nfnotify_image.setVisibility(View.INVISIBLE);
		}
		if (special_notify) {
			specialnotify_image.setVisibility(View.VISIBLE);
		} else {
			specialnotify_image.setVisibility(View.INVISIBLE);
		}
		
		// The broadcast is sent only when at least one badge is visible; with both flags false
		// nothing goes out.
		if(newfriend_notify || special_notify){
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("checkUnReadMsg_Action");
			getActivity().sendBroadcast(checkUnReadIntent);
		}
		
	}
	
	private void registerReceiver(){
		//添加好友提示
		IntentFilter filter_add = new IntentFilter();
		filter_add.addAction("AddFriend_Action");
		// Registered on the activity, not the fragment, so it stays active until onDestroy
		// unregisters this same receiver instance.
		getActivity().registerReceiver(myBroadCastReceiver, filter_add);
	}
	
	
	/**
	 * Only "AddFriend_Action" changes the view, and any other action is ignored.
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("AddFriend_Action".equals(action)) {
				nfnotify_image.setVisibility(View.VISIBLE);
			}			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_contact:
			// Hidden at once on click, but the next onResume check can show it again.
			nfnotify_image.setVisibility(View.INVISIBLE);
			Intent requestIntent = new Intent();
			requestIntent.setClass(context, RequestActivity.class);
			startActivity(requestIntent);
			break;
		case R.id.special_contact:
			Intent re_SpecialcontactIntent = new Intent(context,
					SpecialContactActivity.class);
			startActivity(re_SpecialcontactIntent);
			break;
		case R.id.re_public:
			Intent re_publicIntent = new Intent(context,
					PublicContactActivity.class);
			startActivity(re_publicIntent);
			break;
		case R.id.re_team:
			Intent re_teamIntent = new Intent(context,
					LoadFriendActivity.class);
			// Both LoadFriendActivity launches pass the current username, and the "type" extra (1
			// here, 0 for all contacts) is the only difference between them.
			re_teamIntent.putExtra("USERID", MainApplication.getUsername());
			re_teamIntent.putExtra("type", 1);
			startActivity(re_teamIntent);
			break;
		case R.id.re_allContact:
			Intent intent = new Intent(context,
					LoadFriendActivity.class);
			intent.putExtra("USERID", MainApplication.getUsername());
			intent.putExtra("type", 0);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myBroadCastReceiver);
	}
}
