/*
 * Gives its subclasses a paging list: each data item becomes one row, inflated from the layout id
 * the subclass passes in. One extra row at the end shows the load-more state. Subclasses fill rows
 * through bindItem, several of them by way of bindNews. The caller appends a page with addMoreItem
 * and switches the footer text and spinner with changeMoreStatus, and both redraw the whole list.
 * The list is held by reference, so it is shared with whoever passed it in.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradeno.cs.practiceprogram.R;

import java.util.List;

import util.LoadingView;

/**
 * 列表适配器的公共部分：每条数据一行，最后一行是加载状态
 */
public abstract class FooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected Context context;
    private List<T> list;
    private int layoutId;
    private LayoutInflater inflater;
    /**
     * Read at click time, so a listener set after rows were bound still gets clicks; while it is
     * null, clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;
    //0 上拉加载更多，1 正在加载，2 没有更多
    private int loadMoreStatus = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    FooterAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    //填充一行数据
    protected abstract void bindItem(View itemView, T beans);

    //新闻行：标题、来源、时间和图片
    protected void bindNews(View itemView, String title, String source, String date, String image) {
        ((TextView) itemView.findViewById(R.id.tv_news_title)).setText(title);
        ((TextView) itemView.findViewById(R.id.tv_news_source)).setText(source);
        ((TextView) itemView.findViewById(R.id.tv_news_date)).setText(date);
        Glide.with(context).load(image).into((ImageView) itemView.findViewById(R.id.img_news));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer because getItemCount adds one. With 3 items the count is
        // 4 and position 3 is the footer; with an empty list position 0 is the footer, so list.get
        // is never reached for it.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_footer, parent, false));
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; data rows
        // need no cached views because bindItem looks them up on each bind.
        return new RecyclerView.ViewHolder(inflater.inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // A status other than 0, 1 or 2 leaves the footer views as they were last bound.
            switch (loadMoreStatus) {
                case 0:
                    footerHolder.loadingView.setVisibility(View.GONE);
                    footerHolder.tv_footer.setText("上拉加载更多");
                    break;
                case 1:
                    footerHolder.loadingView.setVisibility(View.VISIBLE);
                    footerHolder.tv_footer.setText("正在加载...");
                    break;
                case 2:
                    footerHolder.loadingView.setVisibility(View.GONE);
                    footerHolder.tv_footer.setText("没有更多了");
                    break;
            }
            return;
        }
        bindItem(holder.itemView, list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it matches the row's current place after the list changes.
                    onItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    public void addMoreItem(List<T> moreList) {
        // Appends into the caller's own list, then refreshes every row including the footer.
        list.addAll(moreList);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        loadMoreStatus = status;
        notifyDataSetChanged();
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        LoadingView loadingView;
        TextView tv_footer;

        FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = (LoadingView) itemView.findViewById(R.id.footer_loading);
            tv_footer = (TextView) itemView.findViewById(R.id.tv_footer);
        }
    }
}
