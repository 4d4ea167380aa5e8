/*
 * Measures body fat with a Bluetooth LE scale and hands the results to AddBFDataActivity. Height,
 * age and sex are prefilled from the user profile and can be changed with pop-up pickers; the
 * TextViews holding them are the only store of those values. After location permission is granted,
 * a low-energy scan accepts records only from devices named YoHealth or Pelbenix and decodes each
 * one; interim weights appear on screen, and a locked weight with impedance goes to Pelbenix with
 * the on-screen values. The computed figures are sent on as string extras and this screen
 * finishes. mScanning keeps onResume, the permission grant and onStop from starting or stopping
 * the scan twice.
 */
package com.hk1949.anycare.device.bmi.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.global.ui.activity.MainActivity;
import com.hk1949.anycare.utils.AgeUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.anycare.widget.HeightNumberPickerPopWindow;
import com.hk1949.anycare.widget.SexPickerPopWindow;
import com.pelbenix.fat.Pelbenix;
import com.pelbenix.protocol.BleDemodulation;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yohealth.api.btscale.YoHealthBtScaleHelper;

import java.util.List;

public class BFMeasure2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Bounds handed to the number picker; height in the same units as tv_height, age in years.
     */
    public static final int MIN_HEIGHT = 50;
    public static final int MAX_HEIGHT = 250;
    public static final int MIN_AGE = 0;
    public static final int MAX_AGE = 120;
    private ImageView iv_left, ivIcon;
    private TextView tv_weight, tv_height, tv_date, tv_sex, tv_buy;
    View layout_height, layout_date, layout_sex;
    /**
     * 1 means height and 2 means age; set by onClick before chooseHeightOrAge and read again
     * inside the picker's yes callback.
     */
    private int chooseType = 1;
    private Handler mHandler;
    private int numberSelected = 0;
    private LinearLayout lay_right_text;
    /**
     * Assigned only by startScan; stopScan does nothing while it is null.
     */
    BluetoothAdapter mBluetoothAdapter;
    private YoHealthBtScaleHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bfmeasure);

        initView();
        setListeners();
        AndPermission();
    }

    /**
     * Asks for coarse and fine location, which BLE scanning needs. The rationale step proceeds at
     * once without showing anything; a grant starts the scan, and a denial opens the app settings
     * only when the user chose never to be asked again, otherwise no scan runs.
     */
    private void AndPermission() {
        AndPermission.with(this)
                .permission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        startScan();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(BFMeasure2Activity.this, permissions)) {
                            AndPermission.permissionSetting(BFMeasure2Activity.this).execute();
                        }
                    }
                }).start();
    }

    private void initView() {
        setTitle("体脂测量");
        setLeftImageButtonListener(finishActivity);
        layout_height =findViewById( R.id.layout_height );
        layout_date = findViewById(R.id.layout_date);
        layout_sex = findViewById(R.id.layout_sex);
        layout_height.setOnClickListener(this);
        layout_date.setOnClickListener(this);
        layout_sex.setOnClickListener(this);
        tv_height = (TextView) findViewById(R.id.tv_height);
        iv_left = (ImageView) findViewById(R.id.iv_top_left);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_date = (TextView) findViewById(R.id.tv_date);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        initViewValue();
        Logger.e("initView", " getSex value " + mUserManager.getSex());
        // A missing sex counts as male, matching the default initViewValue writes to tv_sex.
        if (mUserManager.getSex() == null || mUserManager.getSex().equals("男"))
            ivIcon.setBackgroundResource(R.drawable.male);
        else
            ivIcon.setBackgroundResource(R.drawable.female);
    }

    private void initViewValue() {
        // 默认数据：身高、性别、年龄
        int height = mUserManager.getHeight();
        // Any height below 1 (an unset profile value) is shown as 175.
        if (height < 1) {
            height = 175;
        }
        tv_height.setText(String.valueOf(height));
        String sex = "";
        if (!isNull(mUserManager.getSex())){
            sex = mUserManager.getSex();
        }else {
            sex = "男";
        }
        int age = 18;
        // Without a loaded user or a birthday the age shows 18. The birthday is parsed as epoch
        // millis.
        if (mUserManager.getCurrentUser() == null || mUserManager.getMainUserCached() == null)
            tv_date.setText("18");
        else {
            String birthdayStr = mUserManager.getDateOfBirth();
            if (!isNull(birthdayStr))
                age = AgeUtil.getAge(Long.parseLong(birthdayStr));
            tv_date.setText(String.valueOf(age));
        }
        tv_sex.setText(sex);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate. Without the location permission the scan waits for
        // the grant; the mScanning flag keeps it from starting a second scan.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    protected void onStop() {
        // The scan stops whenever the screen is hidden, and also after invokePelbenix calls finish.
        stopScan();
        super.onStop();
    }

    private void setListeners() {
        iv_left.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only iv_top_left and tv_buy get their listener in setListeners; the three layouts get
        // theirs in initView.
        switch (v.getId()) {
            case R.id.iv_top_left:
                this.onBackPressed();
                break;
            case R.id.layout_height:
                chooseType = 1;
                chooseHeightOrAge(MIN_HEIGHT, MAX_HEIGHT);
                break;
            case R.id.layout_date:
                chooseType = 2;
                chooseHeightOrAge(MIN_AGE, MAX_AGE);
                break;
            case R.id.layout_sex:
                chooseSex();
                break;
            case R.id.tv_buy:
                // 前往购买
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // Opens MainActivity with key_launch_page set to 4 for the purchase path.
                intent.putExtra("key_launch_page", 4);
                startActivity(intent);
                break;
        }
    }

    /**
     * chooseType selects which TextView is read here and written in yes(). numberSelected holds the
     * starting value for either height or age. The TextView must hold an integer, which every
     * shown setter guarantees.
     */
    private void chooseHeightOrAge(int min, int max) {
        //设置高度或者设置年龄
        if (chooseType == 1) {
            // The picker opens at the value now shown, for example 175 when the height is
            // untouched.
            numberSelected = Integer.parseInt(tv_height.getText().toString());
        } else if (chooseType == 2) {
            numberSelected = Integer.parseInt(tv_date.getText().toString());
        }
        final HeightNumberPickerPopWindow mPopWindow = new HeightNumberPickerPopWindow(getActivity(), numberSelected, min, max);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed to half alpha while the picker is open; the dismiss listener and
        // both callbacks set it back to 1.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        mPopWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1;
                getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new HeightNumberPickerPopWindow.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1;
                getWindow().setAttributes(params);
                mPopWindow.dismiss();
                HeightNumberPickerPopWindow.NumberPickBean number = mPopWindow.getNumber();
                if (chooseType == 1) {
                    // A picker that returns no number falls back to 170 for height and 24 for age,
                    // not the 175 and 18 used as initial defaults.
                    int heights = 170;
                    if (number != null) {
                        heights = number.number;
                    }
                    tv_height.setText(String.valueOf(heights));
                } else if (chooseType == 2) {
                    int age = 24;
                    if (number != null)
                        age = number.number;
                    tv_date.setText(String.valueOf(age));

                }

            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1;
                getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Only codes 1 and 2 change the text and icon; any other value leaves both as they were.
     * invokePelbenix later reads tv_sex for the gender.
     */
    private void chooseSex() {
        final SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        mPopWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1;
                getWindow().setAttributes(params);

            }
        });
        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                if (1 == sex) {
                    tv_sex.setText("男");
                    ivIcon.setBackgroundResource(R.drawable.male);
                } else if (2 == sex) {
                    tv_sex.setText("女");
                    ivIcon.setBackgroundResource(R.drawable.female);
                }
            }
        });
    }

    /**
     * This one instance goes to both startLeScan and stopLeScan, because the stop call must
     * receive the same callback that started the scan.
     */
    private BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Records from other devices are dropped before any decoding.
            if (!inRules(device)) {
                return;
            }
            // Each accepted scan record is decoded. temporary gives a live weight, and locked
            // gives the final weight plus the impedance that invokePelbenix uses.
            BleDemodulation demodulation = BleDemodulation.getInstance(BleDemodulation.TYPE_W62, new BleDemodulation.Listener() {
                @Override
                public void temporary(float weight) {
                    showWeight(weight);
                }

                @Override
                public void locked(float weight, int ohm) {
                    invokePelbenix(weight, ohm);
                }
            });
            // A temporary reading updates the weight text; a locked one starts the body-fat
            // calculation and leaves this screen.
            demodulation.handleScanRecord(scanRecord);
        }
    };
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            tv_weight.setVisibility(View.GONE);
        }
    };

    /**
     * True only between a successful startLeScan and the matching stopLeScan.
     */
    boolean mScanning = false;

    private void startScan() {
        if (!mScanning) {
            BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // Without a Bluetooth service or adapter the method returns with mScanning still
            // false, so the next onResume tries again.
            if (mBluetoothManager == null) {
                return;
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                return;
            }
            mBluetoothAdapter.startLeScan(mCallback);
            mScanning = true;
        }
    }

    private void stopScan() {
        if (mScanning) {
            if (mBluetoothAdapter == null) {
                return;
            }
            mBluetoothAdapter.stopLeScan(mCallback);
            mScanning = false;
        }
    }


    private void showWeight(float weight) {
        // A zero weight hides the text instead of showing "0.0kg"; otherwise 62.5 appears as
        // "62.5kg".
        if (weight == 0) {
            tv_weight.setVisibility(View.GONE);
            return;
        }
        tv_weight.setVisibility(View.VISIBLE);
        tv_weight.setText(weight + "kg");
    }

    private boolean inRules(BluetoothDevice device) {
        // Devices that advertise no name are rejected.
        if (device.getName() == null) {
            return false;
        }
        // The match is exact and case-sensitive.
        if (device.getName().equals("YoHealth") || device.getName().equals("Pelbenix")) {
            return true;
        }
        return false;
    }

    /**
     * Height is read as a double and age as an int from the TextViews; gender is Male only when
     * tv_sex is exactly "男", any other text gives Female.
     */
    private void invokePelbenix(float weight, int impedance) {
        double height = Double.parseDouble(tv_height.getText().toString());
        int age = Integer.parseInt(tv_date.getText().toString());
        int gender = "男".equals(tv_sex.getText().toString()) ? Pelbenix.Male : Pelbenix.Female;
        Pelbenix pelbenix = new Pelbenix();
        // getBodyParams runs after checkBodyInfo has been given weight, height, age and gender;
        // the ly fields read below hold its results.
        pelbenix.checkBodyInfo(weight, height, age, gender);
        pelbenix.getBodyParams(impedance);

        // Every value goes as a String extra; height is passed as the displayed text, not the
        // parsed double.
        Intent intent = new Intent(this, AddBFDataActivity.class);
        intent.putExtra("gender", tv_sex.getText().toString());
        intent.putExtra("weight", String.valueOf(weight));
        intent.putExtra("height", tv_height.getText().toString());
        intent.putExtra("bmi", String.valueOf(pelbenix.lyBMI));
        intent.putExtra("fatPercentage", String.valueOf(pelbenix.lyBodyFatRate));
        intent.putExtra("musclePercentage", String.valueOf(pelbenix.lyMuscleRate));
        intent.putExtra("waterPercentage", String.valueOf(pelbenix.lyWaterPercentage));
        intent.putExtra("boneMass", String.valueOf(pelbenix.lyBoneKg));
        intent.putExtra("visceralFatPercentage", String.valueOf(pelbenix.lyVFaL));
        intent.putExtra("bodyAge", String.valueOf(pelbenix.lyBodyAge));
        intent.putExtra("BMR",String.valueOf(pelbenix.lyBMR));
        startActivity(intent);
        // finish removes this screen, so backing out of AddBFDataActivity does not come back here.
        finish();
    }

}
