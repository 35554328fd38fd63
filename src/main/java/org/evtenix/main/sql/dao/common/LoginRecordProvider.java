/*
 * Keeps the local table of login records: one row per username holding password, role, login flag,
 * login count and timestamps, reached through one shared instance. getInstance builds that
 * instance from the application's common DAO session and registers it with the application's
 * observable. Any notification drops the instance, so the next getInstance call rebinds to the
 * current session. Most methods find a row by the lowercased username, change some fields and
 * write the row back, while the Islogin flag marks which rows count as logged in. Every method
 * catches its own exceptions, so a failure shows only as a printed stack trace and a default
 * result.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 登录记录
 */
public class LoginRecordProvider implements Observer {
	public final static String TAG = "LoginRecordProvider";
	private CommonDaoSession mDaoSession;

	/**
	 * Shared instance; update(Observable, Object) resets it to null, after which getInstance
	 * builds a new one.
	 */
	private static LoginRecordProvider instance;
	private LoginBeanDao dao;
	private static Context appContext;

	public static LoginRecordProvider getInstance(Context context) {
		if (instance == null) {
			instance = new LoginRecordProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			// The session and DAO are fetched once per instance and stay bound until an observer
			// notification discards the instance.
			instance.mDaoSession = MainApplication.getCommonDaoSession(context);
			instance.dao = instance.mDaoSession.getLoginBeanDao();
			// Registering here lets an application-wide notification clear this instance.
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	public void insert(final LoginBean bean) {
		try {
			if (bean != null) {
				// Inserts only when no row matches the lowercased name, so a username already on
				// record makes this call do nothing.
				if (!isExist(bean.getUsername())) {
					dao.insertOrReplace(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改某条记录里的usercode
	 * 
	 * @param bean
	 */
	public void updateUsercode(LoginBean bean) {
		if (bean != null) {
			try {
				LogUtils.sql();
				QueryBuilder<LoginBean> builder = dao.queryBuilder();

				// The lookup compares against the name lowercased with Locale.CHINA, so only rows
				// stored in that form match; a null username throws here and is caught below.
				builder.where(LoginBeanDao.Properties.Username.eq(bean
						.getUsername().toLowerCase(Locale.CHINA)));

				// unique() returns null when no row matches and fails when several do; in both
				// cases nothing is written.
				LoginBean tmpBean = builder.unique();

				if (tmpBean != null) {
					tmpBean.setUsercode(bean.getUsercode()); // 更新usercode
					dao.update(tmpBean);
					LogUtils.d(TAG, "更新usercode状态：" + bean.getUsername());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改某条记录里的密码
	 */
	public void updatePasswordByName(String username, String password) {
		try {
			LogUtils.sql();
			LogUtils.d(TAG, "updatePasswordByName-----");
			QueryBuilder<LoginBean> builder = dao.queryBuilder();

			builder.where(LoginBeanDao.Properties.Username.eq(username
					.toLowerCase(Locale.CHINA)));

			LoginBean tmpBean = builder.unique();

			if (tmpBean != null) {
				tmpBean.setPassword(password); // 更新登录密码
				dao.update(tmpBean);
				LogUtils.d(TAG, "更新密码：" + username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改某条记录里的角色ID
	 */
	public void updateUserTypeByName(String username, Integer usertype) {
		try {
			LogUtils.sql();
			LogUtils.d(TAG, "updateUserTypeByName-----");
			QueryBuilder<LoginBean> builder = dao.queryBuilder();

			builder.where(LoginBeanDao.Properties.Username.eq(username
					.toLowerCase(Locale.CHINA)));

			LoginBean tmpBean = builder.unique();

			if (tmpBean != null) {
				tmpBean.setUsertype(usertype); // 更新角色
				dao.update(tmpBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否存在该用户
	 * 
	 * @param username
	 * @return
	 */
	public boolean isExist(String username) {
		boolean result = false;
		try {
			LogUtils.sql();
			LogUtils.d(TAG, "isExist-----");
			LogUtils.d(TAG, "是否存在用户名：" + username);
			result = dao.isExist(LoginBeanDao.Properties.Username
					.eq(username.toLowerCase(Locale.CHINA)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 是否有登录的用户
	 * 
	 * @return
	 */
	public boolean hasLogin( ) {
		boolean result = false;
		try {
			LogUtils.sql();
			LogUtils.d(TAG, "hasLogin-----");
			LogUtils.d(TAG, "是否有登录的用户：" );
			// True when at least one row has Islogin = 1, which updateLoginStatusAndPassword sets
			// and logout and update(LoginBean) clear.
			result = dao.isExist(LoginBeanDao.Properties.Islogin.eq(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 更新某条登录记录
	 * 
	 * @param bean
	 */
	public void update(LoginBean bean) {
		if (bean != null) {
			try {
				LogUtils.sql();
				QueryBuilder<LoginBean> builder = dao.queryBuilder();

				builder.where(LoginBeanDao.Properties.Username.eq(bean
						.getUsername().toLowerCase(Locale.CHINA)));

				LoginBean tmpBean = builder.unique();

				if (tmpBean != null) {
					// Marks the row not logged in and resets its role, while counting one more
					// login and stamping the time; updateLoginStatusAndPassword is the path that
					// sets the flag to 1.
					tmpBean.setIslogin(0); // 设置当前状态为未登录
					tmpBean.setUsertype(0); // 重置角色
					// getNum() is unboxed here, so a row with a null count throws and the catch
					// skips the whole update.
					tmpBean.setNum(tmpBean.getNum() + 1); // 累加登录次数
					tmpBean.setLastlogintime(System.currentTimeMillis()); // 设置本次登录时间
					tmpBean.setPassword(bean.getPassword()); // 更新登录密码
					dao.update(tmpBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新登录状态及登录密码
	 * 
	 * @param bean
	 */
	public void updateLoginStatusAndPassword(LoginBean bean) {
		if (bean != null) {
			try {
				LogUtils.d(TAG, "updateLoginStatusAndPassword-----");
				LogUtils.sql();
				QueryBuilder<LoginBean> builder = dao.queryBuilder();

				builder.where(LoginBeanDao.Properties.Username.eq(bean
						.getUsername().toLowerCase(Locale.CHINA)));

				LoginBean tmpBean = builder.unique();

				if (tmpBean != null) {
					tmpBean.setLastlogintime(System.currentTimeMillis()); // 设置上次登录时间
					// Setting Islogin to 1 is what getLoggingUser, hasLogin and judgeTimeByMs
					// later look for.
					tmpBean.setIslogin(1); // 设置当前状态为已登录
					tmpBean.setPassword(bean.getPassword()); // 更新登录密码
					dao.update(tmpBean);
				}
				LogUtils.d(TAG, "更新登录信息：");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新手机联系人读取时间
	 * 
	 * @param username
	 */
	public void updateModifyTime(final String username) {
		try {
			LogUtils.sql();
			QueryBuilder<LoginBean> builder = dao.queryBuilder();

			builder.where(LoginBeanDao.Properties.Username.eq(username
					.toLowerCase(Locale.CHINA)));

			LoginBean tmpBean = builder.unique();

			if (tmpBean != null) {
				tmpBean.setModifytime(System.currentTimeMillis()); // 设置上次读取通讯录时间
				// The login count is raised here too, so once this runs for a user whose count was
				// 0, isFirstLogin no longer reports a first login.
				tmpBean.setNum(tmpBean.getNum() + 1); // 累加登录次数
				dao.update(tmpBean);
			}
			LogUtils.d(TAG, "更新手机联系人读取时间：");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除密码
	 * 
	 * @param username
	 */
	public void clearPassword(final String username) {
		try {
			LogUtils.sql();
			QueryBuilder<LoginBean> builder = dao.queryBuilder();

			builder.where(LoginBeanDao.Properties.Username.eq(username
					.toLowerCase(Locale.CHINA)));

			LoginBean tmpBean = builder.unique();

			if (tmpBean != null) {
				// An empty string, not null, is stored as the cleared password.
				tmpBean.setPassword(""); // 清除当前登录密码
				dao.update(tmpBean);
			}
			LogUtils.d(TAG, "清除密码：" + username);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除登录状态 有可能多个
	 */
	public void logout() {
		try {
			LogUtils.sql();
			LogUtils.d(TAG, "清除登录状态--logout-----");
			QueryBuilder<LoginBean> builder = dao.queryBuilder();

			// Clears every row flagged as logged in, not just one, since the flag may be set on
			// several.
			builder.where(LoginBeanDao.Properties.Islogin.eq(1));

			List<LoginBean> tmpList = builder.list();

			LoginBean tmpBean = null;

			if (tmpList != null && !tmpList.isEmpty()) {
				for (int i = 0; i < tmpList.size(); i++) {
					tmpBean = tmpList.get(i);
					tmpBean.setIslogin(0); // 清除当前登录状态
					dao.update(tmpBean);
					// 设置全局用户名
					MainApplication.getInstance().setUsername(
							tmpBean.getUsername());
				}
			}
			LogUtils.d(TAG, "清除登录状态--logout-----");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前登录信息
	 * 
	 * @return
	 */
	public LoginBean getLoggingUser() {
		LoginBean bean = null;
		try {
			LogUtils.d(TAG, "getLoggingUser-----");
			LogUtils.sql();
			LogUtils.d(TAG, "获取登录信息");
			QueryBuilder<LoginBean> builder = dao.queryBuilder();

			builder.where(LoginBeanDao.Properties.Islogin.eq(1));
			// With more than one logged-in row unique() fails and the catch leaves null, the same
			// result as no logged-in user.
			bean = builder.unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 查询所有
	 * 
	 * @return
	 */
	public List<LoginBean> getAllList() {
		List<LoginBean> list = null;
		try {
			LogUtils.d(TAG, "加载所有数据");
			list = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取上次登录信息
	 * 
	 * @return
	 */
	public LoginBean getLastLogin() {
		LoginBean bean = null;
		try {
			LogUtils.d(TAG, "getLastLogin-----");
			LogUtils.sql();
			QueryBuilder<LoginBean> builder = dao.queryBuilder();
			// Newest Lastlogintime first and limited to one row, so unique() yields the most
			// recent login, or null on an empty table.
			builder.orderDesc(LoginBeanDao.Properties.Lastlogintime); // 按登录时间倒序
			builder.limit(1);
			LogUtils.d(TAG, "上次登录-");
			bean = builder.unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 是否需要导入通讯录联系人
	 * 
	 * @return
	 */
	public Boolean isNeedModify(String username) {
		Boolean bool = false;
		try {
			// 判断是否首次登录
			if (isFirstLogin(username)) {
				bool = true;
			} else {
				LogUtils.d(TAG, "是否需要更新通讯录联系人");
				// 86400 seconds is one day: judgeTimeByMs turns it into 86,400,000 ms and returns
				// true while the gap is within that, so the negation asks for an import once the
				// gap exceeds a day; no logged-in row or a missing time also gives true here.
				bool = !judgeTimeByMs(86400); // 超过一天要不要更新
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}

	/**
	 * 是否是首次登录
	 * 
	 * @param username
	 * @return
	 */
	public boolean isFirstLogin(String username) {
		boolean result = false;
		try {
			LogUtils.sql();
			// A first login means a row with this lowercased name and a login count of 0; an
			// unknown user gives false.
			result = dao.isExist(LoginBeanDao.Properties.Username
					.eq(username.toLowerCase(Locale.CHINA)),
					LoginBeanDao.Properties.Num.eq(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/****
	 * 判断上次登录时间与上次读取通讯录时间的差值是否在设置时间内
	 * 
	 * @param time 秒数
	 * @return
	 */
	public boolean judgeTimeByMs(int time) {
		boolean result = false;
		try {
			LogUtils.d(TAG, "judgeTimeByMs：=" + time);
			QueryBuilder<LoginBean> builder = dao.queryBuilder();
			builder.where(LoginBeanDao.Properties.Islogin.eq(1));

			LoginBean temp = builder.unique();
			if (temp != null) {
				if (temp.getLastlogintime() != null
						&& temp.getModifytime() != null) {
					// Seconds are widened to milliseconds with 1000L so large values do not
					// overflow int; e.g. time 86400, last login 90,000,000 and modify time
					// 2,000,000 gives a gap of 88,000,000 > 86,400,000, so the result is false.
					if (temp.getLastlogintime() - temp.getModifytime() > time * 1000L) { // 登录时间减去读取时间超过设定时间
						result = false;
					} else {
						result = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Any notification from the observed object unregisters this instance and clears the shared
	 * reference, so the next getInstance call builds a fresh one with a newly fetched session; the
	 * data argument is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		LogUtils.d(TAG, "update  instance = null：");
		observable.deleteObserver(this);
		instance = null;
	}

}
