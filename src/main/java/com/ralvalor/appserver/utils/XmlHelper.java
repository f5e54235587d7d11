/*
 * Parses the XML file at the given path into a DOM Document with a default, non-namespace-aware
 * factory; parse and I/O errors go to the caller.
 */
package com.ralvalor.appserver.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XmlHelper {
    public static Document readXMLFromFile(String path) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
    }
}
