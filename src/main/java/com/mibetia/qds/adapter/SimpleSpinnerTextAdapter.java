/*
 * Spinner adapter that shows plain strings, one per row, each inflated from the shared single-text
 * layout. createdView keeps the row's text view in the holder and refreshData writes the string at
 * the given position into it. The constructor keeps the list in mData as well as passing it to the
 * base adapter.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseQdsAdapter;

import java.util.List;

public class SimpleSpinnerTextAdapter extends BaseQdsAdapter<String> {

    private List<String> mData;

    public SimpleSpinnerTextAdapter(Context context, List<String> data) {
        super(context, data);
        mData = data;
    }


    @Override
    protected ViewHolder createdHolder() {
        return new ViewHolder() {

            TextView textView;

            @Override
            protected View createdView(Context context, ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_textview,
                        null);

                textView = view.findViewById(R.id.tv_name);

                return view;
            }

            @Override
            protected void refreshData(Context context, View convertView, int position) {

                String text = getItem(position);
                // A null string leaves the text view as it was rather than clearing it.
                if (text != null) {

                    textView.setText(text);
                }
            }
        };
    }

}
