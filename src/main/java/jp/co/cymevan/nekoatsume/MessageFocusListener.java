/*
 * Reuses NameFocusListener's behaviour unchanged, under a separate type for the message field.
 */
package jp.co.cymevan.nekoatsume;

/** The message field's keyboard follows its focus, as the name field's does. */
class MessageFocusListener extends NameFocusListener {
	MessageFocusListener(GActivity outer) {
		super(outer);
	}
}
