#version 150

// A captured mesh: camera-relative positions (holder) or snapshot positions placed by u_model (clones).
in vec3 in_pos;
in vec2 in_uv;

// projection x view
uniform mat4 u_proj;
uniform mat4 u_model;

out vec2 v_uv;
out vec3 v_obj;

void main() {
    v_uv = in_uv;
    v_obj = in_pos;
    gl_Position = u_proj * u_model * vec4(in_pos, 1.0);
}
