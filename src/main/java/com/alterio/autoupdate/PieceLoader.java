/*
 * Worker thread that downloads pieces of one file for a Downloader. It takes pieces from a task
 * list shared with other loaders; that list is also the monitor for waiting and waking. It fetches
 * each piece's remaining range over HTTP and writes it at the matching offset of
 * dl.getFileProcess(). While reading, it reports bytes to dl, splits its piece when dl has an idle
 * loader, and pauses on its own monitor until toContinue is called.
 */
package com.alterio.autoupdate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PieceLoader extends Thread
{

    private Downloader dl;
    private byte[] buff = new byte[8192];
    private RandomAccessFile out;
    private BufferedInputStream in;
    private List<Piece> tasks;
    private long readBytes;
    private long timeUsed;

    public PieceLoader(Downloader dl, List<Piece> tasks)
    {

		this.dl = dl;
		this.tasks = tasks;
    }

    public long getReadBytes()
    {
		return readBytes;
    }

    public long getTimeUsed()
    {
		return timeUsed;
    }

    public long getSpeed()
    {
		// Bytes per millisecond with integer division: 81,920 bytes in 40 ms gives 2048.
		return timeUsed > 0 ? readBytes / timeUsed : 0;
    }

    public synchronized void toContinue()
    {

	notifyAll();
    }

    public void run()
    {

	while (dl.isOk() == false)
	{
	    synchronized (this)
	    {
		if (dl.isPaused())
		{
		    try
		    {
			wait();
		    }
		    catch (InterruptedException ignored)
		    {
		    }
		}
	    }

	    if (Thread.interrupted() || dl.isStopped())
		break;

	    Piece piece;
	    synchronized (tasks)
	    {
		// Returns when the list is empty and the download is done; otherwise waits for another
		// loader to queue a split piece.
		while (tasks.isEmpty())
		{
		    if (dl.isOk())
			return;
		    try
		    {
			tasks.wait();
		    }
		    catch (InterruptedException ignored)
		    {
		    }
		}
		// Taking the piece and leaving the free set both happen under the tasks lock, so no two
		// loaders take the same piece.
		piece = tasks.remove(0);
		dl.removeFreeLoader(this);
	    }

	    try
	    {
		HttpURLConnection uc = (HttpURLConnection) new URL(dl.getURL())
			.openConnection();
		uc.setConnectTimeout(100000);
		uc.setReadTimeout(300000);
		uc.setAllowUserInteraction(true);
		// Range is inclusive at both ends and starts at pos, so a resumed piece with pos 1000 and
		// end 1999 asks for 1000 bytes.
		uc.setRequestProperty("Range", "bytes=" + piece.getPos() + "-"
			+ piece.getEnd());
		uc.setRequestProperty("Accept-Encoding", "identity");
		uc.connect();
		// A server that ignores the Range sends the file from its start, which fits only a piece at 0.
		if (piece.getPos() > 0 && uc.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
			throw new IOException("no partial content at " + piece.getPos());
		in = new BufferedInputStream(uc.getInputStream());
		out = new RandomAccessFile(dl.getFileProcess(), "rw");
		out.seek(piece.getPos());
		while (piece.getPos() <= piece.getEnd())
		{
		    long start = System.currentTimeMillis();
		    int len = in.read(buff, 0, buff.length);
		    if (len == -1)
				break;

		    if (len == 0 || len <= 0)
				continue;

		    // 计算实际size
		    long newPos = piece.getPos() + len;
		    int trueReads = len;
		    piece.setPos(newPos);
		    // Trims a read that runs past end: pos 1990, end 1999 and 20 bytes read give offset 11
		    // and trueReads 10, covering bytes 1990 through 1999. pos now exceeds end, which ends
		    // the loop.
		    if (newPos > piece.getEnd())
		    {
			long offset = newPos - piece.getEnd();
			trueReads = (int) (len - offset + 1);
		    }
		    // 通知下载器已下载数据量变化
		    dl.growReadBytes(trueReads);
		    readBytes += trueReads;

		    out.write(buff, 0, trueReads);
		    long end = System.currentTimeMillis();
		    // Counts the time from each read to its write, so getSpeed leaves out waits between
		    // chunks.
		    timeUsed += (end - start);

		    // 判断是否有空闲线程，有则切割任务
		    if (dl.isFreeLoader())
		    {
				Piece newPiece = piece.cutPiece();
				if (newPiece != null)
		        {
				    synchronized (tasks)
				    {
						dl.addTask(newPiece);
						tasks.notifyAll(); // 所有等待线程恢复任务
				    }
				}
		    }

		    // 暂停当前载入器
		    synchronized (this)
		    {
				if (dl.isPaused())
				{
					try
					{
					wait();
				} catch (InterruptedException ignored)
				{
				}
				}
		    }
		    // A stop leaves without calling addFreeLoader, so dl never sees this loader free
		    // again.
		    if (Thread.interrupted() || dl.isStopped())
		    {
				in.close();
				out.close();
				return;
		    }
		}
		out.close();
		in.close();
		dl.addFreeLoader(this);
		if (dl.isOk())
		{
			dl.processWhenOk();
		}
	    } catch (IOException e){
				// On an I/O failure the streams are closed, the downloader gets FAILED, and
				// the loop moves on to the next task.
				try
				{
				    if (in != null)
					in.close();
				    if (out != null)
					out.close();
				}
				catch (IOException ignored)
				{
				}
				dl.SendDownLoadMsg(Downloader.FAILED);
		}
	}
    }
}
