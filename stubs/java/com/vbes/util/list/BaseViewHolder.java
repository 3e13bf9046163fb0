// Stand-in for the vendor util library com.vbes.util (not served): a row holder with view helpers.
package com.vbes.util.list;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final BaseListAdapter<?> adapter;

    /** A holder over any view (no adapter: addClick/addLongClick then report nowhere). */
    public BaseViewHolder(View itemView) {
        this(itemView, null);
    }

    BaseViewHolder(View itemView, BaseListAdapter<?> adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) itemView.findViewById(id);
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView tv = getView(id);
        tv.setText(text);
        return this;
    }

    public BaseViewHolder setText(int id, int stringRes) {
        TextView tv = getView(id);
        tv.setText(stringRes);
        return this;
    }

    /** true shows the view, false removes it from the layout (GONE). */
    public BaseViewHolder setGone(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** true shows the view, false hides it but keeps its space (INVISIBLE). */
    public BaseViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public BaseViewHolder setTextColor(int id, int color) {
        TextView tv = getView(id);
        tv.setTextColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int id, int color) {
        getView(id).setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int id, int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    public BaseViewHolder setEnabled(int id, boolean enabled) {
        getView(id).setEnabled(enabled);
        return this;
    }

    public BaseViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    /** A click on this child is reported to the adapter's OnItemClickListener with the row position. */
    public BaseViewHolder addClick(int id) {
        getView(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.dispatchClick(getAdapterPosition(), v);
                }
            }
        });
        return this;
    }

    /** A long click on this child is reported to the adapter's OnItemLongClickListener. */
    public BaseViewHolder addLongClick(int id) {
        getView(id).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return adapter != null && adapter.dispatchLongClick(getAdapterPosition(), v);
            }
        });
        return this;
    }

    public String getString(int resId) {
        return itemView.getContext().getString(resId);
    }

    public int getRes2Color(int colorRes) {
        return ContextCompat.getColor(itemView.getContext(), colorRes);
    }
}
