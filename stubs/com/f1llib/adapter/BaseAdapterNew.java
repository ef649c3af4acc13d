// Replacement for the project's private com.f1llib library: a list adapter over a list that it
// shares with its caller; rows come from getResourceId and are filled by setViewData. getPage()
// counts the pages held: 1 for the list it was made with, one more for each addDatas.
package com.f1llib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseAdapterNew<T> extends BaseAdapter {

    private final Context context;
    private final List<T> data;
    private int page = 1;

    public BaseAdapterNew(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    protected abstract int getResourceId(int position);

    protected abstract void setViewData(View convertView, int position);

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPage() {
        return page;
    }

    public void addDatas(List<T> more) {
        data.addAll(more);
        page++;
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        page = 1;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getResourceId(position), parent, false);
        }
        setViewData(convertView, position);
        return convertView;
    }
}
