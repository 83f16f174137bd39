#version 150

// Captured morph geometry: camera-relative positions, skin uv, vertex colour, raw light (0-240), normal.
in vec3 in_pos;
in vec2 in_uv;
in vec4 in_color;
in vec2 in_light;
in vec3 in_normal;

// projection x model-view of the frame the geometry was captured in
uniform mat4 u_proj;

out vec2 texCoord;
out vec4 vertexColor;
out vec2 lightCoord;
out float vertexDistance;
out vec3 morphPos;

void main() {
    gl_Position = u_proj * vec4(in_pos, 1.0);
    texCoord = in_uv;
    // vanilla's two fixed entity lights
    vec3 n = normalize(in_normal + vec3(0.0, 1e-6, 0.0));
    float light = min(1.0, 0.4 + 0.6 * (max(0.0, dot(normalize(vec3(0.2, 1.0, -0.7)), n))
            + max(0.0, dot(normalize(vec3(-0.2, 1.0, 0.7)), n))));
    vertexColor = vec4(in_color.rgb * light, in_color.a);
    // block and sky light 0-240 to the middle of a lightmap texel
    lightCoord = clamp((in_light + 8.0) / 256.0, vec2(0.5 / 16.0), vec2(15.5 / 16.0));
    vertexDistance = length(in_pos);
    morphPos = in_pos;
}
