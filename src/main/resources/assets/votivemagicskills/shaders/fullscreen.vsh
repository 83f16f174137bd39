#version 150

// The full-screen quad's corners in clip space (FullscreenQuad, location 0); v_uv is the screen uv,
// origin bottom-left.
in vec2 in_vertex;

out vec2 v_uv;

void main() {
    v_uv = in_vertex * 0.5 + 0.5;
    gl_Position = vec4(in_vertex, 0.0, 1.0);
}
