/*
 * Spinner adapter over school results: each row inflates the shared single-text layout and shows
 * the school name, and getSelectItemPosition finds the row index for a stored school id so a
 * spinner can start on it. The constructor keeps the list in mData as well as handing it to the
 * base adapter, so the lookup reads the list the rows show.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseQdsAdapter;
import com.mibetia.qds.protocol.bean.SchoolListResp;
import com.mibetia.qds.util.StringUtils;

import java.util.List;

public class PersonalSchoolSpinnerAdapter extends BaseQdsAdapter<SchoolListResp.ResultBean> {

    private List<SchoolListResp.ResultBean> mData;

    public PersonalSchoolSpinnerAdapter(Context context, List<SchoolListResp.ResultBean> data) {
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

                // A null school skips the update, so the row keeps the text the holder last
                // showed.
                SchoolListResp.ResultBean school = getItem(position);
                if (school != null) {

                    textView.setText(school.getSchoolName());
                }
            }
        };
    }



    /**
     * Returns 0 for a null or empty id and also when no school matches; the full scan means the
     * last of several equal ids wins, e.g. matches at 0 and 2 give 2.
     */
    public int getSelectItemPosition(String id) {

        if(StringUtils.isNullOrEmpty(id)){

            return 0;
        }

        int position = 0;

        for(int i = 0; i < mData.size(); i ++){

            if(id.equals(mData.get(i).getId())){

                position = i;
            }
        }

        return position;
    }

}
