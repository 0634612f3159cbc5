package com.alterio.autoupdate;

import android.os.Handler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A multi-threaded, resumable download: the file is split into pieces among PieceLoaders that
 * write into the process file "save.tmp"; the pieces are kept in the Config "save_config" beside
 * the target, so a download that starts again for the same file fetches only what is missing. The
 * handler gets PROGRESS as bytes arrive, OK once the target is whole, or 10000017 on a failure.
 */
public class Downloader
{
    public static final int PROGRESS = 10000015;
    public static final int OK = 10000016;
    public static final int FAILED = 10000017;
    private static final long SAVE_INTERVAL = 500;

    private final String url;
    private final String savePath;
    private final Handler handler;
    private final Config config;
    /** Every piece, the finished ones too: what the config records. */
    private final Vector<Piece> pieces = new Vector<Piece>();
    /** The pieces that no loader has taken yet. */
    private final List<Piece> tasks = new ArrayList<Piece>();
    private final Vector<PieceLoader> loaders = new Vector<PieceLoader>();
    private final Vector<PieceLoader> freeLoaders = new Vector<PieceLoader>();
    private final long length;
    private long readBytes;
    private long lastSave;
    private volatile boolean stopped;
    private boolean finished;

    /**
     * Asks the server for the length (on the caller's thread, not the main one), then loads the
     * config of an unfinished download of the same file or creates one with the pieces.
     */
    public Downloader(String url, String savePath, int threads, Handler handler) throws Exception
    {
	this.url = url;
	this.savePath = savePath;
	this.handler = handler;
	File configFile = new File(savePath + "_config");
	Config loaded = null;
	if (configFile.exists() && new File(getFileProcess()).exists())
	{
	    loaded = ConfigFactory.loadConfig(configFile);
	    if (!url.equals(loaded.getURLs().get(0)))
		loaded = null;
	}
	if (loaded != null)
	{
	    config = loaded;
	    length = config.getLength();
	    pieces.addAll(config.loadPieces());
	}
	else
	{
	    length = contentLength(url);
	    new File(getFileProcess()).delete();
	    config = ConfigFactory.createConfig(String.valueOf(url.hashCode()),
		    new File(savePath).getName(), url, savePath, length, threads);
	    long size = length / threads;
	    for (int i = 0; i < threads; i++)
	    {
		long end = i == threads - 1 ? length - 1 : (i + 1) * size - 1;
		pieces.add(new Piece(i * size, i * size, end));
	    }
	    config.savePieces(pieces);
	}
	for (Piece piece : pieces)
	{
	    readBytes += piece.getPos() - piece.getStart();
	    if (piece.getPos() <= piece.getEnd())
		tasks.add(piece);
	}
	MyProgressBar.D_MAX = length;
	MyProgressBar.D_PROGRESS = readBytes;
	for (int i = 0; i < config.getThreads(); i++)
	    loaders.add(new PieceLoader(this, tasks));
	freeLoaders.addAll(loaders);
    }

    private static long contentLength(String url) throws Exception
    {
	HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
	uc.setRequestMethod("HEAD");
	uc.setRequestProperty("Accept-Encoding", "identity");
	if (uc.getResponseCode() != HttpURLConnection.HTTP_OK)
	    throw new java.io.IOException("HTTP " + uc.getResponseCode() + " for " + url);
	long length = uc.getContentLengthLong();
	uc.disconnect();
	return length;
    }

    /** Starts the loaders; a download whose pieces are all there finishes at once. */
    public void start()
    {
	if (isOk())
	{
	    processWhenOk();
	    return;
	}
	for (PieceLoader loader : loaders)
	{
	    loader.setDaemon(true);
	    loader.start();
	}
    }

    public String getURL()
    {
	return url;
    }

    public String getFileProcess()
    {
	return savePath + ".tmp";
    }

    /** Bytes per millisecond of all loaders together. */
    public long getSpeed()
    {
	long speed = 0;
	for (PieceLoader loader : loaders)
	    speed += loader.getSpeed();
	return speed;
    }

    public boolean isOk()
    {
	synchronized (pieces)
	{
	    for (Piece piece : pieces)
		if (piece.getPos() <= piece.getEnd())
		    return false;
	}
	return true;
    }

    /** Nothing pauses a download in this app. */
    public boolean isPaused()
    {
	return false;
    }

    public boolean isStopped()
    {
	return stopped;
    }

    public void removeFreeLoader(PieceLoader loader)
    {
	freeLoaders.remove(loader);
    }

    public void addFreeLoader(PieceLoader loader)
    {
	if (!freeLoaders.contains(loader))
	    freeLoaders.add(loader);
    }

    public boolean isFreeLoader()
    {
	return !freeLoaders.isEmpty();
    }

    /** A piece cut off a busy loader's; the caller holds the task list's lock. */
    public void addTask(Piece piece)
    {
	pieces.add(piece);
	tasks.add(piece);
    }

    public synchronized void growReadBytes(long bytes)
    {
	readBytes += bytes;
	MyProgressBar.D_PROGRESS = readBytes;
	long now = System.currentTimeMillis();
	if (now - lastSave >= SAVE_INTERVAL)
	{
	    lastSave = now;
	    config.savePieces(pieces);
	}
	handler.sendEmptyMessage(PROGRESS);
    }

    /**
     * Once every piece is there and every loader has closed the process file: it becomes the
     * target and the config goes. The last loader to finish gets here.
     */
    public void processWhenOk()
    {
	synchronized (this)
	{
	    if (finished || freeLoaders.size() < loaders.size())
		return;
	    finished = true;
	}
	File target = new File(savePath);
	target.delete();
	if (!new File(getFileProcess()).renameTo(target))
	{
	    SendDownLoadMsg(FAILED);
	    return;
	}
	config.delete();
	synchronized (tasks)
	{
	    tasks.notifyAll();
	}
	handler.sendEmptyMessage(OK);
    }

    /** A failure stops every loader; the handler hears of it once. */
    public void SendDownLoadMsg(int code)
    {
	if (code == FAILED)
	{
	    synchronized (this)
	    {
		if (stopped)
		    return;
		stopped = true;
	    }
	    config.savePieces(pieces);
	}
	handler.sendEmptyMessage(code);
    }
}
