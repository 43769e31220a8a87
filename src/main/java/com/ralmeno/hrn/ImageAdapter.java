/*
 * Supplies the show grid on the main screen: one image view per logo, plus the show names and feed
 * URLs that belong to the same positions. The three arrays are parallel. Index n in mThumbIds,
 * feeds and feedUrls must describe the same show, because MainActivity turns a tapped grid
 * position into a name and URL by indexing the other two arrays.
 */
package com.ralmeno.hrn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Needs a context because getView builds image views and reads their size from dimension
     * resources.
     */
    public ImageAdapter(Context c) {
        mContext = c;
    }

    /**
     * Leaves mContext null. An instance made this way serves only for reading the feed arrays,
     * which is how MainActivity uses it.
     */
    public ImageAdapter(){

    }

    /**
     * The count comes from the logo array alone, so feeds and feedUrls must be at least as long,
     * or a click on a late cell would index past their end.
     */
    public int getCount() {
        return mThumbIds.length;
    }

    /**
     * Rows carry no item object or id; callers work from the position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * 24 logos, in grid order.
     */
    private Integer[] mThumbIds = {
            R.drawable.hitmlogo, R.drawable.rrr,
            R.drawable.dressagelogo, R.drawable.happyhourlogo,
            R.drawable.hrlogo, R.drawable.athleticequestrian,
            R.drawable.ealogo, R.drawable.equineclickerlogo,
            R.drawable.hcrlogo, R.drawable.horsetiplogo,
            R.drawable.shp, R.drawable.wisdomlogo,
            R.drawable.stablescooplogo, R.drawable.stallandstable,
            R.drawable.reininyourhores, R.drawable.thehumblehoof,
            R.drawable.drivinglogo, R.drawable.takethereinslogo,
            R.drawable.chplogo, R.drawable.leadlinelogo,
            R.drawable.eqb2b, R.drawable.findingfloridalogo,
            R.drawable.eqllogo, R.drawable.horsenutritionlogo


    };

    private String feeds[] = {"Horses In the Morning",
            "Retired Racehorse Radio",
            "Dressage Radio Show",
            "Heels Down Happy Hour",
            "Horsemanship Radio",
            "Athletic Equestrian",
            "Equestrian Adventuresses",
            "Equine Clicker 101",
            "Healthy Critters Radio",
            "Horse Tip Daily",
            "Sport Horse Podcast",
            "Wisdom by WESA",
            "Stable Scoop",
            "Stall and Stable",
            "Rein in Your Horse",
            "The Humble Hoof",
            "Driving Radio Show",
            "Take the Reins",
            "Canadian Horse Podcast",
            "The Leadline Podcast",
            "Equestrian B2B",
            "Finding Florida Podcast",
            "Equestrian Legends",
            "Horse Nutrition Podcast"
    };

    // Feed URLs, in the same order as the show names and images
    private String feedUrls[] = {
            "https://show01.example/rss",
            "https://show02.example/rss",
            "http://show03.example/rss",
            "http://show04.example/rss",
            "http://show05.example/rss",
            "https://show06.example/rss",
            "https://show07.example/rss",
            "https://show08.example/rss",
            "http://show09.example/rss",
            "http://show10.example/rss",
            "https://show11.example/rss",
            "https://show12.example/rss",
            "http://show13.example/rss",
            "https://show14.example/rss",
            "https://show15.example/rss",
            "https://show16.example/rss",
            "http://show17.example/rss",
            "https://show18.example/rss",
            "https://show19.example/rss",
            "https://show20.example/rss",
            "https://show21.example/rss",
            "http://show22.example/rss",
            "http://show23.example/rss",
            "https://show24.example/rss"

    };

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view already has its size, scale type and padding, so only the image is
        // replaced below.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // Width and height come from dimension resources and are converted to whole pixels;
            // the padding is a fixed 8 pixels on each side.
            imageView.setLayoutParams(new AbsListView.LayoutParams((int)mContext.getResources().getDimension(R.dimen.width),
                    (int)mContext.getResources().getDimension(R.dimen.height)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }

    public String[] getFeedUrls(){
        return feedUrls;
    }

    public void setFeedUrls(String[] feedUrls) {
        this.feedUrls = feedUrls;
    }

    public String[] getFeeds() {
        return feeds;
    }

    public void setFeeds(String[] feeds) {
        this.feeds = feeds;
    }

}
