package com.alterio.autoupdate;

/**
 * A byte range of a download: start and end are inclusive, pos is the next byte to fetch.
 */
public class Piece
{
    /** A piece is only cut while at least this many bytes are left, so each half stays worth a request. */
    static final long MIN_CUT = 16 * 1024;

    private final long start;
    private long pos;
    private long end;

    public Piece(long start, long pos, long end)
    {
	this.start = start;
	this.pos = pos;
	this.end = end;
    }

    public long getStart()
    {
	return start;
    }

    public synchronized long getPos()
    {
	return pos;
    }

    public synchronized void setPos(long pos)
    {
	this.pos = pos;
    }

    public synchronized long getEnd()
    {
	return end;
    }

    /**
     * Gives away the second half of what is left: this piece ends at the middle and the returned
     * piece covers the rest. null when too little is left.
     */
    public synchronized Piece cutPiece()
    {
	long left = end - pos + 1;
	if (left < MIN_CUT)
	    return null;
	long middle = pos + left / 2;
	Piece piece = new Piece(middle, middle, end);
	end = middle - 1;
	return piece;
    }
}
