// Stand-in for the server API: the handler list each event type owns; the server finds handlers by @EventHandler.
package org.bukkit.event;

public class HandlerList {}
