/*
 * RE-SERIALIZES XML TEXT THROUGH AN IDENTITY TRANSFORMER WITH INDENTING SWITCHED ON AND RETURNS
 * THE RESULT AS A STRING; MALFORMED INPUT THROWS TRANSFORMEREXCEPTION.
 */
package com.tm.datamanager.webservicesmanager.formatters;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLFormatter {

    public static String toPrettyString(String data) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // THE STANDARD INDENT PROPERTY ONLY SWITCHES INDENTING ON; THIS PROCESSOR-SPECIFIC KEY
        // SETS THE DEPTH TO FOUR SPACES PER LEVEL.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        StringWriter writer = new StringWriter();
        transformer.transform(new StreamSource(new StringReader(data.trim())), new StreamResult(writer));
        return writer.toString();
    }
}
