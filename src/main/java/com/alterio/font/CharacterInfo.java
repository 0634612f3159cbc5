/*
 * Describes one glyph's metrics and serialises them into a 52-byte record of thirteen
 * little-endian floats, each four bytes wide via Convert: width first, then the six UV values,
 * then the six vertex values.
 */
package com.alterio.font;

public class CharacterInfo {
	public int index;

	public char symbol;
	public int size;

	public float width;

	public UV uv;

	public Vert vert;

	public float drawX;
	public float drawY;

	private boolean isBufferReady = false;
	private byte[] buffer = new byte[Convert.BUFFER_SIZE];
	/**
	 * The record is built on the first call and cached, so field changes made after that call do
	 * not reach it. uv and vert must be set before that first call, or it throws
	 * NullPointerException.
	 */
	public byte[] getBytes(){
		if(!isBufferReady){
			System.arraycopy(Convert.getBytes(width), 0, buffer, 0, 4);
			System.arraycopy(Convert.getBytes(uv.xMin), 0, buffer, 4, 4);
			System.arraycopy(Convert.getBytes(uv.xMax), 0, buffer, 8, 4);
			System.arraycopy(Convert.getBytes(uv.yMin), 0, buffer, 12, 4);
			System.arraycopy(Convert.getBytes(uv.yMax), 0, buffer, 16, 4);
			System.arraycopy(Convert.getBytes(uv.width), 0, buffer, 20, 4);
			System.arraycopy(Convert.getBytes(uv.height), 0, buffer, 24, 4);
			System.arraycopy(Convert.getBytes(vert.xMin), 0, buffer, 28, 4);
			System.arraycopy(Convert.getBytes(vert.xMax), 0, buffer, 32, 4);
			System.arraycopy(Convert.getBytes(vert.yMin), 0, buffer, 36, 4);
			System.arraycopy(Convert.getBytes(vert.yMax), 0, buffer, 40, 4);
			System.arraycopy(Convert.getBytes(vert.width), 0, buffer, 44, 4);
			System.arraycopy(Convert.getBytes(vert.height), 0, buffer, 48, 4);
			
			isBufferReady = true;
		}
		return buffer;
	}
}
