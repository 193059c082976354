/*
 * Shows VideoBeans as news rows: the shared news item layout gets each bean's title, source, date
 * and image through bindNews.
 */
package adapter;

import android.content.Context;
import android.view.View;

import beans.VideoBeans;

import com.dradeno.cs.practiceprogram.R;

import java.util.List;

public class VideoAdapter extends FooterAdapter<VideoBeans> {

    public VideoAdapter(Context context, List<VideoBeans> list) {
        super(context, list, R.layout.item_news);
    }

    @Override
    protected void bindItem(View itemView, VideoBeans beans) {
        bindNews(itemView, beans.title, beans.source, beans.date, beans.image);
    }
}
