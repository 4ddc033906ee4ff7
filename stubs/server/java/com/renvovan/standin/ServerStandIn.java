/*
 * start binds the two HTTP servers and the IM service on one host, and does nothing when already
 * started; stop halts them at once so start can run again.
 */
package com.renvovan.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stands in for the RainbowChat server as a whole, on one host: the HTTP API and file servlets on
 * port 8080 (HTTP_SERVER_ROOT_URL, HTTP_SERVER_RESOURCES_URL), the document converter on 8672
 * (HTTP_DOC_URL) and the IM service on 9903 ({@link ImServer}), all sharing the {@link Store}.
 * Run alone with main(host), or start/stop it in a test's JVM.
 */
public class ServerStandIn
{
	public static final int HTTP_PORT = 8080, DOC_PORT = 8672, IM_PORT = 9903;
	private static HttpServer http, doc;

	public static synchronized void start(String host) throws IOException
	{
		if (http != null) return;
		http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
		http.createContext("/rainbowchat_pro/", FileServlets::api);
		http.createContext("/resources/", FileServlets::resources);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		doc = HttpServer.create(new InetSocketAddress(host, DOC_PORT), 0);
		doc.createContext("/", FileServlets::doc);
		doc.start();
		ImServer.start(host, IM_PORT);
	}

	public static synchronized void stop()
	{
		if (http == null) return;
		http.stop(0);
		doc.stop(0);
		ImServer.stop();
		http = doc = null;
	}

	/** Host from the first argument, else the rainbowchat.server property, else 127.0.0.1. */
	public static void main(String[] args) throws IOException
	{
		String host = args.length > 0 ? args[0] : System.getProperty("rainbowchat.server", "127.0.0.1");
		start(host);
		System.out.println("RainbowChat server stand-in on " + host + ": HTTP " + HTTP_PORT + ", documents " + DOC_PORT + ", IM " + IM_PORT);
	}
}
