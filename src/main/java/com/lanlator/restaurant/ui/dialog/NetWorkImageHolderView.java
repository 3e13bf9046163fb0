/*
 * Banner page holder that loads an image from a URL string into a zoomable Fresco view. Each
 * updateUI builds a new controller that reuses the previous one. When the image arrives, it passes
 * the image's size to the view so zooming works on the real dimensions.
 */
package com.lanlator.restaurant.ui.dialog;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class NetWorkImageHolderView extends Holder<String> {
    private PhotoDraweeView ivPost;
    public NetWorkImageHolderView(View itemView, OnViewTapListener listener) {
        super(itemView);
        // ivPost is assigned in initView, and this line relies on initView having run during
        // super(itemView).
        ivPost.setOnViewTapListener(listener);
    }

    @Override
    protected void initView(View itemView) {
        ivPost = itemView.findViewById(R.id.ivPost);
    }

    @Override
    public void updateUI(String data) {
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // The string goes through Config.hasHttp before it is used as the image URI.
        controller.setUri(Config.hasHttp(data));
        // Handing over the old controller lets Fresco reuse it when the page is bound again.
        controller.setOldController(ivPost.getController());
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // With a null imageInfo there is no size to pass, so the view keeps its current
                // dimensions.
                if (imageInfo == null) {
                    return;
                }
                ivPost.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        ivPost.setController(controller.build());
    }
}
