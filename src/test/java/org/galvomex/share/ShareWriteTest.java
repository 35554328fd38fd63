/*
 * Drives the app's share screens end to end under Robolectric, against a server that
 * AppTestSupport starts before each test and stops after it, with the two accounts alice and
 * bobby. Each test logs in through LoginOtherActivity and builds every further screen from the
 * intent the previous click started, taken from the application shadow's queue. It then clicks
 * through forms and reads the outcome from toasts, message boxes and list adapters. The helpers at
 * the bottom replay user steps such as opening and filling the publishing form, cropping a
 * picture, signing an offer by scan and reading list rows or drop-down menus. Started intents pile
 * up in one shared queue, so helpers clear it before any click whose started screen they then
 * take.
 */
package org.galvomex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evtenix.main.MainApplication;
import org.evtenix.main.crop.Crop;
import org.evtenix.main.crop.CropImageActivity;
import org.evtenix.main.share.FastCooperationSimpleShareActivity;
import org.evtenix.main.share.MyShareActivity;
import org.evtenix.main.share.ShareAdvanceSearchActivity;
import org.evtenix.main.share.ShareCommendDetailFragmentActivity;
import org.evtenix.main.share.ShareListShareCaregoryActivity;
import org.evtenix.main.share.bean.CommedDetailBean;
import org.evtenix.main.share.cooperate.CooperateManagerDetailActivity;
import org.evtenix.main.share.cooperate.CooperateStartAgreementActivity;
import org.evtenix.main.share.cooperate.PreferDetailActivity;
import org.evtenix.main.share.cooperate.SellerCooperateListActivity;
import org.evtenix.main.share.custom.CustomConfigOneActivity;
import org.evtenix.main.share.custom.CustomConfigSearchActivity;
import org.evtenix.main.share.custom.MainCustomFragment;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.share.self.ShareSelfDelicacySelectCooperActivity;
import org.evtenix.main.share.self.ShareSelfFragmentTabActivity;
import org.evtenix.main.share.self.ShareSelfRichScanActivity;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.start.LoginOtherActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.AppTestSupport;
import org.galvomex.R;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtenix.main.pulltorefresh.PullToRefreshListView;

/** Publishing, my shares, custom searches, merchant cooperation and offer codes, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareWriteTest
{
	@Before
	public void setUp() throws Exception
	{
		// The server has to run before the accounts are made, since createAccount works against
		// it; each account gets an empty map of extra fields.
		AppTestSupport.startServer();
		AppTestSupport.createAccount("alice", "secret1", new HashMap<String, String>());
		AppTestSupport.createAccount("bobby", "secret2", new HashMap<String, String>());
	}

	@After
	public void tearDown()
	{
		// Stopping the server after every test keeps the accounts and shares of one test out of
		// the next.
		AppTestSupport.stopServer();
	}

	@Test
	public void publishedRecommendationShowsInMyListAndInAFriendsDiscoverList() throws Exception
	{
		// The friendship is set up on the server first, so that bobby's search later in this test
		// runs as alice's friend.
		AppTestSupport.befriend("alice", "secret1", "bobby", "secret2");
		logIn("alice", "secret1");
		ShareSelfFragmentTabActivity form = openForm();
		fill(form, "好吃的面馆", "牛肉面很香");
		addPicture(form);
		form.findViewById(R.id.btnShare).performClick();
		// Only the start of the message is checked, so any text the box adds after the
		// congratulation does not matter.
		assertTrue(messageBox().startsWith("恭喜！您已经完成分享信息的发布！"));

		// myShares reads the first category group of 我的分享, and the share just published is
		// expected as its first row.
		CommendBean own = myShares().get(0);
		assertEquals("好吃的面馆", own.getTile());
		// An icon path under the upload folder shows that the picture added by addPicture was
		// uploaded and its server path stored with the share.
		assertTrue(own.getIcon().startsWith("/fileUploadDown/files/"));

		// the friend searches on his Discover page, as ShareActivity starts the search when no city is stored
		XmppConnectionManager.getInstance().reset(RuntimeEnvironment.getApplication());
		// The connection manager was reset just before, so this login replaces alice's session and
		// every following screen runs as bobby.
		logIn("bobby", "secret2");
		// The online region has id 0, which matches the "regionid" extra, and the district has
		// parent 440300 and an empty name.
		RegionBean online = new RegionBean(), district = new RegionBean();
		online.setRegion_name("线上");
		online.setRegion_id(0);
		district.setParent_id(440300);
		district.setRegion_name("");
		// The keyword 面馆 is part of alice's title, so her share has to come back from the search.
		Activity discover = Robolectric.buildActivity(ShareAdvanceSearchActivity.class, new Intent().putExtra("regionid", "0")
				.putExtra("cid", "0").putExtra("keyword", "面馆").putExtra("currentCity", online)
				.putExtra("currentDistrict", district)).setup().get();
		// rows waits until at least one row beyond the header and footer views has arrived.
		List<CommendBean> cards = rows((ListView) discover.findViewById(R.id.search_list_view), 1);
		assertEquals("好吃的面馆", cards.get(0).getTile());
		// The same icon path on the friend's card shows that he sees the uploaded picture of that
		// very share.
		assertEquals(own.getIcon(), cards.get(0).getIcon());
	}

	@Test
	public void formWithoutTitleIsRefused() throws Exception
	{
		logIn("alice", "secret1");
		ShareSelfFragmentTabActivity form = openForm();
		// A title of only spaces has to be refused the same way as an empty one.
		fill(form, "  ", "牛肉面很香");
		form.findViewById(R.id.btnShare).performClick();
		assertEquals("分享主题不能为空", ShadowToast.getTextOfLatestToast());
		// the full form shows the merchant choice it starts with, which a plain share must change
		form.findViewById(R.id.share_self_tab_detail).performClick();
		// Idling the main looper runs the work the tab click posted, so the radio button is read
		// only after the detail tab is shown.
		shadowOf(Looper.getMainLooper()).idle();
		// The form starts with the merchant choice checked, as the comment above says.
		assertTrue(((RadioButton) form.findViewById(R.id.share_cooperater_has)).isChecked());
	}

	@Test
	public void helpRequestIsPublishedUnderItsCategoryAndShown() throws Exception
	{
		logIn("alice", "secret1");
		MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		// The queue is cleared so that nextStarted returns the intent of the help click and not
		// one left from the login.
		clearStarted();
		share.findViewById(R.id.share_self_help).performClick();
		// The form is built from the started intent, so it gets whatever extras the help entry
		// set.
		ShareSelfFragmentTabActivity form = Robolectric.buildActivity(ShareSelfFragmentTabActivity.class, nextStarted()).setup().get();
		((EditText) form.findViewById(R.id.share_self_title)).setText("谁会修电脑");
		// The help request is sent with share_self_commend_btn rather than btnShare, and only a
		// title is filled in.
		form.findViewById(R.id.share_self_commend_btn).performClick();
		assertEquals("分享成功！您可以到【求助】里查看您的分享信息！", messageBox());
		clearStarted();
		// Confirming the message box starts the share's detail page, which is the only intent
		// since the queue was cleared.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Activity detail = Robolectric.buildActivity(ShareCommendDetailFragmentActivity.class, nextStarted()).setup().get();
		// The detail title has to show the category 【求助】 in front of the title typed into the
		// form.
		AppTestSupport.waitUntil("the share shown", () -> detail.findViewById(R.id.commend_detail_title) != null
				&& "【求助】谁会修电脑".equals(((TextView) detail.findViewById(R.id.commend_detail_title)).getText().toString()));
	}

	@Test
	public void pictureThatCannotBeReadIsReportedAndNotAttached() throws Exception
	{
		logIn("alice", "secret1");
		ShareSelfFragmentTabActivity form = openForm();
		int cells = ((GridView) form.findViewById(R.id.gvPicture)).getAdapter().getCount();
		// The file is never written, so the crop step gets a URI it cannot read.
		File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
		crop(form, notAPicture);
		// The toast names the file that could not be read.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"));
		// An unchanged cell count shows that no picture cell was added to the grid.
		assertEquals(cells, ((GridView) form.findViewById(R.id.gvPicture)).getAdapter().getCount());
	}

	@Test
	public void savedCustomSearchFindsALaterMatchingShareAndNotOthers() throws Exception
	{
		logIn("alice", "secret1");
		// 朋友定制 → 订制要求: category 餐饮生活, keyword 面馆
		Activity custom = Robolectric.buildActivity(MainCustomFragment.class).setup().get();
		clearStarted();
		// On the custom page, addfriend_btn opens the editor for a new search.
		custom.findViewById(R.id.addfriend_btn).performClick();
		CustomConfigOneActivity editor = Robolectric.buildActivity(CustomConfigOneActivity.class, nextStarted()).setup().get();
		// Row 1 of the larger-category menu is picked through the window manager shadow; see menu.
		choose(editor.findViewById(R.id.category_tv_bigger), 1);
		((EditText) editor.findViewById(R.id.et_keyword)).setText("面馆");
		editor.findViewById(R.id.btn_search).performClick();
		// The toast is the only sign checked that the search was saved.
		AppTestSupport.waitUntil("the search saved", () -> "订制成功!".equals(ShadowToast.getTextOfLatestToast()));

		// Both shares are published after the search is saved, and only the first title contains
		// the keyword.
		publish("好吃的面馆", "牛肉面很香");
		publish("新开的电影院", "座位很舒服");

		// A fresh custom page is built, so it loads its results only after both shares exist.
		Activity found = Robolectric.buildActivity(MainCustomFragment.class).setup().get();
		List<CommendBean> cards = rows(((PullToRefreshListView) found.findViewById(R.id.pull_refresh_list)).getRefreshableView(), 1);
		// Exactly one card means the cinema share, which lacks the keyword, was left out.
		assertEquals(1, cards.size());
		assertEquals("好吃的面馆", cards.get(0).getTile());
	}

	@Test
	public void searchConditionSavedWithoutAKeyOpensWithTheDefaults() throws Exception
	{
		// The condition is saved with every default and only cityposition removed, so the page
		// must cope with the missing key.
		searchSavedElsewhere("cityposition");
		logIn("alice", "secret1");
		Activity search = Robolectric.buildActivity(CustomConfigSearchActivity.class).setup().get();
		TextView bigger = (TextView) search.findViewById(R.id.category_tv_bigger);
		// The page falls back to the default condition, whose larger category reads 求助助人.
		AppTestSupport.waitUntil("the default condition", () -> "求助助人".equals(bigger.getText().toString()));
	}

	@Test
	public void searchConditionOpensWithTheCitiesAndDistrictsOfItsRegion() throws Exception
	{
		// null drops no key, and the pairs set Guangdong and Shenzhen with their ids and list
		// positions.
		searchSavedElsewhere(null, "regionid", "440300", "proviceid", "440000", "provicename", "广东省", "proviceposition", "19",
				"cityid", "440300", "cityname", "深圳市", "cityposition", "3");
		logIn("alice", "secret1");
		Activity search = Robolectric.buildActivity(CustomConfigSearchActivity.class).setup().get();
		TextView city = (TextView) search.findViewById(R.id.area_tv_city);
		AppTestSupport.waitUntil("the saved condition", () -> "深圳市".equals(city.getText().toString()));
		// menu opens the city drop-down; its item 3 is Shenzhen, matching the saved cityposition
		// of "3".
		assertEquals("深圳市", menu(city).getAdapter().getItem(3));
		// The district menu is filled from the saved city, so its item 1 is a district of
		// Shenzhen.
		assertEquals("罗湖区", menu(search.findViewById(R.id.area_tv_district)).getAdapter().getItem(1));
	}

	@Test
	public void merchantsOfferSignedByScanShowsInBothCooperationLists() throws Exception
	{
		// signByScan leaves alice logged in and returns the scan screen, which is used again at
		// the end of the test.
		Activity scan = signByScan();
		// The merchant's friend id comes from the local friends provider that signByScan waited
		// for.
		int merchant = FriendsProvider.getInstance(RuntimeEnvironment.getApplication()).getContactByName("bobby").getFriendid();

		// the merchant's row among the contacts, and the agreement picker of the publishing form
		Activity withMerchant = Robolectric.buildActivity(SellerCooperateListActivity.class,
				new Intent().putExtra("friendname", "bobby").putExtra("friendid", merchant)).setup().get();
		Activity picker = Robolectric.buildActivity(ShareSelfDelicacySelectCooperActivity.class,
				new Intent().putExtra("cooperid", 0)).setup().get();
		// The same row is expected in both the merchant's cooperation list and the publishing
		// form's picker.
		for (Activity list : new Activity[] { withMerchant, picker }) {
			List<org.evtenix.main.sql.dao.core.CooperateBean> rows = rows(
					((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView(), 1);
			assertEquals(1, rows.size());
			// 501 is the preferid carried in the scanned offer JSON.
			assertEquals(501, rows.get(0).getPreferid().intValue());
			assertEquals("满百减二十", rows.get(0).getTitle());
		}
		// the agreement's page: its terms page shows the terms agreed
		clearStarted();
		((PullToRefreshListView) withMerchant.findViewById(R.id.pull_refresh_list)).getRefreshableView().performItemClick(null, 1, 0);
		// The detail page is built from the intent that the row click started, since the queue was
		// cleared just before the click.
		Activity detail = Robolectric.buildActivity(CooperateManagerDetailActivity.class, nextStarted()).setup().get();
		AppTestSupport.waitUntil("the agreement", () -> "满百减二十".equals(((TextView) detail.findViewById(R.id.cooperate_detail_title)).getText().toString()));
		// No other screen has started since the detail intent was taken, so the next intent is the
		// terms page.
		detail.findViewById(R.id.cooperation_clause_ll).performClick();
		Activity terms = Robolectric.buildActivity(CooperateStartAgreementActivity.class, nextStarted()).setup().get();
		ArrayList<View> shown = new ArrayList<View>();
		// The agreement text resource is searched across the whole window, and exactly one view
		// has to show it.
		terms.getWindow().getDecorView().findViewsWithText(shown, terms.getString(R.string.cooperate_agreement_content), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());

		// 确认 on the agreement's page: it stays with the merchant, confirmed
		detail.findViewById(R.id.change_cofirm).performClick();
		// The confirmation is sent from the detail page and reported by toast.
		AppTestSupport.waitUntil("the confirmation", () -> "确认成功!".equals(ShadowToast.getTextOfLatestToast()));
		// A new list built with the same intent reloads the cooperation, so the status read is the
		// one after confirmation.
		Activity again = Robolectric.buildActivity(SellerCooperateListActivity.class, withMerchant.getIntent()).setup().get();
		List<org.evtenix.main.sql.dao.core.CooperateBean> confirmed = rows(
				((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getRefreshableView(), 1);
		// A status of 1 marks the cooperation as confirmed.
		assertEquals(1, confirmed.get(0).getStatus().intValue());

		// 分享 on the scan screen: a quick share that carries the signed cooperation
		CommendBean shared = shareFromScan(scan);
		assertEquals("满百减二十", shared.getTile());
		// A positive cooperid shows that the quick share is tied to the signed cooperation.
		assertTrue(shared.getCooperid() > 0);
	}

	@Test
	public void offerDetailListsTheFilesOfItsCooperation() throws Exception
	{
		logIn("alice", "secret1");
		PreferBean offer = new PreferBean();
		// The start and end times are epoch milliseconds passed as strings.
		offer.setCid(1000000);
		offer.setStarttime("1431007549000");
		offer.setEndtime("1450627200000");
		org.evtenix.main.sql.dao.core.CooperateBean cooperation = new org.evtenix.main.sql.dao.core.CooperateBean();
		cooperation.setCooperid(7);
		// contactfile holds a JSON array of file entries, which the detail page turns into the
		// rows of its list.
		cooperation.setContactfile("[{\"filepath\":\"/fileUploadDown/files/menu.pdf\",\"filename\":\"menu.pdf\","
				+ "\"filesize\":\"12\",\"filetype\":\"1\",\"position\":0}]");
		Activity detail = Robolectric.buildActivity(PreferDetailActivity.class,
				new Intent().putExtra("preferBean", offer).putExtra("cooperateListBean", cooperation)).setup().get();
		ListView files = (ListView) detail.findViewById(R.id.introduce_detail_content_list);
		// Each row of the file list is a CommedDetailBean, and the first carries the file name
		// from the JSON.
		assertEquals("menu.pdf", ((CommedDetailBean) files.getAdapter().getItem(0)).getFilename());
	}

	@Test
	public void offerCodeIsShownAndSentOnceInFiveMinutes() throws Exception
	{
		CommendBean shared = shareFromScan(signByScan());
		// The uid is that of alice, who is logged in after signByScan.
		String uid = MainApplication.getInstance().getUserid();
		// 使用优惠码, as the share's page opens it
		Activity code = Robolectric.buildActivity(GeneralQRCodeActivity.class, new Intent().putExtra("uid", uid).putExtra("bean", shared))
				.setup().get();
		code.findViewById(R.id.btn_qr_prefercode).performClick();
		TextView shown = (TextView) code.findViewById(R.id.tv_qr_prefercode);
		// The code shown is the uid followed by digits.
		AppTestSupport.waitUntil("the code", () -> shown.getText().toString().matches(uid + "\\d+"));
		// The copy button becomes visible once a code has been generated.
		assertEquals(View.VISIBLE, code.findViewById(R.id.copy_btn).getVisibility());
		code.findViewById(R.id.sendCode).performClick();
		AppTestSupport.waitUntil("the code sent", () -> ShadowToast.getTextOfLatestToast().startsWith("优惠码已经发送"));
		// A second send right after the first falls within five minutes and has to be refused.
		code.findViewById(R.id.sendCode).performClick();
		AppTestSupport.waitUntil("the second send refused", () -> "5分钟内只能发送一次!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scannedCodeWithoutAnOfferIsNotSigned() throws Exception
	{
		logIn("alice", "secret1");
		// The JSON has only a name, with no seller or offer, so signing has to fail; the outcome
		// is read only from the toast.
		Robolectric.buildActivity(ShareSelfRichScanActivity.class, new Intent().putExtra("friend_json", "{\"name\":\"bobby\"}")).setup();
		AppTestSupport.waitUntil("the answer", () -> "签约失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- steps as the user takes them

	/** alice, bobby's friend, signs the merchant bobby's offer by scanning its QR code: the scan screen. */
	private static Activity signByScan() throws Exception
	{
		AppTestSupport.befriend("alice", "secret1", "bobby", "secret2");
		logIn("alice", "secret1");
		final FriendsProvider friends = FriendsProvider.getInstance(RuntimeEnvironment.getApplication());
		// The friend id is needed for the offer JSON, so the code waits until the friend list has
		// been loaded.
		AppTestSupport.waitUntil("the friend list", () -> friends.getContactByName("bobby") != null);
		// what the scanner hands on from the merchant's QR code
		String offer = "{\"sellerid\":\"" + friends.getContactByName("bobby").getFriendid() + "\",\"sellername\":\"bobby\","
				+ "\"preferid\":\"501\",\"agreenmentid\":\"501\",\"prefertitle\":\"满百减二十\",\"cid\":\"1000000\"}";
		// The offer JSON goes in as "friend_json", the same extra the failing scan test uses.
		Activity scan = Robolectric.buildActivity(ShareSelfRichScanActivity.class, new Intent().putExtra("friend_json", offer)).setup().get();
		// Signing is treated as done once the name view shows text, and only then is the toast
		// checked.
		AppTestSupport.waitUntil("signing", () -> ((TextView) scan.findViewById(R.id.tvName)).getText().length() > 0);
		assertEquals("签约成功！", ShadowToast.getTextOfLatestToast());
		return scan;
	}

	/** 分享 on the scan screen, then on the quick form: the share as 我的分享 lists it. */
	private static CommendBean shareFromScan(Activity scan)
	{
		// The queue is cleared, so the next intent is the one the scan screen's share button
		// starts.
		clearStarted();
		scan.findViewById(R.id.btnShare).performClick();
		Activity quick = Robolectric.buildActivity(FastCooperationSimpleShareActivity.class, nextStarted()).setup().get();
		// The quick form has to come prefilled with the offer's title.
		assertEquals("满百减二十", ((EditText) quick.findViewById(R.id.etShareTopic)).getText().toString());
		clearStarted();
		quick.findViewById(R.id.btnShare).performClick();
		// Publishing from the quick form opens the share's detail page rather than returning.
		assertEquals(ShareCommendDetailFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The share is read back through 我的分享, so the bean returned is as the server stored it.
		return myShares().get(0);
	}

	private static void logIn(String username, String password)
	{
		// The extras hand the username and password to the login screen, and the test expects it
		// to log in and start MainActivity by itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOtherActivity.class)
				.putExtra("register", 1).putExtra("username", username).putExtra("password", password);
		clearStarted();
		Robolectric.buildActivity(LoginOtherActivity.class, intent).setup();
		// The login is counted as done only when MainActivity's intent turns up.
		assertEquals(org.evtenix.main.MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private static void clearStarted()
	{
		// This drops the intents collected so far, so the next nextStarted sees only screens
		// started afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static Intent nextStarted()
	{
		// A lambda cannot assign a local variable, so the intent it polls is kept in a one-element
		// array; each getNextStartedActivity call also removes that intent from the queue.
		final Intent[] next = new Intent[1];
		AppTestSupport.waitUntil("a started screen",
				() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 我要分享: the first category of the grid opens the form. */
	private static ShareSelfFragmentTabActivity openForm()
	{
		MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		// The queue is cleared, so the form's intent is the one taken after the grid click.
		clearStarted();
		((GridView) share.findViewById(R.id.share_self_grid)).performItemClick(null, 0, 0);
		// The form is built from the intent the first grid cell started.
		return Robolectric.buildActivity(ShareSelfFragmentTabActivity.class, nextStarted()).setup().get();
	}

	/**
	 * fill only types the title and the content; the caller decides which button sends them.
	 */
	private static void fill(Activity form, String title, String text)
	{
		((EditText) form.findViewById(R.id.etShareTopic)).setText(title);
		((EditText) form.findViewById(R.id.etShareContent)).setText(text);
	}

	private static void publish(String title, String text)
	{
		ShareSelfFragmentTabActivity form = openForm();
		fill(form, title, text);
		form.findViewById(R.id.btnShare).performClick();
		// messageBox waits until the result box shows, so each share has been answered before the
		// next one starts.
		messageBox();
		// The box is dismissed so that the next call to messageBox, which needs a showing dialog,
		// waits for a new box instead of finding this one.
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** A gallery picture, cropped by the crop screen. */
	private static void addPicture(Activity form) throws Exception
	{
		// The picture is written to the app's cache directory, where the crop screen can open it
		// by file URI.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "noodles.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A small 40 by 30 PNG is enough; PNG is lossless, so the quality of 100 has no effect.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed before cropping, so the file is complete when the crop screen reads
		// it.
		out.close();
		crop(form, picture);
	}

	/** Picks the file in the gallery and confirms the crop screen. */
	private static void crop(Activity form, File picture)
	{
		// Crop.pickImage starts the gallery for a result on the form, which the shadow records.
		Crop.pickImage(form);
		ShadowActivity shadow = shadowOf(form);
		// The gallery's answer is faked by delivering the file URI as a successful result, and the
		// form then starts the crop screen for a result.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		// The crop screen may finish during setup, for example when the file cannot be read, and
		// then no done click is made.
		if (!cropper.isFinishing()) {
			cropper.findViewById(R.id.crop_done).performClick();
		}
		// Whatever result the crop screen set, success or failure, is handed back to the form's
		// result handler.
		shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** 我的分享: the shares of the first category group. */
	private static List<CommendBean> myShares()
	{
		ShareListShareCaregoryActivity mine = Robolectric.buildActivity(ShareListShareCaregoryActivity.class).setup().get();
		final ExpandableListView groups = (ExpandableListView) mine.findViewById(R.id.expandablelist);
		// The code waits for the adapter and at least one group before reading the children.
		AppTestSupport.waitUntil("my shares", () -> groups.getExpandableListAdapter() != null
				&& groups.getExpandableListAdapter().getGroupCount() > 0);
		List<CommendBean> shares = new ArrayList<CommendBean>();
		for (int i = 0; i < groups.getExpandableListAdapter().getChildrenCount(0); i++) {
			// Each child is a map, and the share bean is stored in it under "C_TEXT".
			shares.add((CommendBean) ((Map<?, ?>) groups.getExpandableListAdapter().getChild(0, i)).get("C_TEXT"));
		}
		return shares;
	}

	/** Opens the drop-down menu of anchor and picks a row. */
	private static void choose(View anchor, int row)
	{
		// The row is passed both as the position and as the id of the click.
		menu(anchor).performItemClick(null, row, row);
	}

	/** Opens the drop-down menu of anchor and gives its list. */
	private static ListView menu(View anchor)
	{
		anchor.performClick();
		// A drop-down is added to the window manager as its own view, so the newest view in the
		// shadow's list is the menu that was just opened.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(anchor.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
		View menu = windows.get(windows.size() - 1);
		// The code descends through first children until it reaches a ListView, so every level
		// above the list has to be a ViewGroup.
		while (!(menu instanceof ListView)) {
			menu = ((ViewGroup) menu).getChildAt(0);
		}
		return (ListView) menu;
	}

	/**
	 * A search condition that alice's other phone saved before this one logs in: every field at
	 * "不限" or 0 but the changes (key, value, ...), and without the key dropped.
	 */
	private static void searchSavedElsewhere(String dropped, String... changes) throws Exception
	{
		JSONObject json = new JSONObject();
		for (String key : new String[] { "_id", "cid", "biggercid", "biggerposition", "smallcid", "smallposition", "regionid",
				"proviceid", "proviceposition", "cityid", "cityposition", "distictid", "distictposition", "friendscopeid",
				"friendscopeposition", "counttype", "countposition", "count", "timegap" }) {
			// All numeric fields are stored as the string "0", not as numbers.
			json.put(key, "0");
		}
		for (String key : new String[] { "title", "biggercidname", "smallcidname", "provicename", "cityname", "distictname",
				"friendscopename", "countname", "keyword" }) {
			json.put(key, "不限");
		}
		json.put("issearch", "1").put("isselect", "true").put("ispublic", "false");
		// changes is read as key and value pairs, so it must have an even length.
		for (int i = 0; i < changes.length; i += 2) {
			json.put(changes[i], changes[i + 1]);
		}
		// With null, as in the region test, no key is removed.
		json.remove(dropped);
		// A separate XMPP client logged in as alice plays the other phone and saves the condition
		// before the app logs in.
		XMPPConnection other = AppTestSupport.client("alice", "secret1");
		String uid = String.valueOf(AppTestSupport.ask(other, "get_userid", "username", "alice").get("userid"));
		// The JSON is sent with its quotes written as &quot;, and it is saved under the userid
		// asked for just before.
		AppTestSupport.ask(other, "save_commend_order", "uid", uid, "json", json.toString().replace("\"", "&quot;"));
		// The other client is disconnected before the test logs the app in.
		AppTestSupport.disconnect(other);
	}

	/** The text of the one-button message box, once one is on screen. */
	private static String messageBox()
	{
		// The code waits for a dialog that is showing and has the confirm_content view, which
		// rules out dismissed boxes and other kinds of dialog.
		AppTestSupport.waitUntil("a message box", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content)).getText().toString();
	}

	/** The rows a list shows once at least min have come in (header rows left out). */
	@SuppressWarnings("unchecked")
	private static <T> List<T> rows(final ListView list, final int min)
	{
		// The condition counts only rows between the header and footer views against min.
		AppTestSupport.waitUntil("rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= min);
		ListAdapter adapter = list.getAdapter();
		List<T> rows = new ArrayList<T>();
		// The loop starts after the header views and stops before the footer views, so only data
		// rows are collected, cast unchecked to T.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add((T) adapter.getItem(i));
		}
		return rows;
	}
}
