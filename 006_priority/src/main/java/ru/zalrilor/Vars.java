package ru.zalrilor;

/**
 * A player's chat state: the last message and the second its flood window ends, and the flags of
 * what the current message broke.
 */
public class Vars {
	/**
	 * Null until the first message is stored.
	 */
	public String messageText;
	public int seconds;
	public boolean flood;
	public boolean caps;
	public boolean swear;
	public boolean adv;
	public boolean warn;
}
