package ru.zalrilor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * The update check. With CheckUpdates on, reads the newest version number, as plain text, from
 * UpdateURL and logs it when it is not the running version. An unreachable address throws.
 */
public class Updater {

	public Updater(String version) throws IOException {
		if (!ChatListener.config.getBoolean("CheckUpdates"))
			return;
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new URL(ChatListener.config.getString("UpdateURL")).openStream(), "UTF-8"));
		try {
			String newest = in.readLine();
			// Only the first line counts, trimmed, so a trailing newline does not make the running
			// version look new. An empty reply logs nothing.
			if (newest != null && !newest.trim().equals(version))
				Main._log.info("[ZalriLor] New version " + newest.trim() + " is out, you are using " + version);
		} finally {
			in.close();
		}
	}
}
