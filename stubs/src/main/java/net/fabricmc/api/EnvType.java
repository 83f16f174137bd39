/*
 * Stand-in for Fabric Loader's EnvType (enum).
 */
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
