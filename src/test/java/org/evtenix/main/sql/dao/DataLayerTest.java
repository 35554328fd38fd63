/*
 * Exercises the local data layer on real SQLite under Robolectric, calling the providers the way
 * the app does. Setup gives each test a unique user name, both in the application and in the
 * "evtenix_sp" preferences, so that the per-user databases start empty and tests do not see each
 * other's rows. Tests check that providers reopen on a change of user, that reinserting the same
 * key replaces the row, that the seeded category and region tables answer level queries, that an
 * older database file is imported with duplicates merged, and that every table the providers use
 * exists.
 */
package org.evtenix.main.sql.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.bean.AddressRelateList;
import org.evtenix.main.contact.provider.AddressRelateListProvider;
import org.evtenix.main.share.view.BasePopItemBean;
import org.evtenix.main.sql.dao.common.*;
import org.evtenix.main.sql.dao.core.*;
import org.evtenix.main.sql.dao.sdcard.*;
import org.evtenix.main.utils.DbUtils;
import org.evtenix.sqlhelper.DBManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The local data layer on real SQLite, through the providers as the screens and the service call them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest
{
	/**
	 * The application cast to MainApplication, which carries the logged-in user name that the
	 * providers are switched by.
	 */
	private MainApplication app;
	private String user;

	@Before
	public void login()
	{
		app = (MainApplication) RuntimeEnvironment.getApplication();
		// The nanoTime suffix makes the name unique for each test, so each test gets new database
		// files.
		user = "alice" + System.nanoTime();
		app.setUsername(user);
		// The user name is set both on the application and in preferences; the test that switches
		// users for the older contact store changes both as well.
		app.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).edit().putString("username", user).commit();
	}

	/**
	 * Fills only the four fields the friend tests vary; relate is passed as a String such as "2"
	 * or "-2".
	 */
	private static FriendBean friend(int friendid, String name, int usertype, String relate)
	{
		FriendBean bean = new FriendBean();
		bean.setFriendid(friendid);
		bean.setFriendname(name);
		bean.setUsertype(usertype);
		bean.setRelate(relate);
		return bean;
	}

	private static List<String> names(List<? extends BasePopItemBean> beans)
	{
		List<String> names = new ArrayList<String>();
		for (BasePopItemBean bean : beans)
			names.add(bean.getName());
		return names;
	}

	@Test
	public void friendsLiveInTheLoggedInUsersDatabaseAndProvidersReopenOnUserChange()
	{
		FriendsProvider aliceFriends = FriendsProvider.getInstance(app);
		aliceFriends.insertFriendBean(friend(7, "bob", 0, "2"));
		// After a change of user, getInstance must hand out a different provider bound to carol's
		// database, which has none of alice's friends.
		app.setUsername("carol" + System.nanoTime());
		FriendsProvider carolFriends = FriendsProvider.getInstance(app);
		assertNotSame(aliceFriends, carolFriends);
		assertTrue(carolFriends.getContactListAll().isEmpty());
		// Switching back finds bob under id 7 again, so alice's rows stayed on disk while carol
		// was logged in.
		app.setUsername(user);
		assertEquals("bob", FriendsProvider.getInstance(app).getContact(7).getFriendname());
	}

	@Test
	public void contactsOfTheOlderStoreFollowTheLoggedInUser()
	{
		AddressRelateList contact = new AddressRelateList();
		contact.setRealname("张三");
		contact.setPhonenum("138");
		contact.setRelatestatus(0);
		AddressRelateListProvider.getInstance(app).insert(contact, "139");
		String carol = "carol" + System.nanoTime();
		// Both user stores change before the query, which must come back empty, so the older store
		// opened carol's data.
		app.setUsername(carol);
		app.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).edit().putString("username", carol).commit();
		assertTrue(AddressRelateListProvider.getInstance(app).getAddressBookListAll().isEmpty());
	}

	@Test
	public void friendTableIsRebuiltFromAReply()
	{
		FriendsProvider friends = FriendsProvider.getInstance(app);
		friends.insert(Arrays.asList(friend(1, "old", 0, "2")));
		friends.deleteAll();
		// Three rows go in but getCount reports 2, and id 1 is gone after deleteAll; the plain
		// user row gets groups "1" and the usertype 1 row is listed by getGroupCooperate("0").
		friends.insert(Arrays.asList(friend(2, "user", 0, "2"), friend(3, "shop", 1, "3"), friend(4, "asked", 0, "-2")));
		assertEquals(Long.valueOf(2), friends.getCount());
		assertNull(friends.getContact(1));
		assertEquals("1", friends.getContact(2).getGroups());
		assertEquals("shop", friends.getGroupCooperate("0").get(0).getFriendname());
	}

	@Test
	public void aDraftIsOverwrittenForTheSameCode()
	{
		LastDataProvider drafts = LastDataProvider.getInsatance(app);
		// Two drafts with the same code leave one row holding the later data.
		for (String data : new String[] { "{\"v\":1}", "{\"v\":2}" })
		{
			LastDataBean bean = new LastDataBean();
			bean.setCode("1010000");
			bean.setData(data);
			drafts.insert(bean);
		}
		assertEquals(1, drafts.getAll().size());
		assertEquals("{\"v\":2}", drafts.getLastDataBeanByCode("1010000").getData());
	}

	@Test
	public void seededCategoriesAndRegionsAnswerTheLevelQueries()
	{
		// Category and region tables come seeded; the expected lists fix both the contents and the
		// order at each level.
		CategoryProvider categories = CategoryProvider.getInstance(app);
		assertEquals(Arrays.asList("餐饮生活", "酒店旅游", "网上购物", "原创", "求助"), names(categories.getCategoryBiggerListAll()));
		assertEquals(Arrays.asList("美食", "休闲娱乐"), names(categories.getCategorySmallListAll(1000000)));
		assertEquals(Arrays.asList("电影", "KTV"), names(categories.getCategorySmallThirdListAll(1025700)));
		RegionProvider regions = RegionProvider.getInstance(app);
		assertEquals(440300, regions.getCityByCityName("深圳市").getRegion_id().intValue());
		assertEquals(6, regions.getDistrict(440300).size());
	}

	@Test
	public void contactsOfAnOldDatabaseAreImportedOncePerNumber()
	{
		// Builds a user's core database file by hand before any provider opens it, with a
		// tbAddressRelateList that holds 张三/138 twice and 李四/139 once.
		File file = app.getDatabasePath("ys_core_" + user + ".db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE tbAddressRelateList (_id INTEGER PRIMARY KEY AUTOINCREMENT, realname TEXT, phonenum TEXT,"
				+ " relatestatus INTEGER, ispass INTEGER, issame INTEGER)");
		old.execSQL("INSERT INTO tbAddressRelateList (realname, phonenum) VALUES ('张三', '138'), ('张三', '138'), ('李四', '139')");
		// The stored version is set before closing; ContactProvider then opens this existing file
		// and returns 2 contacts from the 3 rows, one per number.
		old.setVersion(12);
		old.close();
		assertEquals(2, ContactProvider.getInstance(app).getAddressBookListAll().size());
	}

	@Test
	public void everyTableTheProvidersTouchExists()
	{
		// loadAll on each bean type of the three sessions would fail on a missing table, and each
		// must be empty for a new user.
		CoreDaoSession core = MainApplication.getCoreDaoSession(app);
		for (Class<?> type : new Class<?>[] { CommunicationBean.class, ContactBean.class, FriendBean.class,
				CooperateBean.class, NewFreindBean.class, SettingBean.class, CollectBean.class, LastDataBean.class,
				PreferBean.class, CustomConfigBean.class, MainItemBean.class, NotifyBean.class, DocumentBean.class,
				PublicName.class })
			assertTrue(core.loadAll(type).isEmpty());
		CommonDaoSession common = MainApplication.getCommonDaoSession(app);
		for (Class<?> type : new Class<?>[] { LoginBean.class, AdvertBean.class, HotItemBean.class, HotCategoryBean.class })
			assertTrue(common.loadAll(type).isEmpty());
		SDCardDaoSession sdcard = MainApplication.getSDCardDaoSession(app);
		for (Class<?> type : new Class<?>[] { ChatBean.class, CommendReadBean.class, CommendBean.class })
			assertTrue(sdcard.loadAll(type).isEmpty());

		// Tables outside the sessions are checked by name on this user's database from DBManager.
		SQLiteDatabase db = DBManager.getInstance(app, user).openDatabase();
		for (String table : new String[] { "chathistory", "tbAddressRelateList", "TBNOTIFYLIST" })
			assertTrue(table, DbUtils.tabbleIsExist(table, user, db));
		ChatHistoryProvider chats = ChatHistoryProvider.getInstance(app);
		// A stored message must be read back by getChatMsgByUserName with the lower-case names
		// "alice" and "bob".
		chats.insert(new MsgBean("Alice", "hi", "2024-01-01", "alice", "0", "Bob", "", "", "_"));
		assertEquals("hi", chats.getChatMsgByUserName("alice", "bob").get(0).getMsg());
	}

	@Test
	public void serviceRowsAreKeptOncePerKey()
	{
		SettingProvider settings = SettingProvider.getInstance(app);
		// The same code and name are written twice, and one row stays with the later data "1".
		for (String data : new String[] { "0", "1" })
			settings.insert(new SettingBean(null, "voice", "remind", data, "now"));
		assertEquals("1", settings.getSettingByCodeBeanAll("remind").get(0).getData());
		assertEquals(1, settings.getSettingByCodeBeanAll("remind").size());

		NewFriendsProvider requests = NewFriendsProvider.getInstance(app);
		// The same id 9 with status 3 and then 5 keeps one row with status 5.
		for (int status : new int[] { 3, 5 })
			requests.insertFriendVerify(new NewFreindBean(null, 9, "dan", "", "", "", "", "", status));
		assertEquals(Integer.valueOf(5), requests.getAll().get(0).getStatus());
		assertEquals(1, requests.getAll().size());

		MainItemProvider badges = MainItemProvider.getInstance(app);
		// Two rows for tab 302 differ in their fourth value;
		// getMainItemBeanListByTabidandItem2(302) lists 1 of them, and after
		// deleteByTabidAndItem2(302, 10000001) getCountByTabid(302) still gives 1.
		badges.insert(new MainItemBean(null, 302, 10000002, 10000001, 0, 0, 0, 0, 0));
		badges.insert(new MainItemBean(null, 302, 10000002, 0, 0, 0, 0, 0, 0));
		assertEquals(1, badges.getMainItemBeanListByTabidandItem2(302).size());
		badges.deleteByTabidAndItem2(302, 10000001);
		assertEquals(1, badges.getCountByTabid(302));
		assertFalse(badges.isExistsByTableId(405));

		NotifyProvider notices = NotifyProvider.getInstance(app);
		notices.insert(new NotifyBean(null, 2, 0, "pay", "now", "{}"));
		// updateStatusById sets the row's status to 1, as the read-back shows.
		notices.updateStatusById(notices.getListByType(2).get(0).getId());
		assertEquals(Integer.valueOf(1), notices.getListByType(2).get(0).getStatus());
	}
}
