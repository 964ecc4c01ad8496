// Lights the geometry in gl_Color from its normal.
varying vec4 color;

void main() {
    vec3 normal = normalize(gl_NormalMatrix * gl_Normal);
    float light = 0.35 + 0.65 * max(dot(normal, normalize(vec3(0.3, 0.6, 1.0))), 0.0);
    color = vec4(gl_Color.rgb * light, gl_Color.a);
    gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
