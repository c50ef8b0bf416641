/*
 * Spinner adapter over class-room results: each row inflates the shared single-text layout and
 * shows the class name, while getSelectItemPosition maps a stored id back to a row index so a
 * spinner can be preselected. The constructor keeps the list in mData as well as handing it to the
 * base adapter, so the lookup scans the same list the rows display.
 */
package com.mibetia.qds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseQdsAdapter;
import com.mibetia.qds.protocol.bean.ClassRoomResp;
import com.mibetia.qds.util.StringUtils;

import java.util.List;

public class PersonalClassRoomSpinnerAdapter extends BaseQdsAdapter<ClassRoomResp.ResultBean> {

    private List<ClassRoomResp.ResultBean> mData;

    public PersonalClassRoomSpinnerAdapter(Context context, List<ClassRoomResp.ResultBean> data) {
        super(context, data);
        mData = data;
    }


    @Override
    protected ViewHolder createdHolder() {
        // createdView stores the found text view in the holder's field, and refreshData writes
        // into that same field, so a null item leaves the row's text as it was.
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

                ClassRoomResp.ResultBean classRoom = getItem(position);
                if (classRoom != null) {

                    textView.setText(classRoom.getClassName());
                }
            }
        };
    }



    /**
     * Returns 0 for a null or empty id and also when nothing matches; the loop never stops early,
     * so with duplicate ids the last match wins, e.g. id "7" at indexes 1 and 4 gives 4.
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
