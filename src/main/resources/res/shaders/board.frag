#version 130
uniform sampler2D splash;
in vec4 color;
in vec2 texCoord;

void main() {
    gl_FragColor = color * texture(splash, texCoord);
}
