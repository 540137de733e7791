/*
 * A class-wide registry from user id to ClientConServerThread; both methods lock the class, so the
 * plain HashMap is only ever touched under that lock.
 */
package com.sylefen.manager.chatNew;

import java.util.HashMap;
import java.util.Map;

/**
 * The reading thread of each logged-in user's connection, by user id; a new login replaces the
 * old one.
 */
public class ManageClientConServer
{
	private static Map<Integer, ClientConServerThread> map = new HashMap<Integer, ClientConServerThread>();

	public static synchronized void addClientConServerThread(int userId, ClientConServerThread ccst)
	{
		map.put(userId, ccst);
	}

	public static synchronized ClientConServerThread getClientConServerThread(int userId)
	{
		// Null when no thread was ever added for this id.
		return map.get(userId);
	}
}
