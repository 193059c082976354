/*
 * Binds a list of comment beans into a RecyclerView. Each view holder inflates the comment item
 * layout once and caches its three text views. Binding copies the nickname, date and content of
 * the bean at that position into those views. The list is held by reference, so the row count and
 * text follow whatever the caller's list holds at the next bind.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import beans.CommentBeans;

import com.dradeno.cs.practiceprogram.R;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private List<CommentBeans> list;
    private LayoutInflater inflater;

    public CommentAdapter(Context context, List<CommentBeans> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching to the RecyclerView while still giving the row the layout
        // params of parent.
        return new CommentViewHolder(inflater.inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        CommentBeans beans = list.get(position);
        holder.tv_name.setText(beans.cuserNickname);
        holder.tv_date.setText(beans.date);
        holder.tv_content.setText(beans.content);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_date;
        TextView tv_content;

        CommentViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_comment_name);
            tv_date = (TextView) itemView.findViewById(R.id.tv_comment_date);
            tv_content = (TextView) itemView.findViewById(R.id.tv_comment_content);
        }
    }
}
