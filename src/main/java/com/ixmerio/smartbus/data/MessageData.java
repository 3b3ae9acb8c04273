/*
 * Holds messages in a list that starts empty rather than null.
 */
package com.ixmerio.smartbus.data;

import java.util.ArrayList;

public class MessageData {
	public ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
}
