/*
 * Holds fixed rig data for the tentacle grab, with every table indexed 0..3 in the order of ROOT.
 * For each tentacle, PIV gives 14 pivot points (px) and PRIOR gives 13 rotation triples, so each
 * tentacle has one more pivot than rotations. CARRY's signs follow the pivots: tentacles 0 and 3
 * carry at x +9 like their positive-x pivots, and the upper pair 0 and 1 carry at y 30 against 24
 * for the lower pair.
 */
package daldelin.magic.client.tentacles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Geo constants for the tentacle grab: root bone names, first bone index, bone pivots (px)
 *  and prior rotations per tentacle, and the carry targets. */
@Environment(EnvType.CLIENT)
final class TentaclesGrabData {
    /**
     * No instances; the class only holds static constants.
     */
    private TentaclesGrabData() {}

    /**
     * Root bone name per tentacle; index i lines up with entry i of FIRST and row i of PIV, PRIOR
     * and CARRY.
     */
    static final String[] ROOT =
            {"tentacle", "tentacle2", "tentacle3", "tentacle4"};

    /**
     * First bone index per tentacle, one entry per ROOT name; consecutive entries are 12 apart.
     */
    static final int[] FIRST = {1,13,25,37};

    /**
     * Rows mirror each other. Row 1 is row 0 with x negated, and row 3 is row 2 with x negated.
     * Rows 0 and 2 mirror in y about 18.875: 20.75 and 17.0 both lie 1.875 from it, and 20.5 and
     * 17.25 both lie 0.625 from it. Editing one tentacle's pivots without its mirrors breaks that
     * symmetry.
     */
    static final float[][][] PIV =
            {
            {{0.2708f, 20.7500f, 3.6528f}, {4.9375f, 20.5000f, 3.2083f}, {10.0485f, 20.3492f, 3.3072f}, {15.0380f, 20.2636f, 4.2633f}, {19.9250f, 20.4000f, 3.7250f}, {24.9583f, 20.5833f, 3.5000f}, {29.8750f, 20.5000f, 3.5000f}, {34.9344f, 20.5837f, 2.9444f}, {40.0417f, 20.5000f, 3.2917f}, {44.8333f, 20.2500f, 3.2917f}, {50.0438f, 20.2688f, 3.3687f}, {53.0666f, 20.5676f, 3.4108f}, {56.0232f, 20.5841f, 3.4186f}, {58.9799f, 20.6005f, 3.4264f}},
            {{-0.2708f, 20.7500f, 3.6528f}, {-4.9375f, 20.5000f, 3.2083f}, {-10.0485f, 20.3492f, 3.3072f}, {-15.0380f, 20.2636f, 4.2633f}, {-19.9250f, 20.4000f, 3.7250f}, {-24.9583f, 20.5833f, 3.5000f}, {-29.8750f, 20.5000f, 3.5000f}, {-34.9344f, 20.5837f, 2.9444f}, {-40.0417f, 20.5000f, 3.2917f}, {-44.8333f, 20.2500f, 3.2917f}, {-50.0438f, 20.2688f, 3.3687f}, {-53.0666f, 20.5676f, 3.4108f}, {-56.0232f, 20.5841f, 3.4186f}, {-58.9799f, 20.6005f, 3.4264f}},
            {{-0.2708f, 17.0000f, 3.6528f}, {-4.9375f, 17.2500f, 3.2083f}, {-10.0485f, 17.4008f, 3.3072f}, {-15.0380f, 17.4864f, 4.2633f}, {-19.9250f, 17.3500f, 3.7250f}, {-24.9583f, 17.1667f, 3.5000f}, {-29.8750f, 17.2500f, 3.5000f}, {-34.9344f, 17.1663f, 2.9444f}, {-40.0417f, 17.2500f, 3.2917f}, {-44.8333f, 17.5000f, 3.2917f}, {-50.0438f, 17.4812f, 3.3687f}, {-53.0666f, 17.1824f, 3.4108f}, {-56.0232f, 17.1659f, 3.4186f}, {-58.9799f, 17.1495f, 3.4264f}},
            {{0.2708f, 17.0000f, 3.6528f}, {4.9375f, 17.2500f, 3.2083f}, {10.0485f, 17.4008f, 3.3072f}, {15.0380f, 17.4864f, 4.2633f}, {19.9250f, 17.3500f, 3.7250f}, {24.9583f, 17.1667f, 3.5000f}, {29.8750f, 17.2500f, 3.5000f}, {34.9344f, 17.1663f, 2.9444f}, {40.0417f, 17.2500f, 3.2917f}, {44.8333f, 17.5000f, 3.2917f}, {50.0438f, 17.4812f, 3.3687f}, {53.0666f, 17.1824f, 3.4108f}, {56.0232f, 17.1659f, 3.4186f}, {58.9799f, 17.1495f, 3.4264f}}
            };

    /**
     * Unlike PIV, these rows are not mirrored copies. Row 0 starts at -55.967 on the third
     * component and row 1 at 73.0558, so each tentacle's row has to be edited on its own.
     */
    static final float[][][] PRIOR =
            {
            {{3.1043f, -18.5565f, -55.9670f}, {1.1551f, 6.4355f, 25.4958f}, {-1.9872f, 14.0911f, 31.1598f}, {0.3491f, -7.9974f, 3.0573f}, {-1.4155f, 3.2467f, -17.5380f}, {0.0955f, -0.6795f, -17.9414f}, {-1.2584f, -5.1064f, -20.2244f}, {-0.5658f, 15.0093f, -12.6468f}, {0.0738f, -1.4572f, -11.7702f}, {0.2582f, -0.3020f, -14.6657f}, {1.0168f, -3.7231f, -13.6669f}, {-0.0101f, -4.2242f, 0.8509f}, {0.2384f, -4.8939f, -4.6467f}},
            {{10.0631f, 26.2356f, 73.0558f}, {-0.6267f, 2.6112f, -12.9482f}, {-3.8892f, -0.8779f, -20.8981f}, {-0.7171f, 18.1006f, -24.4180f}, {2.8884f, -19.5500f, -16.6834f}, {-0.1090f, -28.4715f, 2.3714f}, {-4.2145f, -13.2994f, 17.6951f}, {-1.3601f, -19.8066f, 15.6191f}, {0.0380f, 0.7075f, 12.1178f}, {-0.1669f, -3.0113f, 13.5075f}, {-0.1972f, -1.7802f, 11.6499f}, {-0.0045f, 0.0892f, -1.4424f}, {0.0313f, 0.8593f, 2.6123f}},
            {{11.0759f, 21.5134f, 80.7852f}, {-0.0422f, -2.9746f, -6.8578f}, {-1.0627f, -9.6111f, -8.1832f}, {0.2252f, 8.8894f, -14.4526f}, {4.0074f, -19.2357f, -15.3743f}, {1.9201f, -23.3946f, -11.1965f}, {2.7547f, -14.6849f, -10.6346f}, {-0.8757f, -22.1051f, 3.8985f}, {0.2908f, 1.6628f, 13.8645f}, {-0.2773f, -4.2231f, 13.1874f}, {0.2251f, -6.2903f, 9.6147f}, {-0.3166f, -2.6179f, 16.2988f}, {-0.0579f, -4.2980f, 2.3491f}},
            {{10.2421f, -20.2925f, -83.1349f}, {-0.2649f, -2.6174f, 8.1131f}, {-1.1981f, 8.7645f, 8.9519f}, {1.2501f, -3.2547f, 16.1894f}, {5.3442f, 28.3206f, 14.5027f}, {0.9110f, 32.6255f, 5.0539f}, {1.6848f, 16.2739f, 5.6866f}, {-0.0779f, 10.0964f, 4.3518f}, {0.7992f, -8.2757f, -5.0404f}, {0.6223f, -3.4886f, -13.9744f}, {0.8650f, -14.7997f, -16.2360f}, {2.6541f, -15.3903f, -19.7231f}, {0.3140f, -11.4178f, -3.6825f}}
            };

    /** Carry target (player-local, px) for tentacle 1..4. */
    static final float[][] CARRY = {{9,30,-16},{-9,30,-16},{-9,24,-16},{9,24,-16}};
}
