/*
 * start binds the listening socket, makes one RSA key pair shared by all connections and accepts
 * on a daemon thread, which gives each socket its own serve thread. serve parses one JSON packet
 * per line, and a refused login or a logout ends it. Only DATA from the connection that conns
 * holds for its uid is decrypted with the private key and passed to data, then acknowledged when
 * marked QoS. data branches on typeu and answers through deliver, whose false result (recipient
 * absent or its key not yet known) is the cue to keep a message in the Store. When serve ends it
 * unregisters the connection and, if its key was known, tells friends it left.
 */
package com.renvovan.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.standin.Store.Group;
import com.renvovan.standin.Store.User;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;

/**
 * Stands in for the RainbowChat IM server (MobileIMSDK's server side and the app's message logic)
 * on port 9903: the other end of the client SDK stand-in (stubs/java, net.renvovan.mobileimsdk),
 * one Protocal as JSON per line each way (type 0 login, 1 login answer, 2 data, 3 ack, 4 error,
 * 5 logout; typeu holds the code of 1 and 4).
 * <ul>
 * <li>Login checks uid and token (Store.checkToken: the HTTP login 1009 issued it), answers 0 and
 * sends the server's RSA public key as error 302; the client's key comes back as typeu 99, and from
 * then on the user is online: friends get typeu 1 (and 2 when it goes). A second login of a uid
 * sends the first connection error 303, which gets nothing more.</li>
 * <li>Data arrives encrypted with the server's key and leaves encrypted with the recipient's. Each
 * typeu sent to a user goes to that user from the sender, with the sender's fingerprint; QoS data
 * is acknowledged once handled. Receipts (sent to "0", for the body's t) become what t handles: 52 → 63
 * {fp_id, f_id (the reader), t_id} per fingerprint, 60 and 65 → 61 per fingerprint, 64 → 66 (msgID).</li>
 * <li>To "0": 5 add-friend request (→ 7 to the friend, 6 to the sender on error), 8 / 9 its answer
 * (→ 10 to both / 12 to the requester), 42 stranger message (→ 43 to t), 44 group message (→ 45 to
 * the members of group t).</li>
 * <li>For a user who is not online, 3, 58, 53, 52, 43 and 45 are kept in the Store as OfflineMsgDTO
 * fields for the HTTP offline query (1008/4/8); other notices are dropped.</li>
 * </ul>
 * JSON read here: MsgBody5Friend {f, t, m, ty, msgID, time}, MsgBody4Guest {f, t, m, ty, nickName},
 * to which 43 adds userAvatarFileName, MsgBody4Group {f, t (the gid), m, ty, nickName},
 * CMDBody4AddFriendRequest {localUserUid, friendUserUid, desc} and CMDBody4ProcessFriendRequest
 * {localUserUid, friendUserUid (the requester)}.
 */
public class ImServer
{
	static final int LOGIN = 0, LOGIN_RESPONSE = 1, DATA = 2, ACK = 3, ERROR = 4, LOGOUT = 5;
	/** The login answer when uid and token don't match. */
	static final int LOGIN_REFUSED = 1;

	private static ServerSocket server;
	private static KeyPair keys;
	/** The current connection of each logged-in uid. */
	private static final Map<String, Conn> conns = new ConcurrentHashMap<>();
	private static final Set<Conn> all = ConcurrentHashMap.newKeySet();

	private static class Conn
	{
		final Socket socket;
		final Writer out;
		volatile String uid;
		volatile PublicKey key;

		Conn(Socket socket) throws IOException
		{
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized boolean send(int type, String from, String data, String fp, int typeu)
		{
			// Every packet leaves with QoS false, so no client ever acknowledges one and nothing
			// is resent; MobileIMSDK's server keeps the sender's QoS on a forwarded message and
			// resends it until it is acknowledged.
			Map<String, Object> p = Rest.map("type", type, "from", from, "to", uid, "dataContent", data, "fp", fp, "QoS", false, "typeu", typeu);
			try { out.write(Rest.G.toJson(p) + "\n"); out.flush(); return true; }
			catch (IOException e) { return false; }
		}
	}

	public static synchronized void start(String host, int port) throws IOException
	{
		if (server != null) return;
		try
		{
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			keys = g.generateKeyPair();
		}
		catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
		ServerSocket ss = new ServerSocket();
		ss.bind(new InetSocketAddress(host, port));
		server = ss;
		Thread t = new Thread(() -> {
			try { while (true) { Socket s = ss.accept(); thread(() -> serve(s)); } }
			catch (IOException e) { }
		}, "IM accept");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void stop()
	{
		if (server == null) return;
		try { server.close(); } catch (IOException e) { }
		for (Conn c : all) try { c.socket.close(); } catch (IOException e) { }
		server = null;
	}

	/** Logged in and its key known, so data reaches it now. */
	public static boolean isOnline(String uid)
	{
		Conn c = uid == null ? null : conns.get(uid);
		return c != null && c.key != null;
	}

	/** A notice from the server side (HTTP jobs) to a user who is online; dropped otherwise. */
	public static void push(String toUid, String fromUid, int typeu, String data)
	{
		deliver(toUid, fromUid, typeu, data, null);
	}

	private static void thread(Runnable r)
	{
		Thread t = new Thread(r, "IM connection");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s)
	{
		Conn c;
		try { c = new Conn(s); } catch (IOException e) { return; }
		all.add(c);
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null; )
			{
				JsonObject p = JsonParser.parseString(line).getAsJsonObject();
				int type = p.get("type").getAsInt();
				if (type == LOGIN && !login(c, str(p, "from"), str(p, "dataContent")))
					break;
				if (type == LOGOUT)
					break;
				// nothing from a connection another login of its uid replaced
				if (type != DATA || c.uid == null || conns.get(c.uid) != c)
					continue;
				try
				{
					data(c, str(p, "to"), p.get("typeu").getAsInt(), decrypt(str(p, "dataContent")), str(p, "fp"));
					if (p.has("QoS") && p.get("QoS").getAsBoolean())
						c.send(ACK, "0", null, str(p, "fp"), 0);
				}
				catch (RuntimeException e)
				{
					System.err.println("IM stand-in: packet from " + c.uid + " not handled: " + e);
				}
			}
		}
		catch (IOException | RuntimeException e) { }
		all.remove(c);
		try { s.close(); } catch (IOException e) { }
		if (c.uid != null && conns.remove(c.uid, c) && c.key != null)
			for (String f : Store.get().friendsOf(c.uid))
				deliver(f, c.uid, 2, c.uid, null);
	}

	private static boolean login(Conn c, String uid, String token)
	{
		if (!Store.get().checkToken(uid, token))
		{
			c.uid = uid;
			c.send(LOGIN_RESPONSE, "0", null, null, LOGIN_REFUSED);
			return false;
		}
		c.uid = uid;
		Conn old = conns.put(uid, c);
		if (old != null && old != c)
			old.send(ERROR, "0", "This account logged in on another device", null, 303);
		c.send(LOGIN_RESPONSE, "0", null, null, 0);
		c.send(ERROR, "0", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), null, 302);
		return true;
	}

	/** One data packet from user me, already decrypted. */
	private static void data(Conn c, String to, int typeu, String data, String fp)
	{
		Store st = Store.get();
		String me = c.uid;
		switch (typeu)
		{
			case 99:
			{
				boolean first = c.key == null;
				try { c.key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(data.trim()))); }
				catch (GeneralSecurityException e) { throw new IllegalArgumentException(e); }
				if (first)
					for (String f : st.friendsOf(me))
						deliver(f, me, 1, me, null);
				break;
			}
			case 5:
			{
				JsonObject b = json(data);
				String f = str(b, "friendUserUid");
				User u = st.user(f);
				if (u == null || f.equals(me))
					deliver(me, "0", 6, "No such user: " + f, null);
				else if (st.areFriends(me, f))
					deliver(me, "0", 6, u.nickname + " is your friend already", null);
				else
				{
					st.addFriendRequest(me, f, str(b, "desc"));
					String[] req = st.requests(f).get(me);
					Map<String, Object> info = Rest.roster(st.user(me), f);
					info.put("ex10", req[1]);
					info.put("ex11", req[0]);
					deliver(f, me, 7, Rest.G.toJson(info), fp);
				}
				break;
			}
			case 8:
			case 9:
			{
				String requester = str(json(data), "friendUserUid");
				if (st.user(requester) == null || !st.removeFriendRequest(requester, me))
					break;
				if (typeu == 8)
				{
					st.makeFriends(requester, me);
					deliver(me, requester, 10, Rest.G.toJson(Rest.roster(st.user(requester), me)), null);
				}
				deliver(requester, me, typeu == 8 ? 10 : 12, Rest.G.toJson(Rest.roster(st.user(me), requester)), null);
				break;
			}
			case 42:
			{
				JsonObject b = json(data);
				String t = str(b, "t");
				if (st.user(t) == null)
					break;
				User u = st.user(me);
				if (u != null && u.avatar != null)
					b.addProperty("userAvatarFileName", u.avatar);
				if (!deliver(t, me, 43, b.toString(), fp))
					st.addOffline(t, offline("1", b, me, t, Store.now()));
				break;
			}
			case 44:
			{
				JsonObject b = json(data);
				Group g = st.group(str(b, "t"));
				if (g == null)
					break;
				for (String m : st.groupMembers(g.gid))
					if (!m.equals(me) && !deliver(m, me, 45, data, fp))
					{
						Map<String, Object> o = offline("2", b, me, null, Store.now());
						o.put("group_id", g.gid);
						o.put("group_name", g.name);
						st.addOffline(m, o);
					}
				break;
			}
			case 52:
			case 60:
			case 64:
			case 65:
			{
				JsonObject b = json(data);
				// the app sends receipts to "0": the server forwards them to the body's t
				to = str(b, "t");
				for (String id : str(b, "msgID").split("[&,]"))
				{
					if (typeu == 64)
						deliver(to, me, 66, id, null);
					else if (typeu != 52)
						deliver(to, me, 61, id, null);
					else if (!deliver(to, me, 63, Rest.G.toJson(Rest.map("fp_id", id, "f_id", me, "t_id", to)), null))
					{
						Map<String, Object> o = offline("0", b, me, to, str(b, "time"));
						o.put("msg_type", 52);
						o.put("msg_content", id);
						st.addOffline(to, o);
					}
				}
				break;
			}
			case 3:
			case 58:
			case 53:
			{
				if (deliver(to, me, typeu, data, fp))
					break;
				JsonObject b = json(data);
				for (String id : typeu == 53 ? str(b, "msgID").split(",") : new String[]{str(b, "msgID")})
				{
					Map<String, Object> o = offline("0", b, me, to, str(b, "time"));
					if (typeu == 58)
						o.put("msg_type", Integer.parseInt("58010" + str(b, "ty")));
					else if (typeu == 53)
					{
						o.put("msg_type", 53);
						o.put("msg_content", id);
					}
					o.put("msg_content2", id);
					st.addOffline(to, o);
				}
				break;
			}
			default:
				deliver(to, me, typeu, data, fp);
		}
	}

	/**
	 * A message kept for an offline user, in OfflineMsgDTO's fields: chat_type 0 friend, 1
	 * stranger, 2 group; msg_type the content type ty (58 as 58010ty, 52 and 53 themselves).
	 */
	private static Map<String, Object> offline(String chatType, JsonObject b, String from, String to, String time)
	{
		User u = Store.get().user(from);
		String nick = str(b, "nickName");
		return Rest.map("chat_type", chatType, "msg_type", b.has("ty") ? b.get("ty").getAsInt() : 0, "user_uid", from,
				"nickName", nick != null ? nick : u != null ? u.nickname : null, "friend_user_uid", to,
				"msg_content", str(b, "m"), "history_time2", time);
	}

	/** Sends plain data to a user who is online, encrypted with that user's key. */
	private static boolean deliver(String to, String from, int typeu, String data, String fp)
	{
		Conn c = to == null ? null : conns.get(to);
		if (c == null || c.key == null)
			return false;
		String cipherText = Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, c.key, data.getBytes(StandardCharsets.UTF_8)));
		return c.send(DATA, from, cipherText, fp != null ? fp : UUID.randomUUID().toString(), typeu);
	}

	private static String decrypt(String data)
	{
		return new String(crypt(Cipher.DECRYPT_MODE, keys.getPrivate(), Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	/** RSA as the app's RSAEncrypt does it: block by block, each as long as the key allows. */
	private static byte[] crypt(int mode, Key key, byte[] data)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			int block = ((RSAKey) key).getModulus().bitLength() / 8 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block)
			{
				byte[] part = cipher.doFinal(data, i, Math.min(block, data.length - i));
				out.write(part, 0, part.length);
			}
			return out.toByteArray();
		}
		catch (GeneralSecurityException e) { throw new IllegalArgumentException(e); }
	}

	private static JsonObject json(String data) { return JsonParser.parseString(data).getAsJsonObject(); }

	private static String str(JsonObject o, String k)
	{
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
