/*
 * Shows one row per record in a RecyclerView and opens AttendanceActivity for that row's account
 * when the row is tapped. Each row holds a count, a bar whose height follows the count, and an
 * account name. onCreateViewHolder inflates a row and stores its four views in the holder.
 * onBindViewHolder then fills those views from the record at the bound position and sets the tap
 * handler.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.punch.AttendanceActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.ResUtils;

import java.util.List;
import java.util.Map;

public class illegalGalleryAdapter extends RecyclerView.Adapter<illegalGalleryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Each record is read by "outOfLine", "accountName" and "accountId". The row count is the list
     * size.
     */
    private List<Map<String, Object>> listmap;
    private Context context;
    /**
     * Shared by every row and replaced on each tap.
     */
    private Intent intent;
    private Bundle bundle;


    public illegalGalleryAdapter(Context context, List<Map<String, Object>> listmap) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.listmap = listmap;

    }

    /**
     * The fields are assigned in onCreateViewHolder, not in this constructor, so binding relies on
     * holders made there.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_illegal;
        TextView text_illegal_count;
        ImageView img_illegal_count;
        TextView text_illegal_username;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return listmap.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        int h;
        int count;
        // When AppUtil.isTrimempty(out) is true, the count falls back to 0 and the bar gets zero
        // height; otherwise the text is parsed as an integer.
        String out = listmap.get(position).get("outOfLine").toString();
        if (AppUtil.isTrimempty(out))
            count = 0;
        else
            count = Integer.parseInt(out);

        holder.text_illegal_count.setText(count + "");
        holder.text_illegal_username.setText(listmap.get(position).get("accountName").toString());
        // Same bar rule as the paged view: the count times 3, scaled by ResUtils.density and
        // capped at 230. A count of 10 at density 3.0 gives 90 pixels.
        h = count * 3;
        h = (int) (h * ResUtils.density);
        if (h > 230) {
            h = 230;
        }
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.height = h;
        linearParams.width = (int) (10 * ResUtils.density);
        holder.img_illegal_count.setLayoutParams(linearParams);

        holder.ll_illegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击条目跳转个人考勤信息 传递姓名和id
                intent = new Intent(context, AttendanceActivity.class);
                //Bundle用于发送数据
                bundle = new Bundle();
                // The position captured at bind time picks the record. The extras carry state 4,
                // choosetab 1, and that account's name and id.
                bundle.putInt("state", 4);
                bundle.putString("accountName", listmap.get(position).get("accountName").toString());
                bundle.putString("accountId", listmap.get(position).get("accountId").toString());
                bundle.putInt("choosetab", 1);
                intent.putExtras(bundle);

                context.startActivity(intent);

            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching it, so the row gets the parent's layout params
        // while RecyclerView does the attaching itself.
        View view = mInflater.inflate(R.layout.atten_illegal_recyclerview_item, parent,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.ll_illegal = (LinearLayout) view.findViewById(R.id.ll_illegal);
        viewHolder.text_illegal_count = (TextView) view.findViewById(R.id.text_illegal_count);
        viewHolder.img_illegal_count = (ImageView) view.findViewById(R.id.img_illegal_count);
        viewHolder.text_illegal_username = (TextView) view.findViewById(R.id.text_illegal_username);
        return viewHolder;
    }


}
