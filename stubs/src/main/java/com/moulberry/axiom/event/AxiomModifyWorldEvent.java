// Stand-in for AxiomPaper's AxiomModifyWorldEvent: fired by the stand-in server's axiomEdit call when "AxiomPaper" is hosted.
package com.moulberry.axiom.event;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Declares no HandlerList or getHandlers, which the real Bukkit event defines.
 */
public class AxiomModifyWorldEvent extends Event implements Cancellable {
    private final Player player;
    private final World world;
    private boolean cancelled;

    public AxiomModifyWorldEvent(Player player, World world) {
        this.player = player;
        this.world = world;
    }

    public Player getPlayer() { return player; }
    public World getWorld() { return world; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
