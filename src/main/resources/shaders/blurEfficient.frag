#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform vec2 resolution;
uniform vec2 dir;
uniform int kernelSize;
uniform float weight[10];

// One pass of a separable Gaussian blur along dir, with the one-sided weights set by the game.
void main() {
    vec2 step = dir / resolution;
    vec4 sum = texture2D(u_texture, v_texCoords) * weight[0];
    for (int i = 1; i < 10; i++) {
        if (i >= kernelSize) break;
        vec2 offset = step * float(i);
        sum += (texture2D(u_texture, v_texCoords + offset) + texture2D(u_texture, v_texCoords - offset)) * weight[i];
    }
    gl_FragColor = sum;
}
