#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform vec4 u_top_color;
uniform vec4 u_bottom_color;
uniform vec2 u_resolution;
uniform sampler2D u_blue_dither;
uniform float u_big;
uniform float u_small;
uniform float u_time;

// The gradient of bgTwoPointsGradient with a slow fog that drifts over it.
void main() {
    vec2 uv = gl_FragCoord.xy / u_resolution;
    vec4 color = mix(u_bottom_color, u_top_color, uv.y);
    float fog = sin(uv.x * 3.0 + u_time * 0.1) * sin(uv.y * 2.0 - u_time * 0.07);
    float noise = texture2D(u_blue_dither, fract(gl_FragCoord.xy / 64.0)).r - 0.5;
    gl_FragColor = vec4(color.rgb + fog * u_big + noise * u_small, color.a);
}
