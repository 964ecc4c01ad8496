#version 130
// One claimed cell. instance = (neighbours << 24) | (team << 16) | (y << 8) | x, where y is the
// first array index (world X) and x the second (world Y); a cell is 1/16 wide.
uniform int instance;
out vec4 color;
out vec2 texCoord;

const vec3 teamColors[4] = vec3[4](vec3(1.0, 0.0, 0.0), vec3(30.0 / 255.0, 30.0 / 255.0, 1.0),
        vec3(1.0, 1.0, 0.0), vec3(0.0, 1.0, 0.0));

void main() {
    int x = instance & 255;
    int y = (instance >> 8) & 255;
    int neighbours = (instance >> 24) & 255;
    vec2 corner = gl_Vertex.xy * 0.4;
    // Bit 2: the cell at y - 1 is claimed, so the quad reaches over to it along world X.
    if ((neighbours & 2) != 0 && corner.x < 0.0) corner.x = -0.6;
    // Bit 1: the cell at x - 1 is claimed, so the quad reaches over to it along world Y.
    if ((neighbours & 1) != 0 && corner.y < 0.0) corner.y = -0.6;
    vec2 position = (vec2(float(y), float(x)) - 16.0 + corner) / 16.0;
    color = vec4(teamColors[(instance >> 16) & 3], 1.0);
    texCoord = gl_Vertex.xy * 0.5 + 0.5;
    gl_Position = gl_ModelViewProjectionMatrix * vec4(position, 0.0, 1.0);
}
