/*
 * Stand-in for the platform SDK's SsjjFNUser, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: the signed-in user.
 */
package com.ssjj.fnsdk.core.entity;

public class SsjjFNUser {
	public String uid;
	public String name;
	public String ext;
}
