/*
 * Static DOM helpers over javax.xml: parse a file into a Document, create an empty Document, and
 * write a Document back to a path. Each call makes a fresh factory and builder, and parse or
 * transform errors propagate to the caller unchanged.
 */
package com.alterio.autoupdate;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Reads and writes the XML files of the update check: the version file and the download configs.
 */
public class XmlOper
{
    /**
     * Only wraps the path in a File.
     */
    public static Document getDocument(String path) throws Exception
    {
	return getDocument(new File(path));
    }

    public static Document getDocument(File file) throws Exception
    {
	return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    public static Document newDocument() throws ParserConfigurationException
    {
	return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /**
     * A default Transformer copies the tree as is and overwrites any file at path.
     */
    public static void saveDocument(Document doc, String path) throws TransformerException
    {
	TransformerFactory.newInstance().newTransformer()
		.transform(new DOMSource(doc), new StreamResult(new File(path)));
    }
}
