/*
 * Centered popup that lets the user pick one of four branch keys. When it opens, it highlights the
 * option matching the stored debugBranches preference. A tap stores the chosen key in both
 * Config.debugBranches and Prefs, then closes the popup.
 */
package com.lanlator.restaurant;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lxj.xpopup.core.CenterPopupView;
import com.pixplicity.easyprefs.library.Prefs;

public class BranchesXpop extends CenterPopupView {
    private TextView tvBranchesDefault,tvBranches1,tvBranches2,tvBranches3;
    public BranchesXpop(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpop_branches;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        tvBranchesDefault=findViewById(R.id.tv_branches_default);
        tvBranches1=findViewById(R.id.tv_branches_1);
        tvBranches2=findViewById(R.id.tv_branches_2);
        tvBranches3=findViewById(R.id.tv_branches_3);
        tvBranchesDefault.setOnClickListener(view->switchingBranches(0));
        tvBranches1.setOnClickListener(view->switchingBranches(1));
        tvBranches2.setOnClickListener(view->switchingBranches(2));
        tvBranches3.setOnClickListener(view->switchingBranches(3));
        // The highlight comes from Prefs, not from Config. With no saved value it falls back to
        // "ac", which highlights the first option, and an unknown stored value highlights none.
        String debugBranches = Prefs.getString("debugBranches", "ac");
        switch (debugBranches){
            case "ac":
                tvBranchesDefault.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c32222));
                break;
            case "decsit1":
                tvBranches1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c32222));
                break;
            case "decsit2":
                tvBranches2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c32222));
                break;
            case "decsit3":
                tvBranches3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c32222));
                break;
            default:
                break;
        }
    }

    /**
     * Maps the tapped index to its key; for example, 2 gives "decsit2". An index outside 0 to 3
     * leaves Config.debugBranches unchanged, and that existing value is still written to Prefs.
     */
    private void switchingBranches(int i) {
        switch (i){
            case 0:
                Config.debugBranches="ac";
                break;
            case 1:
                Config.debugBranches="decsit1";
                break;
            case 2:
                Config.debugBranches="decsit2";
                break;
            case 3:
                Config.debugBranches="decsit3";
                break;
        }
        // Persisting the key here is what makes the next opening of the popup highlight this
        // choice.
        Prefs.putString("debugBranches",Config.debugBranches);
        dismiss();
    }
}
