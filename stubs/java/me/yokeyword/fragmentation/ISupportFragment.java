// Stand-in for the Fragmentation library (not served): the fragment interface its navigation calls take.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    void onLazyInitView(Bundle savedInstanceState);

    void onSupportVisible();

    void onFragmentResult(int requestCode, int resultCode, Bundle data);
}
