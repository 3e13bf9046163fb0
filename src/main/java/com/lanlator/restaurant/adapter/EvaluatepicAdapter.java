/*
 * Shows each review picture URL as a rounded image, with caching off. Tapping a picture opens
 * PicNetDialog over the whole list given to the constructor, starting at the tapped position. That
 * constructor list is kept apart from the rows the base adapter renders, so the dialog's index
 * lines up only when both are the same list.
 */
package com.lanlator.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.ui.dialog.PicNetDialog;
import com.lanlator.restaurant.util.glide.GlideConfig;
import com.lanlator.restaurant.util.glide.GlideLoadUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

import java.util.ArrayList;

/**
 * 评论图片适配器
 */
public class EvaluatepicAdapter extends BaseListAdapter<String> {
    private Context context;
    /**
     * Given only to the preview dialog; the rendered rows come from the base adapter's data.
     */
    ArrayList<String> imgList;
    public EvaluatepicAdapter(Context context, ArrayList<String> imgList) {
        super(R.layout.item_evaluate_pic);
        this.context = context;
        this.imgList = imgList;
    }
    @Override
    public long getItemId(int position) {
        // Position-based ids, which EvaluateListAdapter relies on when it turns on stable ids for
        // this adapter.
        return position;
    }
    @Override
    protected void onRender(BaseViewHolder helper, String bean, int position) {
        ImageView iv_pic = (ImageView) helper.getView(R.id.iv_pic);
        GlideLoadUtil.getLoadUtil().loadFilletImage(context,
                GlideConfig.builder()
                        .img(iv_pic)
                        .url(Config.hasHttp(bean))
                        .cachs(false)
                        .buider());
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the rendered row's index, used as the starting picture in
                // imgList.
                PicNetDialog dialog = new PicNetDialog(context, R.style.custom_dialog, imgList, position);
                dialog.show();
            }
        });
    }
}
