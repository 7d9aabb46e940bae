/*
 * Parses XML from a stream into a DOM Document and reads text from child elements. Doctype
 * declarations are rejected where the parser supports it, and entity references are not expanded.
 * parse returns null on any configuration, parse or I/O error; getChildText returns "" when the
 * child or its text is missing.
 */
package com.ice.QuataTec.gen;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {

    /**
     * Returns the first direct text child's value and skips other node types, e.g. <a><b/>hi</a>
     * gives "hi". Only that one node is read, so "x<b/>y" gives "x", and CDATA sections are
     * skipped.
     */
    private final String firstTextValue(Node context) {
        String value = "";
        if (context != null && context.hasChildNodes()) {
            Node child = context.getFirstChild();
            while (child != null) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    value = child.getNodeValue();
                    break;
                }
                child = child.getNextSibling();
            }

        }

        return value;
    }

    public String getChildText(Element parent, String childName) {
        // getElementsByTagName searches all descendants in document order, so the first match may
        // be nested deeper than a direct child.
        Node child = parent.getElementsByTagName(childName).item(0);
        return firstTextValue(child);
    }

    public Document parse(InputStream inputStream) {

        Document doc = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Not every parser supports this feature; entity expansion is turned off below.
        }
        factory.setExpandEntityReferences(false);
        try {
            // Any configuration, parse or I/O error in building or parsing ends in null, after the
            // message is logged.
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(new InputSource(inputStream));
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }
        return doc;

    }

}
