/*
 * Drives the noclip effect: a repeating timer visits each player in the storage's noclip set and,
 * when they fly into solid blocks or sneak while on the ground, saves their time and game mode in
 * oldgm and switches them to spectator. Once their feet and head blocks are clear again and at
 * least 800 ms have passed, it restores the saved mode and turns flight back on. A recent block
 * placement exempts a player from the switch, noclip players take no damage, and quitting clears
 * their entries. All work runs on the main thread, with each game mode change put off by one tick.
 */
package com.gallerex.noclip;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class ClipEvent implements Listener {

    private NoClip m;

    /**
     * Chosen by getCardinalDirection to pick which of the switch's side probes the timer runs.
     */
    public enum Direction {
        EAST, SOUTHEAST, NORTHEAST, SOUTHWEST, NORTHWEST, SOUTH, WEST, NORTH
    }

    public ClipEvent(NoClip m) {
        this.m = m;
        // Runs every 4 ticks, first after 4, on the main thread, as it reads players and blocks.
        // Game mode and flight changes are scheduled one tick later with runTaskLater.
        new BukkitRunnable() {
            @Override
            public void run() {
                // getNoClips is the storage's key set, so a player stored with false would be
                // visited here too.
                for (Player p : m.getStorage().getNoClips()) {
                    Location locO = p.getLocation();
                    Direction dir = getCardinalDirection(p);
                    World w = locO.getWorld();

                    // A spectator is only checked for whether they can be switched back; every
                    // other check is skipped.
                    if (p.getGameMode() == GameMode.SPECTATOR) {
                        // The block at the feet and the one above it must both be transparent
                        // before the saved mode comes back.
                        Block block1 = w.getBlockAt(locO);
                        Block block2 = w.getBlockAt(locO.clone().add(0, 1, 0));
                        if (block1.getType().isTransparent() && block2.getType().isTransparent()) {
                            final PlayerData data = oldgm.get(p);
                            // Without a saved record there is no mode to restore, so the player is
                            // left in spectator.
                            if (data == null)
                                continue;
                            // The timer runs every 4 ticks, about 200 ms at the normal tick rate,
                            // so this wait spans at least four runs after the switch.
                            if (System.currentTimeMillis() - data.getLasttime() < 800)
                                continue;

                            // The record is dropped before the restore is scheduled, so later runs
                            // cannot restore it twice; the next switch writes a fresh one.
                            oldgm.remove(p);
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    // Game mode comes back first, then flight is allowed before
                                    // setFlying(true), which Bukkit rejects while flight is not
                                    // allowed.
                                    p.setGameMode(data.getGamemode());
                                    p.setAllowFlight(true);
                                    p.setFlying(true);
                                }
                            }.runTaskLater(m, 1);
                        }
                        continue;
                    }

                    // A player who has just placed a block keeps their game mode, so they can go
                    // on building beside themself.
                    if (justplaced.contains(p))
                        continue;

                    // Only an airborne, flying player is probed for solid blocks around them.
                    if (!p.isOnGround() && p.isFlying()) {
                        // 2.4 above the feet lands in the block just over the player's head.
                        Block b = w.getBlockAt(locO.clone().add(0, 2.4, 0));

                        if (!b.getType().isTransparent()) {
                            // The record holds the mode from before the switch and the time it was
                            // scheduled, which the spectator branch later compares against 800 ms.
                            oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    p.setGameMode(GameMode.SPECTATOR);
                                }
                            }.runTaskLater(m, 1L);
                            continue;
                        }

                        Location loc1;
                        Block b1;
                        Block b2;
                        // Cases fall through: each direction also runs the checks of the cases below it.
                        switch (dir) {
                            // Each probe tests the block half a block to one side at the feet and
                            // the one above it; the first solid one saves a record and schedules
                            // spectator. With fall-through, SOUTH runs all eight offsets while
                            // NORTHWEST tests only (-0.5, 0, 0.5).
                            case SOUTH:
                                loc1 = locO.clone().add(0.5, 0, 0);
                                b1 = w.getBlockAt(loc1);
                                b2 = w.getBlockAt(loc1.clone().add(0, 1, 0));
                                if (!b1.getType().isTransparent() || !b2.getType().isTransparent()) {
                                    oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.setGameMode(GameMode.SPECTATOR);
                                        }
                                    }.runTaskLater(m, 1L);
                                    // continue ends this player's turn, skipping the remaining
                                    // probes and the sneak check.
                                    continue;
                                }
                            case NORTH:
                                loc1 = locO.clone().add(-0.5, 0, 0);
                                b1 = w.getBlockAt(loc1);
                                b2 = w.getBlockAt(loc1.clone().add(0, 1, 0));
                                if (!b1.getType().isTransparent() || !b2.getType().isTransparent()) {
                                    oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.setGameMode(GameMode.SPECTATOR);
                                        }
                                    }.runTaskLater(m, 1L);
                                    continue;
                                }
                            case WEST:
                                loc1 = locO.clone().add(0, 0, 0.5);
                                b1 = w.getBlockAt(loc1);
                                b2 = w.getBlockAt(loc1.clone().add(0, 1, 0));
                                if (!b1.getType().isTransparent() || !b2.getType().isTransparent()) {
                                    oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.setGameMode(GameMode.SPECTATOR);
                                        }
                                    }.runTaskLater(m, 1L);
                                    continue;
                                }
                            case EAST:
                                loc1 = locO.clone().add(0, 0, -0.5);
                                b1 = w.getBlockAt(loc1);
                                b2 = w.getBlockAt(loc1.clone().add(0, 1, 0));
                                if (!b1.getType().isTransparent() || !b2.getType().isTransparent()) {
                                    oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.setGameMode(GameMode.SPECTATOR);
                                        }
                                    }.runTaskLater(m, 1L);
                                    continue;
                                }
                            case SOUTHEAST:
                                loc1 = locO.clone().add(0.5, 0, -0.5);
                                b1 = w.getBlockAt(loc1);
                                b2 = w.getBlockAt(loc1.clone().add(0, 1, 0));
                                if (!b1.getType().isTransparent() || !b2.getType().isTransparent()) {
                                    oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.setGameMode(GameMode.SPECTATOR);
                                        }
                                    }.runTaskLater(m, 1L);
                                    continue;
                                }
                            case NORTHEAST:
                                loc1 = locO.clone().add(-0.5, 0, -0.5);
                                b1 = w.getBlockAt(loc1);
                                b2 = w.getBlockAt(loc1.clone().add(0, 1, 0));
                                if (!b1.getType().isTransparent() || !b2.getType().isTransparent()) {
                                    oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.setGameMode(GameMode.SPECTATOR);
                                        }
                                    }.runTaskLater(m, 1L);
                                    continue;
                                }
                            case SOUTHWEST:
                                loc1 = locO.clone().add(0.5, 0, 0.5);
                                b1 = w.getBlockAt(loc1);
                                b2 = w.getBlockAt(loc1.clone().add(0, 1, 0));
                                if (!b1.getType().isTransparent() || !b2.getType().isTransparent()) {
                                    oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.setGameMode(GameMode.SPECTATOR);
                                        }
                                    }.runTaskLater(m, 1L);
                                    continue;
                                }
                            case NORTHWEST:
                                loc1 = locO.clone().add(-0.5, 0, 0.5);
                                b1 = w.getBlockAt(loc1);
                                b2 = w.getBlockAt(loc1.clone().add(0, 1, 0));
                                if (!b1.getType().isTransparent() || !b2.getType().isTransparent()) {
                                    oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.setGameMode(GameMode.SPECTATOR);
                                        }
                                    }.runTaskLater(m, 1L);
                                    continue;
                                }
                        }
                    }

                    // Reached when the player was not flying or no probe found a solid block;
                    // sneaking on the ground switches them to spectator with the same kind of
                    // record.
                    if (p.isSneaking() && p.isOnGround()) {
                        oldgm.put(p, new PlayerData(System.currentTimeMillis(), p.getGameMode()));
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                p.setGameMode(GameMode.SPECTATOR);
                            }
                        }.runTaskLater(m, 1L);
                    }
                }
            }
        }.runTaskTimer(m, 4, 4);
    }

    /**
     * Holds a player for 20 ticks, one second, after each placement they make while in noclip. The
     * contains check keeps one entry per player. While held, the timer does not switch them to
     * spectator.
     */
    private ArrayList<Player> justplaced = new ArrayList<>();

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        // Only noclip players gain the exemption, and a cancelled placement gives none.
        if (!m.getStorage().isNoClip(e.getPlayer()))
            return;
        if (e.isCancelled())
            return;

        if (!justplaced.contains(e.getPlayer()))
            justplaced.add(e.getPlayer());

        // Each placement schedules its own removal, so a second placement 10 ticks after the first
        // still leaves the list 20 ticks after the first.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (justplaced.contains(e.getPlayer()))
                    justplaced.remove(e.getPlayer());
            }
        }.runTaskLater(m, 20);
    }

    /**
     * Shifts the yaw by 90 degrees into the range 0 to 360 and maps it to one of eight 45 degree
     * sectors, with NORTH covering both ends. For example, yaw 0 gives 270 and WEST, and yaw 45
     * gives 315 and NORTHWEST.
     */
    public static Direction getCardinalDirection(Player player) {
        // Java's % keeps the sign of the left operand, so yaw 0 gives -90 here, and the next step
        // adds 360 to make it 270.
        double rotation = (player.getLocation().getYaw() - 90) % 360;

        if (rotation < 0) {
            rotation += 360.0;
        }

        if (0.0 <= rotation && rotation < 22.5) {
            return Direction.NORTH;
        } else if (22.5 <= rotation && rotation < 67.5) {
            return Direction.NORTHEAST;
        } else if (67.5 <= rotation && rotation < 112.5) {
            return Direction.EAST;
        } else if (112.5 <= rotation && rotation < 157.5) {
            return Direction.SOUTHEAST;
        } else if (157.5 <= rotation && rotation < 202.5) {
            return Direction.SOUTH;
        } else if (202.5 <= rotation && rotation < 247.5) {
            return Direction.SOUTHWEST;
        } else if (247.5 <= rotation && rotation < 292.5) {
            return Direction.WEST;
        } else if (292.5 <= rotation && rotation < 337.5) {
            return Direction.NORTHWEST;
        } else if (337.5 <= rotation && rotation < 360.0) {
            return Direction.NORTH;
        } else {
            // Reached only for a value outside every range, such as NaN, which fails every
            // comparison.
            return null;
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        if (e.getEntityType() != EntityType.PLAYER)
            return;
        Player p = (Player) e.getEntity();
        if (!m.getStorage().isNoClip(p))
            return;

        e.setCancelled(true);
    }

    /**
     * A player who quits is dropped from noclip and from oldgm, so no entry is kept for them.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        m.getStorage().removeNoClip(e.getPlayer());
        oldgm.remove(e.getPlayer());
    }

    /**
     * Maps a player to the time of their switch into spectator and their mode before it; written
     * only while they are not in spectator, then read and cleared by the timer's spectator branch
     * or on quit.
     */
    private HashMap<Player, PlayerData> oldgm = new HashMap<>();

}
