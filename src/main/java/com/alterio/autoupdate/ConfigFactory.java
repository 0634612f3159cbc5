/*
 * Builds Config objects in two ways: by parsing an existing record file, or by creating a fresh
 * record, saving it, and returning a Config over that same document.
 */
package com.alterio.autoupdate;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigFactory
{

    /**
     * 根据配置文件路径加载对应配置信息
     */
    public static Config loadConfig(String configPath) throws Exception
    {
	return new Config(XmlOper.getDocument(configPath), configPath);
    }

    /**
     * 根据配置文件加载对应配置信息
     */
    public static Config loadConfig(File configFile) throws Exception
    {
		// Stores the absolute path, unlike the String overload, which keeps the path exactly as
		// given.
		return new Config(XmlOper.getDocument(configFile),
	    configFile.getAbsolutePath());
    }

    /**
     * 创建项目配置文件
     */
    public static Config createConfig(String id, String name, String url,
	    String savePath, long length, int threads)
	    throws TransformerConfigurationException, TransformerException,
	    ParserConfigurationException
	{

    // The record sits next to the download target: savePath "/sdcard/a.apk" gives
    // "/sdcard/a.apk_config".
    String configPath = savePath + "_config";
    Document doc = XmlOper.newDocument();

    // file node
    Element file = doc.createElement("file");
    file.setAttribute("id", id);
    file.setAttribute("name", name);
    file.setAttribute("save", savePath);
    file.setAttribute("length", String.valueOf(length));
    file.setAttribute("threads", String.valueOf(threads));
    doc.appendChild(file);
    // urls node
    Element us = doc.createElement("urls");
    Element u = doc.createElement("url");
    u.setAttribute("src", url);
    us.appendChild(u);
    // pieces node
    Element pieces = doc.createElement("pieces");

    file.appendChild(us);
    // pieces starts empty, so the first Config.savePieces call takes its append-all branch.
    file.appendChild(pieces);
    // Saving before returning lets Config.loadPieces re-read the file right away.
    XmlOper.saveDocument(doc, configPath);
    return new Config(doc, configPath);
	}
}
