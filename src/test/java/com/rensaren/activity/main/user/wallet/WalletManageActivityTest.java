/*
 * Opens the wallet screen against the test backend with a logged-in user and waits until the total
 * balance has loaded. It then checks the balance fields, the price tiles and the pay-type list.
 * Tile selection is read from text colour: white marks the chosen tile and black the others.
 * Typing an amount clears the tile choice and sets payPrice to the typed value. One test pays
 * through ALI and, after the cancel toast, reopens the screen to see the balances unchanged.
 */
package com.rensaren.activity.main.user.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rensaren.R;
import java.time.Duration;
import com.rensaren.TestBackend;
import com.rensaren.activity.main.user.wallet.log.WalletLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletManageActivityTest {
    WalletManageActivity activity;

    @Before
    public void open() {
        TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
        activity = Robolectric.setupActivity(WalletManageActivity.class);
        // ¥178.50 is the sum of the personal ¥128.50 and enterprise ¥50.00 checked below, so
        // waiting on it means the wallet data has arrived.
        TestBackend.idleUntil(() -> text(R.id.balance).equals("¥178.50"), 5000);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static TextView tile(RecyclerView list, int position) {
        // Lets 100 ms of main-looper time pass first, so pending adapter and layout work has run
        // before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.priceView);
    }

    @Test
    public void showsBalancesAndSelectsOneTile() {
        assertEquals("¥128.50", text(R.id.personalBalance));
        assertEquals("¥50.00", text(R.id.enterpriseBalance));
        RecyclerView prices = activity.findViewById(R.id.priceRecyclerView);
        // Tile 0 starts out selected.
        assertEquals(Color.WHITE, tile(prices, 0).getCurrentTextColor());
        ((android.view.View) tile(prices, 2).getParent()).performClick();
        assertEquals("100元", tile(prices, 2).getText().toString());
        assertEquals(Color.WHITE, tile(prices, 2).getCurrentTextColor());
        assertEquals(Color.BLACK, tile(prices, 0).getCurrentTextColor());
        assertEquals(100f, activity.payPrice, 0);
        ((TextView) activity.findViewById(R.id.priceEditView)).setText("12.34");
        // Typing a custom amount deselects tile 2, and payPrice follows the typed text.
        assertEquals(Color.BLACK, tile(prices, 2).getCurrentTextColor());
        assertEquals(12.34f, activity.payPrice, 0);
    }

    @Test
    public void unpaidOrderLeavesWalletUnchanged() {
        RecyclerView types = activity.findViewById(R.id.payTypeRecyclerView);
        // Position 1 of the pay-type list is ALI.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("ALI", activity.payType);
        activity.findViewById(R.id.payBtn).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // A fresh activity loads the balances again, showing the cancelled payment left them as
        // they were.
        activity = Robolectric.setupActivity(WalletManageActivity.class);
        TestBackend.idleUntil(() -> text(R.id.balance).equals("¥178.50"), 5000);
        assertEquals("¥128.50", text(R.id.personalBalance));
    }

    @Test
    public void rightButtonOpensWalletLog() {
        activity.findViewById(R.id.navRightButton).performClick();
        assertEquals(WalletLogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
