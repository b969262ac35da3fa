// Stand-in for the Getui push SDK's PushManager, written from the app's calls. No push service can
// be reached, so it only keeps the state the calls set: started or not, push on or off, tags,
// alias and a client id made at initialize.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	private boolean initialized;
	private boolean pushOn;
	private Tag[] tags = new Tag[0];
	private String alias;
	private String clientId;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		initialized = true;
		pushOn = true;
	}

	public String getVersion(Context context) {
		return "stand-in";
	}

	/** 0 when the tags were taken, 1 before initialize. */
	public synchronized int setTag(Context context, Tag[] tags) {
		if (!initialized) {
			return 1;
		}
		this.tags = tags.clone();
		return 0;
	}

	public synchronized boolean setSilentTime(Context context, int beginHour, int duration) {
		return initialized;
	}

	public synchronized void stopService(Context context) {
		initialized = false;
		pushOn = false;
	}

	public synchronized boolean isPushTurnedOn(Context context) {
		return initialized && pushOn;
	}

	public synchronized void turnOnPush(Context context) {
		pushOn = initialized;
	}

	public synchronized void turnOffPush(Context context) {
		pushOn = false;
	}

	/** There is no server to report to, so nothing is sent. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid,
			int actionid) {
		return false;
	}

	public synchronized String getClientid(Context context) {
		return initialized ? clientId : null;
	}

	public synchronized boolean bindAlias(Context context, String alias) {
		if (!initialized) {
			return false;
		}
		this.alias = alias;
		return true;
	}

	public synchronized boolean unBindAlias(Context context, String alias) {
		if (!initialized || alias == null || !alias.equals(this.alias)) {
			return false;
		}
		this.alias = null;
		return true;
	}
}
