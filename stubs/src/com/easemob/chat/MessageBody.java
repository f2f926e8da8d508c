// Stand-in for the chat service SDK: base of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
