package com.renvovan.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stands in for the RainbowChat server's database: every account, friendship, group, offline
 * message, setting and uploaded file lives here in memory (files in a temporary folder) for as
 * long as the stand-in runs. The HTTP side (Rest, FileServlets) and the IM side (ImServer) share
 * it through {@link #get()}. Callers lock on the instance ({@code synchronized (Store.get())}) when
 * they read and change several things together.
 */
public class Store
{
	private static Store instance = new Store();

	public static Store get() { return instance; }

	/** Drops all state (tests call it between runs). */
	public static synchronized void reset() { instance = new Store(); }

	public static class User
	{
		public String uid, psw, nickname, sex = "1", birthday, mail, phone, hobby, whatsUp, userDesc, avatar, vip = "0";
		public String registerTime, lastLoginTime, token, securityCode, destructionTime;
		public boolean destroyed;
		public int score = 100;
		/** Friend uid → the remark this user gave that friend. */
		public final Map<String, String> remarks = new HashMap<>();
		/** Who may find this user (1019/1/1-2): all_refuse, phone, mail, nickname, qrcode, card → "1"/"0". */
		public final Map<String, String> verify = new HashMap<>();
		/** File and message destroy time flags (1019/1/3-4). */
		public final Map<String, String> destroy = new HashMap<>();
	}

	public static class Group
	{
		public String gid, name, owner, notice, noticeBy, noticeTime, createTime;
		/** Member uid → nickname in this group, in joining order. */
		public final LinkedHashMap<String, String> members = new LinkedHashMap<>();
	}

	/** A photo (type 0) or voice (type 1) of a user's profile. */
	public static class Res
	{
		public String id, uid, fileName, time;
		public int type;
		public long size;
	}

	/** A gift one user gave another; collected once its points went to the receiver. */
	public static class GiftRecord
	{
		public String from, to, ident, time;
		public boolean collected;
	}

	/** A verification code, invite or password reminder a real server would send by SMS or mail. */
	public static class Mail
	{
		public final String to, text, code;
		Mail(String to, String text, String code) { this.to = to; this.text = text; this.code = code; }
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	/** uid → uids of that user's friends (kept both ways). */
	public final Map<String, Set<String>> friends = new HashMap<>();
	/** Receiver uid → (requester uid → {desc, time}) of the add-friend requests not answered yet. */
	public final Map<String, LinkedHashMap<String, String[]>> friendRequests = new HashMap<>();
	public final Map<String, Group> groups = new LinkedHashMap<>();
	/** uid → messages kept while that user was offline, in OfflineMsgDTO's fields. */
	public final Map<String, List<Map<String, Object>>> offline = new HashMap<>();
	public final List<Res> resources = new ArrayList<>();
	/** Gift catalogue: ident → {name, price, the line shown with it in the chat}. */
	public final Map<String, Object[]> gifts = new LinkedHashMap<>();
	public final List<GiftRecord> giftRecords = new ArrayList<>();
	/** Pending verification codes by target (mail or phone), and the targets that proved theirs. */
	public final Map<String, String> codes = new HashMap<>();
	/** Big files and short videos by MD5: {kind, file name, "1" once the last chunk arrived}. */
	public final Map<String, String[]> bigFiles = new HashMap<>();
	public final Set<String> verified = new HashSet<>();
	/** Everything sent "by SMS or mail", newest last: tests read codes here. */
	public final List<Mail> outbox = new ArrayList<>();
	/** VPN entries the 1020 list answers with. */
	public final List<Map<String, String>> vpns = new ArrayList<>();
	/** The client version the update check (1010) compares against, and its package. */
	public int latestVersionCode = 463;
	public String latestVersionDesc = "", latestApkFileName = "RainbowChat.apk";
	public final Path fileDir;
	private int nextUid = 400000, nextId = 1;

	Store()
	{
		try { fileDir = Files.createTempDirectory("standin-files"); }
		catch (IOException e) { throw new UncheckedIOException(e); }
		gift("g001", "Rose", 10, "A rose for you");
		gift("g002", "Cake", 20, "Something sweet for you");
		gift("g003", "Teddy bear", 50, "A hug from me");
		gift("g004", "Diamond ring", 100, "You shine brighter");
	}

	private void gift(String ident, String name, int price, String dialogue) { gifts.put(ident, new Object[]{name, price, dialogue}); }

	public static String now() { return String.valueOf(System.currentTimeMillis()); }

	public static String date() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	public synchronized String newId() { return String.valueOf(nextId++); }

	//------------------------------------------------------------------ users and tokens
	/** Creates an account and returns it; tests seed users with it too. */
	public synchronized User addUser(String nickname, String psw, String mail, String phone, String sex)
	{
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.nickname = nickname; u.psw = psw; u.mail = mail; u.phone = phone;
		if (sex != null) u.sex = sex;
		u.birthday = "1990-01-01";
		u.registerTime = date();
		users.put(u.uid, u);
		return u;
	}

	public synchronized User user(String uid) { User u = uid == null ? null : users.get(uid); return u == null || u.destroyed ? null : u; }

	/** The account a login name, mail or phone number names (destroyed ones too, so login can tell). */
	public synchronized User find(String name)
	{
		if (name == null || name.isEmpty()) return null;
		for (User u : users.values())
			if (name.equals(u.uid) || name.equalsIgnoreCase(u.mail) || name.equals(u.phone)) return u;
		return null;
	}

	/** The IM login check: the token the HTTP login (1009) issued to this uid. */
	public synchronized boolean checkToken(String uid, String token)
	{
		User u = user(uid);
		return u != null && u.token != null && u.token.equals(token);
	}

	//------------------------------------------------------------------ friends
	public synchronized Set<String> friendsOf(String uid) { return new LinkedHashSet<>(friends.getOrDefault(uid, Collections.emptySet())); }

	public synchronized boolean areFriends(String a, String b) { return friends.getOrDefault(a, Collections.emptySet()).contains(b); }

	public synchronized void makeFriends(String a, String b)
	{
		friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
		friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
		requests(a).remove(b);
		requests(b).remove(a);
	}

	public synchronized void unfriend(String a, String b)
	{
		friends.getOrDefault(a, new HashSet<>()).remove(b);
		friends.getOrDefault(b, new HashSet<>()).remove(a);
	}

	public synchronized LinkedHashMap<String, String[]> requests(String toUid) { return friendRequests.computeIfAbsent(toUid, k -> new LinkedHashMap<>()); }

	/** Keeps an add-friend request until the receiver answers it (IM 8 / 9). */
	public synchronized void addFriendRequest(String from, String to, String desc) { requests(to).put(from, new String[]{desc, now()}); }

	/** Drops a request; true when there was one. Accepting also calls makeFriends. */
	public synchronized boolean removeFriendRequest(String from, String to) { return requests(to).remove(from) != null; }

	//------------------------------------------------------------------ groups
	public synchronized List<String> groupMembers(String gid)
	{
		Group g = groups.get(gid);
		return g == null ? new ArrayList<>() : new ArrayList<>(g.members.keySet());
	}

	public synchronized Group group(String gid) { return gid == null ? null : groups.get(gid); }

	//------------------------------------------------------------------ offline messages
	/** Keeps a message for a user who is offline; msg holds OfflineMsgDTO's fields. */
	public synchronized void addOffline(String toUid, Map<String, Object> msg) { offline.computeIfAbsent(toUid, k -> new ArrayList<>()).add(msg); }

	/** Takes (and forgets) a user's offline messages, only those from fromUid when it is given. */
	public synchronized List<Map<String, Object>> takeOffline(String uid, String fromUid)
	{
		List<Map<String, Object>> all = offline.getOrDefault(uid, new ArrayList<>()), out = new ArrayList<>();
		for (Iterator<Map<String, Object>> it = all.iterator(); it.hasNext(); )
		{
			Map<String, Object> m = it.next();
			if (fromUid == null || fromUid.equals(m.get("user_uid"))) { out.add(m); it.remove(); }
		}
		return out;
	}

	//------------------------------------------------------------------ codes and mail
	/** Makes a 6-digit code for a mail address or phone number and "sends" it to the outbox. */
	public synchronized String sendCode(String target)
	{
		String code = String.format("%06d", new Random().nextInt(1000000));
		codes.put(target, code);
		outbox.add(new Mail(target, "Your verification code is " + code, code));
		return code;
	}

	/** True when code is the one sent to target; the target then counts as proved. */
	public synchronized boolean checkCode(String target, String code)
	{
		if (code == null || !code.equals(codes.get(target))) return false;
		codes.remove(target);
		verified.add(target);
		return true;
	}

	public synchronized void mail(String to, String text) { outbox.add(new Mail(to, text, null)); }

	/** The last code sent to target, as the user would read it from the SMS or mail. */
	public synchronized String lastCode(String target)
	{
		for (int i = outbox.size() - 1; i >= 0; i--)
			if (outbox.get(i).code != null && outbox.get(i).to.equals(target)) return outbox.get(i).code;
		return null;
	}

	//------------------------------------------------------------------ files
	/** Where an upload of this kind (image, voice, photo, pvoice, location, avatar, bigfile, video, videothumb, doc, apk) is kept. */
	public Path file(String kind, String name)
	{
		try { Path d = Files.createDirectories(fileDir.resolve(kind)); return d.resolve(Path.of(name).getFileName().toString()); }
		catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public void putFile(String kind, String name, byte[] data)
	{
		try { Files.write(file(kind, name), data); }
		catch (IOException e) { throw new UncheckedIOException(e); }
	}
}
