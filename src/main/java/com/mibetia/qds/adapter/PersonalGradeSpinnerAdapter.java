/*
 * Spinner adapter over grade entries: each row inflates the shared single-text layout and shows
 * the grade name, and getSelectItemPosition turns a stored id string into the matching row index
 * for preselection. The constructor keeps the list in mData as well as passing it to the base
 * adapter, so the lookup and the rows share one list.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseQdsAdapter;
import com.mibetia.qds.protocol.bean.GradeBean;
import com.mibetia.qds.util.StringUtils;

import java.util.List;

public class PersonalGradeSpinnerAdapter extends BaseQdsAdapter<GradeBean> {

    private List<GradeBean> mData;

    public PersonalGradeSpinnerAdapter(Context context, List<GradeBean> data) {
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

                GradeBean grade = getItem(position);
                if (grade != null) {

                    textView.setText(grade.getName());
                }
            }
        };
    }



    /**
     * Returns 0 for a null or empty id and when no grade matches; scanning the whole list means
     * the last matching index is returned if ids repeat.
     */
    public int getSelectItemPosition(String id) {

        if(StringUtils.isNullOrEmpty(id)){

            return 0;
        }

        int position = 0;

        for(int i = 0; i < mData.size(); i ++){

            // The grade id is converted with String.valueOf before comparing, so a numeric id 3
            // matches "3" but not "03" or " 3".
            if(id.equals(String.valueOf(mData.get(i).getId()))){

                position = i;
            }
        }

        return position;
    }

}
