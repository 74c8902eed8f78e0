/*
 * Treats a property's name as an XPath expression and its value as the replacement text. It parses
 * the target XML file into a DOM, rewrites every node the expression selects, and serializes the
 * document back to the same path.
 */
package com.zentatec.tools.multidist.inject;

import com.zentatec.tools.multidist.entity.Prop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * See {@link Injector}.
 * 
 */
public class XmlInjector implements Injector {
	private XPath xpath = XPathFactory.newInstance().newXPath();
	/**
	 * DOM Load and Save implementation found through the registry, used by writeDocument to
	 * serialize.
	 */
	private DOMImplementationLS ls;

	public XmlInjector() {
		try {
			final DOMImplementationRegistry registry = DOMImplementationRegistry
					.newInstance();
			ls = (DOMImplementationLS) registry.getDOMImplementation("LS");
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * See {@link Injector#inject(String, Prop)}.
	 */
	public void inject(String dir, final Prop prop) throws IOException {
		try {
			dir += '/' + prop.getLocation();
			final Document doc = readDocument(dir);
			replace(doc, prop.getName(), prop.getValue());
			writeDocument(doc, dir);
		} catch (final XPathExpressionException e) {
			// Converted so the failure fits the IOException-only signature of Injector.
			throw new IOException(e);
		}
	}

	private void replace(final Document doc, final String xpathExpr,
			final String newValue) throws XPathExpressionException {
		final XPathExpression expr = xpath.compile(xpathExpr);
		final NodeList list = (NodeList) expr.evaluate(doc,
				XPathConstants.NODESET);
		// An empty element has no text node, so a "/text()" expression matches nothing. Example:
		// for "/config/host/text()" on an empty host element, the suffix is dropped and the text
		// is set on "/config/host" instead.
		if ((list.getLength() == 0) && (xpathExpr.endsWith("/text()"))) {
			addText(doc,
					xpathExpr.substring(0, xpathExpr.lastIndexOf("/text()")),
					newValue);
		} else {
			for (int i = 0; i < list.getLength(); i++) {
				// Meant for text and attribute nodes; under DOM, setting the value of an element
				// node has no effect.
				list.item(i).setNodeValue(newValue);
			}
		}

	}

	private void addText(final Document doc, final String xpathExpr,
			final String text) throws XPathExpressionException {
		final XPathExpression expr = xpath.compile(xpathExpr);
		final NodeList list = (NodeList) expr.evaluate(doc,
				XPathConstants.NODESET);
		for (int i = 0; i < list.getLength(); i++) {
			// setTextContent replaces all children of each matched node with a single text node.
			list.item(i).setTextContent(text);
		}
	}

	private Document readDocument(final String location) throws IOException {
		try {
			final DocumentBuilderFactory dbf = DocumentBuilderFactory
					.newInstance();
			dbf.setNamespaceAware(false);
			// Do not resolve external entities or DTDs.
			dbf.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			dbf.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			dbf.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			dbf.setXIncludeAware(false);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(new File(location));
		} catch (final Exception e) {
			throw new IOException(e);
		}
	}

	private void writeDocument(final Document doc, final String location)
			throws IOException {
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(location);

			final LSOutput output = ls.createLSOutput();
			output.setByteStream(stream);
			// Reuses the encoding declared in the source document's XML declaration, and writes
			// the bytes in it.
			output.setEncoding(doc.getXmlEncoding());

			final LSSerializer serializer = ls.createLSSerializer();
			serializer.write(doc, output);
		} catch (final Exception e) {
			throw new IOException(e);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

}
