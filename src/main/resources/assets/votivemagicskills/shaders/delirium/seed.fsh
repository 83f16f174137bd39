#version 150

// the mask: R holder, A shades
uniform sampler2D u_mask;

in vec2 v_uv;

// a seed holds its own uv in RG and 1 in B; no seed is all 0
out vec4 fragColor;

void main() {
    vec4 m = texture(u_mask, v_uv);
    fragColor = max(m.r, m.a) > 0.25 ? vec4(v_uv, 1.0, 1.0) : vec4(0.0);
}
