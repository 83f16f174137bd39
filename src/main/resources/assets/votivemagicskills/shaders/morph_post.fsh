#version 150

uniform sampler2D u_tex;
uniform sampler2D u_lightmap;
// the scene's raw depth (R32F), copied before the pack's passes
uniform sampler2D u_depth;

uniform vec2 u_screen;
uniform vec3 u_mist;
uniform vec3 u_edge;
uniform vec4 u_fogColor;
uniform float u_fogStart;
uniform float u_fogEnd;
// u_mode 0 dissolves (u_amount 0 whole, 1 gone), 1 reveals (u_amount 0 hidden, 1 whole)
uniform float u_amount;
uniform float u_mode;

in vec2 texCoord;
in vec4 vertexColor;
in vec2 lightCoord;
in float vertexDistance;
in vec3 morphPos;

out vec4 fragColor;

void main() {
    // behind the scene: hidden
    if (gl_FragCoord.z > texture(u_depth, gl_FragCoord.xy / u_screen).r + 1e-5) discard;
    vec4 color = texture(u_tex, texCoord) * vertexColor;
    if (color.a < 0.1) discard;
    color *= texture(u_lightmap, lightCoord);
    float noise = fract(sin(dot(floor(morphPos * 16.0), vec3(12.9898, 78.233, 37.719))) * 43758.5453);
    float left = u_mode < 0.5 ? noise - u_amount : u_amount - noise;
    if (left < 0.0) discard;
    float edge = 1.0 - smoothstep(0.0, 0.08, left);
    color.rgb = mix(mix(color.rgb, u_mist, 0.5 * edge), u_edge, edge * edge);
    float fog = vertexDistance <= u_fogStart ? 0.0 : vertexDistance < u_fogEnd ? smoothstep(u_fogStart, u_fogEnd, vertexDistance) : 1.0;
    fragColor = vec4(mix(color.rgb, u_fogColor.rgb, fog * u_fogColor.a), color.a);
}
