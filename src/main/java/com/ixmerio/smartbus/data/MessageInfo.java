/*
 * One message, with its title and time as text, both starting as empty strings.
 */
package com.ixmerio.smartbus.data;

public class MessageInfo {
	public String title = "";
	public String time = "";
}
