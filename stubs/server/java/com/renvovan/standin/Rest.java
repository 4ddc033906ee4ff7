package com.renvovan.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renvovan.standin.Store.Group;
import com.renvovan.standin.Store.Res;
import com.renvovan.standin.Store.User;
import com.sun.net.httpserver.HttpExchange;

import java.lang.reflect.Type;
import java.util.*;
import java.util.function.Function;

/**
 * Stands in for the RainbowChat server's REST controller (HTTP_COMMON_CONTROLLER_URL + "rest_post"):
 * it reads the DataFromClient JSON the app posts, runs the job its processor/job/action ids name
 * against the {@link Store}, and answers with a DataFromServer JSON whose returnValue is the text
 * HttpRestHelper's parse methods and the screens read. Where a real server would notify someone
 * over IM, it calls ImServer.push.
 */
class Rest
{
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();
	private static final Map<String, Function<Rest, Object>> JOBS = new HashMap<>();

	final int p, j, a;
	final String raw, host;
	final Map<String, Object> m;
	final Store st = Store.get();
	/** IM notices of this job, sent once the store is unlocked. */
	final List<Object[]> pushes = new ArrayList<>();

	/** Thrown by a job to answer success=false with its message as returnValue. */
	static class Fail extends RuntimeException { Fail(String msg) { super(msg); } }

	private Rest(Map<String, Object> d, String host)
	{
		p = num(d.get("processorId")); j = num(d.get("jobDispatchId")); a = num(d.get("actionId"));
		raw = d.get("newData") == null ? null : String.valueOf(d.get("newData"));
		this.host = host;
		Map<String, Object> parsed = null;
		try { parsed = raw != null && raw.trim().startsWith("{") ? G.fromJson(raw, MAP) : null; } catch (RuntimeException e) { }
		m = parsed != null ? parsed : new HashMap<>();
	}

	/** Answers one posted DataFromClient; doInput false posts get the same answer, unread. */
	static String handle(String body, HttpExchange ex)
	{
		Map<String, Object> out = new LinkedHashMap<>();
		try
		{
			Rest r = new Rest(G.fromJson(body, MAP), ex.getRequestHeaders().getFirst("Host"));
			Function<Rest, Object> job = JOBS.get(r.p + "/" + r.j + "/" + r.a);
			if (job == null) job = JOBS.get(r.p + "/" + r.j);
			if (job == null) job = JOBS.get(String.valueOf(r.p));
			if (job == null) throw new Fail("unknown job " + r.p + "/" + r.j + "/" + r.a);
			Object v;
			synchronized (Store.get()) { v = job.apply(r); }
			for (Object[] x : r.pushes) ImServer.push((String) x[0], (String) x[1], (Integer) x[2], (String) x[3]);
			out.put("success", true);
			out.put("returnValue", v == null || v instanceof String ? v : G.toJson(v));
		}
		catch (RuntimeException e)
		{
			out.put("success", false);
			out.put("returnValue", e.getMessage());
		}
		return G.toJson(out);
	}

	//------------------------------------------------------------------ helpers
	static int num(Object o) { return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim()); }

	/** A payload value as text (Gson reads numbers as doubles: 1.0 → "1"). */
	String s(String k)
	{
		Object o = m.get(k);
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return o == null ? null : String.valueOf(o);
	}

	static boolean empty(String v) { return v == null || v.trim().isEmpty(); }

	static Map<String, Object> map(Object... kv)
	{
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	/** The {code, msg, data} answer of the account and settings jobs (RequestResBean and its kin). */
	static String reply(int code, String msg, Object data) { return G.toJson(map("code", code, "msg", msg, "data", data)); }

	User me(String k)
	{
		User u = st.user(s(k));
		if (u == null) throw new Fail("no such user: " + s(k));
		return u;
	}

	Group grp(String k)
	{
		Group g = st.group(s(k));
		if (g == null) throw new Fail("no such group: " + s(k));
		return g;
	}

	/** A user as a RosterElementEntity, seen by viewer (its remark, live state from the IM side); ImServer uses it too. An unset mail or phone is "" (AccountSetting compares them with ""). */
	static Map<String, Object> roster(User u, String viewer)
	{
		Map<String, Object> r = map("user_uid", u.uid, "nickname", u.nickname, "user_sex", u.sex, "user_birthday", u.birthday,
				"user_mail", u.mail == null ? "" : u.mail, "user_phone", u.phone == null ? "" : u.phone, "register_time", u.registerTime, "latest_login_time", u.lastLoginTime,
				"user_hobby_tag", u.hobby, "user_vip", u.vip, "whatsUp", u.whatsUp, "userDesc", u.userDesc,
				"userAvatarFileName", u.avatar, "maxFriend", "500", "vv_id", u.uid, "liveStatus", ImServer.isOnline(u.uid) ? 1 : 0);
		User v = Store.get().user(viewer);
		if (v != null && v.remarks.get(u.uid) != null) r.put("remarks", v.remarks.get(u.uid));
		return r;
	}

	List<Map<String, Object>> rosters(Collection<String> uids, String viewer)
	{
		List<Map<String, Object>> l = new ArrayList<>();
		for (String uid : uids) if (st.user(uid) != null) l.add(roster(st.user(uid), viewer));
		return l;
	}

	/** The update check answer (AutoUpdateInfoFromServer / VersionBean) for a client version. */
	Map<String, Object> update(String clientVersion)
	{
		int v;
		try { v = Integer.parseInt(clientVersion.trim()); } catch (RuntimeException e) { v = 0; }
		return map("needUpdate", v < st.latestVersionCode, "latestClientAPKVercionCode", String.valueOf(st.latestVersionCode),
				"latestClientAPKFileSize", (int) st.file("apk", st.latestApkFileName).toFile().length(),
				"latestClientAPKURL", "http://" + host + "/resources/BinaryDownloader?action=apk_d&file_name=" + st.latestApkFileName,
				"versionContent", st.latestVersionDesc);
	}

	void push(String to, String from, int typeu, Object data) { pushes.add(new Object[]{to, from, typeu, data instanceof String ? data : G.toJson(data)}); }

	/** Mail address or phone number of a code request (mail addresses compare in lower case). */
	String target() { return !empty(s("user_mail")) ? s("user_mail").trim().toLowerCase() : empty(s("user_phone")) ? null : s("user_phone").trim(); }

	Map<String, Object> group(Group g, String viewer)
	{
		User o = st.user(g.owner);
		return map("g_id", g.gid, "g_name", g.name, "g_owner_user_uid", g.owner, "g_owner_name", o == null ? null : o.nickname,
				"g_notice", g.notice, "g_notice_updateuid", g.noticeBy, "g_notice_updatetime", g.noticeTime, "g_member_count", g.members.size(),
				"create_time", g.createTime, "nickname_ingroup", g.members.get(viewer));
	}

	/** The [[uid, nickname], ...] list the group jobs carry in their "members" text. */
	List<String[]> memberPairs()
	{
		List<String[]> l = new ArrayList<>();
		for (List<Object> e : G.<List<List<Object>>>fromJson(s("members"), new TypeToken<List<List<Object>>>() {}.getType()))
			l.add(new String[]{String.valueOf(e.get(0)), e.size() > 1 ? String.valueOf(e.get(1)) : null});
		return l;
	}

	/** Tells every member but except about a group change (IM typeu 46..51). */
	void tellGroup(Group g, String except, int typeu, Object data)
	{
		for (String uid : new ArrayList<>(g.members.keySet())) if (!uid.equals(except)) push(uid, "0", typeu, data);
	}

	/** A group system line (IM typeu 47) shown in the group's chat. */
	void groupInfo(Group g, String except, String text) { tellGroup(g, except, 47, map("gid", g.gid, "m", text)); }

	//------------------------------------------------------------------ jobs
	static void job(String ids, Function<Rest, Object> f) { JOBS.put(ids, f); }

	static
	{
		// login: LoginInfo2 (fastjson: loginName, loginPsw, loginType, clientVersion, forcedOffline)
		job("1009", r -> {
			String name = r.s("loginName"), psw = r.s("loginPsw");
			User u = r.st.find(name);
			if (u != null && u.destroyed) return G.toJson(map("code", "-3"));
			if (empty(psw))
			{
				// a code login: the name must have come back with its verification code (1017)
				if (u == null || !r.st.verified.contains(name.toLowerCase())) return G.toJson(map("code", "-4"));
			}
			else if (u == null || !psw.equals(u.psw)) return "{}";
			if (ImServer.isOnline(u.uid) && !"1".equals(r.s("forcedOffline"))) return G.toJson(map("code", "-2"));
			u.token = UUID.randomUUID().toString();
			u.lastLoginTime = Store.now();
			Map<String, Object> me = r.roster(u, u.uid);
			me.put("token", u.token);
			me.put("isSafeetyOpen", u.securityCode != null);
			return map("update_info", r.update(r.s("clientVersion")), "authed_info", me);
		});
		job("-2", r -> { User u = r.st.user(r.s("uid")); if (u != null) u.token = null; return "1"; });
		job("1010", r -> r.update(r.raw));

		//-------------------------------------------------------------- account (1008/1)
		job("1008/1/7", r -> {
			String t = r.target();
			if (t == null || !r.st.verified.contains(t) || r.st.find(t) != null) return G.toJson(map("new_uid", "0"));
			User u = r.st.addUser(r.s("nickname"), r.s("user_psw"), empty(r.s("user_mail")) ? null : t, empty(r.s("user_mail")) ? t : null, r.s("user_sex"));
			return G.toJson(map("new_uid", u.uid));
		});
		job("1008/1/8", r -> {
			User u = r.me("uid");
			if (r.m.containsKey("nickName"))
			{
				boolean renamed = !Objects.equals(u.nickname, r.s("nickName"));
				u.nickname = r.s("nickName");
				u.sex = r.s("sex");
				if (renamed) for (String f : r.st.friendsOf(u.uid)) r.push(f, u.uid, 59, map("userID", u.uid, "nickName", u.nickname));
			}
			if (r.m.containsKey("user_birthday")) u.birthday = r.s("user_birthday");
			if (r.m.containsKey("user_hobby_tag")) u.hobby = r.s("user_hobby_tag");
			return "1";
		});
		job("1008/1/9", r -> {
			User u = r.me("uid");
			if (!Objects.equals(u.psw, r.s("old_psw"))) return "2";
			u.psw = r.s("psw");
			return "1";
		});
		job("1008/1/22", r -> { r.me("uid").whatsUp = r.s("whats_up"); return "1"; });
		job("1008/1/24", r -> { r.me("uid").userDesc = r.s("user_desc"); return "1"; });
		// account destruction (DestroyDto.DataDTO): 33 now, 34 after a period of inactivity, 35 read
		job("1008/1/33", r -> {
			User u = r.me("user_id");
			u.destroyed = true;
			u.token = null;
			for (String f : r.st.friendsOf(u.uid)) { r.st.unfriend(u.uid, f); r.push(f, "0", 70, map("friendUid", u.uid)); }
			for (Group g : r.st.groups.values()) g.members.remove(u.uid);
			return reply(1, "ok", map("user_id", u.uid, "destruction_time", ""));
		});
		job("1008/1/34", r -> {
			User u = r.me("user_id");
			u.destructionTime = r.s("destruction_time");
			return reply(1, "ok", map("user_id", u.uid, "destruction_time", u.destructionTime));
		});
		job("1008/1/35", r -> { User u = r.me("user_id"); return reply(1, "ok", map("user_id", u.uid, "destruction_time", u.destructionTime)); });

		//-------------------------------------------------------------- friends
		job("1008/2/7", r -> r.rosters(r.st.friendsOf(r.raw), r.raw));
		job("1008/3/7", r -> {
			r.st.mail(r.s("receiver_mail"), r.s("local_nickname") + " (" + r.s("local_mail") + ", id " + r.s("local_uid") + ") invites you to RainbowChat.");
			return "1";
		});
		job("1008/3/8", r -> {
			String viewer = r.s("user_id"), mode = r.s("inquiryMode");
			boolean byMail = "1".equals(r.s("use_mail"));
			User u = byMail ? r.st.find(r.s("friend_mail")) : r.st.find(r.s("friend_uid"));
			// no such user: no answer (the app offers to invite the mail); one hidden by the user's settings: ""
			if (u == null || u.destroyed || (byMail && !r.s("friend_mail").equalsIgnoreCase(u.mail))) return null;
			// the user's "how people can add me" settings (1019/1/2) decide who may find them how
			if (!u.uid.equals(viewer) && !r.st.areFriends(u.uid, viewer) && !"-1".equals(mode))
			{
				String way = byMail ? "mail" : "1".equals(mode) ? "card" : "2".equals(mode) ? "qrcode"
						: r.s("friend_uid").equals(u.phone) ? "phone" : "nickname";
				if ("0".equals(u.verify.get("all_refuse")) || "0".equals(u.verify.get(way))) return "";
			}
			return G.toJson(r.roster(u, viewer));
		});
		job("1008/3/9", r -> {
			User u = r.st.find(r.raw);
			for (Object v : r.m.values()) if (u == null) u = r.st.find(String.valueOf(v));
			if (u == null) throw new Fail("no such user");
			r.st.mail(u.mail != null ? u.mail : u.phone, "Your RainbowChat password is " + u.psw);
			return "1";
		});
		job("1008/3/23", r -> {
			String me = r.s("local_uid"), sex = r.s("sex_condition"), online = r.s("online_condition");
			List<String> hits = new ArrayList<>();
			for (User u : r.st.users.values())
				if (!u.destroyed && !u.uid.equals(me) && ("-1".equals(sex) || Objects.equals(sex, u.sex))
						&& ("-1".equals(online) || ("1".equals(online)) == ImServer.isOnline(u.uid))) hits.add(u.uid);
			Collections.shuffle(hits);
			return r.rosters(hits.subList(0, Math.min(20, hits.size())), me);
		});
		// add-friend requests that came while the user was away (ex10 = time, ex11 = greeting)
		job("1008/4/7", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, String[]> e : r.st.requests(r.raw).entrySet())
			{
				User u = r.st.user(e.getKey());
				if (u == null) continue;
				Map<String, Object> x = r.roster(u, r.raw);
				x.put("ex11", e.getValue()[0]);
				x.put("ex10", e.getValue()[1]);
				l.add(x);
			}
			return l;
		});
		job("1008/4/8", r -> r.st.takeOffline(r.s("user_uid"), r.s("from_user_uid")));
		job("1008/5/7", r -> {
			String me = r.s("local_uid"), f = r.s("friend_uid");
			if (!r.st.areFriends(me, f)) throw new Fail("not a friend");
			r.st.unfriend(me, f);
			r.push(f, me, 70, map("friendUid", me));
			return "1";
		});
		job("1008/5/9", r -> {
			User u = r.me("userID");
			if (!r.st.areFriends(u.uid, r.s("friendID"))) return G.toJson(map("code", "0"));
			u.remarks.put(r.s("friendID"), r.s("remarks"));
			return G.toJson(map("code", "1"));
		});

		//-------------------------------------------------------------- profile photos (type 0) and voices (type 1)
		job("1008/10/7", r -> {
			for (Iterator<Res> it = r.st.resources.iterator(); it.hasNext(); )
			{
				Res x = it.next();
				if (x.id.equals(r.s("resourceId")))
				{
					it.remove();
					r.st.file(x.type == 0 ? "photo" : "pvoice", x.fileName).toFile().delete();
					return "1";
				}
			}
			return "0";
		});
		job("1008/10/8", r -> {
			int[] n = new int[2];
			for (Res x : r.st.resources) if (x.uid.equals(r.s("user_uid"))) n[x.type]++;
			return map("photo_count", n[0], "pvoice_count", n[1]);
		});
		job("1008/10/9", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Res x : r.st.resources)
				if (x.uid.equals(r.s("user_uid")) && String.valueOf(x.type).equals(r.s("res_type")))
					l.add(map("resource_id", x.id, "user_uid", x.uid, "res_type", x.type, "res_file_name", x.fileName, "res_size", x.size, "create_time", x.time));
			return l;
		});
		job("1008/10/22", r -> {
			List<List<String>> l = new ArrayList<>();
			for (Res x : r.st.resources) if (x.uid.equals(r.s("user_uid")) && x.type == 0 && l.size() < 4) l.add(Collections.singletonList(x.fileName));
			return l;
		});

		//-------------------------------------------------------------- points and gifts (1012/21)
		job("1012/21/7", r -> String.valueOf(r.me("user_uid").score));
		job("1012/21/8", r -> {
			User from = r.me("src_uid"), to = r.me("dest_uid");
			Object[] gift = r.st.gifts.get(r.s("gift_ident"));
			if (gift == null) throw new Fail("no such gift");
			if (from.score < (Integer) gift[1]) return map("code", 0, "msg", "not enough points", "score", from.score);
			from.score -= (Integer) gift[1];
			Store.GiftRecord g = new Store.GiftRecord();
			g.from = from.uid; g.to = to.uid; g.ident = r.s("gift_ident"); g.time = Store.now();
			r.st.giftRecords.add(g);
			return map("code", 1, "msg", "ok", "score", from.score);
		});
		job("1012/21/9", r -> {
			User u = r.me("src_uid");
			int got = 0;
			for (Store.GiftRecord g : r.st.giftRecords)
				if (g.to.equals(u.uid) && !g.collected) { g.collected = true; got += (Integer) r.st.gifts.get(g.ident)[1]; }
			u.score += got;
			return map("code", 1, "msg", "ok", "score", u.score, "points", got);
		});
		job("1012/21/22", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Store.GiftRecord g : r.st.giftRecords)
				if (g.to.equals(r.s("local_uid")) && g.ident.equals(r.s("gif_ident")))
					l.add(map("src_uid", g.from, "nickname", r.st.user(g.from) == null ? null : r.st.user(g.from).nickname, "gift_ident", g.ident, "time", g.time));
			return l;
		});
		job("1012/21/23", r -> {
			Map<String, Integer> n = new LinkedHashMap<>();
			for (Store.GiftRecord g : r.st.giftRecords) if (g.to.equals(r.s("local_uid"))) n.merge(g.ident, 1, Integer::sum);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, Integer> e : n.entrySet()) l.add(map("gift_ident", e.getKey(), "gift_count", e.getValue()));
			return l;
		});
		job("1012/21/24", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, Object[]> e : r.st.gifts.entrySet())
				l.add(map("gift_ident", e.getKey(), "gift_name", e.getValue()[0], "price", e.getValue()[1], "res_drawable_id", e.getKey(), "res_dialogue", e.getValue()[2]));
			return l;
		});

		//-------------------------------------------------------------- big files: how much of this MD5 the server holds
		job("1015/23/7", r -> {
			String md5 = r.s("file_md5");
			String[] f = r.st.bigFiles.get(md5);
			long len = f == null ? 0 : r.st.file(f[0], f[1]).toFile().length();
			return map("file_md5", md5, "file_name", f == null ? null : f[1], "file_size", len, "exists", f != null && "1".equals(f[2]) ? "1" : "0");
		});

		//-------------------------------------------------------------- groups: reads (1016/25)
		job("1016/25/7", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Group g : r.st.groups.values()) if (g.members.containsKey(r.raw)) l.add(r.group(g, r.raw));
			return l;
		});
		job("1016/25/8", r -> r.group(r.grp("gid"), r.s("my_user_id")));
		job("1016/25/9", r -> {
			Group g = r.st.group(r.raw);
			if (g == null) throw new Fail("no such group: " + r.raw);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, String> e : g.members.entrySet())
			{
				User u = r.st.user(e.getKey());
				l.add(map("g_id", g.gid, "user_uid", e.getKey(), "nickname", u == null ? null : u.nickname, "nickname_ingroup", e.getValue(),
						"userAvatarFileName", u == null ? null : u.avatar, "is_owner", e.getKey().equals(g.owner) ? "1" : "0",
						"liveStatus", ImServer.isOnline(e.getKey()) ? 1 : 0));
			}
			return l;
		});

		//-------------------------------------------------------------- groups: changes (1016/24)
		job("1016/24/7", r -> {
			User owner = r.me("owner_uid");
			Group g = new Group();
			g.gid = String.valueOf(800000 + Integer.parseInt(r.st.newId())); g.owner = owner.uid; g.createTime = Store.date();
			g.members.put(owner.uid, owner.nickname);
			for (Map<String, Object> e : G.<List<Map<String, Object>>>fromJson(r.s("members"), new TypeToken<List<Map<String, Object>>>() {}.getType()))
			{
				User u = r.st.user(String.valueOf(e.get("user_uid")));
				if (u != null) g.members.put(u.uid, u.nickname);
			}
			if (g.members.size() < 2) return "0";
			StringBuilder n = new StringBuilder();
			for (String nick : g.members.values()) if (n.length() < 20) n.append(n.length() > 0 ? "、" : "").append(nick);
			g.name = n.toString();
			r.st.groups.put(g.gid, g);
			for (String uid : g.members.keySet())
				if (!uid.equals(owner.uid)) r.push(uid, "0", 46, map("inviteUid", owner.uid, "inviteNickName", owner.nickname, "groupInfo", r.group(g, uid)));
			return G.toJson(r.group(g, owner.uid));
		});
		job("1016/24/8", r -> {
			Group g = r.grp("gid");
			if (!g.members.containsKey(r.s("modify_by_uid"))) return "0";
			g.name = r.s("group_name");
			r.tellGroup(g, r.s("modify_by_uid"), 51, map("changedByUid", r.s("modify_by_uid"), "changedByNickName", r.s("modify_by_nickname"), "nnewGroupName", g.name, "gid", g.gid));
			return "1";
		});
		job("1016/24/9", r -> {
			Group g = r.grp("gid");
			if (!g.members.containsKey(r.s("user_uid"))) return "0";
			g.members.put(r.s("user_uid"), r.s("nickname_ingroup"));
			return "1";
		});
		job("1016/24/22", r -> {
			Group g = r.grp("g_id");
			if (!g.members.containsKey(r.s("g_notice_updateuid"))) return "0";
			g.notice = r.s("g_notice"); g.noticeBy = r.s("g_notice_updateuid"); g.noticeTime = Store.date();
			r.groupInfo(g, g.noticeBy, "New group notice: " + g.notice);
			return "1";
		});
		job("1016/24/23", r -> {
			Group g = r.grp("gid");
			String by = r.s("del_opr_uid");
			List<String[]> gone = r.memberPairs();
			boolean quit = gone.size() == 1 && gone.get(0)[0].equals(by);
			// only the owner removes others, and the owner leaves by transfer or dismissal
			if (quit ? by.equals(g.owner) || !g.members.containsKey(by) : !by.equals(g.owner)) return "0";
			for (String[] x : gone)
			{
				if (g.members.remove(x[0]) == null || x[0].equals(g.owner)) continue;
				if (!quit) r.push(x[0], "0", 49, map("gid", g.gid, "g_name", g.name, "del_opr_uid", by, "del_opr_nickname", r.s("del_opr_nickname")));
				r.tellGroup(g, null, 50, map("gid", g.gid, "user_uid", x[0], "nickname", x[1], "del_opr_uid", by, "del_opr_nickname", r.s("del_opr_nickname")));
			}
			return "1";
		});
		job("1016/24/24", r -> {
			Group g = r.grp("invite_to_gid");
			String by = r.s("invite_uid");
			if (!g.members.containsKey(by)) return "0";
			StringBuilder names = new StringBuilder();
			for (String[] x : r.memberPairs())
			{
				User u = r.st.user(x[0]);
				if (u == null || g.members.containsKey(u.uid)) continue;
				g.members.put(u.uid, u.nickname);
				names.append(names.length() > 0 ? ", " : "").append(u.nickname);
				r.push(u.uid, "0", 46, map("inviteUid", by, "inviteNickName", r.s("invite_nickname"), "groupInfo", r.group(g, u.uid)));
			}
			r.groupInfo(g, by, r.s("invite_nickname") + " invited " + names + " to the group");
			return "1";
		});
		job("1016/24/25", r -> {
			Group g = r.grp("g_id");
			if (!r.s("old_owner_uid").equals(g.owner) || !g.members.containsKey(r.s("new_owner_uid"))) return "0";
			g.owner = r.s("new_owner_uid");
			r.groupInfo(g, r.s("old_owner_uid"), r.s("new_owner_nickname") + " is now the group owner");
			return "1";
		});
		job("1016/24/26", r -> {
			Group g = r.grp("g_id");
			if (!r.s("owner_uid").equals(g.owner)) return "0";
			r.st.groups.remove(g.gid);
			r.tellGroup(g, g.owner, 48, map("gid", g.gid, "g_name", g.name, "owner_uid", g.owner, "owner_nickname", r.s("owner_nickname")));
			return "1";
		});

		//-------------------------------------------------------------- verification codes (1017/1): send 1 register, 4 login, 7 bind; check 2, 6, 8
		job("1017/1", r -> {
			String t = r.target();
			if (t == null) return reply(-1, "No mail address or phone number", null);
			User owner = r.st.find(t);
			boolean check = r.a == 2 || r.a == 6 || r.a == 8;
			if (!check || empty(r.s("code")))
			{
				int send = r.a == 2 ? 1 : r.a == 6 ? 4 : r.a == 8 ? 7 : r.a;
				if (send == 1 && owner != null) return reply(-1, "This account is already registered", null);
				if (send == 4 && (owner == null || owner.destroyed)) return reply(-1, "This account is not registered", null);
				if (send == 7 && owner != null && !owner.uid.equals(r.s("user_id"))) return reply(-1, "Already bound to another account", null);
				r.st.sendCode(t);
				return reply(1, "The code has been sent", null);
			}
			if (!r.st.checkCode(t, r.s("code").trim())) return reply(-1, "Wrong verification code", null);
			if (r.a == 8)
			{
				User u = r.me("user_id");
				if (empty(r.s("user_mail"))) u.phone = t; else u.mail = t;
			}
			return reply(1, "ok", null);
		});

		//-------------------------------------------------------------- app lock code (1018/27): 1 query, 2 set, 3 check, 4 clear
		job("1018/27", r -> {
			User u = r.me("user_uid");
			String code = r.s("user_securitycode");
			switch (r.a)
			{
				case 1: return u.securityCode != null ? reply(1, "安全码已经存在", null) : reply(0, "该用户没有设置安全码", null);
				case 2: if (empty(code)) return reply(-1, "Empty code", null); u.securityCode = code; return reply(1, "安全码设置成功", null);
				case 3: return u.securityCode == null ? reply(0, "该用户没有设置安全码", null)
						: u.securityCode.equals(code) ? reply(1, "密码正确", null) : reply(-1, "密码不正确", null);
				case 4: u.securityCode = null; return reply(1, "安全码已清除", null);
			}
			throw new Fail("unknown action " + r.a);
		});

		//-------------------------------------------------------------- privacy (1019/1): 1 read / 2 save "how people can add me", 3 read / 4 save destroy times
		job("1019/1", r -> {
			User u = r.me("user_id");
			Map<String, String> set = r.a <= 2 ? u.verify : u.destroy;
			if (r.a == 2 || r.a == 4)
				for (Map.Entry<String, Object> e : r.m.entrySet())
					if (!e.getKey().equals("user_id") && e.getValue() != null) set.put(e.getKey(), r.s(e.getKey()));
			Map<String, Object> d = map("user_id", u.uid);
			Collection<String> keys = r.a <= 2 ? Arrays.asList("all_refuse", "phone", "mail", "nickname", "qrcode", "card") : r.m.keySet();
			for (String k : keys) if (!k.equals("user_id")) d.put(k, set.getOrDefault(k, r.a <= 2 ? "1" : "0"));
			for (String k : set.keySet()) d.putIfAbsent(k, set.get(k));
			return reply(1, "ok", d);
		});

		job("1020/1", r -> reply(1, "ok", r.st.vpns));
	}
}
