package fr.valvatra.client;

/** Passes the reconnect answer through and remembers once one has been given. */
public final class AccountLogin {
	/**
	 * Once set it stays true for the process lifetime.
	 */
	private static boolean used;

	/**
	 * Synchronized so the read of the flag and its setting happen together.
	 */
	public static synchronized byte[] answer(String nonce, String name, String channel) {
		byte[] mac = ReconnectSession.answer(nonce, name, channel, used);
		if (mac != null) used = true;
		return mac;
	}
}
