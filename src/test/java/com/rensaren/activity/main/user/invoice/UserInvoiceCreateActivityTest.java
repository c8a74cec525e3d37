/*
 * Checks the invoice create form: the prefilled form submits an application and the order leaves
 * the invoiceable list, while a blank field blocks the submit. The @Before method starts the
 * backend, opens the invoice list through UserInvoiceActivityTest.open(), clicks the first order
 * and builds the form from the intent that click started, so each test begins on the form for
 * order 9002 with the list still alive behind it.
 */
package com.rensaren.activity.main.user.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensaren.R;
import com.rensaren.TestBackend;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInvoiceCreateActivityTest {
    BackendServer server;
    UserInvoiceActivity list;
    UserInvoiceCreateActivity form;

    @Before
    public void open() {
        server = TestBackend.start();
        list = UserInvoiceActivityTest.open();
        UserInvoiceActivityTest.row(list.serviceFragment, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        form = Robolectric.buildActivity(UserInvoiceCreateActivity.class, intent).setup().get();
        // Waits until the tax number field has been filled from the loaded data.
        TestBackend.idleUntil(() -> form.ein.getText() != null, 5000);
    }

    /**
     * Applications are read from the first user's record in the backend state, so the tests check
     * what the server stored rather than what the form shows.
     */
    JsonArray applies() {
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("billingApplies");
    }

    @Test
    public void prefilledFormIsSentAndTheOrderLeavesTheList() {
        assertEquals("91310000000000000X", form.ein.getText());
        assertEquals("增值税普通发票", form.invoiceType.getText());
        assertEquals("36.00元 ", form.actuallyMoneySum.getText().toString());
        form.invoiceHeader.performClick();
        // Item 1 of the header dialog selects the personal header.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("个人", form.invoiceHeader.getText());
        form.invoiceType.performClick();
        // Item 1 of the invoice type dialog is sent as type "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        form.findViewById(R.id.submit).performClick();
        assertTrue(TestBackend.idleUntil(form::isFinishing, 5000));
        assertEquals("开票成功", ShadowToast.getTextOfLatestToast());
        JsonObject apply = applies().get(0).getAsJsonObject();
        assertEquals("个人", apply.get("invoiceTitle").getAsString());
        assertEquals("2", apply.get("invoiceType").getAsString());
        assertEquals("9002", apply.get("orderId").getAsString());
        // Only the service fee, 12.0 of the 36.00 total, is sent with the application.
        assertEquals(12.0, apply.get("serviceFee").getAsDouble(), 0);
        // The list reloads after the submit: order 9002 leaves so only 9001 remains, and the log
        // grows from 2 to 3 entries.
        assertTrue(TestBackend.idleUntil(() -> list.serviceAdapter.getData().size() == 1
                && list.logAdapter.getData().size() == 3, 5000));
        assertEquals("9001", list.serviceAdapter.getItem(0).id);
    }

    @Test
    public void emptyFieldStopsTheSubmit() {
        // Whitespace alone counts as an empty field.
        form.ein.setText("  ");
        form.findViewById(R.id.submit).performClick();
        TestBackend.idleUntil(() -> false, 500);
        assertFalse(form.isFinishing());
        // Still 2 entries shows that no application reached the backend.
        assertEquals(2, applies().size());
    }
}
