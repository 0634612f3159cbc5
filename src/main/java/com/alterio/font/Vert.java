/*
 * Holds a glyph quad's vertex bounds and size; toString prints only the four bounds.
 */
package com.alterio.font;

public class Vert {
	public float xMin;
	public float xMax;
	public float yMin;
	public float yMax;
	public float width;
	public float height;
	
	public String toString() {
		return "Vert:" + xMin + "," + yMin + "," + xMax + "," + yMax;
	};
}
