/*
 * Tests the order details screen: each orderSta code maps to a label and a colour, and the order's
 * fields are formatted. The comment form either refuses empty text or stores the comment on the
 * order's station in the backend. open launches the screen with a ChargeOrder of fixed values, and
 * each test logs in first.
 */
package com.rensaren.activity.main.order.order_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.model.ChargeOrder;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {
    BackendServer server;

    @Before
    public void login() {
        server = TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
    }

    static OrderInfoActivity open(String orderSta) {
        ChargeOrder order = new ChargeOrder();
        order.chargeNum = "CD1";
        order.orderSta = orderSta;
        order.carInfo = "沪A12345";
        order.chargeCapacity = 12.5;
        order.createTime = "2024-03-01 09:30:00";
        order.actuallyMoney = 58.5;
        // Station id "1" is the first seeded station, which station1() reads, so a stored comment
        // can be found there.
        order.powerStationId = "1";
        order.powerStationName = "人民广场充电站";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
                .putExtra(ChargeOrder.class.getName(), order);
        return Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
    }

    static String text(OrderInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOrderWithStatusLabelAndColour() {
        // Codes 0 to 4 and 9 have their own labels, and any other code, such as 7, gets the
        // unknown label.
        String[][] labels = {{"0", "未开始充电"}, {"1", "充电中"}, {"2", "充电完成"}, {"3", "异常订单"},
                {"4", "待支付"}, {"9", "已取消"}, {"7", "未知状态"}};
        for (String[] l : labels) {
            OrderInfoActivity a = open(l[0]);
            assertEquals(l[1], text(a, R.id.orderSta));
            // Only code 2 uses colorOrderOver; every other code uses colorPrimary.
            int colour = a.getResources().getColor(l[0].equals("2") ? R.color.colorOrderOver : R.color.colorPrimary);
            assertEquals(colour, ((TextView) a.findViewById(R.id.orderSta)).getCurrentTextColor());
        }
        OrderInfoActivity a = open("2");
        assertEquals("订单号:CD1", text(a, R.id.orderNum));
        assertEquals("沪A12345", text(a, R.id.carInfo));
        // Amounts show two decimals and a unit: 12.5 becomes "12.50度" and 58.5 becomes "58.50元".
        assertEquals("12.50度", text(a, R.id.chargeCapacity));
        assertEquals("2024-03-01 09:30:00", text(a, R.id.createTime));
        assertEquals("58.50元", text(a, R.id.actuallyMoney));
        assertEquals("人民广场充电站", text(a, R.id.powerStationName));
    }

    @Test
    public void emptyCommentSendsNothing() {
        OrderInfoActivity a = open("2");
        a.findViewById(R.id.submit).performClick();
        // There is nothing to poll for here, so a fixed 300 ms idle gives the toast time to show.
        TestBackend.idleUntil(() -> false, 300);
        assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The seeded station must not even gain a comments key.
        assertFalse(station1().has("comments"));
    }

    @Test
    public void commentIsStoredOnTheStation() {
        OrderInfoActivity a = open("2");
        ((TextView) a.findViewById(R.id.comments)).setText("充电很快");
        a.findViewById(R.id.submit).performClick();
        // The submission goes through the backend asynchronously, so finishing is polled before
        // the toast and backend state are checked.
        assertTrue(TestBackend.idleUntil(a::isFinishing, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The first comment on the first station must carry the typed text under the key comments.
        JsonObject comment = station1().getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("充电很快", comment.get("comments").getAsString());
    }

    JsonObject station1() {
        return server.state().getAsJsonArray("stations").get(0).getAsJsonObject();
    }
}
