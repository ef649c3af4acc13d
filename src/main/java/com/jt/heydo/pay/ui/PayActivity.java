/*
 * Shows a top-up package passed in the launching Intent and, on tap, pays for it through WeChat in
 * two steps. initData reads the package and prints its price. A click runs payWX, which checks
 * WeChat support, signs an order request and sends it with request code REQUEST_PAY_WX. The server
 * reply arrives in success, which parses it into a PayOrderEntity and hands its pay parameters to
 * WeChat through the api object that payWX created, so payWX must run before any reply is handled.
 * Network errors arrive in mistake, which closes the progress dialog and shows a toast.
 */
package com.jt.heydo.pay.ui;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.PayOrderEntity;
import com.jt.heydo.data.model_new.TopUpPackageEntity;
import com.jt.heydo.uitl.SignatureGenerator;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_PAY_WX = 1;

    private TextView diamon_num;

    private TextView money;

    private TextView pay_btn;

    /**
     * The pattern keeps two decimals and at least one integer digit, so 0.5 prints as "0.50".
     */
    private DecimalFormat format = new DecimalFormat("#0.00");

    private TopUpPackageEntity mTopUpPackageEntity;

    private IWXAPI api;

    @Override
    protected int findViewById() {
        return R.layout.fc_pay_order_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_pay_order);
    }

    @Override
    protected void initView(View view) {
        pay_btn = (TextView) findViewById(R.id.pay_btn);
        diamon_num = (TextView) findViewById(R.id.diamon_num);
        money = (TextView) findViewById(R.id.money);
        pay_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing Intent, missing extras or missing "good_entity" each end the screen with an
        // error toast before any view is filled.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mTopUpPackageEntity = getIntent().getExtras().getParcelable("good_entity");
            if (mTopUpPackageEntity == null) {
                Toast.makeText(PayActivity.this, "商品信息出错", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {
            Toast.makeText(PayActivity.this, "商品信息出错", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        diamon_num.setText(mTopUpPackageEntity.getDiamon());
        float money_value = (float) mTopUpPackageEntity.getMoney() / 100;
        String stingMoney = String.valueOf(money_value);
        String result;
        // getMoney is read as cents. 600 gives 600/100 = 6 with no remainder, so the price shows
        // as "6". 650 fails the test on its remainder of 50, and 50 fails on its integer quotient
        // of 0; both go through format, giving "6.50" and "0.50".
        if (mTopUpPackageEntity.getMoney() / 100 >= 1 && mTopUpPackageEntity.getMoney() % 100 == 0) {
            //如果money没有小数点
            result = "" + mTopUpPackageEntity.getMoney() / 100;
        } else {
            //如果money小数点，保留2位小数
            result = format.format(money_value);
        }
        money.setText(getString(R.string.yuan, result));
        pay_btn.setText(result + "元 确定支付");
    }

    private void payWX() {
        api = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WX_APP_ID");
        boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
        if (!isPaySupported) {
            Toast.makeText(PayActivity.this, "您手机中的微信不支持支付", Toast.LENGTH_SHORT).show();
            return;
        }
        // Estimated server time in seconds: the server timestamp plus the seconds that have passed
        // on the local clock since the local timestamp was taken. For example, server 1000, local
        // 990 and now 995 give 1005.
        String time = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("trade_type", "1");
        map.put("platform", "1");
        // The amount is sent as the raw value from getMoney, not as the formatted price.
        map.put("amount", "" + mTopUpPackageEntity.getMoney());
        map.put("good_name", mTopUpPackageEntity.getDesc());
        map.put("desc", mTopUpPackageEntity.getDesc());
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_PAY, map, time);
        getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_PAY_WX)
                .build().execute();
        showProgressDialog();
    }

    //生成了订单后需要获得订单号然后付款才是真正的支付
    private void sendReqToWX(PayOrderEntity result) {
        // The prefix gives Uri a scheme and host so that the payParams string is parsed as a query
        // and each WeChat field can be read by name.
        Uri payUri = Uri.parse("http://pay.example?" + result.getPayParams());
        PayReq request = new PayReq();
        request.appId = payUri.getQueryParameter("appid");
        request.partnerId = payUri.getQueryParameter("partnerid");
        request.prepayId = payUri.getQueryParameter("prepayid");
        request.nonceStr = payUri.getQueryParameter("noncestr");
        request.timeStamp = payUri.getQueryParameter("timestamp");
        request.packageValue = payUri.getQueryParameter("package");
        request.sign = payUri.getQueryParameter("sign");
        api.sendReq(request);
    }

    @Override
    public void success(int requestCode, String string) {
        super.success(requestCode, string);
        closeProgressDialog();
        switch (requestCode) {
            case REQUEST_PAY_WX:
                PayOrderEntity responseItem = Dao.getPayOrder(string);
                // A reply that Dao cannot turn into an order is dropped without a message; the
                // progress dialog has already been closed above.
                if (responseItem != null) {
                    sendReqToWX(responseItem);
                }
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseCode, String failedCause) {
        super.mistake(requestCode, responseCode, failedCause);
        closeProgressDialog();
        if (responseCode == FProtocol.NetDataProtocol.ResponseStatus.LOAD_NET_DISCONNENT) {
            Toast.makeText(PayActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(PayActivity.this, "获取定单出错", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        payWX();
    }
}
