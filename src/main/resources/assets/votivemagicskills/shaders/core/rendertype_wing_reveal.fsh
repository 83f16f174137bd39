#version 150

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

// MorphMode 0 dissolves (MorphAmount 0 whole, 1 gone), 1 reveals (MorphAmount 0 hidden, 1 whole)
uniform float MorphMode;
uniform float MorphAmount;
uniform vec3 MistColor;
uniform vec3 EdgeColor;

in float vertexDistance;
in vec4 vertexColor;
in vec4 overlayColor;
in vec4 lightMapColor;
in vec2 texCoord0;
in vec3 morphPos;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.1) discard;
    color.rgb = mix(overlayColor.rgb, color.rgb, overlayColor.a);
    color *= lightMapColor;
    float noise = fract(sin(dot(floor(morphPos * 16.0), vec3(12.9898, 78.233, 37.719))) * 43758.5453);
    float left = MorphMode < 0.5 ? noise - MorphAmount : MorphAmount - noise;
    if (left < 0.0) discard;
    float edge = 1.0 - smoothstep(0.0, 0.08, left);
    color.rgb = mix(mix(color.rgb, MistColor, 0.5 * edge), EdgeColor, edge * edge);
    float fog = vertexDistance <= FogStart ? 0.0 : vertexDistance < FogEnd ? smoothstep(FogStart, FogEnd, vertexDistance) : 1.0;
    fragColor = vec4(mix(color.rgb, FogColor.rgb, fog * FogColor.a), color.a);
}
