package com.dalbevel.app.listener;

import com.dalbevel.app.model.Card;

/** Swipes and taps on a card's row, each given the row's card. */
public abstract class CardOnSwipeTouchListener extends OnSwipeTouchListener<Card> {

	public CardOnSwipeTouchListener(Card card) {
		super(card);
	}
}
