#version 150

// The scene's depth texture (compare mode off); its raw depth goes to R of the R32F target.
uniform sampler2D u_depth;

in vec2 v_uv;

out vec4 fragColor;

void main() {
    fragColor = vec4(texture(u_depth, v_uv).r, 0.0, 0.0, 1.0);
}
