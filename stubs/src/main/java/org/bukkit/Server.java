// Stand-in for the Bukkit API and for the server itself: it loads plug-ins from their plugin.yml,
// ticks 20 times a second, runs scheduled tasks and takes console lines from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final World world = new World();
    public final CommandSender console = new CommandSender("CONSOLE");
    public final Map<String, Player> players = new HashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final Queue<String> lines = new ConcurrentLinkedQueue<>();
    private long tick;
    private boolean stopped;

    /**
     * Starts the server with the plug-in jars named.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        for (String jar : args)
            server.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, Server.class.getClassLoader()));
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; )
                    server.lines.add(line);
            } catch (Exception e) {
                System.out.println(e);
            }
            server.lines.add("stop");
        });
        input.setDaemon(true);
        input.start();
        while (!server.stopped) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = server.lines.poll()) != null; )
                server.run(line);
            server.tick();
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /**
     * Reads plugin.yml through the loader, creates its main class, registers its commands and
     * enables it.
     */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        plugin.server = this;
        Map<String, Object> cmds = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        // Only the command names come from plugin.yml here; Bukkit also applies each command's
        // declared aliases, permission and usage, so in this stub any permission check rests on
        // the executor alone.
        for (String name : cmds.keySet())
            commands.put(name, new PluginCommand());
        plugin.onEnable();
        System.out.println("Enabled " + yml.get("name") + " " + yml.get("version"));
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void schedule(BukkitRunnable task, long delay, long period) {
        task.due = tick + delay;
        task.period = period;
        tasks.add(task);
    }

    /**
     * Runs the tasks that are due; a timer comes back after its period.
     */
    public void tick() {
        tick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (task.due > tick)
                continue;
            if (task.period > 0)
                task.due += task.period;
            else
                tasks.remove(task);
            task.run();
        }
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] a = line.split(" ");
        PluginCommand command = commands.get(a[0]);
        if (command == null) {
            System.out.println("Unknown command");
            return false;
        }
        // An executor that was never set gives a NullPointerException here; in Bukkit a command
        // without its own executor falls back to the plug-in's onCommand.
        return command.executor.onCommand(sender, command, a[0], Arrays.copyOfRange(a, 1, a.length));
    }

    /**
     * Runs one console line.
     */
    public void run(String line) {
        String[] a = line.trim().split(" +");
        Player p = players.get(a.length > 1 ? a[1] : "");
        try {
            switch (a[0]) {
                case "join" -> players.put(a[1], new Player(a[1], new Location(world, 0.5, 64, 0.5, 0)));
                case "quit" -> pluginManager.callEvent(new PlayerQuitEvent(players.remove(a[1])));
                case "op" -> p.op = true;
                case "gamemode" -> players.get(a[2]).setGameMode(GameMode.valueOf(a[1].toUpperCase()));
                case "tp" -> p.teleport(new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                        Double.parseDouble(a[4]), Float.parseFloat(a[5])));
                case "fly" -> {
                    if (p.getAllowFlight())
                        p.setFlying(Boolean.parseBoolean(a[2]));
                }
                case "sneak" -> p.setSneaking(Boolean.parseBoolean(a[2]));
                case "setblock" -> world.setType(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                        Material.valueOf(a[4]));
                case "place" -> {
                    BlockPlaceEvent e = new BlockPlaceEvent(p);
                    pluginManager.callEvent(e);
                    if (!e.isCancelled())
                        run("setblock " + String.join(" ", Arrays.copyOfRange(a, 2, 6)));
                }
                case "damage" -> {
                    EntityDamageEvent e = new EntityDamageEvent(p);
                    pluginManager.callEvent(e);
                    System.out.println(e.isCancelled() ? "damage to " + a[1] + " cancelled" : a[1] + " took " + a[2] + " damage");
                }
                case "status" -> {
                    Location l = p.getLocation();
                    System.out.println(a[1] + " " + p.getGameMode() + " flying=" + p.isFlying() + " allowFlight="
                            + p.getAllowFlight() + " onGround=" + p.isOnGround() + " at " + l.getX() + " " + l.getY()
                            + " " + l.getZ() + " yaw " + l.getYaw());
                }
                case "as" -> dispatchCommand(p, line.trim().split(" +", 3)[2]);
                case "stop" -> stopped = true;
                default -> dispatchCommand(console, line.trim());
            }
        } catch (RuntimeException e) {
            System.out.println("Error in '" + line + "': " + e);
        }
    }
}
