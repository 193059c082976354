/*
 * Backs the favourites list with swipe rows: generateView inflates a row, and fillValues sets its
 * title and date and wires the revealed delete button. A delete posts the login token and the
 * item's doc id through OkHttp. The reply goes through a Handler so that the toast and the list
 * change run on the thread that built the adapter. Only a reply whose code is "0" closes open rows
 * and removes the item from the shared list; any other reply just shows the server message.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import beans.FavoriteBeans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.dradeno.cs.practiceprogram.R;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * 我的收藏列表，左滑出删除按钮
 */
public class ListViewAdapter extends BaseSwipeAdapter {
    private Context mContext;
    private List<FavoriteBeans> mList;
    private String token;

    /**
     * Bound to the looper of the constructing thread, so the adapter must be built on the main
     * thread for the toasts and notifyDataSetChanged calls to run there.
     */
    private Handler handler = new Handler();

    public ListViewAdapter(Context mContext, List<FavoriteBeans> mList, String token) {
        this.mContext = mContext;
        this.mList = mList;
        this.token = token;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The base adapter finds the swipe layout inside each row by this id.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_favorite, parent, false);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_favorite_title);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_favorite_date);
        TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
        tv_title.setText(mList.get(position).title);
        tv_date.setText(mList.get(position).date);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind is looked up in the list only when the button is
                // tapped.
                deleteFavorite(mList.get(position));
            }
        });
    }

    private void deleteFavorite(final FavoriteBeans beans) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("token", token);
        formEncodingBuilder.add("docIds", beans.docid);
        Request request = new Request.Builder()
                .url("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/favorite_delete.json")
                .post(formEncodingBuilder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Runs on OkHttp's worker thread; only the parsed object is passed on to the
                // handler.
                String str = response.body().string();
                final JSONObject jsonObject = JSON.parseObject(str);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        if ("0".equals(jsonObject.getString("code"))) {
                            // Open rows are closed first so a revealed delete button is not left
                            // showing on the row that moves into the removed item's place.
                            closeAllItems();
                            mList.remove(beans);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a delete.
        return position;
    }
}
