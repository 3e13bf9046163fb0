/*
 * Renders each customer review: text, date, three star ratings with their level labels, member
 * level, ordered dish names, avatar, a picture grid and a reply area. Saved quick replies are read
 * from the DEFAULT_REPLY preference as JSON on every bind, and the count decides whether zero, one
 * or two reply chips appear. Tapping a chip copies its text into the reply box. The send button
 * posts an EventMessage on the default EventBus, carrying the row position and the trimmed reply;
 * the subscriber does the actual sending. Other taps are only registered through
 * addClick/addLongClick for the host to handle.
 */
package com.lanlator.restaurant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DefaultReplyBean;
import com.lanlator.restaurant.entity.EvaluateNewListBean;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.util.Enumm;
import com.lanlator.restaurant.util.RatingBar;
import com.lanlator.restaurant.util.glide.GlideConfig;
import com.lanlator.restaurant.util.glide.GlideLoadUtil;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 评价
 */
public class EvaluateListAdapter extends BaseListAdapter<EvaluateNewListBean> {
    private Context context;

    public EvaluateListAdapter(Context context) {
        super(R.layout.item_evaluat);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id stays stable only while rows keep their order.
        return position;
    }

    @Override
    protected void onRender(BaseViewHolder helper, EvaluateNewListBean bean, int position) {
        // The fallback is the JSON of an empty list, so with nothing saved the parse gives an
        // empty list and the last branch below runs. Reading on every bind means saved replies
        // that were added or deleted show on the next refresh.
        String reply = Prefs.getString("DEFAULT_REPLY", new Gson().toJson(new ArrayList<DefaultReplyBean>()));
        List<DefaultReplyBean> list = new Gson().fromJson(reply, new TypeToken<List<DefaultReplyBean>>() {
        }.getType());
        helper.setText(R.id.tv_item_evaluat_content, bean.getCommentText());
        helper.setText(R.id.iv_item_time, bean.getCommentDate());
        RatingBar rb_item_evaluat_all = ((RatingBar) helper.getView(R.id.rb_item_evaluat_all));
        RatingBar rb_item_evaluat_taste = ((RatingBar) helper.getView(R.id.rb_item_evaluat_taste));
        RatingBar rb_item_evaluat_package = ((RatingBar) helper.getView(R.id.rb_item_evaluat_package));
        rb_item_evaluat_all.setStar(bean.getCommentScore());
        rb_item_evaluat_taste.setStar(bean.getTasteScore());
        rb_item_evaluat_package.setStar(bean.getPackagingScore());
        helper.setText(R.id.tv_item_evaluat_all, Enumm.getReplyLevel(context, bean.getCommentScore()));
        helper.setText(R.id.tv_item_evaluat_taste, Enumm.getReplyLevel(context, bean.getTasteScore()));
        helper.setText(R.id.tv_item_evaluat_package, Enumm.getReplyLevel(context, bean.getPackagingScore()));
        helper.setText(R.id.tv_level, bean.getMemberLevelName());
        // The boolean of setGone is used as "show": this line shows tv_level only when the level
        // name is non-empty, and the branches below follow the same sense.
        helper.setGone(R.id.tv_level, !VbeUtil.isNullOrEmpty(bean.getMemberLevelName()));
        FlexboxLayout flex_mid = helper.getView(R.id.flex_mid);
        // With two or more saved replies, the first two fill both chips and the add button
        // (tv_default_button) is hidden. Any replies past the second are not shown.
        if (list != null && list.size() > 1) {
            helper.setGone(R.id.tv_default_button, false);
            helper.setGone(R.id.rl_default_reply_one, true);
            helper.setGone(R.id.rl_default_reply_two, true);
            helper.setText(R.id.tv_default_reply_one, list.get(0).getContent());
            helper.setText(R.id.tv_default_reply_two, list.get(1).getContent());
        } else if (list != null && list.size() > 0) {
            helper.setGone(R.id.tv_default_button, true);
            helper.setGone(R.id.rl_default_reply_one, true);
            helper.setGone(R.id.rl_default_reply_two, false);
            helper.setText(R.id.tv_default_reply_one, list.get(0).getContent());

        } else {
            helper.setGone(R.id.tv_default_button, true);
            helper.setGone(R.id.rl_default_reply_one, false);
            helper.setGone(R.id.rl_default_reply_two, false);
        }

        TextView tv_default_reply_one = helper.getView(R.id.tv_default_reply_one);
        TextView tv_default_reply_two = helper.getView(R.id.tv_default_reply_two);

        // A tap replaces whatever is in edt_reply with the chip's current text. The new text is
        // not added to what is already there.
        tv_default_reply_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.setText(R.id.edt_reply, tv_default_reply_one.getText().toString());
            }
        });
        tv_default_reply_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.setText(R.id.edt_reply, tv_default_reply_two.getText().toString());
            }
        });


        // When the restaurant has already replied, only the first reply in the list is shown, and
        // the reply editor and send button are hidden. With no reply, the editor and send button
        // show instead.
        if (bean.getRestaurantReply() != null && bean.getRestaurantReply().size() > 0) {
            helper.setGone(R.id.tv_restaurant_reply, true);
            helper.setText(R.id.tv_restaurant_reply, bean.getRestaurantReply().get(0));
            helper.setGone(R.id.ll_edt, false);
            helper.setGone(R.id.tv_repley_button, false);
        } else {
            helper.setGone(R.id.tv_restaurant_reply, false);
            helper.setGone(R.id.ll_edt, true);
            helper.setGone(R.id.tv_repley_button, true);
        }

        // Clears the dish names from the last bind; a recycled row would otherwise pile up names
        // from earlier reviews.
        flex_mid.removeAllViews();
        if (bean.getCommentDishs() != null && bean.getCommentDishs().size() > 0) {
            helper.setGone(R.id.ll_dish_list, true);

            for (int i = 0; i < bean.getCommentDishs().size(); i++) {
                // Each dish inflates its own item_evaluat_menu_data layout, and only its
                // ll_dish_data view is added to the flex layout, in list order.
                LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_evaluat_menu_data,null);
                LinearLayout ll_dish_data = view.findViewById(R.id.ll_dish_data);
                TextView tv_dish_name = view.findViewById(R.id.tv_dish_name);
                tv_dish_name.setText(bean.getCommentDishs().get(i).getDishName());

                flex_mid.addView(ll_dish_data);
            }
        } else {
            helper.setGone(R.id.ll_dish_list, false);
        }
        // The avatar URL goes through Config.hasHttp and is loaded with caching turned off.
        GlideLoadUtil.getLoadUtil().loadFilletImage(context,
                GlideConfig.builder()
                        .img(helper.getView(R.id.iv_item_evaluat_head))
                        .url(Config.hasHttp(bean.getAvatarUrl()))
                        .cachs(false)
                        .buider()
        );

        helper.setText(R.id.iv_item_evaluat_name, bean.getNickName());
        // These ids are only registered here. What the add button, the delete icons and long
        // presses on the chips do is decided by the adapter's click listeners.
        helper.addClick(R.id.tv_default_button);
        helper.addClick(R.id.iv_delete_one);
        helper.addClick(R.id.iv_delete_two);
        helper.addLongClick(R.id.tv_default_reply_one);
        helper.addLongClick(R.id.tv_default_reply_two);

        LinearLayout ll_pic = helper.getView(R.id.ll_pic);
        RecyclerView rlc_pic = helper.getView(R.id.rlc_pic);
        // A new EvaluatepicAdapter and a three-column grid are attached on every bind that has
        // pictures. The change animation is set to zero so that rebinding does not animate.
        rlc_pic.setHasFixedSize(true);
        rlc_pic.getItemAnimator().setChangeDuration(0);
        if (bean.getCommPicList() != null && bean.getCommPicList().size() > 0) {
            ll_pic.setVisibility(View.VISIBLE);
            EvaluatepicAdapter adapter = new EvaluatepicAdapter(context, bean.getCommPicList());
            adapter.setHasStableIds(true);//无论setNewDate()多少次，刷新频率多高闪烁都会消失
            rlc_pic.setLayoutManager(new GridLayoutManager(context, 3));
            rlc_pic.setAdapter(adapter);
            // The same picture list goes to the constructor and to setNewData. The child adapter's
            // preview dialog indexes the constructor list by row position, so the two must match.
            adapter.setNewData(bean.getCommPicList());

        } else {
            // Without pictures the whole picture block is hidden, and the grid keeps its old
            // adapter.
            ll_pic.setVisibility(View.GONE);
        }

        EditText editText = helper.getView(R.id.edt_reply);
        View tv_reply = helper.getView(R.id.tv_repley_button);
        // An empty reply after trimming only shows a toast. Otherwise the event's first field is
        // the row position as a string, so the subscriber can find the review by its index in this
        // adapter.
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VbeUtil.isNullOrEmpty(editText.getText().toString().trim())) {
                    Toast.makeText(context, context.getString(R.string.reply_cannot_null), Toast.LENGTH_SHORT).show();
                } else {
                    EventBus.getDefault().post(new EventMessage(position + "", EventMessage.replyEvaluate, editText.getText().toString().trim()));
                }
            }
        });

    }
}
