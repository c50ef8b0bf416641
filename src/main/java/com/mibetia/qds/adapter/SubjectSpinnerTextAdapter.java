/*
 * Spinner adapter for course subject entries, showing each entry's value text in the shared
 * single-text row; createdView keeps the text view and refreshData fills it for a position.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseQdsAdapter;
import com.mibetia.qds.protocol.bean.CoursePublishList;

import java.util.List;

public class SubjectSpinnerTextAdapter extends BaseQdsAdapter<CoursePublishList.ResultBean.ValueBean.ListBean> {

    private List<CoursePublishList.ResultBean.ValueBean.ListBean> mData;

    public SubjectSpinnerTextAdapter(Context context, List<CoursePublishList.ResultBean.ValueBean.ListBean> data) {
        super(context, data);
        mData = data;
    }

    @Override
    protected ViewHolder createdHolder() {
        return new ViewHolder() {

            TextView textView;

            @Override
            protected View createdView(Context context, ViewGroup parent) {

                // Inflated without a parent, so the root's layout_* attributes from the XML are
                // not applied.
                View view = LayoutInflater.from(context).inflate(R.layout.item_textview,
                        null);

                textView = view.findViewById(R.id.tv_name);

                return view;
            }

            @Override
            protected void refreshData(Context context, View convertView, int position) {

                CoursePublishList.ResultBean.ValueBean.ListBean entry = getItem(position);
                // A null entry and a null value both return without touching the text view, so the
                // row keeps whatever text it last showed.
                if (entry == null) {

                    return;
                }

                String name = entry.getValue();
                if (name != null) {

                    textView.setText(name);
                }
            }
        };
    }

}
