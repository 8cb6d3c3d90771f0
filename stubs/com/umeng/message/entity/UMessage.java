// Stand-in for the Umeng push SDK's message: custom is the payload a custom-action notification carries.
package com.umeng.message.entity;

public class UMessage {
	public String custom;
}
