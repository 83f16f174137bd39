#version 150

uniform sampler2D u_src;
// offset of one tap in uv, along one axis
uniform vec2 u_step;

in vec2 v_uv;

out vec4 fragColor;

void main() {
    // a 9-tap Gaussian along u_step
    vec4 sum = texture(u_src, v_uv) * 0.2270270;
    sum += (texture(u_src, v_uv + u_step) + texture(u_src, v_uv - u_step)) * 0.1945946;
    sum += (texture(u_src, v_uv + 2.0 * u_step) + texture(u_src, v_uv - 2.0 * u_step)) * 0.1216216;
    sum += (texture(u_src, v_uv + 3.0 * u_step) + texture(u_src, v_uv - 3.0 * u_step)) * 0.0540541;
    sum += (texture(u_src, v_uv + 4.0 * u_step) + texture(u_src, v_uv - 4.0 * u_step)) * 0.0162162;
    fragColor = sum;
}
