/*
 * Stops muted players from using the commands in the mute block list. If a command's first word,
 * slash included, is listed and fewer than the mute minutes have passed since the stored mute
 * time, the command is cancelled.
 */
package ru.zalrilor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CmdListener implements Listener {
    public static ChatListener cl = new ChatListener();

    @EventHandler(priority=EventPriority.HIGH)
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();
        String c = e.getMessage();
        // Matching is exact and case-sensitive, so "/MSG" does not match "/msg".
        if (ChatListener.blockcmds.contains(c.split(" ")[0])) {
            int mute = (int) ((System.currentTimeMillis() / 1000 / 60) - Main.instanse.getMute(p));
            if (mute < ChatListener.mutetime) {
                p.sendMessage(Main.messages[12]);
                e.setCancelled(true);
            }
        }
    }
}
