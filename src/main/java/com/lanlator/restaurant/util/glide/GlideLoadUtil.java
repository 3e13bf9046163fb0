package com.lanlator.restaurant.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide loading with the app's settings.
 */
public class GlideLoadUtil {
    /**
     * Corner radius of the filleted images, in dp.
     */
    private static final int FILLET_DP = 6;
    private static GlideLoadUtil loadUtil;

    public static synchronized GlideLoadUtil getLoadUtil() {
        if (loadUtil == null) {
            loadUtil = new GlideLoadUtil();
        }
        return loadUtil;
    }

    /**
     * Loads config's url into its view, centre-cropped with rounded corners. Without caching the
     * image is fetched again each time.
     */
    public void loadFilletImage(Context context, GlideConfig config) {
        if (context == null || config.getImg() == null) {
            return;
        }
        int radius = Math.round(FILLET_DP * context.getResources().getDisplayMetrics().density);
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .skipMemoryCache(!config.isCachs())
                .diskCacheStrategy(config.isCachs() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
        Glide.with(context).load(config.getUrl()).apply(options).into(config.getImg());
    }
}
