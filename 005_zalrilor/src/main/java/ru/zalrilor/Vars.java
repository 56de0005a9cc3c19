package ru.zalrilor;

/**
 * A player's chat state: the flags of a flagged message, and the last message for the flood check.
 */
public class Vars {
	public boolean warn;
	public boolean swear;
	public String messageText;
}
