/*
 * Builds one greenDAO session over an open SQLiteDatabase that owns fourteen table DAOs. The
 * constructor copies each DAO's DaoConfig from the given map, gives the copy an identity scope of
 * the requested type, builds the DAO on that copy with this session, and registers it under its
 * entity class. clear empties those per-session caches, and the getters hand out the DAOs built
 * once in the constructor.
 */
package org.evtenix.main.sql.dao.core;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 数据库核心组件服务管理
 * 
 * 
 */

public class CoreDaoSession extends AbstractDaoSession {

	/**
	 * Per-session copies of the configs from the constructor's map; each holds the identity scope
	 * its DAO caches loaded entities in, and clear reaches those scopes through these fields.
	 */
	private final DaoConfig communicationBeanDaoConfig;
	private final DaoConfig contactBeanDaoConfig;
	private final DaoConfig friendBeanDaoConfig;
	private final DaoConfig cooperateBeanDaoConfig;
	private final DaoConfig newFreindBeanDaoConfig;
	private final DaoConfig settingBeanDaoConfig;
	private final DaoConfig collectBeanDaoConfig;
	private final DaoConfig lastDataBeanDaoConfig;
	private final DaoConfig preferBeanDaoConfig;
	private final DaoConfig customConfigBeanDaoConfig;
	private final DaoConfig mainItemBeanDaoConfig;
	private final DaoConfig notifyBeanDaoConfig;
	private final DaoConfig documentBeanDaoConfig;
	private final DaoConfig publicNameDaoConfig;
	
	/**
	 * Assigned once in the constructor and final, so each getter returns the same DAO for this
	 * session's whole lifetime.
	 */
	private final CommunicationBeanDao communicationBeanDao;
	private final ContactBeanDao contactBeanDao;
	private final FriendBeanDao friendBeanDao;
	private final CooperateBeanDao cooperateBeanDao;
	private final NewFreindBeanDao newFreindBeanDao;
	private final SettingBeanDao settingBeanDao;
	private final CollectBeanDao collectBeanDao;
	private final LastDataBeanDao lastDataBeanDao;
	private final PreferBeanDao preferBeanDao ;
	private final CustomConfigBeanDao customConfigBeanDao;
	private final MainItemBeanDao mainItemBeanDao;
	private final NotifyBeanDao notifyBeanDao;
	private final DocumentBeanDao documentBeanDao;
	private final PublicNameDao publicNameDao;

	/**
	 * daoConfigMap must hold an entry for each of the fourteen DAO classes used below; a missing
	 * key makes get return null, and the clone call then throws NullPointerException before the
	 * session is usable.
	 */
	public CoreDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		// The base class keeps db as the database that every registered DAO and the session's own
		// entity-typed operations work on.
		super(db);

		// Cloning gives this session its own config, so initIdentityScope attaches a fresh cache
		// to the copy rather than to the map's entry, and two sessions built from one map do not
		// share cached entities.
		communicationBeanDaoConfig = daoConfigMap.get(CommunicationBeanDao.class).clone();
		communicationBeanDaoConfig.initIdentityScope(type);
		
		contactBeanDaoConfig = daoConfigMap.get(ContactBeanDao.class).clone();
		contactBeanDaoConfig.initIdentityScope(type);
		
		friendBeanDaoConfig = daoConfigMap.get(FriendBeanDao.class).clone();
		friendBeanDaoConfig.initIdentityScope(type);
		
		cooperateBeanDaoConfig = daoConfigMap.get(CooperateBeanDao.class).clone();
		cooperateBeanDaoConfig.initIdentityScope(type);
		
		newFreindBeanDaoConfig = daoConfigMap.get(NewFreindBeanDao.class).clone();
		newFreindBeanDaoConfig.initIdentityScope(type);
		
		settingBeanDaoConfig = daoConfigMap.get(SettingBeanDao.class).clone();
		settingBeanDaoConfig.initIdentityScope(type);
		
		collectBeanDaoConfig = daoConfigMap.get(CollectBeanDao.class).clone();
		collectBeanDaoConfig.initIdentityScope(type);
		
		lastDataBeanDaoConfig=daoConfigMap.get(LastDataBeanDao.class).clone();
		lastDataBeanDaoConfig.initIdentityScope(type);
		
		preferBeanDaoConfig=daoConfigMap.get(PreferBeanDao.class).clone();
		preferBeanDaoConfig.initIdentityScope(type);
		
		customConfigBeanDaoConfig=daoConfigMap.get(CustomConfigBeanDao.class).clone();
		customConfigBeanDaoConfig.initIdentityScope(type);
		
		mainItemBeanDaoConfig=daoConfigMap.get(MainItemBeanDao.class).clone();
		mainItemBeanDaoConfig.initIdentityScope(type);
		
		notifyBeanDaoConfig=daoConfigMap.get(NotifyBeanDao.class).clone();
		notifyBeanDaoConfig.initIdentityScope(type);
		
		
		documentBeanDaoConfig=daoConfigMap.get(DocumentBeanDao.class).clone();
		documentBeanDaoConfig.initIdentityScope(type);
		

		publicNameDaoConfig=daoConfigMap.get(PublicNameDao.class).clone();
		publicNameDaoConfig.initIdentityScope(type);
		
		/**END 服务列表 **/
		
		
		
		communicationBeanDao = new CommunicationBeanDao(communicationBeanDaoConfig, this);
		// Each DAO is built after its config's identity scope is set, since it takes that config;
		// passing this links the DAO back to this session.
		contactBeanDao = new ContactBeanDao(contactBeanDaoConfig, this);
		friendBeanDao = new FriendBeanDao(friendBeanDaoConfig, this);
		cooperateBeanDao = new CooperateBeanDao(cooperateBeanDaoConfig, this);
		newFreindBeanDao = new NewFreindBeanDao(newFreindBeanDaoConfig, this);
		settingBeanDao = new SettingBeanDao(settingBeanDaoConfig, this);
		collectBeanDao = new CollectBeanDao(collectBeanDaoConfig, this);
		lastDataBeanDao=new LastDataBeanDao(lastDataBeanDaoConfig,this);
		preferBeanDao=new PreferBeanDao(preferBeanDaoConfig,this);
		customConfigBeanDao=new CustomConfigBeanDao(customConfigBeanDaoConfig,this);
		mainItemBeanDao=new MainItemBeanDao(mainItemBeanDaoConfig,this);
		notifyBeanDao=new NotifyBeanDao(notifyBeanDaoConfig,this);
		documentBeanDao=new DocumentBeanDao(documentBeanDaoConfig, this);
		publicNameDao=new PublicNameDao(publicNameDaoConfig, this);
		

		// Registration maps each entity class to its DAO, so the base session's entity-typed
		// methods, such as insert or load by class and key, find the right DAO; an entity class
		// left out here is reachable only through its getter.
		registerDao(CommunicationBean.class, communicationBeanDao);
		registerDao(ContactBean.class, contactBeanDao);
		registerDao(FriendBean.class, friendBeanDao);
		registerDao(CooperateBean.class, cooperateBeanDao);
		registerDao(NewFreindBean.class, newFreindBeanDao);
		registerDao(SettingBean.class, settingBeanDao);
		registerDao(CollectBean.class, collectBeanDao);
		registerDao(LastDataBean.class, lastDataBeanDao);
		registerDao(PreferBean.class, preferBeanDao);
		registerDao(CustomConfigBean.class, customConfigBeanDao);
		registerDao(MainItemBean.class, mainItemBeanDao);
		registerDao(NotifyBean.class, notifyBeanDao);
		registerDao(DocumentBean.class, documentBeanDao);
		registerDao(PublicName.class, publicNameDao);
		
	}

	/**
	 * Empties the identity-scope cache of every DAO, so later loads read rows from the database
	 * instead of returning cached objects. Each config needs a scope here: greenDAO leaves it null
	 * for IdentityScopeType.None, and getIdentityScope().clear() would then throw
	 * NullPointerException.
	 */
	public void clear() {
		communicationBeanDaoConfig.getIdentityScope().clear();
		contactBeanDaoConfig.getIdentityScope().clear();
		friendBeanDaoConfig.getIdentityScope().clear();
		cooperateBeanDaoConfig.getIdentityScope().clear();
		newFreindBeanDaoConfig.getIdentityScope().clear();
		settingBeanDaoConfig.getIdentityScope().clear();
		collectBeanDaoConfig.getIdentityScope().clear();
		lastDataBeanDaoConfig.getIdentityScope().clear();
		preferBeanDaoConfig.getIdentityScope().clear();
		customConfigBeanDaoConfig.getIdentityScope().clear();
		mainItemBeanDaoConfig.getIdentityScope().clear();
		notifyBeanDaoConfig.getIdentityScope().clear();
		documentBeanDaoConfig.getIdentityScope().clear();
		publicNameDaoConfig.getIdentityScope().clear();
	}

	/**
	 * Callers of these getters share the DAO instances, and with them this session's identity
	 * scopes.
	 */
	public CommunicationBeanDao getCommunicationBeanDao() {
		return communicationBeanDao;
	}

	public ContactBeanDao getContactBeanDao() {
		return contactBeanDao;
	}

	public FriendBeanDao getFriendBeanDao() {
		return friendBeanDao;
	}

	public CooperateBeanDao getCooperateBeanDao() {
		return cooperateBeanDao;
	}

	public NewFreindBeanDao getNewFreindBeanDao() {
		return newFreindBeanDao;
	}

	public SettingBeanDao getSettingBeanDao() {
		return settingBeanDao;
	}
	
	public CollectBeanDao getCollectBeanDao() {
		return collectBeanDao;
	}

	public LastDataBeanDao getLastDataBeanDao() {
		return lastDataBeanDao;
	}

	public PreferBeanDao getPreferBeanDao() {
		return preferBeanDao;
	}

	public CustomConfigBeanDao getCustomConfigBeanDao() {
		return customConfigBeanDao;
	}

	public MainItemBeanDao getMainItemBeanDao() {
		return mainItemBeanDao;
	}

	public NotifyBeanDao getNotifyBeanDao() {
		return notifyBeanDao;
	}

	public DocumentBeanDao getDocumentBeanDao() {
		return documentBeanDao;
	}

	public PublicNameDao getPublicNameDao() {
		return publicNameDao;
	}

	
	
}
