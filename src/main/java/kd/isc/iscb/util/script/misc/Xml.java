package kd.isc.iscb.util.script.misc;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.isc.iscb.util.dt.D;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DOM parse and write. Parsing is not namespace aware, so tag names keep their prefixes
 * ("soap:Body").
 */
public final class Xml {

	private Xml() {
	}

	public static Document parse(String xml) {
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw D.e(e);
		}
	}

	public static Document newDocument() {
		return newBuilder().newDocument();
	}

	/**
	 * Writes the node without an XML declaration, so the text carries no encoding of its own and the
	 * one it is sent with applies.
	 */
	public static String toString(Node node) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw D.e(e);
		}
	}

	private static DocumentBuilder newBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (Exception e) {
			throw D.e(e);
		}
	}
}
