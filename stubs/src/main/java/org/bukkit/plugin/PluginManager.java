// Stand-in for Bukkit's org.bukkit.plugin.PluginManager: the loaded plugins, and the event handlers
// that registerEvents finds, called in EventPriority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;

public class PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final List<RegisteredListener> handlers = new ArrayList<RegisteredListener>();

	private static class RegisteredListener {
		final EventPriority priority;
		final Listener listener;
		final Method method;
		final Plugin plugin;

		RegisteredListener(EventPriority priority, Listener listener, Method method, Plugin plugin) {
			this.priority = priority;
			this.listener = listener;
			this.method = method;
			this.plugin = plugin;
		}
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only methods declared on the listener's own class are scanned, so inherited handlers are
		// skipped; Bukkit's loader also takes public inherited ones.
		for (Method method : listener.getClass().getDeclaredMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterTypes().length == 1) {
				method.setAccessible(true);
				handlers.add(new RegisteredListener(handler.priority(), listener, method, plugin));
			}
		}
		handlers.sort(Comparator.comparing(h -> h.priority));
	}

	public void callEvent(PlayerEvent event) {
		for (RegisteredListener handler : handlers) {
			if (!handler.method.getParameterTypes()[0].isInstance(event))
				continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
						+ " to " + handler.plugin.getName(), e.getCause());
			}
		}
	}
}
