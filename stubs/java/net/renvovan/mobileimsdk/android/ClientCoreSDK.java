// Stand-in for MobileIMSDK's Android client core (net.renvovan.mobileimsdk, an outside library no
// registry serves): one TCP connection to ConfigEntity.serverIP:serverPort, carrying one Protocal
// as a line of JSON each way. The server answers a login with LOGIN_RESPONSE, acknowledges each QoS
// packet with ACK, and sends DATA and ERROR packets. A QoS packet not acknowledged within
// QOS_TIMEOUT is reported lost. After a dropped connection it logs in again every RELOGIN_DELAY
// until logout or release(). Every listener call is posted to the main Looper.
package net.renvovan.mobileimsdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.renvovan.mobileimsdk.android.conf.ConfigEntity;
import net.renvovan.mobileimsdk.android.event.ChatBaseEvent;
import net.renvovan.mobileimsdk.android.event.ChatMessageEvent;
import net.renvovan.mobileimsdk.android.event.MessageQoSEvent;
import net.renvovan.mobileimsdk.server.protocal.Protocal;

public class ClientCoreSDK
{
	private static final String TAG = ClientCoreSDK.class.getSimpleName();

	public static boolean DEBUG = false;

	/** Returned by the send methods when nothing could be sent (no connection). */
	public static final int CODE_NOT_CONNECTED = 1;
	/**
	 * A QoS packet is never sent a second time here: without an ack within QOS_TIMEOUT it is
	 * reported lost, whereas MobileIMSDK resends it a few times before giving up.
	 */
	private static final long QOS_TIMEOUT = 5000, RELOGIN_DELAY = 3000;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final Gson GSON = new Gson();

	private static ClientCoreSDK instance = null;

	private Handler handler = null;
	private ChatBaseEvent chatBaseEvent = null;
	private ChatMessageEvent chatMessageEvent = null;
	private MessageQoSEvent messageQoSEvent = null;

	private volatile String currentLoginUserId = null;
	private volatile String currentLoginToken = null;
	private volatile boolean connectedToServer = false;
	private Socket socket = null;
	private Writer out = null;
	/** QoS packets sent and not yet acknowledged, by fingerprint. */
	private final Map<String, Protocal> qosWaiting = new ConcurrentHashMap<>();

	public static ClientCoreSDK getInstance()
	{
		if (instance == null)
			instance = new ClientCoreSDK();
		return instance;
	}

	public void init(Context context)
	{
		// The context is ignored and no receiver for network changes is registered as
		// MobileIMSDK's init does, so after a drop only the RELOGIN_DELAY loop in read reconnects.
		handler = new Handler(Looper.getMainLooper());
	}

	/** Forgets the login and closes the connection (no login again after it). */
	public void release()
	{
		currentLoginUserId = null;
		currentLoginToken = null;
		close();
		qosWaiting.clear();
	}

	/**
	 * Opens the connection and sends the login; 0 when it was sent. The server's answer is read
	 * once {@link #startReading()} is called and comes as onLoginResponse.
	 */
	public synchronized int connect(String loginUserId, String loginToken)
	{
		close();
		currentLoginUserId = loginUserId;
		currentLoginToken = loginToken;
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(ConfigEntity.serverIP, ConfigEntity.serverPort), CONNECT_TIMEOUT);
			socket = s;
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			Log.w(TAG, "连接IM服务器失败：" + e.getMessage());
			try { s.close(); } catch (IOException e2) { }
			return CODE_NOT_CONNECTED;
		}
		return send(new Protocal(Protocal.LOGIN, loginUserId, "0", loginToken, null, false, 0));
	}

	/** Reads what the server sends on the current connection, on a thread of its own. */
	public synchronized void startReading()
	{
		final Socket s = socket;
		if (s != null)
			new Thread(() -> read(s), "IM reader").start();
	}

	/** Writes one packet; 0 when written. A QoS packet waits for its ack from now on. */
	public synchronized int send(final Protocal p)
	{
		if (socket == null)
			return CODE_NOT_CONNECTED;
		if (p.isQoS())
		{
			qosWaiting.put(p.getFp(), p);
			handler.postDelayed(() -> {
				if (qosWaiting.remove(p.getFp()) != null && messageQoSEvent != null)
					messageQoSEvent.messagesLost(new ArrayList<>(Collections.singletonList(p)));
			}, QOS_TIMEOUT);
		}
		try
		{
			out.write(GSON.toJson(p) + "\n");
			out.flush();
			return 0;
		}
		catch (IOException e)
		{
			Log.w(TAG, "数据发送失败：" + e.getMessage());
			if (p.isQoS())
				qosWaiting.remove(p.getFp());
			return CODE_NOT_CONNECTED;
		}
	}

	private synchronized void close()
	{
		connectedToServer = false;
		if (socket != null)
		{
			try { socket.close(); } catch (IOException e) { }
			socket = null;
		}
	}

	private void read(Socket s)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			// No keep-alive packets are sent, unlike MobileIMSDK, so a link that dies silently is
			// noticed only when this read fails or ends.
			for (String line; (line = in.readLine()) != null; )
				receive(GSON.fromJson(line, Protocal.class));
		}
		catch (IOException e) { }

		// closed here (logout, release, a new login) rather than by the server or the network
		synchronized (this)
		{
			if (socket != s)
				return;
			close();
		}
		post(() -> { if (chatBaseEvent != null) chatBaseEvent.onLinkClose(-1); });

		String uid = currentLoginUserId, token = currentLoginToken;
		while (uid != null && uid.equals(currentLoginUserId))
		{
			try { Thread.sleep(RELOGIN_DELAY); } catch (InterruptedException e) { return; }
			synchronized (this)
			{
				if (!uid.equals(currentLoginUserId) || socket != null)
					return;
				if (connect(uid, token) == 0)
				{
					startReading();
					return;
				}
			}
		}
	}

	private void receive(final Protocal p)
	{
		// Incoming QoS data gets no ack back and no duplicate check here, both of which
		// MobileIMSDK's client does.
		if (p.getType() == Protocal.LOGIN_RESPONSE)
		{
			connectedToServer = p.getTypeu() == 0;
			// a refused login is not tried again
			if (!connectedToServer)
				currentLoginUserId = null;
			post(() -> { if (chatBaseEvent != null) chatBaseEvent.onLoginResponse(p.getTypeu()); });
		}
		else if (p.getType() == Protocal.ERROR)
			post(() -> { if (chatMessageEvent != null) chatMessageEvent.onErrorResponse(p.getTypeu(), p.getDataContent()); });
		else if (p.getType() == Protocal.ACK)
		{
			if (qosWaiting.remove(p.getFp()) != null)
				post(() -> { if (messageQoSEvent != null) messageQoSEvent.messagesBeReceived(p.getFp()); });
		}
		else if (p.getType() == Protocal.DATA)
			post(() -> { if (chatMessageEvent != null) chatMessageEvent.onRecieveMessage(p.getFp(), p.getFrom(), p.getDataContent(), p.getTypeu()); });
	}

	private void post(Runnable r)
	{
		handler.post(r);
	}

	public boolean isConnectedToServer()
	{
		return connectedToServer;
	}

	public String getCurrentLoginUserId()
	{
		return currentLoginUserId;
	}

	public void setChatBaseEvent(ChatBaseEvent chatBaseEvent)
	{
		this.chatBaseEvent = chatBaseEvent;
	}

	public void setChatMessageEvent(ChatMessageEvent chatMessageEvent)
	{
		this.chatMessageEvent = chatMessageEvent;
	}

	public void setMessageQoSEvent(MessageQoSEvent messageQoSEvent)
	{
		this.messageQoSEvent = messageQoSEvent;
	}
}
