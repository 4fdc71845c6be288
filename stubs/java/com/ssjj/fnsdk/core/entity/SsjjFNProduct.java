/*
 * Stand-in for the platform SDK's SsjjFNProduct, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: what the game asks to pay for.
 */
package com.ssjj.fnsdk.core.entity;

public class SsjjFNProduct {
	public String uid;
	public String gameName;
	public String roleId;
	public String roleName;
	public String level;
	public String serverId;
	public String price;
	public String coinName;
	public int rate;
	public String callbackInfo;
	public int payWay;
	public String productId;
	public String productName;
	public String productCount;
	public String productDesc;
}
