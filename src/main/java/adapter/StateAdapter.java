/*
 * Shows StateBeans as news rows in the shared news item layout; the picture comes from the bean's
 * images field.
 */
package adapter;

import android.content.Context;
import android.view.View;

import beans.StateBeans;

import com.dradeno.cs.practiceprogram.R;

import java.util.List;

public class StateAdapter extends FooterAdapter<StateBeans> {

    public StateAdapter(Context context, List<StateBeans> list) {
        super(context, list, R.layout.item_news);
    }

    @Override
    protected void bindItem(View itemView, StateBeans beans) {
        bindNews(itemView, beans.title, beans.source, beans.date, beans.images);
    }
}
