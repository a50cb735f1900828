package com.dalbevel.app.listener;

import com.dalbevel.app.model.Message;

/** Swipes and taps on a message's row, each given the row's message. */
public abstract class MessageOnSwipeTouchListener extends OnSwipeTouchListener<Message> {

	public MessageOnSwipeTouchListener(Message message) {
		super(message);
	}
}
