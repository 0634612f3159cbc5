/*
 * Wraps one parsed XML download record: root attributes id, name, save, length and threads, plus
 * urls and pieces lists beneath the root. Getters read the in-memory doc. loadPieces re-parses the
 * file at configPath into doc. savePieces merges piece progress into doc and writes it back to
 * that same path, so both methods share doc and the path.
 */
package com.alterio.autoupdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Config
{
    private String configPath;
    private Document doc;

    public Config(Document doc, String configPath)
    {
	this.doc = doc;
	this.configPath = configPath;
    }

    public String getConfigPath()
    {
	return configPath;
    }

    public String getId()
    {
	return doc.getDocumentElement().getAttribute("id");
    }

    public String getName()
    {
	return doc.getDocumentElement().getAttribute("name");
    }

    public String getSave()
    {
	return doc.getDocumentElement().getAttribute("save");
    }

    public long getLength()
    {
	// A missing or non-numeric length attribute makes Long.valueOf throw NumberFormatException.
	return Long.valueOf(doc.getDocumentElement()
		.getAttribute("length"));
    }

    public int getThreads()
    {
	int s;
	s = Integer.valueOf(doc.getDocumentElement().getAttribute("threads"));
	// Only negatives are replaced: "-3" yields 1, while "0" passes through unchanged.
	if (s < 0)
	    s = 1;
	return s;
    }

    public List<String> getURLs()
    {

	List<String> urls = new ArrayList<String>();
	// Reads the first urls element; its url children come back as src strings in document order.
	Element e = (Element) doc.getDocumentElement()
		.getElementsByTagName("urls").item(0);
	NodeList nURLs = e.getElementsByTagName("url");
	int len = nURLs.getLength();
	for (int i = 0; i < len; i++)
	{
	    e = (Element) nURLs.item(i);
	    String src = e.getAttribute("src");
	    urls.add(src);
	}
	return urls;
    }

    public List<Piece> loadPieces()
    {

	List<Piece> pieces = new ArrayList<Piece>();
	try
	{
	    // Reloading replaces doc, so later getters and savePieces see the file's content. Any
	    // parse or number error is swallowed, and the pieces read so far are returned, possibly
	    // none.
	    doc = XmlOper.getDocument(configPath);
	    Element ep = (Element) doc.getDocumentElement()
		    .getElementsByTagName("pieces").item(0);
	    NodeList np = ep.getElementsByTagName("piece");
	    int len = np.getLength();
	    for (int i = 0; i < len; i++)
	    {
		ep = (Element) np.item(i);
		int start = Integer.valueOf(ep.getAttribute("start"));
		int pos = Integer.valueOf(ep.getAttribute("pos"));
		int end = Integer.valueOf(ep.getAttribute("end"));
		Piece piece = new Piece(start, pos, end);
		pieces.add(piece);
	    }
	} catch (Exception ignored)
	{
	}

	return pieces;
    }

    public synchronized void savePieces(Vector<Piece> pieces)
    {

	Node node = doc.getDocumentElement()
		.getElementsByTagName("pieces").item(0);
	if (node.getNodeType() == Node.ELEMENT_NODE)
	{
	    Element ePieces = (Element) node;
	    NodeList nPieces = ePieces.getElementsByTagName("piece");
	    if (nPieces.getLength() <= 0)
	    { // 首次保存，节点下加子节点
		Element ePiece;
		for (Piece piece : pieces)
		{
		    ePiece = doc.createElement("piece");
		    ePiece.setAttribute("start", String.valueOf(piece.getStart()));
		    ePiece.setAttribute("pos", String.valueOf(piece.getPos()));
		    ePiece.setAttribute("end", String.valueOf(piece.getEnd()));
				
				ePieces.appendChild(ePiece);
	    }

	} 
		else
	{
	    // New elements are appended after the scan because getElementsByTagName returns a live
	    // list. Appending inside the loop would change nPieces while len, read once, bounds the
	    // search.
	    List<Element> newPieces = new ArrayList<Element>();
	    Element ePiece;
	    int len = nPieces.getLength();

			for (Piece piece : pieces)
	    {
		boolean existPiece = false;
		for (int i = 0; i < len; i++)
		{
		    ePiece = (Element) nPieces.item(i);
			// Matches by start as text: start 4096 hits only an element whose start reads "4096",
			// and that element's pos and end are then overwritten in place.
			if (ePiece.getAttribute("start")
					.equals(String.valueOf(piece.getStart())))
		    {
			ePiece.setAttribute("pos", String.valueOf(piece.getPos()));
			ePiece.setAttribute("end", String.valueOf(piece.getEnd()));
			existPiece = true;
			break;
		    }
		}
		if (!existPiece)
		{
		    Element newPiece = doc.createElement("piece");
		    newPiece.setAttribute("start",
					String.valueOf(piece.getStart()));
		    newPiece.setAttribute("pos", String.valueOf(piece.getPos()));
		    newPiece.setAttribute("end", String.valueOf(piece.getEnd()));
		    newPieces.add(newPiece);
		}
	    }
			for (Element e : newPieces)
	    {
		ePieces.appendChild(e);
		}

	}
	try
	{
		// Write failures are swallowed and never reach the caller.
		XmlOper.saveDocument(doc, configPath);
	} catch (Exception ignored)
	{
	}
	}
}

    /**
     * 删除配置文件
     */
    public boolean delete()
    {

	// Only the file is removed; doc in memory stays, and false comes back when deletion fails.
	File f = new File(configPath);
	return f.delete();
    }
}
