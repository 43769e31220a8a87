/*
 * Fills the episode list: each row shows an item's title, its publish date and a status. A played
 * item also shows a checked box. Status is "Playing" when the title matches HRNPlaying's current
 * item. Otherwise it is "Downloaded" or "Streamed" when HRNDownloads knows the item, and empty if
 * neither applies.
 */
package com.ralmeno.hrn;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.matshofman.saxrssreader.RssItem;

public class RssItemAdapter extends BaseAdapter {
    private Context mContext;

    public ArrayList<RssItem> items = null;

    /**
     * The list is held by reference, so changes made to it by the caller show up on the next
     * redraw.
     */
    public RssItemAdapter(Context c, ArrayList<RssItem> i) {
        mContext = c;
        items = i;
    }


    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // if it's not recycled, inflate a new row
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.rss_item_layout , parent, false);
        }

        convertView.setMinimumHeight(140);
        RssItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        CheckBox played = (CheckBox) convertView.findViewById(R.id.played);
        title.setText(item.getTitle());
        // A fresh formatter turns the publish date into two-digit month, day and year separated by
        // slashes.
        date.setText(new SimpleDateFormat("MM/dd/yy").format(item.getPubDate()));

        // Cleared first, since a recycled row may still show the previous item's status.
        status.setText("");
        if(HRNPlaying.getInstance().getCurrentPlaying() != null) {
            // The match is by title only, so any row whose title equals the playing item's is
            // marked.
            if(HRNPlaying.getInstance().getCurrentPlaying().getTitle().equals(item.getTitle())){
                status.setText("Playing");
            }
        }

        String dl = HRNDownloads.getInstance(mContext).containsItem(item);
        // "Playing" wins over download state; the stored state is shown only while the status is
        // still empty.
        if( status.getText().equals("") && dl != null){
            if(dl.equals("download"))
                status.setText("Downloaded");
            else if(dl.equals("stream"))
                status.setText("Streamed");
        }

        if (HRNDownloads.getInstance(mContext).checkPlayed(item.getTitle())){
            played.setChecked(true);
            played.setVisibility(View.VISIBLE);
        }
        else{
            // GONE rather than INVISIBLE, so unplayed rows leave no empty space for the box.
            played.setVisibility(View.GONE);
        }
        return convertView;
    }

}
