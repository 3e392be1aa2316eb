/*
 * Shows a list of per-account records as pages of a ViewPager, seven records to a page. Each
 * record appears as a name, a count and a bar whose height follows the count. getCount works out
 * the page total from the list size. instantiateItem inflates a new page and fills its seven fixed
 * slots from list indices position * 7 through position * 7 + 6, and destroyItem removes that page
 * again. The page view itself is the key handed back to the pager, so isViewFromObject is a plain
 * identity check.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.ResUtils;

import java.util.List;
import java.util.Map;

public class attenIllegalAdapter extends PagerAdapter {
    /**
     * Records are read by key: "outOfLine" holds the count as text and "accountName" holds the
     * label. Each page takes seven consecutive entries from this list.
     */
    private List<Map<String, Object>> listmap;
    private Context context;

    public attenIllegalAdapter(Context context, List<Map<String, Object>> listmap) {
        this.context = context;
        this.listmap = listmap;
    }

    /**
     * Rounds up so that a partial last page still gets a page. For 15 records, 15 % 7 = 1, so the
     * result is 15 / 7 + 1 = 3 pages. For 14 records the result is exactly 2, and an empty list
     * gives 0 pages.
     */
    @Override
    public int getCount() {
        // seven entries per page
        int remainder = listmap.size() % 7;
        if (remainder == 0) {
            return listmap.size() / 7;
        } else {
            return listmap.size() / 7 + 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a match means the two are
        // the same object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be cast and detached
        // directly. Pages are never recycled, because each instantiateItem call inflates a new
        // one.
        View view = (View) object;
        container.removeView(view);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The page is inflated without a parent and is attached to the container only at the end
        // of this method, after all seven slots are filled.
        View view = LayoutInflater.from(context).inflate(R.layout.atten_illegal_item, null);

        // Slot k (one through seven) shows list index position * 7 + k - 1. Each slot has a
        // container, a count text, a bar image and a name text.
        LinearLayout ll_illegalone = (LinearLayout) view.findViewById(R.id.ll_illegalone);
        LinearLayout ll_illegaltwo = (LinearLayout) view.findViewById(R.id.ll_illegaltwo);
        LinearLayout ll_illegalthree = (LinearLayout) view.findViewById(R.id.ll_illegalthree);
        LinearLayout ll_illegalfour = (LinearLayout) view.findViewById(R.id.ll_illegalfour);
        LinearLayout ll_illegalfive = (LinearLayout) view.findViewById(R.id.ll_illegalfive);
        LinearLayout ll_illegalsix = (LinearLayout) view.findViewById(R.id.ll_illegalsix);
        LinearLayout ll_illegalseven = (LinearLayout) view.findViewById(R.id.ll_illegalseven);
        TextView text_illegalone_count = (TextView) view.findViewById(R.id.text_illegalone_count);
        TextView text_illegaltwo_count = (TextView) view.findViewById(R.id.text_illegaltwo_count);
        TextView text_illegalthree_count = (TextView) view.findViewById(R.id.text_illegalthree_count);
        TextView text_illegalfour_count = (TextView) view.findViewById(R.id.text_illegalfour_count);
        TextView text_illegalfive_count = (TextView) view.findViewById(R.id.text_illegalfive_count);
        TextView text_illegalsix_count = (TextView) view.findViewById(R.id.text_illegalsix_count);
        TextView text_illegalseven_count = (TextView) view.findViewById(R.id.text_illegalseven_count);
        ImageView img_illegalone_count = (ImageView) view.findViewById(R.id.img_illegalone_count);
        ImageView img_illegaltwo_count = (ImageView) view.findViewById(R.id.img_illegaltwo_count);
        ImageView img_illegalthree_count = (ImageView) view.findViewById(R.id.img_illegalthree_count);
        ImageView img_illegalfour_count = (ImageView) view.findViewById(R.id.img_illegalfour_count);
        ImageView img_illegalfive_count = (ImageView) view.findViewById(R.id.img_illegalfive_count);
        ImageView img_illegalsix_count = (ImageView) view.findViewById(R.id.img_illegalsix_count);
        ImageView img_illegalseven_count = (ImageView) view.findViewById(R.id.img_illegalseven_count);


        TextView text_illegalone_username = (TextView) view.findViewById(R.id.text_illegalone_username);
        TextView text_illegaltwo_username = (TextView) view.findViewById(R.id.text_illegaltwo_username);
        TextView text_illegalthree_username = (TextView) view.findViewById(R.id.text_illegalthree_username);
        TextView text_illegalfour_username = (TextView) view.findViewById(R.id.text_illegalfour_username);
        TextView text_illegalfive_username = (TextView) view.findViewById(R.id.text_illegalfive_username);
        TextView text_illegalsix_username = (TextView) view.findViewById(R.id.text_illegalsix_username);
        TextView text_illegalseven_username = (TextView) view.findViewById(R.id.text_illegalseven_username);


        // Bar height in pixels, reused by each of the seven slots below.
        int h;
        //第一条数据
        if (position * 7 < listmap.size()) {
            ll_illegalone.setVisibility(View.VISIBLE);
            text_illegalone_count.setText(listmap.get(position * 7).get("outOfLine").toString());
            text_illegalone_username.setText(listmap.get(position * 7).get("accountName").toString());
            // Bar height is the count times 3, scaled by ResUtils.density and capped at 230. At
            // density 2.0, a count of 20 gives 60 and then 120, while a count of 50 gives 150 and
            // then 300, which is clipped to 230. The count text must parse as an integer here.
            h = Integer.parseInt(listmap.get(position * 7).get("outOfLine").toString()) * 3;
            h = (int) (h * ResUtils.density);
            if (h > 230) {
                h = 230;
            }
            // New params are built for each slot. The WRAP_CONTENT values are overwritten at once,
            // so only the computed height and a width of 10 scaled by density take effect.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = h;
            linearParams.width = (int) (10 * ResUtils.density);
            img_illegalone_count.setLayoutParams(linearParams);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots stay in
            // place on a short last page.
            ll_illegalone.setVisibility(View.INVISIBLE);
        }
        //第二条数据
        if (position * 7 + 1 < listmap.size()) {
            // Second slot: the same steps as the first, at offset 1.
            ll_illegaltwo.setVisibility(View.VISIBLE);
            text_illegaltwo_count.setText(listmap.get(position * 7 + 1).get("outOfLine").toString());
            text_illegaltwo_username.setText(listmap.get(position * 7 + 1).get("accountName").toString());
            h = Integer.parseInt(listmap.get(position * 7 + 1).get("outOfLine").toString()) * 3;
            h = (int) (h * ResUtils.density);
            if (h > 230) {
                h = 230;
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = h;
            linearParams.width = (int) (10 * ResUtils.density);
            img_illegaltwo_count.setLayoutParams(linearParams);
        } else {
            ll_illegaltwo.setVisibility(View.INVISIBLE);
        }
        //第三条数据
        if (position * 7 + 2 < listmap.size()) {
            // Third slot, offset 2.
            ll_illegalthree.setVisibility(View.VISIBLE);
            text_illegalthree_count.setText(listmap.get(position * 7 + 2).get("outOfLine").toString());
            text_illegalthree_username.setText(listmap.get(position * 7 + 2).get("accountName").toString());
            h = Integer.parseInt(listmap.get(position * 7 + 2).get("outOfLine").toString()) * 3;
            h = (int) (h * ResUtils.density);
            if (h > 230) {
                h = 230;
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = h;
            linearParams.width = (int) (10 * ResUtils.density);
            img_illegalthree_count.setLayoutParams(linearParams);
        } else {
            ll_illegalthree.setVisibility(View.INVISIBLE);
        }
        //第四条数据
        if (position * 7 + 3 < listmap.size()) {
            // Fourth slot, offset 3.
            ll_illegalfour.setVisibility(View.VISIBLE);
            text_illegalfour_count.setText(listmap.get(position * 7 + 3).get("outOfLine").toString());
            text_illegalfour_username.setText(listmap.get(position * 7 + 3).get("accountName").toString());
            h = Integer.parseInt(listmap.get(position * 7 + 3).get("outOfLine").toString()) * 3;
            h = (int) (h * ResUtils.density);
            if (h > 230) {
                h = 230;
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = h;
            linearParams.width = (int) (10 * ResUtils.density);
            img_illegalfour_count.setLayoutParams(linearParams);
        } else {
            ll_illegalfour.setVisibility(View.INVISIBLE);
        }
        //第五条数据
        if (position * 7 + 4 < listmap.size()) {
            // Fifth slot, offset 4.
            ll_illegalfive.setVisibility(View.VISIBLE);
            text_illegalfive_count.setText(listmap.get(position * 7 + 4).get("outOfLine").toString());
            text_illegalfive_username.setText(listmap.get(position * 7 + 4).get("accountName").toString());
            h = Integer.parseInt(listmap.get(position * 7 + 4).get("outOfLine").toString()) * 3;
            h = (int) (h * ResUtils.density);
            if (h > 230) {
                h = 230;
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = h;
            linearParams.width = (int) (10 * ResUtils.density);
            img_illegalfive_count.setLayoutParams(linearParams);
        } else {
            ll_illegalfive.setVisibility(View.INVISIBLE);
        }
        //第六条数据
        if (position * 7 + 5 < listmap.size()) {
            // Sixth slot, offset 5.
            ll_illegalsix.setVisibility(View.VISIBLE);
            text_illegalsix_count.setText(listmap.get(position * 7 + 5).get("outOfLine").toString());
            text_illegalsix_username.setText(listmap.get(position * 7 + 5).get("accountName").toString());
            h = Integer.parseInt(listmap.get(position * 7 + 5).get("outOfLine").toString()) * 3;
            h = (int) (h * ResUtils.density);
            if (h > 230) {
                h = 230;
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = h;
            linearParams.width = (int) (10 * ResUtils.density);
            img_illegalsix_count.setLayoutParams(linearParams);
        } else {
            ll_illegalsix.setVisibility(View.INVISIBLE);
        }
        //第七条数据
        if (position * 7 + 6 < listmap.size()) {
            // Seventh and last slot, offset 6. A full page covers indices position * 7 through
            // position * 7 + 6.
            ll_illegalseven.setVisibility(View.VISIBLE);
            text_illegalseven_count.setText(listmap.get(position * 7 + 6).get("outOfLine").toString());
            text_illegalseven_username.setText(listmap.get(position * 7 + 6).get("accountName").toString());
            h = Integer.parseInt(listmap.get(position * 7 + 6).get("outOfLine").toString()) * 3;
            h = (int) (h * ResUtils.density);
            if (h > 230) {
                h = 230;
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = h;
            linearParams.width = (int) (10 * ResUtils.density);
            img_illegalseven_count.setLayoutParams(linearParams);
        } else {
            ll_illegalseven.setVisibility(View.INVISIBLE);
        }

        // Attached before returning so that destroyItem can later find and remove this same view.
        container.addView(view);
        return view;

    }

}
