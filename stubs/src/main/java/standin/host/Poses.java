/*
 * Part of the stand-in client: after each printed frame, one `pose <player> layer <priority> <clip>` line for each
 * active layer of each player's playerAnimator stack (see the stand-in under dev/kosmx/playerAnim).
 */
package standin.host;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_742;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

final class Poses {
    private Poses() {}

    /** Lowest priority first; a crossfade shows as `<clip> fade <weight> from <clip>`, "-" meaning no clip. */
    static void print(class_310 client) {
        if (client.field_1687 == null) return;
        class_634 net = client.method_1562();
        for (class_742 p : client.field_1687.method_18456()) {
            class_640 entry = net != null ? net.method_2871(p.method_5667()) : null;
            String name = entry != null ? entry.name() : p.method_5667().toString();
            for (AnimationStack.Layer l : PlayerAnimationAccess.getPlayerAnimLayer(p).layers()) {
                if (l.animation().isActive()) System.out.println("pose " + name + " layer " + l.priority() + " " + l.animation().clipName());
            }
        }
    }
}
