/*
 * Holds, as a lazily created process-wide singleton, the item marked as playing; RssItemAdapter
 * compares each row's title against it to show "Playing".
 */
package com.ralmeno.hrn;

import nl.matshofman.saxrssreader.RssItem;

public class HRNPlaying {
    private RssItem currentPlaying;

    private static HRNPlaying instance;

    protected HRNPlaying(){

    }

    public RssItem getCurrentPlaying() {
        return currentPlaying;
    }

    public void setCurrentPlaying(RssItem currentPlaying) {
        this.currentPlaying = currentPlaying;
    }

    boolean bound = false;

    /**
     * The check is not synchronized, so the first call should come from a single thread, such as
     * the main thread.
     */
    public static HRNPlaying getInstance(){
        if ( instance == null ){
            instance = new HRNPlaying();
            instance.currentPlaying = null;
        }
        return instance;
    }
}
