package com.belvebex.ttlapp.view;

/**
 * One line of text shown by VerticalScrollTextView.
 */
public class Sentence {
	private int index;
	private String name;

	public Sentence(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
