/*
 * Invoice application form for one charging order passed in by intent extra. initViewData reads
 * the order, wires the invoice-header and invoice-type pickers, shows the amount and operator,
 * then asynchronously prefills the form from the user's last billing info. submit stops silently
 * if any field's text is null; otherwise it posts the fields plus amounts and order id taken from
 * the order. On success it broadcasts the create-success event that UserInvoiceActivity listens
 * for, then closes.
 */
package com.rensaren.activity.main.user.invoice;

import android.widget.Button;
import android.widget.TextView;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ChargeOrder;
import com.rensaren.view.InputSelectView;
import com.rensaren.view.InputView;
import com.rensaren.view.KeyValueView;
import com.frame.entity.MessageEvent;
import com.frame.utils.SelectViewUtils;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_invoice_create)
public class UserInvoiceCreateActivity extends AppActivity {

    @ViewInject(R.id.invoiceHeader)
    InputSelectView invoiceHeader;
    /**
     * Picker helpers bound to the two selectable fields; each callback writes the chosen option's
     * text into its field.
     */
    SelectViewUtils invoiceHeaderSelect;

    @ViewInject(R.id.companyInvoiceName)
    InputView companyInvoiceName;

    @ViewInject(R.id.ein)
    InputView ein;

    @ViewInject(R.id.invoiceType)
    InputSelectView invoiceType;
    SelectViewUtils invoiceTypeSelect;

    @ViewInject(R.id.operators)
    KeyValueView operators;

    @ViewInject(R.id.openingBank)
    InputView openingBank;

    @ViewInject(R.id.openingBankAccount)
    InputView openingBankAccount;

    @ViewInject(R.id.registeredAddress)
    InputView registeredAddress;

    @ViewInject(R.id.registeredTel)
    InputView registeredTel;

    @ViewInject(R.id.actuallyMoney)
    KeyValueView actuallyMoney;

    @ViewInject(R.id.actuallyMoneySum)
    TextView actuallyMoneySum;

    @ViewInject(R.id.addressee)
    InputView addressee;

    @ViewInject(R.id.receivingAddress)
    InputView receivingAddress;

    @ViewInject(R.id.receivingTel)
    InputView receivingTel;

    @ViewInject(R.id.receivingEmail)
    InputView receivingEmail;

    /**
     * Set once in initViewData and read again in submit for the operator, fees and order id.
     */
    ChargeOrder chargeOrder;

    @Override
    protected void initViewData() {
        super.initViewData();
        // The key matches the one UserInvoiceActivity uses in putExtra, so this screen must be
        // started with that order extra.
        chargeOrder = (ChargeOrder) getIntent().getExtras().getSerializable(ChargeOrder.class.getName());

        invoiceHeaderSelect = new SelectViewUtils(this, "发票抬头", option -> {
            invoiceHeader.setText(option.toString());
        }).addData("企业单位", "个人").bindView(invoiceHeader);

        // The option texts here must stay identical to the text submit compares against, or every
        // choice is sent as type "2".
        invoiceTypeSelect = new SelectViewUtils(this, "发票类型", option -> {
            invoiceType.setText(option.toString());
        }).addData("增值税普通发票", "增值税专用发票").bindView(invoiceType);

        // The same amount appears in two places with two decimals and a trailing space, for
        // example 20.0 becomes "20.00元 ".
        actuallyMoney.setValue(String.format("%.2f元 ", chargeOrder.actuallyMoney));
        actuallyMoneySum.setText(String.format("%.2f元 ", chargeOrder.actuallyMoney));

        operators.setValue(chargeOrder.operators);

        // Prefill the form with the user's last billing info
        HttpParams params = new HttpParams(getContext(), R.string.http_invoice_billinginfo_last);
        // Runs after the pickers are bound, so a response overwrites any header or type text
        // already set.
        new HttpUtils(this).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);
                // Only the first element of the data array is used; getString throws JSONException
                // on a missing key, so fields after that key stay unfilled.
                JSONObject jsonObject = result.getDataArray().getJSONObject(0);
                invoiceHeader.setText(jsonObject.getString("invoiceTitle"));
                companyInvoiceName.setText(jsonObject.getString("companyInvoiceName"));
                ein.setText(jsonObject.getString("ein"));
                openingBank.setText(jsonObject.getString("openingBank"));
                openingBankAccount.setText(jsonObject.getString("openingBankAccount"));
                registeredAddress.setText(jsonObject.getString("registeredAddress"));
                registeredTel.setText(jsonObject.getString("registeredTel"));
                receivingEmail.setText(jsonObject.getString("receivingEmail"));
                // Code "1" maps to the ordinary VAT invoice and any other value to the special
                // one, the reverse of the mapping in submit.
                invoiceType.setText(jsonObject.getString("invoiceType").equals("1") ? "增值税普通发票" : "增值税专用发票");
                addressee.setText(jsonObject.getString("addressee"));
                receivingAddress.setText(jsonObject.getString("receivingAddress"));
                receivingTel.setText(jsonObject.getString("receivingTel"));
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    /**
     * Bound by the xUtils Event annotation to clicks on the submit button.
     */
    @Event(R.id.submit)
    private void submit(Button button) {
        // A field counts as missing only when getText returns null; checks stop at the first such
        // field and return without telling the user.
        if (invoiceHeader.getText() == null) {
            return;
        }
        if (companyInvoiceName.getText() == null) {
            return;
        }
        if (ein.getText() == null) {
            return;
        }
        if (openingBank.getText() == null) {
            return;
        }
        if (openingBankAccount.getText() == null) {
            return;
        }
        if (registeredAddress.getText() == null) {
            return;
        }
        if (registeredTel.getText() == null) {
            return;
        }
        if (invoiceType.getText() == null) {
            return;
        }
        if (addressee.getText() == null) {
            return;
        }
        if (receivingAddress.getText() == null) {
            return;
        }
        if (receivingTel.getText() == null) {
            return;
        }
        if (receivingEmail.getText() == null) {
            return;
        }
        HttpParams params = new HttpParams(this, R.string.http_invoice_apply);
        params.addBodyParameter("companyInvoiceName", companyInvoiceName.getText());
        params.addBodyParameter("operatorsName", chargeOrder.operators);
        params.addBodyParameter("ein", ein.getText());
        // Exact text of the ordinary VAT option sends "1"; any other text sends "2".
        params.addBodyParameter("invoiceType", invoiceType.getText().equals("增值税普通发票") ? "1" : "2");
        params.addBodyParameter("openingBank", openingBank.getText());
        params.addBodyParameter("openingBankAccount", openingBankAccount.getText());
        params.addBodyParameter("registeredAddress", registeredAddress.getText());
        params.addBodyParameter("registeredTel", registeredTel.getText());
        // The double is turned into text by concatenation, for example 32.5 becomes "32.5".
        params.addBodyParameter("electricityFees", "" + chargeOrder.electricityFees);
        // The service fee is derived rather than read: orderMoney 40.0 minus electricityFees 32.5
        // sends "7.5".
        params.addBodyParameter("serviceFee", "" + (chargeOrder.orderMoney - chargeOrder.electricityFees));
        params.addBodyParameter("invoiceTitle", invoiceHeader.getText());
        params.addBodyParameter("addressee", addressee.getText());
        params.addBodyParameter("receivingAddress", receivingAddress.getText());
        params.addBodyParameter("receivingTel", receivingTel.getText());
        params.addBodyParameter("receivingEmail", receivingEmail.getText());
        params.addBodyParameter("orderId", chargeOrder.id);
        // The inherited loadingView is shown during this request.
        new HttpUtils(this).setLoadingView(loadingView).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);
                toastMessage("开票成功");
                // The event code must equal the string UserInvoiceActivity switches on so that its
                // lists reload; no payload is sent.
                EventBus.getDefault().post(new MessageEvent<>("EVENT_USER_INVOICE_CREATE_SUCCESS", null));
                finish();
            }
        });
    }
}
