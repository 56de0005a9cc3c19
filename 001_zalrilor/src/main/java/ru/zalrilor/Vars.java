package ru.zalrilor;

public class Vars {
	public String messageText;

	public boolean warn;

	/**
	 * Never read or written by the shown code.
	 */
	public int i = 0;
	/**
	 * Never read or written by the shown code.
	 */
	public int ch = 0;

}
