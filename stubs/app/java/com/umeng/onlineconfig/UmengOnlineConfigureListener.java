/*
 * Stand-in for UMeng's online-config listener type: it receives the parameters that
 * OnlineConfigAgent.updateOnlineConfig read.
 */
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
