/*
 * Stand-in for net.minecraft.client.render.VertexConsumerProvider and its Immediate (interface).
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;

@FunctionalInterface
public interface class_4597 {
    /** immediate(allocator): every layer shares the one fallback allocator */
    static class_4598 method_22991(class_9799 buffer) {
        return new class_4598(buffer, new HashMap<>());
    }

    /** getBuffer: the consumer for the layer's vertices */
    class_4588 getBuffer(class_1921 layer);

    /**
     * VertexConsumerProvider.Immediate: one BufferBuilder per pending layer; a layer without its own
     * allocator is drawn as soon as another such layer is asked for, every layer on draw().
     */
    class class_4598 implements class_4597 {
        protected final class_9799 allocator;
        protected final Map<class_1921, class_9799> layerBuffers;
        protected final Map<class_1921, class_287> pending = new HashMap<>();
        protected class_1921 currentLayer;

        protected class_4598(class_9799 allocator, Map<class_1921, class_9799> layerBuffers) {
            this.allocator = allocator;
            this.layerBuffers = layerBuffers;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            class_287 builder = this.pending.get(layer);
            // A pending builder is always reused here; the game's Immediate first draws and
            // restarts a pending layer whose draw mode shares vertices between primitives.
            if (builder != null) return builder;
            class_9799 own = this.layerBuffers.get(layer);
            if (own != null) {
                builder = new class_287(own, layer.method_23033(), layer.method_23031());
            } else {
                if (this.currentLayer != null) this.method_22994(this.currentLayer);
                builder = new class_287(this.allocator, layer.method_23033(), layer.method_23031());
                this.currentLayer = layer;
            }
            this.pending.put(layer, builder);
            return builder;
        }

        /** draw: every pending layer */
        public void method_22993() {
            if (this.currentLayer != null) this.method_22994(this.currentLayer);
            for (class_1921 layer : this.layerBuffers.keySet()) this.method_22994(layer);
        }

        /** draw(layer): ends the layer's builder, sorts it if translucent, and draws it */
        public void method_22994(class_1921 layer) {
            class_287 builder = this.pending.remove(layer);
            if (builder != null) this.draw(layer, builder);
        }

        private void draw(class_1921 layer, class_287 builder) {
            class_9801 built = builder.method_60794();
            if (built != null) {
                if (layer.method_60894()) {
                    built.method_60819(this.layerBuffers.getOrDefault(layer, this.allocator), RenderSystem.getVertexSorting());
                }
                layer.method_60895(built);
            }
            if (layer.equals(this.currentLayer)) this.currentLayer = null;
        }
    }
}
