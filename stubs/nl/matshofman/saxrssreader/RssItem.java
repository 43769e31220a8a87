/*
 * Replacement for the SAX RSS reader library, which no registry here serves, written from the
 * app's callers: one episode of a feed. Parcelable, since the screens pass it in intents, and
 * Serializable, since HRNDownloads saves it.
 */
package nl.matshofman.saxrssreader;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class RssItem implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;
    private String title;
    private String description;
    private String enclosure;
    private Date pubDate;
    private int currentPlayingTime;

    public RssItem() {
    }

    private RssItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        enclosure = in.readString();
        long time = in.readLong();
        pubDate = time == Long.MIN_VALUE ? null : new Date(time);
        currentPlayingTime = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The URL of the episode's audio file. */
    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    /** The saved listening position, in milliseconds. */
    public int getCurrentPlayingTime() {
        return currentPlayingTime;
    }

    public void setCurrentPlayingTime(int currentPlayingTime) {
        this.currentPlayingTime = currentPlayingTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(enclosure);
        dest.writeLong(pubDate == null ? Long.MIN_VALUE : pubDate.getTime());
        dest.writeInt(currentPlayingTime);
    }

    public static final Parcelable.Creator<RssItem> CREATOR = new Parcelable.Creator<RssItem>() {
        public RssItem createFromParcel(Parcel in) {
            return new RssItem(in);
        }

        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };
}
