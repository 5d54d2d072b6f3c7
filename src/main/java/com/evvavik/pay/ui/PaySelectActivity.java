/*
 * Shows a payment chooser, with system UI hidden, where the user picks one of four pay ways and
 * then confirms. onCreate reads both prices from the launching Intent and sizes the window.
 * onClickPayWay keeps selectedPayWay, the tick icons and the purchase button label in step, and
 * onClickPurchase hands the chosen way to PGPayManager and closes the screen. onClickBack reports
 * a cancel to PGPayManager's pay result instead. The hardware back key is swallowed, so those two
 * handlers are the only ways to leave.
 */
package com.evvavik.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.base.BaseActivity;
import com.evvavik.pay.PGPayManager;
import com.evvavik.util.PGCommonUtil;

public class PaySelectActivity extends BaseActivity {
    private ImageButton ib_back;
    private ConstraintLayout cl_google_pay;
    private ConstraintLayout cl_union_pay;
    private ConstraintLayout cl_wx_pay;
    private ConstraintLayout cl_alipay_pay;
    private Button btn_purchase;

    private ImageView iv_google_selected;
    private ImageView iv_union_selected;
    private ImageView iv_wx_selected;
    private ImageView iv_alipay_selected;

    String price;
    String hkPrice;

    /**
     * Holds the PGPayManager.PayWay value last chosen; hideSelectIcon uses it to clear the
     * previous tick before a new one is shown.
     */
    String selectedPayWay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select);
        Intent intent = getIntent();
        // The "price" extra is parsed as an integer and divided by 100 with integer division, so
        // "1299" becomes "¥12". A missing or non-numeric extra throws NumberFormatException here.
        price = "¥" + (Integer.parseInt(intent.getStringExtra("price"))/100);
        // hkPrice is used as given, with only the prefix added.
        hkPrice = "HK$" + intent.getStringExtra("hkPrice");
        bindView();

        // The window takes 10/16 of the screen height and 15/37 of the width, dividing first. On a
        // 1920x1080 screen, 1080/16=67 gives 670 px tall and 1920/37=51 gives 765 px wide.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = (PGCore.getInstance().getScreenHeightInPx() / 16) * 10;
        layoutParams.width = (PGCore.getInstance().getScreenWidthInPx() / 37) * 15;
        getWindow().setAttributes(layoutParams);
    }

    private void bindView() {
        ib_back = findViewById(R.id.ib_back);
        cl_google_pay = findViewById(R.id.cl_google_pay);
        cl_union_pay = findViewById(R.id.cl_union_pay);
        cl_wx_pay = findViewById(R.id.cl_wx_pay);
        cl_alipay_pay = findViewById(R.id.cl_alipay_pay);
        btn_purchase = findViewById(R.id.btn_purchase);

        iv_google_selected = findViewById(R.id.iv_google_selected);
        iv_union_selected = findViewById(R.id.iv_union_selected);
        iv_wx_selected = findViewById(R.id.iv_wx_selected);
        iv_alipay_selected = findViewById(R.id.iv_alipay_selected);
    }

    public void onClickBack(View view) {
        finish();
        // finish runs first, then the shared pay result is told of a cancel with false as its
        // flag.
        PGPayManager.getInstance().getPayResult().onPayCancel(false);
    }

    public void onClickPayWay(View view) {

        int viewId = view.getId();
        // Each branch clears the old tick, records the new way, shows its own tick and sets the
        // button text. Google and Union show the HK$ price; WeiXin and Alipay show the ¥ price. A
        // view id that matches no branch changes nothing.
        if (viewId == R.id.cl_google_pay) {
            hideSelectIcon(selectedPayWay);
            selectedPayWay = PGPayManager.PayWay.Google;
            iv_google_selected.setVisibility(View.VISIBLE);
            btn_purchase.setText(hkPrice);
        } else if (viewId == R.id.cl_union_pay) {
            hideSelectIcon(selectedPayWay);
            selectedPayWay = PGPayManager.PayWay.Union;
            iv_union_selected.setVisibility(View.VISIBLE);
            btn_purchase.setText(hkPrice);
        } else if (viewId == R.id.cl_wx_pay) {
            hideSelectIcon(selectedPayWay);
            selectedPayWay = PGPayManager.PayWay.WeiXin;
            iv_wx_selected.setVisibility(View.VISIBLE);
            btn_purchase.setText(price);
        } else if (viewId == R.id.cl_alipay_pay) {
            hideSelectIcon(selectedPayWay);
            selectedPayWay = PGPayManager.PayWay.Alipay;
            iv_alipay_selected.setVisibility(View.VISIBLE);
            btn_purchase.setText(price);
        }
    }

    private void hideSelectIcon(String payWay) {
        // Only the tick of the previous way is hidden; a value matching no case, such as the
        // initial one, hides nothing.
        switch (payWay) {
            case PGPayManager.PayWay.Google:
                iv_google_selected.setVisibility(View.INVISIBLE);
                break;
            case PGPayManager.PayWay.Alipay:
                iv_alipay_selected.setVisibility(View.INVISIBLE);
                break;
            case PGPayManager.PayWay.WeiXin:
                iv_wx_selected.setVisibility(View.INVISIBLE);
                break;
            case PGPayManager.PayWay.Union:
                iv_union_selected.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void onClickPurchase(View view) {
        // Stops a purchase while no pay way has been chosen yet.
        if (PGCommonUtil.isEmptyOrWhiteSpace(selectedPayWay)){
            PGCommonUtil.showToast(this,getString(R.string.please_select_purchase_way));
            return;
        }
        // Union and Google stop here with a retry toast, so only WeiXin and Alipay reach
        // selectPayWay.
        if (selectedPayWay.equals(PGPayManager.PayWay.Union)||selectedPayWay.equals(PGPayManager.PayWay.Google)){
            PGCommonUtil.showToast(this, this.getString(R.string.network_fail_retry));
            return;
        }

        // The chosen way goes to PGPayManager before this screen finishes.
        PGPayManager.getInstance().selectPayWay(selectedPayWay);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System UI is hidden on resume and again whenever the window regains focus, so it stays
        // hidden after focus changes.
        PGCommonUtil.hideSystemUI(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            PGCommonUtil.hideSystemUI(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen can be left only through onClickBack
        // or onClickPurchase.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
