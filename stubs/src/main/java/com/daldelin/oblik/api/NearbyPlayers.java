/*
 * Stand-in for Votive Oblik's NearbyPlayers API (final class, with its Player record): the other players the
 * client world holds, nearest first, with their account nick from the player list. Oblik's own display names
 * are not known here, so name is null.
 */
package com.daldelin.oblik.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

public final class NearbyPlayers {
    private NearbyPlayers() {
    }

    public record Player(UUID uuid, String nick, String name, double distance) {
    }

    public static List<Player> list() {
        class_310 mc = class_310.method_1551();
        List<Player> out = new ArrayList<>();
        if (mc.field_1724 == null || mc.field_1687 == null) return out;
        class_634 net = mc.method_1562();
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (p == mc.field_1724) continue;
            UUID id = p.method_5667();
            class_640 entry = net == null ? null : net.method_2871(id);
            String nick = entry != null ? entry.name() : id.toString();
            double distance = Math.sqrt(mc.field_1724.method_5858(p));
            out.add(new Player(id, nick, null, distance));
        }
        out.sort(Comparator.comparingDouble(Player::distance));
        return out;
    }
}
