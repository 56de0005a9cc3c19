/*
 * Per-player chat state, read and changed through ChatListener.getVars and floodTimer.
 */
package ru.zalrilor;

public class Vars {
	
	
	public boolean warn;
	public boolean swear;
	public boolean flood;
    public int i = 0;	
    public int ch = 0;
    public String messageText;
    public int taskId = 0;
	}
