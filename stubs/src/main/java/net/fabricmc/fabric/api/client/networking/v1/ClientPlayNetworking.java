/*
 * Stand-in for Fabric API's ClientPlayNetworking (final class of static helpers, with its handler and context interfaces).
 * Receivers are kept per channel; sent payloads are kept in order for a host to read; the channels the
 * server says it receives are a settable set.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    private static final List<class_8710> SENT = new ArrayList<>();
    private static final Set<class_2960> SERVER_CHANNELS = new LinkedHashSet<>();

    private ClientPlayNetworking() {
    }

    /** Registers the handler for a payload type; false if that channel already has one. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        synchronized (RECEIVERS) {
            if (RECEIVERS.containsKey(type.id())) return false;
            RECEIVERS.put(type.id(), handler);
            return true;
        }
    }

    /** The removed handler, or null. */
    public static PlayPayloadHandler<?> unregisterGlobalReceiver(class_2960 channel) {
        synchronized (RECEIVERS) {
            return RECEIVERS.remove(channel);
        }
    }

    /** Whether the server declared it receives this channel (and a connection is up). */
    public static boolean canSend(class_8710.class_9154<?> type) {
        if (class_310.method_1551().method_1562() == null) return false;
        synchronized (SERVER_CHANNELS) {
            return SERVER_CHANNELS.contains(type.id());
        }
    }

    /** Sends a payload to the server: recorded in order. */
    public static void send(class_8710 payload) {
        if (class_310.method_1551().method_1562() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        synchronized (SENT) {
            // Payloads are only recorded here for the host, unlike Fabric API, which writes them
            // to the server connection.
            SENT.add(payload);
        }
    }

    // ---- host side ----

    /** Sets the channels the server said it receives. */
    public static void setServerChannels(Set<class_2960> channels) {
        synchronized (SERVER_CHANNELS) {
            SERVER_CHANNELS.clear();
            SERVER_CHANNELS.addAll(channels);
        }
    }

    public static Set<class_2960> serverChannels() {
        synchronized (SERVER_CHANNELS) {
            return Set.copyOf(SERVER_CHANNELS);
        }
    }

    /** Payloads sent so far, oldest first; the list is emptied. */
    public static List<class_8710> drainSent() {
        synchronized (SENT) {
            List<class_8710> out = new ArrayList<>(SENT);
            SENT.clear();
            return out;
        }
    }

    public static Set<class_2960> receiverChannels() {
        synchronized (RECEIVERS) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(RECEIVERS.keySet()));
        }
    }

    /** Hands a payload from the server to its channel's receiver; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean receive(T payload) {
        PlayPayloadHandler<T> handler;
        synchronized (RECEIVERS) {
            handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        }
        if (handler == null) return false;
        class_310 client = class_310.method_1551();
        handler.receive(payload, new Context() {
            @Override public class_310 client() { return client; }
            @Override public class_746 player() { return client.field_1724; }
            @Override public PacketSender responseSender() { return ClientPlayNetworking::send; }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
