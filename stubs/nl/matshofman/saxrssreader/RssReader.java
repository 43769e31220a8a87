/*
 * Replacement for the SAX RSS reader library, which no registry here serves, written from the
 * app's callers: parses an RSS 2.0 feed with the platform's SAX parser. Each <item> gives an
 * RssItem with its title, description, the url attribute of its enclosure and its RFC 822 pubDate.
 */
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses the feed with the platform's SAX parser and keeps only what lies inside each item, so the
 * channel's own title and other fields are skipped and the returned feed holds just its items,
 * unlike the library, whose feed also keeps the channel fields.
 */
public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        InputStream stream = url.openStream();
        try {
            RssHandler handler = new RssHandler();
            SAXParserFactory.newInstance().newSAXParser().parse(stream, handler);
            return handler.feed;
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            stream.close();
        }
    }

    private static class RssHandler extends DefaultHandler {
        final RssFeed feed = new RssFeed();
        private RssItem item;
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            text.setLength(0);
            if (qName.equals("item")) {
                item = new RssItem();
            } else if (item != null && qName.equals("enclosure")) {
                item.setEnclosure(attributes.getValue("url"));
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (item == null) {
                return;
            }
            String value = text.toString().trim();
            if (qName.equals("item")) {
                feed.getRssItems().add(item);
                item = null;
            } else if (qName.equals("title")) {
                item.setTitle(value);
            } else if (qName.equals("description")) {
                item.setDescription(value);
            } else if (qName.equals("pubDate")) {
                try {
                    item.setPubDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(value));
                } catch (ParseException e) {
                    System.out.println("Unreadable pubDate: " + value);
                }
            }
        }
    }
}
