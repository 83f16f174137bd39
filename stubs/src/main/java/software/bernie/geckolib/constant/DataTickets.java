/*
 * Stand-in for GeckoLib's DataTickets (final class of ticket constants).
 */
package software.bernie.geckolib.constant;

import net.minecraft.class_1297;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.model.data.EntityModelData;

public final class DataTickets {
    private DataTickets() {}

    /** Animation clock in ticks for this render. */
    public static final DataTicket<Double> TICK = new DataTicket<>("tick", Double.class);
    /** The entity being rendered (replaced and entity renderers). */
    public static final DataTicket<class_1297> ENTITY = new DataTicket<>("entity", class_1297.class);
    /** Sitting, child, net head yaw and head pitch of the rendered entity. */
    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>("entity_model_data", EntityModelData.class);
}
