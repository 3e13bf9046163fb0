/*
 * Edits the on/off-line state of one dish's property items. It decodes a DishItem from the
 * "dishItem" JSON extra, then shows its name and its item list through a DishOnOffAdapter. On save
 * it posts the DishItem, serialised again, on the default EventBus together with the caller's
 * "position" string and an event type chosen by "hasPrice", then finishes. Leaving without saving
 * posts nothing.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DishOnOffAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.entity.DishItem;
import com.lanlator.restaurant.event.EventMessage;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class OnOffActivity extends BaseActivity {

    private TextView tvTitle;
    private RecyclerView recyclerview;
    private Button tvSave;
    DishOnOffAdapter dishOnOffAdapter;
    DishItem dishItem ;
    int maxNum = 0;
    /**
     * Passed back unchanged in the event so that the receiver can find which entry to replace.
     */
    String position ;
    /**
     * The "" default is overwritten in initView by getStringExtra, which returns null when the
     * extra is absent.
     */
    String hasPrice = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_off);

        enableToolbarTitle(getString(R.string.ss_property) + getString(R.string.ss_on_offline));

        initView();
    }

    private void initView() {
        tvSave = findViewById(R.id.tv_save);
        tvTitle = findViewById(R.id.tv_title);
        recyclerview = findViewById(R.id.recyclerview);
        String json = getIntent().getStringExtra("dishItem");
        position = getIntent().getStringExtra("position");
        hasPrice = getIntent().getStringExtra("hasPrice");
        dishItem = new Gson().fromJson(json, DishItem.class);
        tvTitle.setText(dishItem.getName());
        // The adapter is handed the same list as dishItem, so the DishItem posted on save is built
        // from that list.
        dishOnOffAdapter = new DishOnOffAdapter( this,dishItem.getItemList());
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(dishOnOffAdapter);
        dishOnOffAdapter.setNewData(dishItem.getItemList());

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact value "Y" selects toChangeShuxingHas; any other value posts
                // toChangeShuxing.
                if(hasPrice.equals("Y")){
                    EventBus.getDefault().post(new EventMessage(position,EventMessage.toChangeShuxingHas, new Gson().toJson(dishItem)));
                }else {
                    EventBus.getDefault().post(new EventMessage(position, EventMessage.toChangeShuxing, new Gson().toJson(dishItem)));
                }
                finish();
            }
        });

    }


}
