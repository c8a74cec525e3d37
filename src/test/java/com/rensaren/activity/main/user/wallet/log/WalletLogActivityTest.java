/*
 * Opens the wallet log for a logged-in user, waits for five records from the test backend, then
 * checks the first row's amount, its order-type label and its creation time.
 */
package com.rensaren.activity.main.user.wallet.log;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rensaren.R;
import com.rensaren.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletLogActivityTest {
    @Test
    public void listsWalletRecords() {
        TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
        WalletLogActivity activity = Robolectric.setupActivity(WalletLogActivity.class);
        // The adapter is null until the first page arrives, so it is checked before its count is
        // read.
        TestBackend.idleUntil(() -> activity.adapter != null && activity.adapter.getItemCount() == 5, 5000);
        RecyclerView list = activity.recyclerFragment.recyclerView;
        // Rows exist only once the RecyclerView has laid them out, so the test also waits for
        // holder 0.
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 1000);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("¥:36.00元", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("[充电订单]消费", ((TextView) row.findViewById(R.id.info)).getText().toString());
        assertEquals("2024-03-05 21:00:00", ((TextView) row.findViewById(R.id.createTime)).getText().toString());
    }
}
