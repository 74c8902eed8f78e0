package com.zentatec.tools.multidist.parse;

import com.zentatec.tools.multidist.entity.Arch;
import com.zentatec.tools.multidist.entity.Conf;
import com.zentatec.tools.multidist.entity.Dist;
import com.zentatec.tools.multidist.entity.Prop;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * An XML parser.
 * 
 * 
 */
public class XmlParser implements Parser
{

    /** The accepted version number. */
    private static final int ACCEPTED_VERSION = 2;
    /** The name of the top element. */
    private static final String CONF = "configuration";
    /** The name of the version attribute. */
    private static final String VER = "version";
    /** The name of the archive element. */
    private static final String ARCH = "archive";
    /** The name of the archive filename attribute. */
    private static final String FILE = "file";
    /** The name of the distribution element. */
    private static final String DIST = "distribution";
    /** The name of the distribution type attribute. */
    private static final String TYPE = "type";
    /** The name of the property element. */
    private static final String PROP = "property";
    /** The name of the property location element. */
    private static final String LOCATION = "location";
    /** The name of the property name element. */
    private static final String NAME = "name";
    /** The name of the property value element. */
    private static final String VALUE = "value";
    /** The StAX XML event reader. */
    private XMLEventReader xmlEventReader;

    /**
     * @see Parser#parse(String)
     */
    @Override
    public Conf parse(final String file) throws FileNotFoundException, ParseException
    {
        Conf conf = null;
        try
        {
            final XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xmlEventReader = xmlInputFactory.createXMLEventReader(new FileInputStream(file), "UTF8");
            xmlInputFactory.setProperty(XMLInputFactory.IS_COALESCING, true);
            xmlInputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
            while (xmlEventReader.hasNext())
            {
                final XMLEvent xmlEvent = xmlEventReader.nextEvent();
                if (xmlEvent.isStartElement())
                {
                    final StartElement startElement = xmlEvent.asStartElement();
                    final String elementName = startElement.getName().getLocalPart();
                    if (elementName.equalsIgnoreCase(CONF))
                    {
                        conf = parseConfiguration(startElement);
                    }
                    else
                    {
                        throw new ParseException("Unexpected element: " + elementName);
                    }
                }
            }
        }
        catch (XMLStreamException e)
        {
            throw new ParseException(e);
        }
        if (conf == null)
        {
            throw new ParseException(CONF + " element not found");
        }
        return conf;
    }

    /**
     * Parses a configuration XML element.
     * 
     * @param element
     *            the element to be parsed
     * @return a distribution conf entity
     * @throws XMLStreamException
     *             if the XML could not be successfully read
     * @throws ParseException
     *             if the element could not be parsed
     */
    private Conf parseConfiguration(final StartElement element) throws XMLStreamException, ParseException
    {
        final String versionString = element.getAttributeByName(new QName(VER)) == null ? "1" : element
                .getAttributeByName(new QName(VER)).getValue();
        String versionError = null;
        try
        {
            final int versionNumber = Integer.parseInt(versionString);
            if (versionNumber != ACCEPTED_VERSION)
            {
                versionError = "Unsupported version: " + versionString + "; supported version is "
                        + ACCEPTED_VERSION;
            }
        }
        catch (NumberFormatException e)
        {
            versionError = "Illegal version format: " + versionString;
        }
        if (versionError != null)
        {
            throw new ParseException(versionError);
        }
        final Conf conf = new Conf();
        while (xmlEventReader.hasNext() && ! ends(CONF))
        {
            final XMLEvent xmlEvent = xmlEventReader.nextEvent();
            if (xmlEvent.isStartElement())
            {
                final StartElement startElement = xmlEvent.asStartElement();
                final String elementName = startElement.getName().getLocalPart();
                if (elementName.equalsIgnoreCase(DIST))
                {
                    conf.add(parseDistribution(startElement));
                }
                else
                {
                    throw new ParseException("Unexpected element: " + elementName);
                }
            }
        }
        return conf;
    }

    /**
     * Parses a distribution XML element.
     * 
     * @param element
     *            the element to be parsed
     * @return a dist entity
     * @throws XMLStreamException
     *             if the XML could not be successfully read
     * @throws ParseException
     *             if the element could not be parsed
     */
    private Dist parseDistribution(final StartElement element) throws XMLStreamException, ParseException
    {
        if (element.getAttributeByName(new QName(TYPE)) == null)
        {
            throw new ParseException(TYPE + " attribute not found");
        }
        final String type = element.getAttributeByName(new QName(TYPE)).getValue();
        final Dist dist = new Dist(type);
        while (xmlEventReader.hasNext() && ! ends(DIST))
        {
            final XMLEvent xmlEvent = xmlEventReader.nextEvent();
            if (xmlEvent.isStartElement())
            {
                final StartElement startElement = xmlEvent.asStartElement();
                final String elementName = startElement.getName().getLocalPart();
                if (elementName.equalsIgnoreCase(ARCH))
                {
                    dist.add(parseArchive(startElement));
                }
                else
                {
                    throw new ParseException("Unexpected element: " + elementName);
                }
            }
        }
        return dist;
    }

    /**
     * Parses an archive XML element.
     * 
     * @param element
     *            the element to be parsed
     * @return an arch entity
     * @throws XMLStreamException
     *             if the XML could not be successfully read
     * @throws ParseException
     *             if the element could not be parsed
     */
    private Arch parseArchive(final StartElement element) throws XMLStreamException, ParseException
    {
        final String filename = element.getAttributeByName(new QName(FILE)).getValue();
        final Arch arch = new Arch(filename);
        while (xmlEventReader.hasNext() && ! ends(ARCH))
        {
            final XMLEvent xmlEvent = xmlEventReader.nextEvent();
            if (xmlEvent.isStartElement())
            {
                final StartElement startElement = xmlEvent.asStartElement();
                final String elementName = startElement.getName().getLocalPart();
                if (elementName.equalsIgnoreCase(PROP))
                {
                    arch.add(parseProperty());
                }
                else
                {
                    throw new ParseException("Unexpected element: " + elementName);
                }
            }
        }
        return arch;
    }

    /**
     * Parses a property XML element.
     * 
     * @return a prop entity
     * @throws XMLStreamException
     *             if the XML could not be successfully read
     * @throws ParseException
     *             if the element could not be parsed
     */
    private Prop parseProperty() throws XMLStreamException, ParseException
    {
        String location = null, name = null, value = null;

        while (xmlEventReader.hasNext() && ! ends(PROP))
        {
            final XMLEvent xmlEvent = xmlEventReader.nextEvent();
            if (xmlEvent.isStartElement())
            {
                final String elementName = xmlEvent.asStartElement().getName().getLocalPart();

                if (elementName.equalsIgnoreCase(LOCATION))
                {
                    location = readChars();
                }
                else if (elementName.equalsIgnoreCase(NAME))
                {
                    name = readChars();
                }
                else if (elementName.equalsIgnoreCase(VALUE))
                {
                    value = readChars();
                }
                else
                {
                    throw new ParseException("Unexpected element: " + elementName);
                }
            }
        }

        return new Prop(location, name, value);
    }

    /**
     * Reads all sequential characters.
     * 
     * @return a string with all consecutive characters appended together
     * @throws XMLStreamException
     *             if the XML could not be successfully read
     */
    private String readChars() throws XMLStreamException
    {
        String data = null;
        while (xmlEventReader.peek().isCharacters())
        {
            if (data == null)
            {
                data = xmlEventReader.nextEvent().asCharacters().getData();
            }
            else
            {
                data += xmlEventReader.nextEvent().asCharacters().getData();
            }
        }
        return data;
    }

    /**
     * Determines whether current end tag corresponds to an element name
     * 
     * @param elementName
     *            the element name to be ended
     * @return true if the element is the same as the end tag
     * @throws XMLStreamException
     *             if the XML could not be successfully read
     */
    private boolean ends(final String elementName) throws XMLStreamException
    {
        boolean ends = false;
        final XMLEvent xmlEvent = xmlEventReader.peek();
        if (xmlEvent.isEndElement())
        {
            final EndElement endElement = xmlEvent.asEndElement();
            final String endName = endElement.getName().getLocalPart();
            if (endName.equalsIgnoreCase(elementName))
            {
                ends = true;
            }
        }
        return ends;
    }

}
