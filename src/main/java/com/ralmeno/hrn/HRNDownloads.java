/*
 * Keeps one process-wide record of downloaded episodes, streamed episodes and titles already
 * played, and persists the whole object by Java serialization to a file named "downloads" in the
 * app's private files directory. getInstance builds or restores the shared object on its first
 * call. Each mutating method that takes a Context writes the full state back through save right
 * after the change, while the plain setters do not save. Items are matched by title, with
 * downloads searched before streams.
 */
package com.ralmeno.hrn;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;

public class HRNDownloads
implements Serializable
{

    /**
     * ObjectInputStream checks this stream version, and a mismatch raises an IOException that
     * getInstance handles as if nothing had been saved.
     */
    private static final long serialVersionUID = 1L;
    private RssFeed downloads;
    private RssFeed streams;
    private ArrayList<String> played = null;
    /**
     * Static, so save never writes it; it is created once by getInstance and reused for the rest
     * of the process.
     */
    private static HRNDownloads instance = null;
    /**
     * Serialized along with everything else, but getInstance resets it after a restore, so no
     * playing item survives a restart.
     */
    private RssItem playingItem = null;


    public RssItem getPlayingItem() {
        return playingItem;
    }

    public void setPlayingItem(RssItem playingItem) {
        this.playingItem = playingItem;
    }

    public ArrayList<String> getPlayed() {
        return played;
    }

    public void setPlayed(ArrayList<String> played) {
        this.played = played;
    }

    /**
     * Later calls return the same object and ignore c, so the Context only matters on the first
     * call.
     */
    public static HRNDownloads getInstance(Context c){
        if(instance == null){
            instance = new HRNDownloads();
            instance.downloads = new RssFeed();
            instance.streams = new RssFeed();
            instance.played = new ArrayList<String>();


            // Restore the saved state; on failure the empty instance above is kept
            File file = new File(c.getFilesDir(), "downloads");
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                instance = (HRNDownloads) ois.readObject();

                // A restored object can carry null fields, and each one is replaced with an empty
                // collection so later calls never dereference null.
                if(instance.downloads == null){
                    instance.downloads = new RssFeed();
                }

                if(instance.streams == null){
                    instance.streams = new RssFeed();
                }

                if(instance.played == null){
                    instance.played = new ArrayList<String>();
                }

                instance.playingItem = null;


                // Diagnostic counts only; nothing reads them.
                System.out.println("Number of Downloaded items: " +instance.downloads.getRssItems().size());
                System.out.println("Number of Streamed items: " +instance.streams.getRssItems().size());
                System.out.println("Number of Played items: " +instance.played.size());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                System.out.println("Class not found");
                e.printStackTrace();
            }

        }
        return instance;
    }


    protected HRNDownloads(){

    }

    /**
     * Duplicate titles are appended too, and checkPlayed still reports true once any copy exists.
     */
    public void addPlayed(String title, Context c){
        played.add(title);
        this.save(c);
    }

    /**
     * Linear scan using title.equals, so a null entry in the list never matches.
     */
    public boolean checkPlayed(String title){
        int len = played.size();
        for(int i=0;i<len;i++){
            String itemTitle = played.get(i);
            if(title.equals(itemTitle)){
                return true;
            }
        }
        return false;
    }


    public RssFeed getDownloads() {
        return downloads;
    }
    public void setDownloads(RssFeed downloads) {
        this.downloads = downloads;
    }
    /**
     * Appends without checking for an entry with the same title, then saves.
     */
    public void addItem(RssItem item, Context c){
        downloads.getRssItems().add(item);
        this.save(c);
    }


    public RssFeed getStreams() {
        return streams;
    }

    public void setStreams(RssFeed streams) {
        this.streams = streams;
    }

    /**
     * The list entry is removed by RssItem equality, while the local file is named by the last
     * path segment of the enclosure URL; for example ".../ep12.mp3" deletes ep12.mp3 in the files
     * directory. save runs whether or not that file existed.
     */
    public void removeItem(RssItem item, Context c){
        downloads.getRssItems().remove(item);

        String[] splitUrl = item.getEnclosure().split("/");
        String f = splitUrl[splitUrl.length - 1];

        File file = new File(c.getFilesDir(), f);
        if (file.exists()) {
            file.delete();

        }
        this.save(c);
    }

    /**
     * Returns "download" for a title match in downloads, otherwise "stream" for a match in
     * streams, otherwise null; a title present in both reports "download".
     */
    public String containsItem(RssItem item){
        int len = downloads.getRssItems().size();
        for(int i=0;i<len;i++){
            RssItem downloadsItem = downloads.getRssItems().get(i);
            if(item.getTitle().equals(downloadsItem.getTitle())){
                return "download";
            }
        }

        len = streams.getRssItems().size();
        for(int i=0;i<len;i++){
            RssItem streamItem = streams.getRssItems().get(i);
            if(item.getTitle().equals(streamItem.getTitle())){
                return "stream";
            }
        }

        return null;
    }

    /**
     * Same title search and order as containsItem, but it returns the stored item rather than the
     * argument.
     */
    public RssItem getItem(RssItem item){
        int len = downloads.getRssItems().size();
        for(int i=0;i<len;i++){
            RssItem downloadsItem = downloads.getRssItems().get(i);
            if(item.getTitle().equals(downloadsItem.getTitle())){
                return downloadsItem;
            }
        }

        len = streams.getRssItems().size();
        for(int i=0;i<len;i++){
            RssItem streamItem = streams.getRssItems().get(i);
            if(item.getTitle().equals(streamItem.getTitle())){
                return streamItem;
            }
        }

        return null;
    }

    public void addStreamItem(RssItem item, Context c){
        streams.getRssItems().add(item);
        this.save(c);
    }

    public void removeStreamItem(RssItem item, Context c){
        streams.getRssItems().remove(item);
        this.save(c);
    }



    /**
     * Replaces the file with the whole object graph, playingItem included; a write failure is only
     * printed, and the in-memory state stays unsaved.
     */
    public void save(Context c){
        File file = new File(c.getFilesDir(), "downloads");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
