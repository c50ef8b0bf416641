/*
 * A generic list adapter that takes its rows from the caller's list and leaves each row's view to
 * a ViewHolder that the subclass supplies through createdHolder. A new row gets a fresh holder,
 * which creates the view and is stored as its tag. A recycled row gets its holder back from the
 * tag. In both cases refreshData then binds the item at that position.
 */
package com.mibetia.qds.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的adapter类
 */

public abstract class BaseQdsAdapter<T> extends BaseAdapter{
    private List<T> data = new ArrayList<>();
    private Context context;
    public BaseQdsAdapter(Context context, List<T> data){
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so changes to it appear after
        // notifyDataSetChanged.
        this.data = data;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView == null) {
            holder = createdHolder();
            convertView = holder.createdView(context,parent);
            convertView.setTag(holder);
        }       //得到之前的
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.refreshData(context, convertView, position);
        return convertView;
    }
    protected abstract ViewHolder createdHolder();

    /**
     * Being an inner class, each holder is tied to an adapter instance and can reach its data.
     */
    public abstract class ViewHolder{
        protected ViewHolder() {
        }

        /**
         * 创建view，用于填充item
         * @param context
         * @return
         */
        protected abstract View createdView(Context context,ViewGroup parent);

        /**
         * 填充view的数据
         * @param context
         * @param convertView
         */
        protected abstract void refreshData(Context context,View convertView,int position);
    }
}
