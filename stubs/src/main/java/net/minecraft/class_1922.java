/*
 * Stand-in for net.minecraft.world.BlockView (interface).
 */
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Block and fluid lookups plus a raycast that walks the voxels along a segment; unlike Minecraft's
 * raycast, it tests only each block's shape and never the fluid's shape, even when the context
 * asks for fluids.
 */
public interface class_1922 {
    /** getBlockState */
    class_2680 method_8320(class_2338 pos);

    /** getFluidState */
    class_3610 method_8316(class_2338 pos);

    /** raycast: the first block shape the segment enters, stepping voxel by voxel; a MISS at the end point otherwise */
    default class_3965 method_17742(class_3959 context) {
        return raycast(context.method_17750(), context.method_17747(), context, (ctx, pos) -> {
            class_2680 state = this.method_8320(pos);
            class_265 shape = ctx.method_17748(state, this, pos);
            return shape.method_1092(ctx.method_17750(), ctx.method_17747(), pos);
        }, ctx -> {
            class_243 back = ctx.method_17750().method_1020(ctx.method_17747());
            return class_3965.method_17778(ctx.method_17747(), class_2350.facing(back.field_1352, back.field_1351, back.field_1350),
                    class_2338.method_49637(ctx.method_17747().field_1352, ctx.method_17747().field_1351, ctx.method_17747().field_1350));
        });
    }

    /** BlockView.raycast(start, end, context, blockHitFactory, missFactory): visits the voxels along the segment in order. */
    private static <T, C> T raycast(class_243 start, class_243 end, C context,
                                    BiFunction<C, class_2338, T> blockHitFactory, Function<C, T> missFactory) {
        if (start.equals(end)) return missFactory.apply(context);
        double ex = class_3532.method_16436(-1.0E-7, end.field_1352, start.field_1352);
        double ey = class_3532.method_16436(-1.0E-7, end.field_1351, start.field_1351);
        double ez = class_3532.method_16436(-1.0E-7, end.field_1350, start.field_1350);
        double sx = class_3532.method_16436(-1.0E-7, start.field_1352, end.field_1352);
        double sy = class_3532.method_16436(-1.0E-7, start.field_1351, end.field_1351);
        double sz = class_3532.method_16436(-1.0E-7, start.field_1350, end.field_1350);
        int x = class_3532.method_15357(sx);
        int y = class_3532.method_15357(sy);
        int z = class_3532.method_15357(sz);
        class_2338.class_2339 mutable = new class_2338.class_2339(x, y, z);
        T hit = blockHitFactory.apply(context, mutable);
        if (hit != null) return hit;
        double dx = ex - sx, dy = ey - sy, dz = ez - sz;
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double tX = tDeltaX * (stepX > 0 ? 1.0 - fractionalPart(sx) : fractionalPart(sx));
        double tY = tDeltaY * (stepY > 0 ? 1.0 - fractionalPart(sy) : fractionalPart(sy));
        double tZ = tDeltaZ * (stepZ > 0 ? 1.0 - fractionalPart(sz) : fractionalPart(sz));
        while (tX <= 1.0 || tY <= 1.0 || tZ <= 1.0) {
            if (tX < tY) {
                if (tX < tZ) {
                    x += stepX;
                    tX += tDeltaX;
                } else {
                    z += stepZ;
                    tZ += tDeltaZ;
                }
            } else if (tY < tZ) {
                y += stepY;
                tY += tDeltaY;
            } else {
                z += stepZ;
                tZ += tDeltaZ;
            }
            hit = blockHitFactory.apply(context, mutable.method_10103(x, y, z));
            if (hit != null) return hit;
        }
        return missFactory.apply(context);
    }

    private static double fractionalPart(double value) { return value - Math.floor(value); }
}
