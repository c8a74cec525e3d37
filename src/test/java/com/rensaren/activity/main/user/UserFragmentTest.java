package com.rensaren.activity.main.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.frame.entity.MessageEvent;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.login.LoginActivity;
import com.rensaren.activity.main.MainActivity;
import com.rensaren.activity.main.user.wallet.WalletManageActivity;
import com.rensaren.activity.setting.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    MainActivity a;
    UserFragment page;

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String opened(int position) {
        row(position).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsFollowTheLoginState() {
        TestBackend.start();
        a = Robolectric.setupActivity(MainActivity.class);
        page = (UserFragment) a.getSupportFragmentManager().findFragmentByTag(UserFragment.class.getName());
        ((ViewGroup) a.findViewById(R.id.menuPanel)).getChildAt(3).performClick();
        assertEquals("登录/注册", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals(LoginActivity.class.getName(), opened(3));
        assertEquals(SettingActivity.class.getName(), opened(8));

        TestBackend.login(a);
        EventBus.getDefault().post(new MessageEvent<>("EVENT_LGOIN_SUCCESS_OR_OUT", null));
        assertEquals(TestBackend.PHONE, ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals(WalletManageActivity.class.getName(), opened(3));
    }
}
