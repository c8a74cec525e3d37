/*
 * Checks that tapping a car on the car list returns it to the caller only when the screen was
 * opened for selection. tapFirst() opens the screen with the IS_SELECT extra, waits until both
 * cars of the logged-in user are listed, lays out the list and clicks the first row; the test
 * calls it once with each flag value.
 */
package com.rensaren.activity.main.user.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.rensaren.TestBackend;
import com.rensaren.model.UserCar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCarActivityTest {
    private UserCarActivity tapFirst(boolean select) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCarActivity.class).putExtra("IS_SELECT", select);
        UserCarActivity activity = Robolectric.buildActivity(UserCarActivity.class, intent).setup().get();
        assertTrue(TestBackend.idleUntil(() -> activity.adapter != null && activity.adapter.getItemCount() == 2, 5000));
        RecyclerView rv = activity.recyclerFragment.recyclerView;
        // The layout gives the RecyclerView bound rows; without it there is no view holder at
        // position 0.
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity;
    }

    @Test
    public void selectingACarReturnsItOnlyWhenAskedTo() {
        TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
        // Without IS_SELECT a tap must leave the screen open.
        assertFalse(tapFirst(false).isFinishing());
        UserCarActivity activity = tapFirst(true);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen car comes back in the result under the UserCar class name as key.
        UserCar car = (UserCar) shadowOf(activity).getResultIntent().getSerializableExtra(UserCar.class.getName());
        assertEquals("沪A12345", car.plateNumber);
    }
}
