package ru.zalrilor;

public class Vars {
	public String messageText;

	public boolean warn;

	/**
	 * Never read or written.
	 */
	public int i = 0;
	/**
	 * Never read or written.
	 */
	public int ch = 0;

}
