/*
 * Stand-in for Votive Oblik's SpellPanel (interface).
 */
package com.daldelin.oblik.api;

public interface SpellPanel {
}
