/*
 * Feeds a list view with the saved account names from DataUtil, newest first, and reports taps to
 * an OptionsListener. Each row inflates the dyb_user_sdk_option_item layout once and reuses it
 * through a ViewHolder. Tapping a row reports its position, while the delete button removes that
 * account from DataUtil, refreshes the list and then reports the deleted position.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OptionsAdapter extends BaseAdapter {
	private Activity activity = null;
    private OptionsListener mListener;

    public OptionsAdapter(Activity context,OptionsListener listener) {
        this.activity = context;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // The count is read live from DataUtil, so a deletion shows once notifyDataSetChanged
        // runs.
        return DataUtil.getAllUserNumber();
    }


    @Override
    public Object getItem(int position) {
        return DataUtil.getUserName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(ResourceUtil.getlayout("dyb_user_sdk_option_item"), null);
            holder.textView = (TextView) convertView.findViewById(ResourceUtil.getid("dyb_item_text"));
            holder.btnView = (Button) convertView.findViewById(ResourceUtil.getid("dyb_item_del"));
            holder.layoutView = (RelativeLayout) convertView.findViewById(ResourceUtil.getid("dyb_listitem_relativeLayout"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(DataUtil.getUserName(position));
        // Listeners are reattached on every call because a recycled row would otherwise keep the
        // position of the row it showed before.
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickItem(position);
            }
        });
        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal comes before the refresh so the row count already reflects it; the
                // listener then gets the old position, which may now hold the next account.
                DataUtil.removeUserData(position);
                OptionsAdapter.this.notifyDataSetChanged();
                mListener.onDeleteItem(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
        Button btnView;
        RelativeLayout layoutView;
    }
}
