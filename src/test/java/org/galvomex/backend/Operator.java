package org.galvomex.backend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For the tests: what the backend's operator does and the app cannot, done on the stand-in's store
 * (gift kinds, a published app version, money put on an account, a pay password already set,
 * notices), and the last lottery draw it made.
 */
public final class Operator
{
	private Operator()
	{
	}

	/** A gift kind the gift screens offer (id above 1; 1 is cash). */
	public static void giftKind(BackendServer server, int id, String typename, int typevalue, String currency)
	{
		Map<String, String> kind = new HashMap<String, String>();
		kind.put("id", String.valueOf(id));
		kind.put("typename", typename);
		kind.put("typevalue", String.valueOf(typevalue));
		kind.put("currency", currency);
		kind.put("description", typename);
		server.actions.add("accounttype", kind);
	}

	/** A new version of the app: its code, its update log ("|" between lines) and the file, served for download. */
	public static void publishVersion(BackendServer server, int versioncode, String updatelog, byte[] file)
	{
		String path = "/fileUploadDown/files/" + server.actions.next() + "/app.apk";
		synchronized (server) {
			server.files.put(path, file);
		}
		Map<String, String> version = new HashMap<String, String>();
		version.put("versioncode", String.valueOf(versioncode));
		version.put("updatelog", updatelog);
		version.put("downloadurl", "http://127.0.0.1:" + server.httpPort() + path);
		server.actions.add("version", version);
	}

	/** Puts amount of one kind (1 = cash) on uid's account. */
	public static void credit(BackendServer server, String uid, int type, int amount)
	{
		Map<String, String> balance = server.actions.one("balance", "uid", uid, "accounttype", String.valueOf(type));
		if (balance == null) {
			balance = new HashMap<String, String>();
			balance.put("uid", uid);
			balance.put("accounttype", String.valueOf(type));
			balance.put("amount", "0");
			server.actions.add("balance", balance);
		}
		balance.put("amount", String.valueOf(Integer.parseInt(balance.get("amount")) + amount));
	}

	/** The pay password (as the app sends it, MD5) set for uid. */
	public static void payPassword(BackendServer server, String uid, String md5)
	{
		server.actions.one("user", "uid", uid).put("_paypwd", md5);
	}

	/** A notice the operator writes (33401 system, 33403 help, 33404 recommendation, 33407 direct return) to username. */
	public static void notice(BackendServer server, String username, String typeid, String message)
	{
		Map<String, String> entry = new HashMap<String, String>();
		entry.put("message", message);
		server.actions.notify(server.actions.user(username).get("uid"), typeid, entry);
		server.pushNotices();
	}

	/** uid's latest lottery draw (number, winnumber, rewardamount), or null. */
	public static Map<String, String> lastDraw(BackendServer server, String uid)
	{
		List<Map<String, String>> draws = server.actions.all("draw", "uid", uid);
		return draws.isEmpty() ? null : draws.get(draws.size() - 1);
	}
}
