/*
 * Stand-in for Votive Oblik's SpellPanels (final class of static helpers).
 */
package com.daldelin.oblik.api;

public final class SpellPanels {
}
