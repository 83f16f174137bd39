/*
 * Encodes client-to-server messages as an opcode byte followed by fields, and sends them only
 * while the channel can send. Server payloads are decoded on the client thread by their first
 * byte, and the rest of the stream goes to the matching DarkClient reader.
 */
package daldelin.magic.client.dark.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.dark.DarkClient;
import daldelin.magic.net.dark.DarkPayloads;

/**
 * クライアント側ネット層 —— payload の読み書きと受信ハンドラの登録だけを担う（状態は持たない）。
 * 受信したバイトを DarkClient へ読み渡し、ここではワールド操作もプレイヤー状態の解釈もしない。
 */
@Environment(EnvType.CLIENT)
public final class DarkNet {

    /**
     * These client-to-server codes share values with the S_ codes below, which works because each
     * set travels in its own payload type.
     */
    public static final byte C_HELLO = 1;
    public static final byte C_INPUT = 2;

    public static final byte S_STATE = 1;
    public static final byte S_FX_SPAWN = 2;
    public static final byte S_FX_UPDATE = 3;
    public static final byte S_FX_END = 4;
    public static final byte S_EVENT = 5;
    public static final byte S_MSG = 6;

    @Environment(EnvType.CLIENT)
    public interface Writer { void write(DataOutputStream out) throws IOException; }

    /**
     * Runs the writer into a growable buffer and returns the bytes written. An IOException is
     * swallowed, and whatever was written so far is returned.
     */
    private static byte[] pack(Writer w) {
        var bos = new ByteArrayOutputStream(32);
        try (var out = new DataOutputStream(bos)) { w.write(out); } catch (IOException ignored) {}
        return bos.toByteArray();
    }

    public static boolean canSend() { return ClientPlayNetworking.canSend(DarkPayloads.C2S.ID); }

    public static void hello() {
        if (canSend()) ClientPlayNetworking.send(new DarkPayloads.C2S(pack(out -> out.writeByte(C_HELLO))));
    }

    public static void input(int key, boolean down, float yaw, float pitch, int flags) {
        if (!canSend()) return;
        ClientPlayNetworking.send(new DarkPayloads.C2S(pack(out -> {
            // Layout: opcode, key, down as 1/0, yaw, pitch, flags, 12 bytes in all. writeByte
            // keeps only the low 8 bits of key and flags.
            out.writeByte(C_INPUT); out.writeByte(key); out.writeByte(down ? 1 : 0);
            out.writeFloat(yaw); out.writeFloat(pitch); out.writeByte(flags);
        })));
    }

    public static void registerReceiver() {
        ClientPlayNetworking.registerGlobalReceiver(DarkPayloads.S2C.ID, (payload, context) -> {
            byte[] d = payload.data();
            // Only the byte array is captured on the network thread, and decoding runs later on
            // the client thread through execute.
            context.client().execute(() -> handle(d));
        });
    }

    private static void handle(byte[] data) {
        try (var in = new DataInputStream(new ByteArrayInputStream(data))) {
            byte op = in.readByte();
            var m = DarkClient.get();
            // Unknown opcodes are ignored. A payload shorter than its opcode needs ends in an
            // EOFException, which the catch below logs.
            switch (op) {
                case S_STATE -> m.readState(in);
                case S_FX_SPAWN -> m.readSpawn(in);
                case S_FX_UPDATE -> m.readUpdate(in);
                case S_FX_END -> m.readEnd(in);
                case S_EVENT -> m.readEvent(in);
                case S_MSG -> m.log(in.readUTF());
                default -> { }
            }
        } catch (IOException e) {
            DaldelinMagicSkills.LOGGER.warn("[votivemagic] bad s2c: {}", e.getMessage());
        }
    }

    private DarkNet() {}
}
