/*
 * Stand-in for the Lanveria push server, which is not part of this project: an in-process server
 * that registers apps, keeps each registered package's waiting messages, hands them to the
 * package's connected receiver and records the delivery reports it gets.
 */
package com.lanveria.android.push.server;

import android.text.TextUtils;

import com.lanveria.android.push.bean.LanveriaPushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushServer
{
	/** A connected client's end: it gets each message for its package. */
	public interface Receiver
	{
		void onMessage(LanveriaPushMessage msg);
	}

	private static final Map<String, String> clientIds = new HashMap<>();
	private static final Map<String, List<LanveriaPushMessage>> waiting = new HashMap<>();
	private static final Map<String, Receiver> receivers = new HashMap<>();
	private static final List<String> reports = new ArrayList<>();
	private static long lastMsgid = 0;

	/** Registers a package for an app and gives its client id, or null when appId or packageName is empty. */
	public static synchronized String register(String appId, String packageName)
	{
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageName))
		{
			return null;
		}
		if (!clientIds.containsKey(packageName))
		{
			clientIds.put(packageName, UUID.randomUUID().toString());
			waiting.put(packageName, new ArrayList<LanveriaPushMessage>());
		}
		return clientIds.get(packageName);
	}

	public static synchronized String clientId(String packageName)
	{
		return clientIds.get(packageName);
	}

	/** Connects a receiver for a registered package and hands it the waiting messages; false if not registered. */
	public static boolean connect(String packageName, Receiver receiver)
	{
		List<LanveriaPushMessage> drained;
		synchronized (PushServer.class)
		{
			if (!clientIds.containsKey(packageName))
			{
				return false;
			}
			receivers.put(packageName, receiver);
			drained = new ArrayList<>(waiting.get(packageName));
			waiting.get(packageName).clear();
		}
		for (LanveriaPushMessage msg : drained)
		{
			receiver.onMessage(msg);
		}
		return true;
	}

	public static synchronized void disconnect(String packageName, Receiver receiver)
	{
		if (receivers.get(packageName) == receiver)
		{
			receivers.remove(packageName);
		}
	}

	/** Sends a message to a registered package: at once if it is connected, else when it connects. Gives its msgid. */
	public static long push(String packageName, String title, String text, String ext)
	{
		LanveriaPushMessage msg;
		Receiver receiver;
		synchronized (PushServer.class)
		{
			if (!clientIds.containsKey(packageName))
			{
				throw new IllegalArgumentException("not registered: " + packageName);
			}
			// type 0: a message for the app to show
			msg = new LanveriaPushMessage(++lastMsgid, 0, title, text, ext);
			receiver = receivers.get(packageName);
			if (receiver == null)
			{
				waiting.get(packageName).add(msg);
			}
		}
		if (receiver != null)
		{
			receiver.onMessage(msg);
		}
		return msg.getMsgid();
	}

	/** Records a client's report (109 clicked, 112 shown, 113 not shown) on a message. */
	public static synchronized void report(int action, long msgid)
	{
		reports.add(action + ":" + msgid);
	}

	/** The reports so far, each "action:msgid". */
	public static synchronized List<String> reports()
	{
		return new ArrayList<>(reports);
	}

	public static synchronized void reset()
	{
		clientIds.clear();
		waiting.clear();
		receivers.clear();
		reports.clear();
		lastMsgid = 0;
	}
}
