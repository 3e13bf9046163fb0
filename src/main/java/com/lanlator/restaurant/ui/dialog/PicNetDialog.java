/*
 * Displays a list of images in a swipeable banner that opens at a chosen position, and closes when
 * an image is tapped. The dialog passes itself to each page holder as the tap listener, so a tap
 * on a page calls onViewTap, which dismisses.
 */
package com.lanlator.restaurant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.lanlator.restaurant.R;

import java.util.ArrayList;

import me.relex.photodraweeview.OnViewTapListener;

public class PicNetDialog extends Dialog implements OnViewTapListener {

    ConvenientBanner convenientBanner;

    /**
     * Index of the page shown first; it stays 0 when one of the shorter constructors is used.
     */
    int pos = 0;

    Context context;

    public PicNetDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PicNetDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Set only by the four-argument constructor; the other constructors leave it null, and
     * onCreate hands it to the banner as it is.
     */
    ArrayList<String> imgList;

    public PicNetDialog(Context context, int themeResId, ArrayList<String> imgList, int pos) {
        super(context, themeResId);
        this.context = context;
        this.imgList = imgList;
        this.pos = pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_banner_pic);
        convenientBanner = findViewById(R.id.convenientBanner);

        // Each page is built from the item layout with a holder that reports taps back to this
        // dialog. The banner starts at pos and uses one indicator drawable for normal pages and
        // another for the focused page.
        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public NetWorkImageHolderView createHolder(View itemView) {
                return new NetWorkImageHolderView(itemView, PicNetDialog.this);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_net;
            }
        }, imgList).setFirstItemPos(pos)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});


    }

    /**
     * Any tap on an image closes the dialog, wherever it lands.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        dismiss();
    }
}
