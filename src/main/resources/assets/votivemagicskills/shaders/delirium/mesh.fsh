#version 150

// the entity's texture: its transparent texels cut the silhouette
uniform sampler2D u_tex;
// the scene's raw depth (R32F)
uniform sampler2D u_depth;

// target size in pixels
uniform vec2 u_screen;
// m22, m32 of the bare projection
uniform vec2 u_projAB;
// how far (world units) the mesh may sit behind the scene and still show
uniform float u_tol;
// dissolve 0 (whole) .. 1.1 (gone)
uniform float u_dis;
uniform vec4 u_col;

in vec2 v_uv;
in vec3 v_obj;

out vec4 fragColor;

// distance from the eye along the view axis, from a raw depth
float linearDepth(float depth) {
    return u_projAB.y / (2.0 * depth - 1.0 + u_projAB.x);
}

void main() {
    if (texture(u_tex, v_uv).a < 0.1) discard;
    float scene = linearDepth(texture(u_depth, gl_FragCoord.xy / u_screen).r);
    if (linearDepth(gl_FragCoord.z) > scene + u_tol) discard;
    float noise = fract(sin(dot(floor(v_obj * 16.0), vec3(12.9898, 78.233, 37.719))) * 43758.5453);
    if (noise < u_dis) discard;
    fragColor = u_col;
}
