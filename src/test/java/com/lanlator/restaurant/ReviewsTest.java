/*
 * Covers the customer feedback screen: filtering by rating and reply state, replying, and saving,
 * editing and deleting default replies. Each test opens the screen from the Me tab, changes
 * filters with pick and checks the list count, the labels, the backend store and the DEFAULT_REPLY
 * preference.
 */
package com.lanlator.restaurant;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.lanlator.restaurant.ui.activity.DefaultReplyActivity;
import com.lanlator.restaurant.ui.dialog.PicNetDialog;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reviews filtered by rating and reply state, replying, default replies. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    static Device reviews() {
        Device d = VouchersTest.login("demo");
        // Taps go by the visible labels Me and Reviews, with idles for each screen to load.
        return d.tap("Me").idle(500).tap("Reviews").idle(1000);
    }

    /** Opens a filter's popup menu and picks the item. */
    static Device pick(Device d, String filter, int item) {
        // getResourceEntryName turns the menu item's id into the name that Device.tap looks up;
        // the 900 ms idle lets the list reload.
        return d.tap(filter).tap(d.top().getResources().getResourceEntryName(item)).idle(900);
    }

    static int rows(Device d) {
        // Counts the adapter's items, not just the rows on screen.
        return ((RecyclerView) d.find("recy")).getAdapter().getItemCount();
    }

    static JsonArray replies(String orderTransactionId) {
        synchronized (Device.backend().store) {
            // The reply array is deep-copied so the caller can read it after the lock is released.
            return Device.backend().store.find("reviews", "orderTransactionId", orderTransactionId).getAsJsonArray("restaurantReply").deepCopy();
        }
    }

    @Test
    public void browseReviewsAndPhotos() {
        Device d = reviews();
        assertEquals(3, rows(d));
        assertEquals("Tan Wei Ming", d.text("iv_item_evaluat_name"));
        d.tap("iv_pic");
        // Tapping the photo opens a PicNetDialog with the picture shown.
        assertTrue(d.dialog() instanceof PicNetDialog);
        assertTrue(d.dialog().findViewById(R.id.ivPost).isShown());
    }

    @Test
    public void replyShowsAfterReopening() {
        Device d = pick(reviews(), "ll_check_type", R.id.nt_bad);
        // With bad rating and not replied chosen, the reply goes to the one matching entry,
        // 100000001202 in the store.
        pick(d, "ll_check_status", R.id.not_repley);
        d.type("edt_reply", "Sorry, we will pack it better").tap("tv_repley_button").idle(1000);
        assertEquals("Sorry, we will pack it better", replies("100000001202").get(0).getAsString());
        d.back().tap("Reviews").idle(1000);
        pick(d, "ll_check_type", R.id.nt_bad);
        pick(d, "ll_check_status", R.id.not_repley);
        // After reopening, the reply is kept: the not replied count is 0 and the replied filter
        // lists 2 rows.
        assertEquals("Not replied (0)", d.text("tv_check_status"));
        pick(d, "ll_check_status", R.id.has_repley);
        assertEquals(2, rows(d));
    }

    @Test
    public void answerWithSavedDefaultReply() {
        Device d = pick(reviews(), "ll_check_type", R.id.nt_mid);
        d.tap("tv_default_button");
        assertTrue(d.top() instanceof DefaultReplyActivity);
        // Saving stores the text in the DEFAULT_REPLY preference and shows it as the first saved
        // reply.
        d.type("rdt_reply", "Thank you for your feedback").tap("btn_save_reply").idle(500);
        assertTrue(Prefs.getString("DEFAULT_REPLY", "").contains("Thank you for your feedback"));
        // Tapping the saved reply fills the reply field, which the reply button then sends.
        d.tap("tv_default_reply_one").tap("tv_repley_button").idle(1000);
        assertEquals("Thank you for your feedback", replies("100000001101").get(0).getAsString());
        assertEquals("Thank you for your feedback", d.text("tv_restaurant_reply"));
    }

    @Test
    public void filtersByRatingAndReplyState() {
        Device d = reviews();
        pick(d, "ll_check_status", R.id.has_repley);
        // The replied filter shows its count in its label.
        assertEquals("Replied (1)", d.text("tv_check_status"));
        assertEquals(1, rows(d));
        pick(d, "ll_check_type", R.id.nt_mid);
        // Choosing a rating puts the reply-state filter back to All.
        assertEquals("All", d.text("tv_check_status"));
        assertEquals("Lim Hui Min", d.text("iv_item_evaluat_name"));
        pick(d, "ll_check_type", R.id.nt_bad);
        pick(d, "ll_check_status", R.id.not_repley);
        assertEquals("Not replied (1)", d.text("tv_check_status"));
        assertEquals("Marcus Teo", d.text("iv_item_evaluat_name"));
        pick(d, "ll_check_status", R.id.all);
        assertEquals(2, rows(d));
    }

    @Test
    public void emptyRepliesAreRefusedAndDefaultsEditedOrDeleted() {
        Device d = reviews();
        // Sending an empty reply is refused with a toast, as is saving an empty default.
        d.tap("tv_repley_button");
        assertEquals("The reply cannot be empty", Device.toast());
        d.tap("tv_default_button").tap("btn_save_reply");
        assertEquals("This cannot be empty", Device.toast());
        d.type("rdt_reply", "Thanks!").tap("btn_save_reply").idle(300);
        // A long click on a saved reply opens it for editing, and saving replaces its text.
        d.find("tv_default_reply_one").performLongClick();
        d.idle(300).type("rdt_reply", "Thanks a lot!").tap("btn_save_reply").idle(300);
        assertEquals("Thanks a lot!", d.text("tv_default_reply_one"));
        d.tap("iv_delete_one").idle(300);
        assertEquals(View.GONE, d.find("rl_default_reply_one").getVisibility());
        // After the only saved reply is deleted, its row is gone and the preference holds an empty
        // JSON array.
        assertEquals("[]", Prefs.getString("DEFAULT_REPLY", ""));
    }
}
