// Stand-in for MobileIMSDK's protocol packet (net.renvovan.mobileimsdk, an outside library no
// registry serves). On the stand-in's TCP link each packet is one line of JSON (Gson, these field
// names), both ways: see ClientCoreSDK.
package net.renvovan.mobileimsdk.server.protocal;

import java.util.UUID;

public class Protocal
{
	/**
	 * Packet types: LOGIN (from = uid, dataContent = token), LOGIN_RESPONSE and ERROR (typeu = the
	 * code, dataContent = the error text), DATA, ACK (fp = the acknowledged QoS packet), LOGOUT.
	 */
	public static final int LOGIN = 0, LOGIN_RESPONSE = 1, DATA = 2, ACK = 3, ERROR = 4, LOGOUT = 5;

	private int type;
	private String from;
	private String to;
	private String dataContent;
	private String fp;
	private boolean QoS;
	private int typeu;

	public Protocal(int type, String from, String to, String dataContent, String fp, boolean QoS, int typeu)
	{
		this.type = type;
		this.from = from;
		this.to = to;
		this.dataContent = dataContent;
		this.fp = fp;
		this.QoS = QoS;
		this.typeu = typeu;
	}

	/** A new unique fingerprint, which matches a QoS packet with its acknowledgement. */
	public static String genFingerPrint()
	{
		return UUID.randomUUID().toString();
	}

	public int getType() { return type; }

	public String getFrom() { return from; }

	public String getDataContent() { return dataContent; }

	public String getFp() { return fp; }

	public boolean isQoS() { return QoS; }

	public int getTypeu() { return typeu; }
}
