package com.lanlator.restaurant.ui.secondsale.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.event.BaseEventBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.ui.secondsale.adapter.SecondSaleDishAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The second-sale dishes of the selected store: price, stock, sold and written-off counts. The rows follow the store tag picked on SecondSaleActivity (BaseEventBus
 * "STORETAGS_SELECTED"); like the rest of that screen they are sample rows, three per store.
 */
public class SecondSaleDishFragment extends Fragment {
    private static final int ROWS_PER_STORE = 3;

    private final List<String> rows = new ArrayList<>();
    private BaseQuickAdapter<String, BaseViewHolder> adapter;

    public SecondSaleDishFragment() {
        // Registered from the start: the activity selects its first store tag before the pager
        // creates this fragment's view, and that selection must not be missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secondsale, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_secondsale);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = createAdapter(rows);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /** The list's rows; the print tab shows the same rows with another adapter. */
    protected BaseQuickAdapter<String, BaseViewHolder> createAdapter(List<String> rows) {
        return new SecondSaleDishAdapter(requireActivity(), rows);
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * A store tag was picked: shows that store's rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoreSelected(BaseEventBus event) {
        if (!"STORETAGS_SELECTED".equals(event.getKey())) {
            return;
        }
        String store = String.valueOf(event.getValue());
        rows.clear();
        for (int i = 1; i <= ROWS_PER_STORE; i++) {
            rows.add(store + "-" + i);
        }
        if (adapter != null) {
            adapter.setNewData(rows);
        }
    }
}
