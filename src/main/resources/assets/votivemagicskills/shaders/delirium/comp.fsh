#version 150

// the scene; the mask (R holder, A shades, G/B shade rim); the seed field; the mask blurred tight
// and wide; the words (premultiplied, with alpha); the scene blurred for deny
uniform sampler2D u_scene;
uniform sampler2D u_mask;
uniform sampler2D u_seed;
uniform sampler2D u_tight;
uniform sampler2D u_wide;
uniform sampler2D u_words;
uniform sampler2D u_denyTex;

uniform float u_asp;
uniform float u_time;
// the holder's centre (uv, origin bottom-left) and screen radius (screen heights)
uniform vec2 u_center;
uniform float u_centerR;
// one texel of the seed field, one pixel of the screen (uv)
uniform vec2 u_seedPx;
uniform vec2 u_px;
uniform float u_useSeed;
uniform float u_hasWords;
uniform float u_aura;
uniform float u_ink;
uniform float u_inkFront;
uniform float u_red;
uniform float u_redFront;
uniform float u_blink;
uniform float u_shadeRim;
uniform float u_beat;
uniform float u_deny;
// ring radii (screen heights, -1 unused) and their strengths
uniform vec4 u_rings;
uniform vec4 u_ringsA;

in vec2 v_uv;

out vec4 fragColor;

// 1 within half the front, falling to 0 at the front
float within(float front, float dist) {
    return front <= 0.0 ? 0.0 : 1.0 - clamp((dist - 0.5 * front) / (0.5 * front), 0.0, 1.0);
}

void main() {
    vec2 asp = vec2(u_asp, 1.0);
    vec3 col = mix(texture(u_scene, v_uv).rgb, texture(u_denyTex, v_uv).rgb, clamp(u_deny, 0.0, 1.0));
    vec4 mask = texture(u_mask, v_uv);
    vec4 tight = texture(u_tight, v_uv);
    vec4 wide = texture(u_wide, v_uv);

    // distance in screen heights to the nearest holder or shade pixel; without a seed, to the
    // holder's disc
    float dist = max(0.0, length((v_uv - u_center) * asp) - u_centerR);
    vec4 seed = texture(u_seed, v_uv);
    if (u_useSeed > 0.5 && seed.b > 0.5) {
        dist = max(0.0, length((v_uv - seed.xy) * asp) - length(u_seedPx * asp));
    }

    // aura: a dark red glow on and around the holder, swelling with the heartbeat
    float glow = clamp(0.6 * tight.r + 0.8 * wide.r, 0.0, 1.0);
    col = mix(col, vec3(0.12, 0.0, 0.02), clamp(u_aura * (0.45 + 0.25 * u_beat) * glow, 0.0, 0.85));
    // ink spreads from the holder and the shades out to its front, the edge wavering
    float wave = 1.0 + 0.1 * sin(u_time * 3.0 + v_uv.x * 23.0 + v_uv.y * 17.0);
    col = mix(col, vec3(0.01, 0.0, 0.02), 0.85 * clamp(u_ink, 0.0, 1.0) * within(u_inkFront, dist * wave));
    // red floods out to its front
    col = mix(col, col * vec3(1.0, 0.25, 0.2) + vec3(0.3, 0.0, 0.0), clamp(u_red, 0.0, 1.0) * within(u_redFront, dist));
    // rings run out from the holder
    for (int i = 0; i < 4; i++) {
        if (u_rings[i] < 0.0) continue;
        float band = 1.0 - smoothstep(0.0, 0.02 + 3.0 * u_px.y, abs(dist - u_rings[i]));
        col += vec3(0.55, 0.05, 0.05) * u_ringsA[i] * band;
    }
    // shades: dark figures with a pale rim around them
    col = mix(col, vec3(0.02, 0.0, 0.03), mask.a);
    col += vec3(0.5, 0.55, 0.7) * u_shadeRim * clamp(2.0 * tight.g * tight.b - mask.a, 0.0, 1.0);
    if (u_hasWords > 0.5) {
        vec4 words = texture(u_words, v_uv);
        col = col * (1.0 - words.a) + words.rgb;
    }
    col *= 1.0 - 0.92 * clamp(u_blink, 0.0, 1.0);
    fragColor = vec4(col, 1.0);
}
