/*
 * Checks the coupon screen's three tabs: each page holds only its own coupons, and clicking a tab
 * header switches both the visible page and the header colours. The pages sit in the activity's
 * views list in the same order as the children of tabView; names() reads the coupon names out of
 * one page's adapter.
 */
package com.rensaren.activity.main.user.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.frame.fragment.RefreshRecyclerFragment;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.model.UserCoupon;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCouponActivityTest {

    static List<String> names(Fragment fragment) {
        List<String> names = new ArrayList<>();
        // The casts hold only for pages that are RefreshRecyclerFragment and whose data are
        // UserCoupon items.
        for (Object c : ((RefreshRecyclerFragment) fragment).getAdapter().getData()) names.add(((UserCoupon) c).name);
        return names;
    }

    @Test
    public void eachTabShowsOnlyItsOwnList() {
        TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
        UserCouponActivity a = Robolectric.setupActivity(UserCouponActivity.class);
        // Waits until every page has an adapter with data; the result is not checked, so a timeout
        // shows up as a failing list assertion below.
        TestBackend.idleUntil(() -> a.views.stream().allMatch(f -> ((RefreshRecyclerFragment) f).getAdapter() != null
                && !((RefreshRecyclerFragment) f).getAdapter().getData().isEmpty()), 5000);
        assertEquals(List.of("满30减5", "满100减20"), names(a.views.get(0)));
        assertEquals(List.of("新人券"), names(a.views.get(1)));
        assertEquals(List.of("满50减8"), names(a.views.get(2)));
        // The selected tab header uses the primary colour and the others grey.
        int primary = a.getResources().getColor(R.color.colorPrimary);
        TextView unused = (TextView) a.tabView.getChildAt(0), expired = (TextView) a.tabView.getChildAt(2);
        assertEquals("未使用", unused.getText().toString());
        assertEquals(primary, unused.getCurrentTextColor());
        assertTrue(a.views.get(0).isVisible() && !a.views.get(2).isVisible());
        expired.performClick();
        // A short fixed wait lets the page switch from the click run before visibility is checked.
        TestBackend.idleUntil(() -> false, 100);
        assertEquals(primary, expired.getCurrentTextColor());
        assertEquals(Color.GRAY, unused.getCurrentTextColor());
        assertFalse(a.views.get(0).isVisible() || a.views.get(1).isVisible());
        assertTrue(a.views.get(2).isVisible());
    }
}
