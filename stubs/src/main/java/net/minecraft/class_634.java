/*
 * Stand-in for net.minecraft.client.network.ClientPlayNetworkHandler (class): the server's player list.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> entries = new LinkedHashMap<>();

    /** getPlayerListEntry(uuid): null for a player not in the list */
    public synchronized class_640 method_2871(UUID uuid) {
        return entries.get(uuid);
    }

    /** getPlayerList */
    public synchronized List<class_640> method_2880() {
        return List.copyOf(entries.values());
    }

    // ---- host side, as the player-list packets would ----

    public synchronized void addPlayer(class_640 entry) {
        entries.put(entry.profileId(), entry);
    }

    public synchronized void removePlayer(UUID uuid) {
        entries.remove(uuid);
    }
}
