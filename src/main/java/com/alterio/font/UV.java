/*
 * Six public float fields with no logic; callers set them.
 */
package com.alterio.font;

public class UV {
	public float xMin;
	public float xMax;
	public float yMin;
	public float yMax;
	public float width;
	public float height;
}
