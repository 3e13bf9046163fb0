/*
 * Shows an editor for one saved default reply, prefilled from the "content" intent extra. On save,
 * the text goes into the reply list kept as JSON under the "DEFAULT_REPLY" preference, and the
 * whole list is written back. An EventBus message then tells the comment screen to refresh, and
 * the editor closes.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.entity.DefaultReplyBean;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.util.MyTextWatcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DefaultReplyActivity extends BaseActivity {
    EditText rdt_reply;
    TextView tv_reply_num;
    private static final int LIMIT = 50;
    Button btn_save_reply;
    /**
     * Replaced in onCreate by the list read from preferences; it is kept only for the save click.
     */
    ArrayList<DefaultReplyBean> defaultReplyBeans=new ArrayList<>();
    /**
     * Index of the saved reply being edited; it comes from the "position" extra and defaults to 0.
     */
    int positon=0;
    String content="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_reply);
        enableToolbarTitle(R.string.default_reply);

        positon=getIntent().getIntExtra("position",0);
        content=getIntent().getStringExtra("content");
        rdt_reply=findViewById(R.id.rdt_reply);
        tv_reply_num=findViewById(R.id.tv_reply_num);
        btn_save_reply=findViewById(R.id.btn_save_reply);
        // When the key is missing, the default is the JSON of an empty list, so the first visit
        // parses to an empty list rather than null.
        defaultReplyBeans= (ArrayList<DefaultReplyBean>) new Gson().fromJson(Prefs.getString("DEFAULT_REPLY", new Gson().toJson(new ArrayList<>())), new TypeToken<List<DefaultReplyBean>>(){}.getType());
        rdt_reply.setText(content);
        // Sets the initial counter, for example "12/50" for a 12-character reply; MyTextWatcher
        // updates it while the user types, using LIMIT.
        tv_reply_num.setText(content.length()+"/50");
        rdt_reply.addTextChangedListener(new MyTextWatcher(rdt_reply,tv_reply_num,LIMIT,DefaultReplyActivity.this));
        btn_save_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VbeUtil.isNullOrEmpty(rdt_reply.getText().toString())){
                    showToast(R.string.empty);
                    return;
                }
                DefaultReplyBean defaultReplyBean=new DefaultReplyBean();
                defaultReplyBean.setContent(rdt_reply.getText().toString());
                // An empty content at position 0 is how the list screen asks for a new reply, so
                // it is appended. Any other case overwrites the entry at positon, for example
                // editing the second reply replaces index 1.
                if (VbeUtil.isNullOrEmpty(content)&&positon==0) {
                    defaultReplyBeans.add(defaultReplyBean);
                }else {
                   defaultReplyBeans.set(positon,defaultReplyBean);
                }
                // The full list is serialized again, so the stored order follows the in-memory
                // list.
                Prefs.putString("DEFAULT_REPLY",new Gson().toJson(defaultReplyBeans));
                showToast(R.string.save_success);
                EventBus.getDefault().post(new EventMessage("", EventMessage.refreshDeFaultEvaluate, ""));
                DefaultReplyActivity.this.finish();
            }
        });
    }
}
