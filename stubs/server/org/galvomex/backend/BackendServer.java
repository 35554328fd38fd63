// Stand-in for the app's backend server (XMPP, custom actions, HTTP files), for tests and the start command.
package org.galvomex.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend server, which can't be had. It runs on this machine only:
 * <ul>
 * <li>the XMPP that Smack 3.2.1 speaks, on a plain socket without TLS or SASL (non-SASL
 * jabber:iq:auth login, in-band registration and password change, roster and subscription
 * presence with their properties, message relay and XEP-0013 offline messages, group-chat rooms
 * at conference.&lt;domain&gt;, IQs relayed between users for file transfer);</li>
 * <li>the app's custom IQ actions ({@code <request action=...>}, answered by {@link Actions} from
 * what the app itself sent earlier in the run, whatever domain they are addressed to);</li>
 * <li>the HTTP addresses the app uses: uploads under /fileUploadDown/, downloads of what was
 * uploaded or its operator published, and /plugins/presence/status.</li>
 * </ul>
 * All data is kept in memory. Users are told apart by the local part of their JID only. Start it
 * with {@link #main} (ports from the command line) or in-process with {@link #start}.
 */
public class BackendServer {
	/** The XMPP domain the stream announces; Smack takes it as the service name. */
	public static final String DOMAIN = "chat.example";
	static final String MUC = "http://jabber.org/protocol/muc";
	static final String OFFLINE = "http://jabber.org/protocol/offline";
	static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	final Actions actions = new Actions();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<Session> open = new ArrayList<Session>();
	private final Map<String, List<El>> offline = new HashMap<String, List<El>>();
	private final Map<String, List<El>> pending = new HashMap<String, List<El>>();
	private final Map<String, Room> rooms = new HashMap<String, Room>();
	/** HTTP downloads by path: uploads, and the operator's published files. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private ServerSocket xmpp;
	private HttpServer http;
	private volatile boolean stopped;

	/** Starts both listeners on this machine; a port of 0 takes a free one. */
	public static BackendServer start(int xmppPort, int httpPort) throws IOException {
		final BackendServer s = new BackendServer();
		InetAddress lo = InetAddress.getLoopbackAddress();
		s.xmpp = new ServerSocket(xmppPort, 50, lo);
		s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		s.http.createContext("/", x -> s.serveHttp(x));
		s.http.start();
		Thread t = new Thread(s::acceptLoop, "backend-accept");
		t.setDaemon(true);
		t.start();
		System.out.println("[backend] XMPP on 127.0.0.1:" + s.xmppPort() + ", HTTP on 127.0.0.1:" + s.httpPort()
				+ ", domain " + DOMAIN);
		return s;
	}

	public int xmppPort() {
		return xmpp.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		stopped = true;
		try {
			xmpp.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		synchronized (this) {
			for (Session s : open)
				s.close();
		}
	}

	/** The text-message code that registing_verify type 4 (or send_sms_code) "sent" to phone. */
	public String lastVerifyCode(String phone) {
		return actions.codes.get(phone);
	}

	/** Arguments: the XMPP port and the HTTP port (defaults 5222 and 8080). */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 5222, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!stopped) {
			try {
				final Session s = new Session(xmpp.accept());
				synchronized (this) {
					open.add(s);
				}
				Thread t = new Thread(s::run, "backend-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------- XMPP sessions

	final class Session {
		final Socket socket;
		Writer out;
		String user, jid;
		boolean available, fetched;
		long online;
		El presence;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				MXParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
					if (ev == XmlPullParser.START_TAG && p.getDepth() == 1) {
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
								+ " xmlns:stream='http://etherx.jabber.org/streams' id='" + UUID.randomUUID().toString().substring(0, 8)
								+ "' from='" + DOMAIN + "' version='1.0'><stream:features>"
								+ "<auth xmlns='http://jabber.org/features/iq-auth'/>"
								+ "<register xmlns='http://jabber.org/features/iq-register'/></stream:features>");
					} else if (ev == XmlPullParser.START_TAG) {
						El stanza = El.read(p);
						synchronized (BackendServer.this) {
							handle(this, stanza);
						}
					} else if (ev == XmlPullParser.END_TAG && p.getDepth() == 1) {
						break;
					}
				}
			} catch (Exception e) {
				// the client went away or sent something unreadable: end the session
			}
			synchronized (BackendServer.this) {
				gone(this);
			}
			close();
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void send(El stanza) {
			send(stanza.toString());
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void gone(Session s) {
		open.remove(s);
		for (Room r : rooms.values())
			for (Map.Entry<String, Session> o : new ArrayList<Map.Entry<String, Session>>(r.occupants.entrySet()))
				if (o.getValue() == s)
					leaveRoom(r, o.getKey());
		if (s.user != null && sessions.get(s.user) == s) {
			sessions.remove(s.user);
			if (s.available)
				broadcast(s, new El("presence").a("type", "unavailable").a("from", s.jid));
		}
	}

	private void handle(Session s, El st) {
		String to = st.attr("to");
		st.at.remove("from");
		if (s.user != null)
			st.at.put("from", s.jid);
		if ("iq".equals(st.name)) {
			iq(s, st, to);
		} else if (s.user == null) {
			return;
		} else if (to != null && domain(to).startsWith("conference.")) {
			room(s, st, to);
		} else if ("presence".equals(st.name)) {
			presence(s, st, to);
		} else if ("message".equals(st.name) && to != null && to.contains("@")) {
			message(s, st, local(to));
		}
	}

	// ---------------------------------------------------------------- IQ

	private void iq(Session s, El iq, String to) {
		String type = iq.attr("type");
		El q = iq.kids.isEmpty() ? new El("none") : iq.kids.get(0);
		boolean ask = "get".equals(type) || "set".equals(type);
		if ("request".equals(q.name) && ask) {
			El result = actions.run(q, s.user);
			if (result == null) {
				s.send(error(iq, 401, "auth", "not-authorized"));
				return;
			}
			s.send(reply(iq).add(result));
			pushNotices();
		} else if (s.user == null && !"jabber:iq:auth".equals(q.ns) && !"jabber:iq:register".equals(q.ns)) {
			if (ask)
				s.send(error(iq, 401, "auth", "not-authorized"));
		} else if (to != null && to.contains("@") && domain(to).startsWith("conference.")) {
			roomIq(s, iq, q, to);
		} else if (to != null && to.contains("/") && to.contains("@") && actions.user(local(to)) != null) {
			Session target = sessions.get(local(to));
			if (target != null)
				target.send(iq);
			else if (ask)
				s.send(error(iq, 503, "cancel", "service-unavailable"));
		} else if (!ask) {
			return;
		} else if ("jabber:iq:auth".equals(q.ns)) {
			auth(s, iq, q);
		} else if ("jabber:iq:register".equals(q.ns)) {
			register(s, iq, q);
		} else if ("jabber:iq:roster".equals(q.ns)) {
			roster(s, iq, q);
		} else if ("http://jabber.org/protocol/disco#info".equals(q.ns)) {
			El info = new El("query", q.ns).a("node", q.attr("node"));
			if (OFFLINE.equals(q.attr("node"))) {
				List<El> box = offline.get(s.user);
				info.add(new El("identity", q.ns).a("category", "automation").a("type", "message-list"));
				info.add(new El("feature", q.ns).a("var", OFFLINE));
				info.add(form("result", OFFLINE).add(field("number_of_messages", null,
						String.valueOf(box == null ? 0 : box.size()))));
			} else {
				info.add(new El("identity", q.ns).a("category", "server").a("type", "im").a("name", "backend"));
				for (String f : new String[] { q.ns, OFFLINE, "jabber:iq:register", "jabber:iq:roster" })
					info.add(new El("feature", q.ns).a("var", f));
			}
			s.send(reply(iq).add(info));
		} else if ("http://jabber.org/protocol/disco#items".equals(q.ns)) {
			s.send(reply(iq).add(new El("query", q.ns).a("node", q.attr("node"))));
		} else if (OFFLINE.equals(q.ns)) {
			List<El> box = offline.get(s.user);
			if (q.child("purge") != null) {
				offline.remove(s.user);
			} else if (q.child("fetch") != null && box != null) {
				s.fetched = true;
				for (El m : box)
					s.send(m.copy().add(new El("offline", OFFLINE).add(new El("item", OFFLINE).a("node", m.attr("id")))));
			}
			s.send(reply(iq));
		} else {
			s.send(error(iq, 501, "cancel", "feature-not-implemented"));
		}
	}

	/**
	 * Notices raised for users while they are online go to them at once, as a notify_list answer
	 * they did not ask for; those from before wait for the app's own notify_list.
	 */
	synchronized void pushNotices() {
		for (Session s : sessions.values()) {
			Map<String, String> u = actions.user(s.user);
			El r = new El("result", "ys:iq:request").a("action", "notify_list").a("resultCode", "1");
			if (s.available && u != null && !actions.notices(r, u.get("uid"), null, s.online).kids.isEmpty())
				s.send(new El("iq").a("type", "set").a("id", "notice" + actions.next()).a("to", s.jid).add(r));
		}
	}

	private void auth(Session s, El iq, El q) {
		String name = lower(q.text("username"));
		if ("get".equals(iq.attr("type"))) {
			s.send(reply(iq).add(new El("query", q.ns).add(new El("username", q.ns).t(name))
					.add(new El("password", q.ns)).add(new El("resource", q.ns))));
			return;
		}
		Map<String, String> u = actions.user(name);
		if (u == null || !u.get("password").equals(q.text("password"))) {
			s.send(error(iq, 401, "auth", "not-authorized"));
			return;
		}
		Session old = sessions.get(name);
		if (old != null && old != s) {
			sessions.remove(name);
			old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
			old.close();
		}
		s.user = name;
		s.jid = name + "@" + DOMAIN + "/" + (q.text("resource").isEmpty() ? "Smack" : q.text("resource"));
		sessions.put(name, s);
		s.send(reply(iq).a("to", s.jid));
	}

	/** In-band registration before login (every child kept), password change after. */
	private void register(Session s, El iq, El q) {
		if ("get".equals(iq.attr("type"))) {
			s.send(reply(iq).add(new El("query", q.ns).add(new El("username", q.ns)).add(new El("password", q.ns))));
			return;
		}
		String name = s.user != null ? s.user : lower(q.text("username"));
		Map<String, String> u = actions.user(name);
		if (name.isEmpty() || q.text("password").isEmpty()) {
			s.send(error(iq, 406, "modify", "not-acceptable"));
			return;
		} else if (s.user != null) {
			u.put("password", q.text("password"));
		} else if (u != null) {
			s.send(error(iq, 409, "cancel", "conflict"));
			return;
		} else {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (El c : q.kids)
				row.put(c.name, c.text);
			row.put("username", name);
			actions.register(row);
		}
		s.send(reply(iq));
	}

	// ---------------------------------------------------------------- roster and presence

	private void roster(Session s, El iq, El q) {
		if ("get".equals(iq.attr("type"))) {
			El list = new El("query", q.ns);
			for (Map<String, String> r : actions.all("roster", "owner", s.user))
				list.add(rosterItem(r));
			s.send(reply(iq).add(list));
			return;
		}
		for (El item : q.kids) {
			String contact = local(item.attr("jid"));
			Map<String, String> r = actions.rosterRow(s.user, contact);
			if ("remove".equals(item.attr("subscription"))) {
				String sub = r.get("sub");
				if (sub.equals("to") || sub.equals("both"))
					subscription(s.user, contact, "unsubscribe", null);
				if (sub.equals("from") || sub.equals("both"))
					subscription(s.user, contact, "unsubscribed", null);
				actions.del("roster", "owner", s.user, "jid", contact);
				push(s.user, r, true);
			} else {
				r.put("name", item.attr("name") == null ? "" : item.attr("name"));
				r.put("group", item.text("group"));
				push(s.user, r, false);
			}
		}
		s.send(reply(iq));
	}

	private El rosterItem(Map<String, String> r) {
		El item = new El("item", "jabber:iq:roster").a("jid", r.get("jid") + "@" + DOMAIN).a("name", r.get("name"))
				.a("subscription", r.get("sub")).a("ask", r.get("ask"));
		if (!r.get("group").isEmpty())
			item.add(new El("group", "jabber:iq:roster").t(r.get("group")));
		return item;
	}

	private void push(String owner, Map<String, String> r, boolean removed) {
		Session s = sessions.get(owner);
		if (s != null) {
			El item = rosterItem(r);
			if (removed)
				item.a("subscription", "remove").at.remove("ask");
			s.send(new El("iq").a("type", "set").a("id", "push" + actions.next()).a("to", s.jid)
					.add(new El("query", "jabber:iq:roster").add(item)));
		}
	}

	private void presence(Session s, El st, String to) {
		String type = st.attr("type");
		if (to != null && type != null && (type.startsWith("sub") || type.startsWith("unsub"))) {
			subscription(s.user, local(to), type, st);
		} else if (to != null && to.contains("@")) {
			Session target = sessions.get(local(to));
			if (target != null)
				target.send(st);
		} else if (type == null || "unavailable".equals(type)) {
			boolean first = !s.available && type == null;
			s.available = type == null;
			s.online = first ? System.currentTimeMillis() : s.online;
			s.presence = st;
			broadcast(s, st);
			if (first) {
				for (Map<String, String> r : actions.all("roster", "owner", s.user)) {
					Session c = sessions.get(r.get("jid"));
					if (c != null && c.available && (r.get("sub").equals("to") || r.get("sub").equals("both")))
						s.send(c.presence.copy().a("to", s.jid));
				}
				List<El> waiting = pending.remove(s.user);
				if (waiting != null)
					for (El p : waiting)
						s.send(p);
				List<El> box = s.fetched ? null : offline.remove(s.user);
				if (box != null)
					for (El m : box)
						s.send(m);
			}
		}
	}

	/** Sends a presence from s to every contact that is subscribed to it and online. */
	private void broadcast(Session s, El st) {
		for (Map<String, String> r : actions.all("roster", "owner", s.user)) {
			Session c = sessions.get(r.get("jid"));
			if (c != null && (r.get("sub").equals("from") || r.get("sub").equals("both")))
				c.send(st.copy().a("to", r.get("jid") + "@" + DOMAIN));
		}
	}

	/**
	 * The roster states of both sides change as the type says, and the presence goes to the
	 * contact as it was sent (Smack properties included), or waits for its next login.
	 */
	private void subscription(String from, String to, String type, El st) {
		if (actions.user(to) == null)
			return;
		// only the sender's own row is made here; the other side's is changed only if it exists
		Map<String, String> mine = actions.one("roster", "owner", from, "jid", to), theirs = actions.one("roster", "owner", to, "jid", from);
		if (mine == null && type.startsWith("subscribe"))
			mine = actions.rosterRow(from, to);
		if (type.equals("subscribe")) {
			if (!has(mine, "to"))
				mine.put("ask", "subscribe");
		} else if (type.equals("subscribed")) {
			// a "subscribed" that answers no pending request is dropped (RFC 6121 3.1.5)
			if (theirs == null || !"subscribe".equals(theirs.get("ask")))
				return;
			set(mine, "from", true);
			set(theirs, "to", true);
		} else if (type.equals("unsubscribe")) {
			set(mine, "to", false);
			set(theirs, "from", false);
		} else if (type.equals("unsubscribed")) {
			set(mine, "from", false);
			set(theirs, "to", false);
		} else {
			return;
		}
		if (mine != null)
			push(from, mine, false);
		if (theirs != null)
			push(to, theirs, false);
		El p = st != null ? st.copy() : new El("presence").a("type", type);
		p.a("from", from + "@" + DOMAIN).a("to", to + "@" + DOMAIN);
		Session target = sessions.get(to);
		if (target != null && target.available) {
			target.send(p);
			Session me = sessions.get(from);
			if (type.equals("subscribed") && me != null && me.available)
				target.send(me.presence.copy().a("to", to + "@" + DOMAIN));
		} else {
			queue(pending, to, p);
		}
	}

	private static boolean has(Map<String, String> r, String dir) {
		return r.get("sub").equals(dir) || r.get("sub").equals("both");
	}

	/** Adds or takes away one direction ("to" or "from") of a roster row's subscription. */
	private static void set(Map<String, String> r, String dir, boolean on) {
		if (r == null)
			return;
		String other = dir.equals("to") ? "from" : "to";
		boolean o = has(r, other);
		r.put("sub", on && o ? "both" : on ? dir : o ? other : "none");
		if (dir.equals("to"))
			r.remove("ask");
	}

	private void message(Session s, El m, String to) {
		Session target = sessions.get(to);
		if (target != null) {
			target.send(m);
		} else if (actions.user(to) != null && m.child("body") != null && !"groupchat".equals(m.attr("type"))
				&& !"error".equals(m.attr("type"))) {
			m.a("id", m.attr("id") != null ? m.attr("id") : "off" + actions.next());
			queue(offline, to, m);
		}
	}

	private static void queue(Map<String, List<El>> box, String user, El stanza) {
		List<El> list = box.get(user);
		if (list == null)
			box.put(user, list = new ArrayList<El>());
		list.add(stanza);
	}

	// ---------------------------------------------------------------- group chat

	static final class Room {
		String jid, subject;
		final Map<String, String> config = new LinkedHashMap<String, String>();
		final Map<String, Session> occupants = new LinkedHashMap<String, Session>();
		final Map<String, String> owners = new HashMap<String, String>();
	}

	private void room(Session s, El st, String to) {
		String bare = to.split("/")[0], nick = to.contains("/") ? to.substring(to.indexOf('/') + 1) : null;
		Room r = rooms.get(local(to));
		if ("presence".equals(st.name)) {
			if (nick == null)
				return;
			if ("unavailable".equals(st.attr("type"))) {
				if (r != null && r.occupants.get(nick) == s)
					leaveRoom(r, nick);
				return;
			}
			boolean created = r == null;
			if (created) {
				rooms.put(local(to), r = new Room());
				r.jid = bare;
				r.owners.put(s.user, "owner");
				r.config.put("muc#roomconfig_roomname", local(to));
			}
			Session other = r.occupants.get(nick);
			if (other != null && other.user != null && !other.user.equals(s.user)) {
				s.send(new El("presence").a("from", to).a("to", s.jid).a("type", "error")
						.add(new El("error").a("code", "409").a("type", "cancel").add(new El("conflict", STANZAS))));
				return;
			}
			for (Map.Entry<String, Session> o : r.occupants.entrySet())
				if (!o.getKey().equals(nick))
					s.send(occupant(r, o.getKey(), o.getValue(), new El("presence")).a("to", s.jid));
			r.occupants.put(nick, s);
			for (Map.Entry<String, Session> o : r.occupants.entrySet())
				if (o.getValue() != s)
					o.getValue().send(occupant(r, nick, s, new El("presence")).a("to", o.getValue().jid));
			El self = occupant(r, nick, s, new El("presence")).a("to", s.jid);
			self.child("x").add(new El("status", MUC + "#user").a("code", created ? "201" : "110"));
			s.send(self);
			if (r.subject != null)
				s.send(new El("message").a("type", "groupchat").a("from", r.jid).a("to", s.jid)
						.add(new El("subject").t(r.subject)));
			return;
		}
		if (r == null || !"message".equals(st.name))
			return;
		El x = st.child("x", MUC + "#user");
		if (x != null && x.child("invite") != null) {
			for (El inv : x.kids) {
				if (!"invite".equals(inv.name) || inv.attr("to") == null)
					continue;
				El m = new El("message").a("from", r.jid).a("to", inv.attr("to")).add(new El("x", MUC + "#user")
						.add(new El("invite", MUC + "#user").a("from", s.jid).add(new El("reason", MUC + "#user").t(inv.text("reason")))));
				Session target = sessions.get(local(inv.attr("to")));
				if (target != null && target.available)
					target.send(m);
				else if (actions.user(local(inv.attr("to"))) != null)
					queue(pending, local(inv.attr("to")), m);
			}
			return;
		}
		String from = null;
		for (Map.Entry<String, Session> o : r.occupants.entrySet())
			if (o.getValue() == s)
				from = o.getKey();
		if (from == null || !"groupchat".equals(st.attr("type")))
			return;
		if (st.child("subject") != null)
			r.subject = st.text("subject");
		for (Session o : r.occupants.values())
			o.send(st.copy().a("from", r.jid + "/" + from).a("to", o.jid));
	}

	private El occupant(Room r, String nick, Session s, El p) {
		String aff = r.owners.containsKey(s.user) ? "owner" : "none";
		p.a("from", r.jid + "/" + nick).add(new El("x", MUC + "#user").add(new El("item", MUC + "#user")
				.a("affiliation", aff).a("role", aff.equals("owner") ? "moderator" : "participant").a("jid", s.jid)));
		return p;
	}

	private void leaveRoom(Room r, String nick) {
		Session s = r.occupants.remove(nick);
		El p = occupant(r, nick, s, new El("presence").a("type", "unavailable"));
		s.send(p.copy().a("to", s.jid));
		for (Session o : r.occupants.values())
			o.send(p.copy().a("to", o.jid));
	}

	/** The owner form (every field GroupChatLoadFriendActivity sets) and its submission. */
	private void roomIq(Session s, El iq, El q, String to) {
		Room r = rooms.get(local(to));
		if (r == null) {
			s.send(error(iq, 404, "cancel", "item-not-found"));
		} else if ((MUC + "#owner").equals(q.ns) && "get".equals(iq.attr("type"))) {
			El f = form("form", MUC + "#roomconfig");
			f.add(field("muc#roomconfig_roomname", "text-single", r.config.get("muc#roomconfig_roomname")));
			String[] bools = { "muc#roomconfig_persistentroom", "muc#roomconfig_membersonly", "muc#roomconfig_allowinvites",
					"muc#roomconfig_enablelogging", "x-muc#roomconfig_reservednick", "x-muc#roomconfig_canchangenick",
					"x-muc#roomconfig_registration" };
			for (String b : bools)
				f.add(field(b, "boolean", r.config.containsKey(b) ? r.config.get(b) : "0"));
			El owners = field("muc#roomconfig_roomowners", "jid-multi", null);
			for (String o : r.owners.keySet())
				owners.add(new El("value", "jabber:x:data").t(o + "@" + DOMAIN));
			s.send(reply(iq).add(new El("query", q.ns).add(f.add(owners))));
		} else if ((MUC + "#owner").equals(q.ns) && "set".equals(iq.attr("type"))) {
			if (!r.owners.containsKey(s.user)) {
				s.send(error(iq, 403, "auth", "forbidden"));
				return;
			}
			El x = q.child("x", "jabber:x:data");
			for (El f : x == null ? new ArrayList<El>() : x.kids) {
				if (!"field".equals(f.name) || f.attr("var") == null)
					continue;
				if ("muc#roomconfig_roomowners".equals(f.attr("var"))) {
					for (El v : f.kids)
						r.owners.put(local(v.text), "owner");
				} else {
					r.config.put(f.attr("var"), f.text("value"));
				}
			}
			s.send(reply(iq));
		} else if ("http://jabber.org/protocol/disco#info".equals(q.ns)) {
			s.send(reply(iq).add(new El("query", q.ns)
					.add(new El("identity", q.ns).a("category", "conference").a("type", "text").a("name", r.config.get("muc#roomconfig_roomname")))
					.add(new El("feature", q.ns).a("var", MUC))));
		} else if ("get".equals(iq.attr("type")) || "set".equals(iq.attr("type"))) {
			s.send(error(iq, 501, "cancel", "feature-not-implemented"));
		}
	}

	// ---------------------------------------------------------------- stanza helpers

	private static El reply(El iq) {
		El r = new El("iq").a("type", "result").a("id", iq.attr("id")).a("to", iq.attr("from"));
		r.a("from", iq.attr("to"));
		return r;
	}

	private static El error(El iq, int code, String type, String condition) {
		El r = reply(iq).a("type", "error");
		return r.add(new El("error").a("code", String.valueOf(code)).a("type", type).add(new El(condition, STANZAS)));
	}

	private static El form(String type, String formType) {
		return new El("x", "jabber:x:data").a("type", type).add(field("FORM_TYPE", "hidden", formType));
	}

	private static El field(String var, String type, String value) {
		El f = new El("field", "jabber:x:data").a("var", var).a("type", type);
		return value == null ? f : f.add(new El("value", "jabber:x:data").t(value));
	}

	static String local(String jid) {
		return jid == null ? "" : lower(jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid.split("/")[0]);
	}

	static String domain(String jid) {
		String d = jid.contains("@") ? jid.substring(jid.indexOf('@') + 1) : jid;
		return d.split("/")[0].toLowerCase();
	}

	static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase();
	}

	// ---------------------------------------------------------------- HTTP

	private void serveHttp(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body;
			int status = 200;
			synchronized (this) {
				if ("POST".equals(x.getRequestMethod()) && path.startsWith("/fileUploadDown/")) {
					body = upload(path, x.getRequestHeaders().getFirst("Content-Type"), readAll(x.getRequestBody()));
				} else if (path.equals("/plugins/presence/status")) {
					String jid = query(x.getRequestURI().getRawQuery()).get("jid");
					Session s = sessions.get(local(jid));
					String xml = actions.user(local(jid)) == null ? "<presence type=\"error\" from=\"" + jid + "\"/>"
							: s == null || !s.available ? "<presence type=\"unavailable\" from=\"" + jid + "\"/>"
									: "<presence from=\"" + s.jid + "\" id=\"" + local(jid) + "\"><priority>0</priority></presence>";
					body = xml.getBytes(StandardCharsets.UTF_8);
				} else {
					body = files.get(path);
					if (body == null) {
						status = 404;
						body = new byte[0];
					}
				}
			}
			x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream os = x.getResponseBody();
			os.write(body);
			os.close();
		} finally {
			x.close();
		}
	}

	/**
	 * Keeps each uploaded file part under /fileUploadDown/files/&lt;n&gt;/&lt;name&gt; and answers
	 * {"result":"true","path":"&lt;that path&gt;"}. An androidupload also adds the file to the
	 * recommendation commendid at its index.
	 */
	private byte[] upload(String path, String type, byte[] data) {
		Map<String, String> fields = new HashMap<String, String>();
		List<String[]> parts = new ArrayList<String[]>();
		String raw = new String(data, StandardCharsets.ISO_8859_1);
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			fields.putAll(query(raw));
		} else {
			String delim = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
			String[] chunks = raw.split(java.util.regex.Pattern.quote(delim));
			for (String c : chunks) {
				int h = c.indexOf("\r\n\r\n");
				if (h < 0)
					continue;
				String head = c.substring(0, h), content = c.substring(h + 4, Math.max(h + 4, c.length() - 2));
				String name = headerParam(head, "name"), file = headerParam(head, "filename");
				if (file != null)
					parts.add(new String[] { name, file, content });
				else if (name != null)
					fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		String stored = "";
		for (String[] part : parts) {
			String name = new String(part[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
			stored = "/fileUploadDown/files/" + actions.next() + "/" + (name.isEmpty() ? "file" : name);
			byte[] bytes = part[2].getBytes(StandardCharsets.ISO_8859_1);
			files.put(stored, bytes);
			if (path.endsWith("/androidupload"))
				actions.attachFile(fields.get("commendid"), fields.get("index"), fields.get("filetype"), stored, name, bytes.length);
		}
		String json = stored.isEmpty() ? "{\"result\":\"false\"}" : "{\"result\":\"true\",\"path\":\"" + stored + "\"}";
		return json.getBytes(StandardCharsets.UTF_8);
	}

	private static String headerParam(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null)
			for (String kv : q.split("&"))
				if (kv.contains("="))
					m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
