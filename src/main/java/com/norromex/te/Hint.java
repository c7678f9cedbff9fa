/*
 * Immutable tip text with an optional link, which is null when the tip has none.
 */
package com.norromex.te;

public class Hint {
	public final String text, link;
	
	public Hint(String _text, String _link) {
		text = _text;
		link = _link;
	}	
}
