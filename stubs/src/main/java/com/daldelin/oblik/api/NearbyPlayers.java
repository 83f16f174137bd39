/*
 * Stand-in for Votive Oblik's NearbyPlayers API (final class, with its Player record (components left to the member phase)).
 */
package com.daldelin.oblik.api;

public final class NearbyPlayers {

    public record Player() {
    }
}
