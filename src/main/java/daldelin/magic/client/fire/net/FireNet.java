/*
 * Sends client input to the server and routes server frames to FireClient. Every outgoing message
 * is a byte array whose first byte is an opcode and whose remaining fields are written with
 * DataOutputStream, wrapped in one FirePayloads.C2S. Incoming FirePayloads.S2C bytes are moved
 * onto the client thread, read back in the same form, and dispatched by their leading opcode. The
 * client-to-server and server-to-client opcodes reuse the same numbers because each direction is
 * read separately.
 */
package daldelin.magic.client.fire.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.fire.FireClient;
import daldelin.magic.net.fire.FirePayloads;

/**
 * C2S sends + the S2C dispatch. Payloads are packed here (one byte-array field) so
 * the wire opcodes stay in plain DataOutputStream form; the registry frame types
 * are just {@link FirePayloads}.
 */
@Environment(EnvType.CLIENT)
public final class FireNet {
    // ---------------------------------------------------------------
    // Wire ops
    // ---------------------------------------------------------------
    public static final byte C_HELLO = 0x01;
    public static final byte C_INPUT = 0x02;
    public static final byte C_GAZE = 0x03;

    public static final byte S_STATE = 0x01;
    public static final byte S_FX_SPAWN = 0x02;
    public static final byte S_FX_UPDATE = 0x03;
    public static final byte S_FX_END = 0x04;
    public static final byte S_EVENT = 0x05;
    public static final byte S_MSG = 0x06;

    public static final byte FX_SPHERE = 0;
    public static final byte FX_WALL = 1;
    public static final byte FX_MINE = 2;
    public static final byte FX_PATCH = 3;

    public static final byte SP_ORBIT = 0, SP_FLY = 1, SP_PLACED = 2, SP_TOWALL = 3,
            SP_MEGA = 4;

    public static final byte END_FADE = 0, END_EXPLODE = 1, END_ABSORB = 2,
            END_DETONATE = 3;

    public static final byte EV_EXPLOSION = 0, EV_RING = 1, EV_SPARKS = 2,
            EV_ABSORB = 3, EV_STREAM = 4, EV_KNOCK = 5;

    /** Key ids for INPUT. */
    public static final int KEY_SPARK = 0, KEY_VOLLEY = 1, KEY_PLACE = 2, KEY_DETONATE = 3,
            KEY_WALL = 4, KEY_STREAM = 5, KEY_CATCH = 6;

    private FireNet() {}

    // ---------------------------------------------------------------
    // C2S
    // ---------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    @FunctionalInterface
    public interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Starts with a 32-byte buffer that grows as needed. If the writer throws, the exception is
     * swallowed and whatever bytes were already written are returned.
     */
    private static byte[] pack(Writer w) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(32);
        try (DataOutputStream out = new DataOutputStream(bos)) {
            w.write(out);
        } catch (IOException ignored) {
        }
        return bos.toByteArray();
    }

    public static boolean canSend() {
        // Each sender checks this first and silently drops the message when the server cannot
        // receive the C2S channel.
        return ClientPlayNetworking.canSend(FirePayloads.C2S.ID);
    }

    public static void hello() {
        if (!canSend()) return;
        ClientPlayNetworking.send(new FirePayloads.C2S(pack(out -> out.writeByte(C_HELLO))));
    }

    public static void input(int key, boolean down, float yaw, float pitch, int flags) {
        if (!canSend()) return;
        // Layout: opcode, key, down flag, yaw, pitch, flags, 12 bytes in total. writeByte keeps
        // only the low 8 bits of key and flags.
        ClientPlayNetworking.send(new FirePayloads.C2S(pack(out -> {
            out.writeByte(C_INPUT);
            out.writeByte(key);
            out.writeByte(down ? 1 : 0);
            out.writeFloat(yaw);
            out.writeFloat(pitch);
            out.writeByte(flags);
        })));
    }

    public static void gaze(float yaw, float pitch, int flags) {
        if (!canSend()) return;
        // Layout: opcode, yaw, pitch, flags, 10 bytes in total.
        ClientPlayNetworking.send(new FirePayloads.C2S(pack(out -> {
            out.writeByte(C_GAZE);
            out.writeFloat(yaw);
            out.writeFloat(pitch);
            out.writeByte(flags);
        })));
    }

    // ---------------------------------------------------------------
    // S2C
    // ---------------------------------------------------------------

    public static void registerReceiver() {
        ClientPlayNetworking.registerGlobalReceiver(FirePayloads.S2C.ID, (p, ctx) -> {
            byte[] d = p.data();
            // Copies the payload reference out first, then defers handling to the client thread so
            // FireClient state is only touched there.
            ctx.client().execute(() -> handle(d));
        });
    }

    private static void handle(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            byte op = in.readByte();
            FireClient m = FireClient.get();
            // Each reader consumes the rest of the stream after the opcode; unknown opcodes are
            // ignored.
            switch (op) {
                case S_STATE -> m.readState(in);
                case S_FX_SPAWN -> m.readSpawn(in);
                case S_FX_UPDATE -> m.readUpdate(in);
                case S_FX_END -> m.readEnd(in);
                case S_EVENT -> m.readEvent(in);
                case S_MSG -> m.log(in.readUTF());
                default -> {
                }
            }
        } catch (IOException e) {
            // Malformed frame: log and drop it.
            DaldelinMagicSkills.LOGGER.warn("[votivefire] bad s2c: {}", e.getMessage());
        }
    }
}
