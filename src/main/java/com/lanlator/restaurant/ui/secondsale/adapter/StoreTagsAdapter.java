/*
 * A TagFlowLayout adapter that shows each store name as a ShapeTextView and restyles tags as their
 * selection changes. A selected tag gets a filled background and white text, then its name is
 * posted on EventBus as a BaseEventBus with the key "STORETAGS_SELECTED". A deselected tag returns
 * to the default background and text color. No event is posted on deselection.
 */
package com.lanlator.restaurant.ui.secondsale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.event.BaseEventBus;
import com.hjq.shape.view.ShapeTextView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理店铺标签切换
 * 适配器
 */
public class StoreTagsAdapter extends TagAdapter<String> {

    private Context context;

    public StoreTagsAdapter(Context context,List<String> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // The cast requires the root of item_secondsale_merchants to be a ShapeTextView; any other
        // root throws ClassCastException.
        ShapeTextView mTag = (ShapeTextView) LayoutInflater.from(context).inflate(R.layout.item_secondsale_merchants, parent, false);
        mTag.setText(s);
        return mTag;
    }

    @Override
    public void onSelected(int position, View view) {
        super.onSelected(position, view);

        // Relies on the view passed here being the ShapeTextView built in getView.
        ShapeTextView mTag = (ShapeTextView) view;
        //改变选中的背景颜色
        mTag.getShapeDrawableBuilder()
                .setSolidColor(0xFFDB3D29)
                .intoBackground();
        //改变选中的字体颜色
        mTag.getTextColorBuilder()
                .setTextColor(0xFFFFFFFF)
                .intoTextColor();

        // Posted after recoloring, with getItem(position), the store name string, as the payload.
        EventBus.getDefault().post(new BaseEventBus("STORETAGS_SELECTED",getItem(position)));
    }

    @Override
    public void unSelected(int position, View view) {
        super.unSelected(position, view);
        // Colors are fully opaque ARGB values, restoring the look each tag had before it was
        // selected.
        ShapeTextView mTag = (ShapeTextView) view;
        //改变默认的背景颜色
        mTag.getShapeDrawableBuilder()
                .setSolidColor(0xFFFBF1E8)
                .intoBackground();
        //改变未选中的字体颜色
        mTag.getTextColorBuilder()
                .setTextColor(0xFF333333)
                .intoTextColor();
    }
}
