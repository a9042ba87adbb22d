// Stand-in for the server API: a plain server that loads the jars in plugins/, ticks 20 times a second and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server implements BukkitScheduler, PluginManager {
    private record Task(JavaPlugin plugin, Runnable task, long due, long period) {}

    private final Map<JavaPlugin, FileConfiguration> plugins = new LinkedHashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private long tick;
    private int ids;

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { System.out.println(message); }
    };

    private class OnlinePlayer implements Player {
        private final String name;
        private final Set<String> permissions;

        OnlinePlayer(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        public String getName() { return name; }
        /**
         * Only permissions named on the join line count; an unlisted one is always false here,
         * unlike Bukkit, which falls back to the permission's default from plugin.yml.
         */
        public boolean hasPermission(String permission) { return permissions.contains(permission); }
        public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
        public boolean isOnline() { return players.get(name) == this; }

        public void kickPlayer(String message) {
            players.remove(name, this);
            System.out.println(name + " was kicked: " + message);
        }
    }

    public static void main(String[] args) throws Exception {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new Handler() {
            public void publish(LogRecord r) {
                System.out.println("[" + r.getLevel() + "] " + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }
            public void flush() {}
            public void close() {}
        });
        new Server().run(new File("plugins"));
    }

    /** Loads each jar, or folder laid out like one, then runs console lines and due tasks each tick until stop. */
    private void run(File folder) throws Exception {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            FileConfiguration yml = load(loader.findResource("plugin.yml"));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(yml.getString("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, new PluginDescriptionFile(yml.getString("name"), yml.getString("version")),
                    new File(folder, yml.getString("name")), load(loader.findResource("config.yml")));
            plugins.put(plugin, yml);
        }
        plugins.keySet().forEach(JavaPlugin::onLoad);
        plugins.keySet().forEach(JavaPlugin::onEnable);
        Thread in = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        in.setDaemon(true);
        in.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                line = line.trim();
                if (line.equals("stop")) {
                    plugins.keySet().forEach(JavaPlugin::onDisable);
                    return;
                }
                command(line.replaceFirst("^/", "").split(" +"));
            }
            List<Task> due;
            synchronized (this) {
                due = tasks.stream().filter(t -> t.due <= tick).toList();
                tasks.removeAll(due);
                due.stream().filter(t -> t.period > 0).forEach(t -> tasks.add(new Task(t.plugin, t.task, tick + t.period, t.period)));
                tick++;
            }
            due.forEach(t -> t.task.run());
            Thread.sleep(50);
        }
    }

    private static FileConfiguration load(URL url) throws Exception {
        // Reads with the platform charset, whereas Bukkit reads a plug-in's default config as
        // UTF-8.
        return url == null ? null : YamlConfiguration.loadConfiguration(new InputStreamReader(url.openStream()));
    }

    private void command(String[] words) {
        String[] rest = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
        if (words[0].equals("join") && words.length > 1) {
            Player player = new OnlinePlayer(words[1], Set.copyOf(Arrays.asList(rest)));
            callEvent(new PlayerLoginEvent(player));
            players.put(words[1], player);
        } else if (words[0].equals("as") && words.length > 2) {
            Player player = players.get(words[1]);
            if (player == null) System.out.println(words[1] + " is not online");
            else dispatch(player, rest);
        } else dispatch(console, words);
    }

    /** Hands a command to the plug-in that declared it, printing its usage when onCommand returns false. */
    private void dispatch(CommandSender sender, String[] words) {
        String path = "commands." + words[0];
        for (Map.Entry<JavaPlugin, FileConfiguration> e : plugins.entrySet()) {
            if (e.getValue().contains(path)) {
                // Unlike Bukkit, no permission declared for the command in plugin.yml is checked
                // first, and the usage text is sent as written, with no <command> replaced.
                if (!e.getKey().onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length)))
                    sender.sendMessage(e.getValue().getString(path + ".usage"));
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    public BukkitScheduler getScheduler() { return this; }

    public PluginManager getPluginManager() { return this; }

    public Player getPlayerExact(String name) { return players.get(name); }

    public synchronized int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + delay, period));
        return ++ids;
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, 0);
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) { return scheduleSyncDelayedTask(plugin, task, 0); }

    public synchronized int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task) {
        new Thread(task).start();
        return ++ids;
    }

    public synchronized void cancelTasks(JavaPlugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }

    /**
     * The plugin argument is ignored and handlers run in registration order, whereas Bukkit keeps
     * them per plug-in and orders them by priority.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public void callEvent(Event event) {
        try {
            for (Listener listener : listeners)
                for (Method m : listener.getClass().getMethods())
                    if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event))
                        m.invoke(listener, event);
        } catch (ReflectiveOperationException ex) {
            // An exception thrown by a handler leaves callEvent wrapped and stops the server loop,
            // whereas Bukkit logs it and goes on to the next handler.
            throw new IllegalStateException(ex);
        }
    }
}
