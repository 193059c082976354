/*
 * Shows GovBeans as news rows: it inflates the shared news item layout and hands each bean's
 * title, source, date and image to bindNews.
 */
package adapter;

import android.content.Context;
import android.view.View;

import beans.GovBeans;

import com.dradeno.cs.practiceprogram.R;

import java.util.List;

public class GovAdapter extends FooterAdapter<GovBeans> {

    public GovAdapter(Context context, List<GovBeans> list) {
        super(context, list, R.layout.item_news);
    }

    @Override
    protected void bindItem(View itemView, GovBeans beans) {
        bindNews(itemView, beans.title, beans.source, beans.date, beans.image);
    }
}
