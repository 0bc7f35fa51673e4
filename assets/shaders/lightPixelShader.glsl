#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// the light map drawn around the player, the size of the screen
uniform sampler2D u_lightmap;
// rgb and intensity of the light everywhere else
uniform vec4 ambientColor;
// screen size in pixels
uniform vec2 resolution;

void main() {
    vec4 diffuse = texture2D(u_texture, v_texCoords);
    vec3 light = texture2D(u_lightmap, gl_FragCoord.xy / resolution).rgb;
    vec3 intensity = ambientColor.rgb * ambientColor.a + light;
    gl_FragColor = v_color * vec4(diffuse.rgb * intensity, diffuse.a);
}
