// Stand-in for the server API: runs tasks on the server's main thread, or on another thread for async ones.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period);
    int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);
    int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task);
    int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task);
    void cancelTasks(JavaPlugin plugin);
}
