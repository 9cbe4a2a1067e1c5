#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform vec4 u_top_color;
uniform vec4 u_bottom_color;
uniform vec2 u_resolution;
uniform sampler2D u_blue_dither;
uniform float u_small;

// Vertical gradient from the bottom color to the top color, dithered with the noise texture.
void main() {
    vec4 color = mix(u_bottom_color, u_top_color, gl_FragCoord.y / u_resolution.y);
    float noise = texture2D(u_blue_dither, fract(gl_FragCoord.xy / 64.0)).r - 0.5;
    gl_FragColor = vec4(color.rgb + noise * u_small, color.a);
}
