#version 150

// the field so far: nearest seed uv in RG, B 1 where one is known
uniform sampler2D u_prev;
// this pass's step in uv
uniform vec2 u_step;
// width / height, so distances are in screen heights
uniform float u_asp;

in vec2 v_uv;

out vec4 fragColor;

void main() {
    vec4 best = vec4(0.0);
    float bestDist = 1e9;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            vec4 s = texture(u_prev, v_uv + vec2(x, y) * u_step);
            if (s.b < 0.5) continue;
            float d = length((s.xy - v_uv) * vec2(u_asp, 1.0));
            if (d < bestDist) {
                bestDist = d;
                best = s;
            }
        }
    }
    fragColor = best;
}
