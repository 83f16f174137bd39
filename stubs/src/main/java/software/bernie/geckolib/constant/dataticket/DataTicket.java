/*
 * Stand-in for GeckoLib's DataTicket; not named by the mod, the type of DataTickets' constants (class).
 */
package software.bernie.geckolib.constant.dataticket;

import java.util.Objects;

public class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public String id() { return id; }

    public Class<? extends D> objectType() { return objectType; }

    @Override public boolean equals(Object o) {
        return o instanceof DataTicket<?> other && id.equals(other.id) && objectType.equals(other.objectType);
    }

    @Override public int hashCode() { return Objects.hash(id, objectType); }

    @Override public String toString() { return "DataTicket{" + id + "}"; }
}
