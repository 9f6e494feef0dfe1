// Stand-in for the Bukkit API: hands events to the listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method h : listener.getClass().getMethods())
            if (h.isAnnotationPresent(EventHandler.class))
                handlers.add(Map.entry(listener, h));
    }
    /**
     * Calls each handler whose parameter type fits the event.
     */
    public void callEvent(Object event) {
        for (Map.Entry<Listener, Method> h : handlers) {
            if (!h.getValue().getParameterTypes()[0].isInstance(event))
                continue;
            try {
                h.getValue().invoke(h.getKey(), event);
            } catch (InvocationTargetException e) {
                // Here a handler's exception stops dispatch and reaches the caller; Bukkit logs it
                // and goes on.
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
