/*
 * Round-trips typed values and a model object through DataUtils in Robolectric's application
 * context, then removes a key. Primitives are read back straight from
 * DataUtils.getSharedPreferences, which shows addItem stores each under its own key with its
 * native type; the model comes back through getModel and is null once its key is removed.
 */
package com.frame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensaren.model.ClientUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {
    @Test
    public void storesValuesAndModelsAndRemovesKeys() {
        Context context = RuntimeEnvironment.getApplication();
        // The values 7, true, 9L and "x" select the int, boolean, long and String overloads of
        // addItem.
        DataUtils.addItem(context, "i", 7);
        DataUtils.addItem(context, "b", true);
        DataUtils.addItem(context, "l", 9L);
        DataUtils.addItem(context, "s", "x");
        ClientUser user = new ClientUser();
        user.email = "a@b.cn";
        DataUtils.addItem(context, "u", user);
        SharedPreferences sp = DataUtils.getSharedPreferences(context);
        assertEquals(7, sp.getInt("i", 0));
        assertTrue(sp.getBoolean("b", false));
        assertEquals(9L, sp.getLong("l", 0));
        assertEquals("x", DataUtils.getString(context, "s"));
        assertEquals("a@b.cn", DataUtils.<ClientUser>getModel(context, "u", ClientUser.class).email);
        DataUtils.removeKey(context, "u");
        assertNull(DataUtils.getModel(context, "u", ClientUser.class));
    }
}
