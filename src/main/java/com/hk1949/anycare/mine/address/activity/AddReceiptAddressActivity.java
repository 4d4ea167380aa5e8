/*
 * Lets the user create a new delivery address or edit one passed in through the intent, then saves
 * it to the server. Whether the "AddressEntity" extra is present picks the mode. onCreate builds
 * either the add request or the update and set-default requests, and save later uses the same test
 * to choose which to send. The province, city and zone come from ChooseCityDialog2 or from the
 * edited entity and stay in fields until save builds the JSON body. On an accepted reply the
 * screen returns a result intent, posts RefreshAddress on EventBus and closes.
 */
package com.hk1949.anycare.mine.address.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.bean.AddressEntity;
import com.hk1949.anycare.event.RefreshAddress;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.anycare.widget.ChooseCityDialog2;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReceiptAddressActivity extends BaseActivity {
    private EditText etName, etPhone, etPostalCode, etDetailAss;
    private TextView tvSelectAddress;
    private LinearLayout layoutDefault, layoutSelect;
    /**
     * Created on the first tap of the region row and then kept, so later taps reopen the same
     * dialog instead of building a new one.
     */
    private ChooseCityDialog2 dialog;
    /**
     * Region parts sent as province, city and county. init first sets all three to empty text,
     * then copies them from the edited entity. The dialog listener overwrites them whenever the
     * user picks a region.
     */
    private String sProvince;
    private String sCity;
    private String sZone;
    /**
     * Null means add mode and non-null means edit mode. In edit mode it also supplies the id used
     * in the update body and in the set-default URL.
     */
    private AddressEntity addressEntity;

    private UserManager mUserManager;
    /**
     * Only the requests for the current mode are built: rq_add in add mode, or rq_update and
     * rq_default in edit mode, so the others stay null.
     */
    private JsonRequestProxy rq_add, rq_update, rq_default;
    private CheckBox isSelected;

    private Boolean bool = false;
    /**
     * Starts from the "defaultSign" extra and then follows the checkbox. It is sent as
     * defaultSign, and in edit mode it also decides whether the set-default request is sent.
     */
    private Boolean isDefault = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receipt_address);

        mUserManager = UserManager.getInstance(getActivity());

        // The "AddressEntity" and "defaultSign" extras are read before initView, because initView
        // uses both to pick the title and the default-row state.
        addressEntity = (AddressEntity) getIntent().getSerializableExtra("AddressEntity");
        isDefault = getIntent().getBooleanExtra("defaultSign", false);

        Logger.e("rose", " getBooleanExtra== " + isDefault);

        // initView must run before init, because init writes into the views that initView looks
        // up.
        initView();
        // updateRQs reads addressEntity.id, so it can only run when an entity was passed in; add
        // mode builds just the add request.
        if (addressEntity != null)
            updateRQs();
        else
            initRQs();
        init();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        if (addressEntity != null)
            setTitle("编辑收货地址");
        else
            setTitle("添加收货地址");
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPostalCode = (EditText) findViewById(R.id.et_postalcode);
        etDetailAss = (EditText) findViewById(R.id.et_detail_address);
        tvSelectAddress = (TextView) findViewById(R.id.tv_select_address);
        isSelected = (CheckBox) findViewById(R.id.iv_isselected);
        layoutSelect = (LinearLayout) findViewById(R.id.layout_select);
        layoutDefault = (LinearLayout) findViewById(R.id.layout_default);

        // When the address is already the default, the row that toggles it is hidden so it cannot
        // be switched off. isDefault is true, but the checkbox itself is left unchecked. Only the
        // background shows the selected state.
        if (isDefault) {
            layoutDefault.setVisibility(View.GONE);
            isSelected.setBackgroundResource(R.drawable.btn_qiehuan_dian2);
        } else {
            isSelected.setBackgroundResource(R.drawable.btn_qiehuan_dian);
        }

        // isDefault tracks the checkbox, and the background is swapped by hand to match, because the
        // drawable is not tied to the checked state.
        isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isDefault = true;
                    isSelected.setBackgroundResource(R.drawable.btn_qiehuan_dian2);
                } else {
                    isDefault = false;
                    isSelected.setBackgroundResource(R.drawable.btn_qiehuan_dian);
                }
            }
        });

        layoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the checkbox, which runs the listener above
                // and updates isDefault.
                isSelected.setChecked(!isSelected.isChecked());
            }
        });

        tvSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached only once, when the dialog is first made. A tap while
                // the dialog is already showing does nothing.
                if (dialog == null) {
                    dialog = new ChooseCityDialog2(getActivity(),
                            R.style.dialog_warn);
                    dialog.setOnDataChangedListener(new ChooseCityDialog2.OnDataChangedListener() {

                        @Override
                        public void onCodeChanged(String sProvinceCode, String sCityCode, String sZoneCode) {
                        }

                        @Override
                        public void onDataChanged(String sProvince, String sCity, String sZone) {
                            // The row shows the three names joined by single spaces, e.g. "A B C"
                            // for province A, city B and zone C, the same form init uses for an
                            // edited entity.
                            tvSelectAddress.setText(sProvince + " " + sCity + " "
                                    + sZone);
                            AddReceiptAddressActivity.this.sProvince = sProvince;
                            AddReceiptAddressActivity.this.sCity = sCity;
                            AddReceiptAddressActivity.this.sZone = sZone;
                            Logger.e("province " + AddReceiptAddressActivity.this.sProvince +
                                    " city " + AddReceiptAddressActivity.this.sCity
                                    + " zone " + AddReceiptAddressActivity.this.sZone);
                        }
                    });
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    private boolean validate() {
        // Spaces are removed everywhere in the name, not only at the ends, so a name made only of
        // spaces counts as empty and is rejected.
        String name = etName.getText().toString().replace(" ", "");
        String phone = etPhone.getText().toString().trim();
        etPostalCode.getText().toString().trim();
        String detailAddress = etDetailAss.getText().toString().replace(" ",
                "");

        Logger.e(" validate province " + sProvince +
                " city " + sCity
                + " zone " + sZone);

        if (TextUtils.isEmpty(name)) {
            ToastFactory.showToast(getActivity(), "请填写收货人姓名");
            return false;
        }

        // matches needs the whole string to fit, so the trimmed phone must be exactly 11 digits
        // starting with 1. "13812345678" passes, while "1381234567" (10 digits) and
        // "+8613812345678" fail.
        if (TextUtils.isEmpty(phone) || !phone.matches("[1]\\d{10}")) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            return false;
        }

        // The region toast shows only when all three parts are empty. Since init starts them at
        // empty text, a new address with no dialog pick stops here.
        if (TextUtils.isEmpty(sProvince) && TextUtils.isEmpty(sCity) && TextUtils.isEmpty(sZone)) {
            ToastFactory.showToast(getActivity(), "请选择省、市、区");
            return false;
        }


        // The detail address gets the same space stripping as the name, so it needs at least one
        // non-space character.
        if (TextUtils.isEmpty(detailAddress)) {
            ToastFactory.showToast(getActivity(), "请填写详细地址");
            return false;
        }

        return true;
    }

    private void save() {
        // Each check shows its own toast and returns at the first failure, so the user sees one
        // message at a time in the order name, phone, region, detail.
        if (validate()) {
            if (addressEntity != null) {
                // In edit mode with the default flag on, the set-default and update requests are
                // both sent one after the other without waiting. Their replies can therefore
                // arrive in either order.
                if (isDefault) {
                    rqDefault();
                }
                rqUpdateAddress();
            } else if (addressEntity == null)
                rqAddAddress();
        }
    }

    /**
     * 添加地址
     */
    private void initRQs() {
        rq_add = new JsonRequestProxy(URL.addAddress(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                // The raw error text from the proxy is shown to the user as the toast.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), response);
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // Nothing past hiding the dialog happens when JsonUtil.getSuccess returns null;
                // the screen stays open for another try.
                JSONObject dataJson = JsonUtil.getSuccess(getActivity(), response);
                if (dataJson != null) {
                    AddressEntity addressEntity = new AddressEntity();
                    try {
                        // If the reply has no "data" object, the exception is only printed and the
                        // empty entity made on the line above goes back to the caller.
                        addressEntity = parse(dataJson.getJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The caller gets the saved address under "key_choosed_address". finish only
                    // schedules the close, so the EventBus post below still runs.
                    Intent intent = new Intent();
                    intent.putExtra("key_choosed_address", addressEntity);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                    EventBus.getDefault().post(new RefreshAddress());
                }
            }
        });
    }

    /**
     * 修改地址
     */
    private void updateRQs() {
        rq_update = new JsonRequestProxy(URL.updateAddress(mUserManager.getToken()));
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "更新失败");
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject dataJson = JsonUtil.getSuccess(getActivity(), response);
                if (dataJson != null) {
                    Intent intent = new Intent();
                    // Unlike add mode, the update result carries only the default flag under
                    // "bool", not the address itself.
                    intent.putExtra("bool", isDefault);
                    Logger.e("rq_update bool ", " 更新保存返回 的 bool 值 " + isDefault);
                    setResult(Activity.RESULT_OK, intent);
                    ToastFactory.showToast(getActivity(), "更新成功");
                    finish();

                    EventBus.getDefault().post(new RefreshAddress());
                }
            }
        });

        // The person id, address id and token all go into the URL, which is why rqDefault posts an
        // empty map.
        rq_default = new JsonRequestProxy(URL.setDefaultAddress(mUserManager.getPersonId(), addressEntity.id, mUserManager.getToken()));
        rq_default.setCache(true);
        rq_default.setCacheName("cache_default_address");
        // 1000 * 60 * 60 * 24 * 7 = 604,800,000 milliseconds, which is seven days and still fits
        // in an int.
        rq_default.setCacheTime(1000 * 60 * 60 * 24 * 7);
        rq_default.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), response);
            }

            @Override
            public void onResult(String response) {
                defaultResponse(response);
            }

            // A reply that getSuccess rejects shows the failure toast. An accepted one only posts
            // RefreshAddress and leaves the result and closing to the update reply.
            private void defaultResponse(String response) {
                hideProgressDialog();
                JSONObject dataJson = JsonUtil.getSuccess(getActivity(), response);
                if (dataJson != null) {
                    EventBus.getDefault().post(new RefreshAddress());
                } else {
                    ToastFactory.showToast(getActivity(), "设置默认地址失败");
                }
            }
        });
    }

    private void init() {
        // The region starts as empty text in both modes, so validate sees a value it can test even
        // before the dialog is used.
        sProvince = "";
        sCity = "";
        sZone = "";

        if (addressEntity != null) {
            etName.setText(addressEntity.getName());
            etPhone.setText(addressEntity.getPhone());
            etPostalCode.setText(addressEntity.getZipcode());
            etDetailAss.setText(addressEntity.getAddress());

            sProvince = addressEntity.getProvince();
            sCity = addressEntity.getCity();
            sZone = addressEntity.getCounty();

            // Shows the stored region in the same space-joined form the dialog listener writes.
            tvSelectAddress.setText(sProvince + " " + sCity + " " + sZone);
        }
    }

    /**
     * 修改地址
     */
    private void rqUpdateAddress() {
        // The progress dialog is hidden in the reply and error callbacks of the request proxies.
        showProgressDialog("请稍等...");
        rq_update.cancel();
        JSONObject json = new JSONObject();
        try {
            // The person id is turned into a string by prefixing "", while defaultSign goes in as
            // a JSON boolean.
            json.put("personIdNo", "" + mUserManager.getPersonId());
            // The body uses the raw field text, not the space-stripped or trimmed values checked
            // in validate, so spaces are sent as typed.
            json.put("consignee", etName.getText().toString());
            json.put("province", sProvince);
            json.put("city", sCity);
            json.put("county", sZone);
            json.put("streetAddress", etDetailAss.getText().toString());
            json.put("zipCode", etPostalCode.getText().toString());
            json.put("mobilePhone", etPhone.getText().toString());
            // addressIdNo tells the server which address to change; the add body has no such key.
            json.put("addressIdNo", addressEntity.id);

            Logger.e("rqUpdateAddress", " 更新地址获取默认 flag " + isDefault);
            json.put("defaultSign", isDefault);

            rq_update.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加地址
     */
    private void rqAddAddress() {
        showProgressDialog("请稍等...");
        rq_add.cancel();
        JSONObject json = new JSONObject();
        try {
            json.put("personIdNo", "" + mUserManager.getPersonId());
            json.put("consignee", etName.getText().toString());
            json.put("province", sProvince);
            json.put("city", sCity);
            json.put("county", sZone);
            json.put("streetAddress", etDetailAss.getText().toString());
            json.put("zipCode", etPostalCode.getText().toString());
            json.put("mobilePhone", etPhone.getText().toString());
            // For a new address, defaultSign travels only in this body; no separate set-default
            // request is sent in add mode.
            json.put("defaultSign", isDefault);
            rq_add.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * save calls this only when addressEntity is non-null, and onCreate builds rq_default in
     * exactly that case, so the proxy exists here.
     */
    private void rqDefault() {
        rq_default.cancel();
        HashMap<String, String> map = new HashMap<>();
        rq_default.post(map);
    }


    /**
     * Every key is read before any field is set. A missing or mistyped key throws before the
     * assignments, so the returned entity keeps all of its initial values.
     */
    private AddressEntity parse(JSONObject dataJson) {
        AddressEntity entity = new AddressEntity();
        try {
            // The numeric addressIdNo is stored as text, e.g. 42 becomes "42", because entity.id
            // holds a string.
            String id = String.valueOf(dataJson.getInt("addressIdNo"));
            String consignee = dataJson.getString("consignee");
            String province = dataJson.getString("province");
            String city = dataJson.getString("city");
            String county = dataJson.getString("county");
            String streetAddress = dataJson.getString("streetAddress");
            String zipCode = dataJson.getString("zipCode");
            String mobilePhone = dataJson.getString("mobilePhone");
            Boolean defaultSign = dataJson.getBoolean("defaultSign");

            entity.address = streetAddress;
            entity.phone = mobilePhone;
            entity.province = province;
            entity.city = city;
            entity.county = county;
            entity.zipcode = zipCode;
            entity.name = consignee;
            entity.id = id;
            entity.defaultSign = defaultSign;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

}
