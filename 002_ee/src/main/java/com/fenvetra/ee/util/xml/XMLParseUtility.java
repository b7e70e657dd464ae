package com.fenvetra.ee.util.xml;

import com.fenvetra.ee.util.logging.ILogger;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLParseUtility {

    private XMLParseUtility() {
    }

    /**
     * Parses the XML file; on failure logs why, naming the file by its description, and returns
     * null.
     */
    public static Document getXMLDocument(String path, String description, ILogger logger) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        } catch (Exception e) {
            logger.error("Unable to parse " + description + " [" + path + "]", e);
            return null;
        }
    }

    /**
     * The trimmed text of the first element of that tag under the element; null when there is
     * none.
     */
    public static String getTextForTagForElement(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent().trim();
    }
}
