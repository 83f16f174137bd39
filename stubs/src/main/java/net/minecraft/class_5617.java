/*
 * Stand-in for net.minecraft.client.render.entity.EntityRendererFactory and its Context (functional interface).
 */
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {

    /** create (not called by the mod; the dispatcher builds its player renderers through it) */
    class_897<T> create(class_5618 ctx);

    /** EntityRendererFactory.Context: here only the dispatcher the renderers belong to. */
    class class_5618 {
        private final class_898 dispatcher;

        public class_5618(class_898 dispatcher) {
            this.dispatcher = dispatcher;
        }

        /** getRenderDispatcher */
        public class_898 method_32166() {
            return dispatcher;
        }
    }
}
