/*
 * Feeds a tab indicator and its view pager from one list of subjects: each tab shows a subject
 * name and each page holds a horizontal RecyclerView of that subject's versions, driven by a
 * VersionNameAdapter. Selection events from the inner adapters are forwarded to the one listener
 * set through setOnItemSelectedListener, tagged with the subject's value as the parent id. Tabs
 * and pages both index the same list, so tab i matches page i.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.SubjectVersionResp;
import com.mibetia.qds.util.StringUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

public class SubjectVersionAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

    private Context context;
    /**
     * Read when a click happens rather than when a page is built, so a listener set after the
     * pages exist still receives events.
     */
    private OnItemSelectedListener listener;
    private List<SubjectVersionResp.SubjectBean> data = new ArrayList<>();

    public SubjectVersionAdapter(Context context, List<SubjectVersionResp.SubjectBean> data) {

        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {

        // convertView is reused when the indicator passes one back, so every branch below resets
        // the text.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_sv_title, container, false);
        }

        TextView itemView = (TextView) convertView;

        SubjectVersionResp.SubjectBean item = data.get(position);
        if (item != null && !StringUtils.isNullOrEmpty(item.getName())) {

            String name = item.getName();

            itemView.setText(name);

            // Only the first tab gets a red asterisk, built as HTML; e.g. name X becomes a
            // paragraph of X followed by a red-styled span holding "*". API 24 and up use the
            // flags overload, older releases the one-argument form.
            if (position == 0) {

                String content = "<p>" + name + "<span style=\"color:red;\">*</span></p>";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    itemView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
                } else {

                    itemView.setText(Html.fromHtml(content));
                }
            }
        } else {
            // Clears the text so a reused tab view does not keep an earlier subject's name.
            itemView.setText(null);
        }

        return convertView;
    }

    @Override
    public View getViewForPage(int position, View convertView, ViewGroup container) {

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_sv_content, container, false);
        }

        SubjectVersionResp.SubjectBean item = data.get(position);
        if (item != null) {

            List<SubjectVersionResp.SubjectBean.VersionBean> nodes = item.getChild();
            RecyclerView recyclerView = convertView.findViewById(R.id.rv_version);

            // A new inner adapter is made on every call, given the subject's value as the id it
            // reports back along with the version list.
            VersionNameAdapter adapter = new VersionNameAdapter(context, item.getValue(), nodes);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // A reused page already has its decoration.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Offsets are in pixels: 10px on every side of each version chip, so
                        // neighbours end up 20px apart.
                        outRect.set(10, 10, 10, 10);
                    }
                });
            }

            adapter.setOnItemClickListener(new VersionNameAdapter.OnItemClickListener() {
                @Override
                public void onSelectChanged(int position, String fatherId, List<SubjectVersionResp.SubjectBean.VersionBean> dataList) {

                    if (listener != null) {
                        listener.onSelectChanged(position, fatherId, dataList);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public int getItemPosition(Object object) {
        //返回 POSITION_UNCHANGED(-1)，表示数据没变化不用更新
        return PagerAdapter.POSITION_UNCHANGED;
    }

    /**
     * Measures the drawn width of the view's current text with its own paint by adding the left
     * bearing to the bound width, e.g. bounds from 2 to 50 give 2 + 48 = 50; a null view measures
     * as 0.
     */
    private int getTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.left + bounds.width();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener){
        this.listener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener{

        void onSelectChanged(int position, String fatherId, List<SubjectVersionResp.SubjectBean.VersionBean> data);
    }
}
