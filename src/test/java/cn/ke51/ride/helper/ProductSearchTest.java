/*
 * Checks the product search screen in each selection mode it is opened with, under Robolectric. A
 * single pick is sent back to the query screen, multi picks come back when the screen is closed,
 * continue picks are posted on EventBus one at a time, and look-over mode shows a no-result toast
 * or opens the detail screen for a lone hit. open builds the screen directly with a mode extra,
 * search waits for an exact hit count, and returned reads the result the screen set.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.event.ProSelectEvent;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;
import cn.ke51.ride.helper.view.activity.ProductDetailActivity;
import cn.ke51.ride.helper.view.activity.QueryProductActivity;
import cn.ke51.ride.helper.view.activity.SearchProActivity;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchTest extends AppTest {

    /**
     * Runs create, start, resume and visible with the mode extra, skipping the main screen; tests
     * still call login() first.
     */
    private static SearchProActivity open(String mode) {
        return Robolectric.buildActivity(SearchProActivity.class,
                new Intent().putExtra("EXTRA_SELECT_MODE", mode)).setup().get();
    }

    /**
     * Hits may arrive after the tap, so the adapter count is polled, not read once. The wait needs
     * exactly hits rows.
     */
    private static void search(SearchProActivity screen, String keyword, int hits) {
        type(screen, R.id.et_search, keyword);
        click(screen, R.id.rl_search);
        RecyclerView list = screen.findViewById(R.id.rv_pro);
        waitFor(hits + " hits for " + keyword, () -> list.getAdapter().getItemCount() == hits);
    }

    /**
     * The result code is asserted before parsing, so a screen that set no result fails here, not
     * in Gson. The anonymous TypeToken subclass keeps the generic ArrayList<Product> type for
     * deserialisation.
     */
    private static List<Product> returned(SearchProActivity screen) {
        assertEquals(771, shadowOf(screen).getResultCode());
        return JsonUtil.fromJson(shadowOf(screen).getResultIntent().getStringExtra("EXTRA_PRO_LIST_JSON"),
                new TypeToken<ArrayList<Product>>() {
                }.getType());
    }

    @Test
    public void singlePickGoesBackToTheQueryScreen() {
        MainActivityV2Bak main = login();
        click(main, R.id.rl_query);
        QueryProductActivity query = next(main, QueryProductActivity.class);
        click(query, R.id.rl_search);
        SearchProActivity search = next(query, SearchProActivity.class);
        search(search, "薯片", 2);
        clickRow(search.findViewById(R.id.rv_pro), 0);
        List<Product> picked = returned(search);
        assertEquals(1, picked.size());
        // Robolectric does not deliver results by itself, so the search screen's result intent and
        // code 771 are handed to the query screen by hand.
        shadowOf(query).receiveResult(search.getIntent(), 771, shadowOf(search).getResultIntent());
        assertEquals(picked.get(0).name, ((TextView) query.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void multiPicksAreReturnedOnCloseAndContinuePicksArePosted() {
        login();
        SearchProActivity multi = open("multi");
        search(multi, "薯片", 2);
        clickRow(multi.findViewById(R.id.rv_pro), 0);
        clickRow(multi.findViewById(R.id.rv_pro), 1);
        click(multi, R.id.iv_close);
        assertEquals(2, returned(multi).size());

        // Registered before the continue screen opens so the event posted on the pick is caught.
        Picks picks = new Picks();
        EventBus.getDefault().register(picks);
        SearchProActivity continued = open("continue");
        search(continued, "可乐", 1);
        clickRow(continued.findViewById(R.id.rv_pro), 0);
        assertEquals("可乐330ml", picks.posted.get(0).name);
    }

    @Test
    public void lookingOverSkipsRetiredProductsAndOpensASingleHit() {
        login();
        SearchProActivity look = open("look_over");
        type(look, R.id.et_search, "抽纸");
        click(look, R.id.rl_search);
        // This keyword must end in the no-result toast, not a list.
        waitForToast("未找到相关商品");
        // A barcode with exactly one hit makes the look-over screen start the detail screen on its
        // own; next picks up that start.
        search(look, "6910000000011", 1);
        ProductDetailActivity detail = next(look, ProductDetailActivity.class);
        assertEquals("矿泉水550ml", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * EventBus 2 finds handlers by their public onEvent* names, so the class and method must be
     * public. onEventMainThread is called on the main thread.
     */
    public static class Picks {
        final List<Product> posted = new ArrayList<>();

        public void onEventMainThread(ProSelectEvent event) {
            posted.add(event.product);
        }
    }
}
