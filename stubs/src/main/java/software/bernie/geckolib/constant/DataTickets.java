/*
 * Stand-in for GeckoLib's DataTickets (final class of ticket constants).
 */
package software.bernie.geckolib.constant;

public final class DataTickets {
}
