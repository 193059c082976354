package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beans.GovBeans;

import com.bumptech.glide.Glide;
import com.dradeno.cs.practiceprogram.R;

import java.util.List;

import util.LoadingView;

public class GovAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    private List<GovBeans> list;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    //0 上拉加载更多，1 正在加载，2 没有更多
    private int loadMoreStatus = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public GovAdapter(Context context, List<GovBeans> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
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
        return new ItemViewHolder(inflater.inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            GovBeans beans = list.get(position);
            itemHolder.tv_title.setText(beans.title);
            itemHolder.tv_source.setText(beans.source);
            itemHolder.tv_date.setText(beans.date);
            Glide.with(context).load(beans.image).into(itemHolder.img);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
        } else {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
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
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    public void addMoreItem(List<GovBeans> moreList) {
        list.addAll(moreList);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        loadMoreStatus = status;
        notifyDataSetChanged();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_source;
        TextView tv_date;
        ImageView img;

        ItemViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_news_title);
            tv_source = (TextView) itemView.findViewById(R.id.tv_news_source);
            tv_date = (TextView) itemView.findViewById(R.id.tv_news_date);
            img = (ImageView) itemView.findViewById(R.id.img_news);
        }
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
