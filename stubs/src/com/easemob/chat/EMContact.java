// Stand-in for the chat service SDK: base of chat contacts (groups).
package com.easemob.chat;

public class EMContact {
}
