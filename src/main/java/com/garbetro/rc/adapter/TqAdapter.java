/*
 * Generic list adapter that inflates one layout for each new row and keeps a ViewHolder in the
 * row's tag so recycled rows reuse it. It hands each row's holder and item to the subclass's
 * bindView, which fills in the texts.
 */
package com.garbetro.rc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class TqAdapter<T> extends BaseAdapter {
    private final ArrayList<T> mData;
    private final int mLayoutRes;

    public TqAdapter(ArrayList<T> mData, int mLayoutRes) {
        this.mData = mData;
        this.mLayoutRes = mLayoutRes;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and tagged. A recycled convertView already carries its
        // holder, so the cast relies on every row having come from this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position));
        return convertView;
    }

    public abstract void bindView(ViewHolder holder, T obj);

    public static class ViewHolder {
        private final View item;

        ViewHolder(View item) {
            this.item = item;
        }

        /**
         * The id must name a TextView in the row: a missing id gives a NullPointerException, and
         * another view type gives a ClassCastException.
         */
        public void setText(int id, String text) {
            ((TextView) item.findViewById(id)).setText(text);
        }

        /**
         * The value goes to TextView.setTextSize(float), which reads it as scaled pixels, so 20
         * shows as 20sp.
         */
        public void setTextSize(int id, int sp) {
            ((TextView) item.findViewById(id)).setTextSize(sp);
        }
    }
}
