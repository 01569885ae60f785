// Stand-in for the Bukkit API's PluginManager: plug-ins by name, and listeners whose @EventHandler methods it calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }

    public void addPlugin(String name, JavaPlugin plugin) { plugins.put(name, plugin); }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /** Calls every @EventHandler method that takes this kind of event, and gives the event back. */
    public <E> E callEvent(E event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // A throwing handler aborts the rest here; Bukkit logs and continues.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return event;
    }

    public void disablePlugins() { plugins.values().forEach(JavaPlugin::onDisable); }
}
