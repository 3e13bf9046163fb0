/*
 * Binds log file entries to rows. The title view is toggled by the entry's folder flag, and the
 * name is shown and registered as a click target for the owning list.
 */
package com.lanlator.restaurant.adapter;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.LogFileItem;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

public class LogFileAdapter extends BaseListAdapter<LogFileItem> {
    public LogFileAdapter() {
        super(R.layout.fileitem);
    }

    @Override
    protected void onRender(BaseViewHolder helper, LogFileItem item, int position) {
        helper.setGone(R.id.log_file_title, item.isFolder());
        helper.setText(R.id.log_file_name, item.getName());
        helper.addClick(R.id.log_file_name);
    }
}
