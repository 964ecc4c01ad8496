// Second pass over a bot's geometry: a larger, translucent shell in the bot's colour.
varying vec4 color;

void main() {
    color = vec4(gl_Color.rgb, 0.3);
    gl_Position = gl_ModelViewProjectionMatrix * vec4(gl_Vertex.xyz * 1.5, 1.0);
}
