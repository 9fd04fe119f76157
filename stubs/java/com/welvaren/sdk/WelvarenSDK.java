/*
 * Stand-in for the sign-in service's session: the signed-in user, the game server id and the
 * pay server's address. SERVER comes from the system property welvaren.server (default: the
 * stand-in server, stubserver.StubServer, on localhost).
 */
package com.welvaren.sdk;

public class WelvarenSDK {

	public static String SERVER = System.getProperty("welvaren.server", "http://localhost:8090");

	private static WelvarenSDK instance = new WelvarenSDK();
	private String userName = "";
	private String serverId = "";

	public static WelvarenSDK getInstance() {
		return instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * The session's parameters for the pay server: the user and the game server id.
	 */
	public void addParamsPay(RequestParams params) {
		params.put("username", userName);
		params.put("server_id", serverId);
	}
}
