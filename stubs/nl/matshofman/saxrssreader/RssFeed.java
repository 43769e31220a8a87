/*
 * Replacement for the SAX RSS reader library, which no registry here serves, written from the
 * app's callers: the episodes of one feed. Serializable, since HRNDownloads saves it.
 */
package nl.matshofman.saxrssreader;

import java.io.Serializable;
import java.util.ArrayList;

public class RssFeed implements Serializable {

    private static final long serialVersionUID = 1L;
    private final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
