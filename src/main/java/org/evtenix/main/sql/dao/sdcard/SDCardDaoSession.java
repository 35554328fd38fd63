/*
 * Builds a greenDAO session over the master's database. Each DAO's config is cloned from the
 * master's map and given its own identity scope of the requested type, and the four DAOs are then
 * created on those copies and registered with the session. The getters return these instances, and
 * clear empties all four caches.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class SDCardDaoSession extends AbstractDaoSession{

    /**
     * These are cloned copies, so each identity cache belongs to this session and is not shared
     * with other sessions from the same master.
     */
    private final DaoConfig chatBeanDaoConfig;
    private final DaoConfig commendReadBeanDaoConfig;
    private final DaoConfig commendBeanDaoConfig;
    private final DaoConfig publicCommendBeanDaoConfig;//返回出来的数据类型还是commend

    private final ChatBeanDao chatBeanDao;
    private final CommendReadBeanDao commendReadBeanDao;
    private final CommendBeanDao commendBeanDao;
    private final PublicCommendBeanDao publicCommendBeanDao;

	public SDCardDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		chatBeanDaoConfig = daoConfigMap.get(ChatBeanDao.class).clone();
        chatBeanDaoConfig.initIdentityScope(type);

        commendReadBeanDaoConfig = daoConfigMap.get(CommendReadBeanDao.class).clone();
        commendReadBeanDaoConfig.initIdentityScope(type);

        commendBeanDaoConfig = daoConfigMap.get(CommendBeanDao.class).clone();
        commendBeanDaoConfig.initIdentityScope(type);

        publicCommendBeanDaoConfig = daoConfigMap.get(PublicCommendBeanDao.class).clone();
        publicCommendBeanDaoConfig.initIdentityScope(type);
        
		
		chatBeanDao = new ChatBeanDao(chatBeanDaoConfig, this);
		commendReadBeanDao = new CommendReadBeanDao(commendReadBeanDaoConfig, this);
		commendBeanDao = new CommendBeanDao(commendBeanDaoConfig, this);
		publicCommendBeanDao = new PublicCommendBeanDao(publicCommendBeanDaoConfig, this);

        // The last two registrations both use CommendBean.class as the key, so the session's
        // entity-class lookup resolves CommendBean to publicCommendBeanDao. Use the getters to
        // reach commendBeanDao.
        registerDao(ChatBean.class, chatBeanDao);
        registerDao(CommendReadBean.class, commendReadBeanDao);
        registerDao(CommendBean.class, commendBeanDao);
        registerDao(CommendBean.class, publicCommendBeanDao);
	}
	
	 /**
	  * Dropping the cached entities makes later loads through this session read rows from the
	  * database again.
	  */
	 public void clear() {
	        chatBeanDaoConfig.getIdentityScope().clear();
	        commendReadBeanDaoConfig.getIdentityScope().clear();
	        commendBeanDaoConfig.getIdentityScope().clear();
	        publicCommendBeanDaoConfig.getIdentityScope().clear();
	    }

	 public ChatBeanDao getChatBeanDao() {
	        return chatBeanDao;
	    }
		public CommendReadBeanDao getCommendReadBeanDao() {
			return commendReadBeanDao;
		}
		public CommendBeanDao getCommendBeanDao() {
			return commendBeanDao;
		}
		public PublicCommendBeanDao getPublicCommendBeanDao() {
			return publicCommendBeanDao;
		}

}
