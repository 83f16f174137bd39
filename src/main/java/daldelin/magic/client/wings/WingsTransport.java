/*
 * Reports whether an optional airship mod carries a player, by reflecting that mod's client
 * classes once when this class loads; each class or member not found stays null, and lookups
 * through it yield null or false. carries() checks vanilla riding, carriage seats, the local
 * player's controlled ship or siege mount, then the passenger cache. freeDeckId and leaveDeck let
 * the local passenger step off a deck, but only after suppressBoarding has run once. leaveDeck
 * records a departure that suppressBoarding reports until updateDeparture sees the player, world,
 * wings or flight change.
 */
package daldelin.magic.client.wings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Tells whether an optional airship mod (ship deck, carriage seat, siege
 * mount) carries a player, read by reflection.
 *
 * <p>Optional only: without that mod every lookup is null and nothing is
 * carried.
 */
@Environment(EnvType.CLIENT)
public final class WingsTransport {

    /**
     * Nested classes are reached by appending "$" and the inner name to this outer name.
     */
    private static final String SHIPS = "com.daldelin.airships.client.ships.ShipPacketHandler";
    private static final Method CONTROLLED = method(SHIPS, "getControlledShipId");
    private static final Method PASSENGERS = method(SHIPS, "getOtherPlayersPositions");
    private static final Method FLEET = method(SHIPS, "getShips");
    private static final Method SEATED = method("com.daldelin.airships.client.carriage.CarriageClient",
            "seated", UUID.class);
    private static final Method SIEGE = method("com.daldelin.airships.client.ships.siege.SiegeMountState",
            "isMounted");
    /**
     * getField finds only public fields, so a non-public member also resolves to null.
     */
    private static final Field SHIP_ID = field(SHIPS + "$PassengerPosCache", "shipId");
    private static final Field UPDATED = field(SHIPS + "$PassengerPosCache", "lastUpdateTime");
    private static final Field CONTROL_POINT = field(SHIPS + "$ActiveShipClient", "controlPoint");
    private static final Field CAPTAIN = field(SHIPS + "$PassengerPosCache", "isCaptain");

    private static final Method LEAVE = method(
            "com.daldelin.airships.client.ships.ShipClientPacketSender", "sendLeaveShip", String.class);
    /**
     * Shared by every lookup: only the first failure is logged.
     */
    private static boolean warned;
    /**
     * Until this is set, freeDeckId returns null, so leaveDeck can never act.
     */
    private static boolean boardHookSeen;

    /** The local player who left a deck, and the world they left it in. */
    private static UUID departingPlayer;
    /**
     * Compared by identity, so any world change ends the departure.
     */
    private static Object departingWorld;

    private WingsTransport() {
    }

    public static boolean carries(class_1297 entity) {
        if (entity == null) return false;
        // Riding an entity counts as carried without consulting the mod at all.
        if (entity.method_5765()) return true;

        boolean local = entity == class_310.method_1551().field_1724;
        UUID id = entity.method_5667();
        /* Seated in a carriage. */
        if (Boolean.TRUE.equals(invoke(SEATED, id))) return true;
        // The controlled-ship and siege states describe this client's own player, so they apply
        // only when the entity is local.
        if (local && (invoke(CONTROLLED) != null || Boolean.TRUE.equals(invoke(SIEGE)))) return true;
        // These three are all the passenger check below needs; CAPTAIN is not consulted here.
        if (SHIP_ID == null || UPDATED == null || CONTROL_POINT == null) return false;

        Object passengersValue = invoke(PASSENGERS);
        Object shipsValue = invoke(FLEET);
        if (!(passengersValue instanceof Map<?, ?> passengers)
                || !(shipsValue instanceof Map<?, ?> ships)) return false;

        // Passenger records are keyed by player UUID; no record means not aboard.
        Object cache = passengers.get(id);
        if (cache == null) return false;
        try {
            Object shipId = SHIP_ID.get(cache);
            Object ship = shipId == null ? null : ships.get(shipId);
            // A ship missing from the fleet or without a control point does not carry anyone.
            if (ship == null || CONTROL_POINT.get(ship) == null) return false;
            /* Other players' records count only while they are fresh. */
            return local || System.currentTimeMillis() - UPDATED.getLong(cache) <= 5000L;
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
            return false;
        }
    }

    /** Whether every reflected member that freeDeckId needs was found. */
    private static boolean ready() {
        // Stricter than carries(), which tolerates several of these being null.
        return SEATED != null && SIEGE != null && CONTROLLED != null
                && PASSENGERS != null && FLEET != null && SHIP_ID != null
                && CONTROL_POINT != null && CAPTAIN != null;
    }

    /**
     * Id of the ship on whose deck the local player stands as a plain
     * passenger (not captain, not seated or mounted), or null.
     */
    static String freeDeckId(class_1297 entity) {
        // Only the local player, not riding anything, qualifies.
        if (!boardHookSeen || LEAVE == null || CAPTAIN == null || entity == null
                || entity != class_310.method_1551().field_1724 || entity.method_5765()) {
            return null;
        }
        try {
            if (!ready()) return null;

            // Being seated, mounted or steering a ship rules out a free deck.
            if (Boolean.TRUE.equals(SEATED.invoke(null, entity.method_5667()))
                    || Boolean.TRUE.equals(SIEGE.invoke(null))
                    || CONTROLLED.invoke(null) != null) return null;

            if (!(PASSENGERS.invoke(null) instanceof Map<?, ?> passengers)
                    || !(FLEET.invoke(null) instanceof Map<?, ?> ships)) return null;
            Object cache = passengers.get(entity.method_5667());
            // A captain is never a plain passenger.
            if (cache == null || CAPTAIN.getBoolean(cache)) return null;
            Object shipId = SHIP_ID.get(cache);
            Object ship = ships.get(shipId);
            // The ship id must be a String because the leave call takes one.
            return shipId instanceof String id && ship != null
                    && CONTROL_POINT.get(ship) != null ? id : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            warn(error);
            return null;
        }
    }

    /**
     * Takes the local player off the expected ship's deck and tells the
     * server. The two-argument map removal leaves a record replaced in the
     * meantime alone; a failure after removal puts the record back.
     */
    @SuppressWarnings("unchecked")
    static boolean leaveDeck(class_1297 entity, String expectedShip) {
        // Revalidates through freeDeckId, which also guarantees every reflected member used below
        // is non-null.
        if (expectedShip == null || !expectedShip.equals(freeDeckId(entity))) return false;
        Map<Object, Object> passengers = null;
        Object cache = null;
        boolean removed = false;
        try {
            passengers = (Map<Object, Object>) PASSENGERS.invoke(null);
            cache = passengers.get(entity.method_5667());
            if (cache == null || !expectedShip.equals(SHIP_ID.get(cache))
                    || CAPTAIN.getBoolean(cache)) return false;
            // Removes only if the key still maps to this exact record.
            removed = passengers.remove(entity.method_5667(), cache);
            if (!removed) return false;
            // The server is told only after the local record is gone; if this throws, the record
            // is restored below.
            LEAVE.invoke(null, expectedShip);
            // Departure is recorded only once removal and the leave call both succeeded.
            departingPlayer = entity.method_5667();
            departingWorld = entity.method_37908();
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            if (removed) passengers.put(entity.method_5667(), cache);
            warn(error);
            return false;
        }
    }

    /** Marks the boarding hook as seen; true while a departure is in progress. */
    public static boolean suppressBoarding() {
        // The first call enables freeDeckId for the rest of the session.
        boardHookSeen = true;
        updateDeparture();
        return departingPlayer != null;
    }

    /**
     * Drops the departure once the local player, their world, their wings or
     * their flight no longer match it.
     */
    static void updateDeparture() {
        if (departingPlayer == null) return;
        class_746 player = class_310.method_1551().field_1724;
        // Any one mismatch ends the departure.
        if (player == null || !departingPlayer.equals(player.method_5667())
                || player.method_37908() != departingWorld
                || !WingsState.has(departingPlayer)
                || !WingsFlight.isDriving(player)) {
            clearDeparture();
        }
    }

    static void clearDeparture() {
        departingPlayer = null;
        departingWorld = null;
    }

    private static Method method(String type, String name, Class<?>... parameters) {
        try {
            // Loads without initializing the class, and getMethod finds only public methods.
            Class<?> owner = Class.forName(type, false, WingsTransport.class.getClassLoader());
            return owner.getMethod(name, parameters);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private static Field field(String type, String name) {
        try {
            Class<?> owner = Class.forName(type, false, WingsTransport.class.getClassLoader());
            return owner.getField(name);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private static Object invoke(Method method, Object... arguments) {
        if (method == null) return null;
        try {
            // Null receiver: only static methods are reflected; a failure yields null, the same as
            // a missing member.
            return method.invoke(null, arguments);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            warn(error);
            return null;
        }
    }

    private static void warn(Throwable error) {
        if (warned) return;
        warned = true;
        DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] Cannot read optional transport state", error);
    }
}
