// Stand-in for the Bukkit API (no server can be had here).
package org.bukkit.scheduler;

public interface BukkitTask {

    int getTaskId();

    void cancel();
}
