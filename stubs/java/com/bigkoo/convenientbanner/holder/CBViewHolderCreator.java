// Stand-in for the ConvenientBanner 2.1.x library (not served): makes the holder of one banner page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
