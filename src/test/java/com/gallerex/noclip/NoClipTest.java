/*
 * Each test builds a fresh server, loads the plug-in that plugin.yml on the test class path names,
 * and joins Steve as an operator. Tests then type console lines through run, advance the scheduler
 * by hand with ticks, and check the messages players were sent, their game mode and flight flags,
 * and the plug-in's storage. Scheduled tasks run only when a test calls tick.
 */
package com.gallerex.noclip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Loads NoClip from plugin.yml into the stand-in server and plays each job through console lines.
 */
class NoClipTest {

    private Server server;
    private NoClip m;
    private Player p;

    @BeforeEach
    void start() throws Exception {
        server = new Server();
        m = (NoClip) server.load(getClass().getClassLoader());
        // The op flag is what hasPermission returns, so Steve may use the command while later
        // joiners such as Alex and Bob may not unless they are opped.
        run("join Steve", "op Steve");
        p = player("Steve");
    }

    private void run(String... lines) {
        for (String line : lines)
            server.run(line);
    }
    private void ticks(int n) {
        for (int i = 0; i < n; i++)
            server.tick();
    }
    private Player player(String name) {
        return server.players.get(name);
    }
    /**
     * Throws when the player has been sent nothing; the kept messages hold text after colour
     * translation, so expected texts carry section signs rather than & codes.
     */
    private String lastMsg(Player p) {
        return p.messages.get(p.messages.size() - 1);
    }

    @Test
    void togglesFlightInSurvival() {
        run("as Steve noclip");
        assertEquals("§8§lNo§f§lClip§7: §aOnline.", lastMsg(p));
        assertTrue(m.getStorage().isNoClip(p) && p.getAllowFlight() && p.isFlying());
        run("as Steve noclip");
        assertEquals("§8§lNo§f§lClip§7: §cNow Offline.", lastMsg(p));
        assertFalse(m.getStorage().isNoClip(p) || p.getAllowFlight() || p.isFlying());
    }

    @Test
    void togglesOnlyTheFlagInCreative() {
        // Creative already allows flight and leaves flying off, so these checks show that the
        // toggle leaves both as the mode set them.
        run("gamemode creative Steve", "as Steve noclip");
        assertTrue(m.getStorage().isNoClip(p));
        assertFalse(p.isFlying());
        run("as Steve noclip");
        assertFalse(m.getStorage().isNoClip(p));
        assertTrue(p.getAllowFlight());
    }

    @Test
    void refusesConsoleUnpermittedAndSpectator() {
        // A line with no as prefix is dispatched from the console, and Alex joins without op.
        run("noclip", "join Alex", "as Alex noclip");
        // The console got exactly one message, its refusal, while the unpermitted Alex got none at
        // all.
        assertEquals(List.of("§7Players only!"), server.console.messages);
        assertTrue(player("Alex").messages.isEmpty());
        assertFalse(m.getStorage().isNoClip(player("Alex")) || player("Alex").getAllowFlight());
        run("gamemode spectator Steve", "as Steve noclip");
        assertEquals("§cError: §7Can't turn on/off NoClip while in Spectator Mode.", lastMsg(p));
        assertFalse(m.getStorage().isNoClip(p));
    }

    @Test
    void passesThroughAWallAndBackAfter800Ms() throws InterruptedException {
        // Steve floats at y 70 with air under him, facing yaw 270, and the stone fills block x 1
        // beside his own block x 0, the floor of 0.5.
        run("as Steve noclip", "tp Steve 0.5 70 0.5 270", "setblock 1 70 0 STONE");
        // Five ticks are a quarter second at the server's 20 ticks a second.
        ticks(5);
        assertEquals(GameMode.SPECTATOR, p.getGameMode());
        // Clearing the wall does not bring Steve back at once; the tick count does not move with
        // the clock, so the test sleeps 800 ms of real time before the last ticks.
        run("setblock 1 70 0 AIR");
        ticks(5);
        assertEquals(GameMode.SPECTATOR, p.getGameMode());
        Thread.sleep(800);
        ticks(5);
        assertEquals(GameMode.SURVIVAL, p.getGameMode());
        assertTrue(p.getAllowFlight() && p.isFlying());
    }

    @Test
    void ceilingAndSneakingOnTheGroundSwitchOnlyNoclipPlayers() {
        // Stone at y 72 sits over Steve at y 70. Alex and Bob stand at the join point 0.5 64 0.5,
        // where the block just under the feet, y 63, is stone, so both are on ground, but only
        // Alex has noclip on.
        run("join Alex", "op Alex", "join Bob", "as Steve noclip", "as Alex noclip",
                "tp Steve 0.5 70 0.5 0", "setblock 0 72 0 STONE", "sneak Alex true", "sneak Bob true");
        ticks(5);
        assertEquals(GameMode.SPECTATOR, p.getGameMode());
        assertEquals(GameMode.SPECTATOR, player("Alex").getGameMode());
        assertEquals(GameMode.SURVIVAL, player("Bob").getGameMode());
    }

    @Test
    void cancelsDamageToNoclipPlayersOnly() {
        run("join Alex", "as Steve noclip");
        assertTrue(damage(p));
        assertFalse(damage(player("Alex")));
        // The lambda is an Entity whose getType gives ZOMBIE, checking that a non-player is not
        // spared.
        assertFalse(damage(() -> EntityType.ZOMBIE));
    }
    /**
     * Fires the event through the plug-in manager and tells whether any handler cancelled it.
     */
    private boolean damage(Entity entity) {
        EntityDamageEvent e = new EntityDamageEvent(entity);
        server.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    @Test
    void cardinalDirection() {
        // Each pair is a yaw and its expected direction; 80 and 100 land in the same sector as 90,
        // and -90 gives what 270 gives.
        for (String c : ("90 NORTH,80 NORTH,100 NORTH,135 NORTHEAST,180 EAST,225 SOUTHEAST,270 SOUTH,-90 SOUTH,"
                + "315 SOUTHWEST,0 WEST,45 NORTHWEST").split(",")) {
            run("tp Steve 0 70 0 " + c.split(" ")[0]);
            // The pair is passed as the message, so a failure names the yaw that broke.
            assertEquals(ClipEvent.Direction.valueOf(c.split(" ")[1]), ClipEvent.getCardinalDirection(p), c);
        }
    }

    @Test
    void placingHoldsForASecondUnlessCancelled() {
        // Steve places stone at x 1 beside himself through place, which fires the event and then
        // sets the block; Alex at x 10.5 meets stone at x 11 by a bare setblock after his own
        // place event was cancelled.
        run("join Alex", "op Alex", "as Steve noclip", "as Alex noclip", "tp Steve 0.5 70 0.5 270",
                "tp Alex 10.5 70 0.5 270", "place Steve 1 70 0 STONE");
        BlockPlaceEvent cancelled = new BlockPlaceEvent(player("Alex"));
        cancelled.setCancelled(true);
        server.getPluginManager().callEvent(cancelled);
        run("setblock 11 70 0 STONE");
        ticks(5);
        // Five ticks on, Steve is held in survival by his placing, while Alex, whose place was
        // cancelled, has already switched.
        assertEquals(GameMode.SURVIVAL, p.getGameMode());
        assertEquals(GameMode.SPECTATOR, player("Alex").getGameMode());
        // 21 more ticks make 26 since the place, past the 20 ticks of one second, and Steve has
        // switched by then.
        ticks(21);
        assertEquals(GameMode.SPECTATOR, p.getGameMode());
    }
}
