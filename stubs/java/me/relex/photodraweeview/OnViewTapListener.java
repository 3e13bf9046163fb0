// Stand-in for the PhotoDraweeView library (not served): told of a single tap on the photo view.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
