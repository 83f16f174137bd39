/*
 * Stand-in for GeckoLib's DataTicket; not named by the mod, the type of DataTickets' constants (class).
 */
package software.bernie.geckolib.constant.dataticket;

public class DataTicket<D> {
}
