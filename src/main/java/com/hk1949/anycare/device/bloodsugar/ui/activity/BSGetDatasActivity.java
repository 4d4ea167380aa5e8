/*
 * Shows a list of blood-sugar readings that arrive through the starting intent, and opens
 * AddBSDataActivity with the tapped reading's values converted to mmol/L. MyAdapter renders
 * bloodSugarDatas, the list that onCreate fills, and initView attaches it to the ListView.
 * MyBlueToothCommandCallbackHandler holds the device callbacks. They write the activity's shared
 * fields (user zones, device type, getData, bpmStart) and either show dialogs directly or pass UI
 * work to mHandler. The timeout, failure and FinishBPMeasure paths end the screen through finish,
 * which then runs closeConnection.
 */
package com.hk1949.anycare.device.bloodsugar.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.anycare.device.bloodsugar.data.model.BloodSugarData;
import com.hk1949.anycare.event.FinishBPMeasure;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.utils.DateUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.anycare.utils.NumberUtil;
import com.hk1949.anycare.widget.NormalDialog;
import com.hlmt.android.DeviceType;
import com.hlmt.android.bt.BTInfo;
import com.hlmt.android.bt.handler.BlueToothCommandCallbackHandler;
import com.hlmt.tools.FirmwareVersion;
import com.hlmt.tools.bg.BGHeader;
import com.hlmt.tools.bg.BGRecord;
import com.hlmt.tools.bg.BGValues;
import com.hlmt.tools.bp.BPHeader;
import com.hlmt.tools.bp.BPRecord;
import com.hlmt.tools.bp.BPValues;
import com.hlmt.tools.bp.ReservationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BSGetDatasActivity extends BaseActivity {
	public static final String KEY_ALL_BLOOD_SUGAR_DATA = "key_all_blood_sugar_data";
	BSDBManager mBSDBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with the unregister in onDestroy, so onFinishBPMeasure is
		// only delivered while the activity exists.
		EventBus.getDefault().register(this);

		// The starting intent must carry a List<BloodSugarData> under KEY_ALL_BLOOD_SUGAR_DATA.
		// ArrayList.addAll throws NullPointerException if the extra is missing.
		bloodSugarDatas.addAll((List<BloodSugarData>) getIntent()
				.getSerializableExtra(KEY_ALL_BLOOD_SUGAR_DATA));

		// The manager is fetched before the layout is set. copyDB receives the path
		// hkanycare/bs.db under the external storage root.
		mBSDBManager = BSDBManager.getInstance(getActivity());
		mBSDBManager.copyDB(Environment.getExternalStorageDirectory() + "/hkanycare/bs.db");

		setContentView(R.layout.activity_bs_getdatas);
		// This must run after setContentView, because initView looks up R.id.listView in that
		// layout.
		initView();
	}

	private void initView() {
		setTitle("获取血糖数据");
		setLeftImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity(), AddBSDataActivity.class);
				// Stored values are in mg/dL and are divided by 18 to give mmol/L, the same
				// conversion getView uses. For example, 108 is passed as 6.0f. Mode and measure
				// date are passed unchanged.
				intent.putExtra("bsValue", bloodSugarDatas.get(position).getValue() / 18.0f);
				intent.putExtra("condition", bloodSugarDatas.get(position).getMode());
				intent.putExtra("date", bloodSugarDatas.get(position).getMeasureDate());
				startActivity(intent);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * The name argument is not read. The choice rests only on iCurrentConnectedDeviceType: 1 runs
	 * the BPM setup, 2 runs the BGM setup, and any other value does nothing.
	 */
	private void enable(String name) {
		if (iCurrentConnectedDeviceType == 1) {
			enableBpmFunction();
		}
		if (iCurrentConnectedDeviceType == 2) {
			enableBgmFunction();
		}
	}

	@Override
	public void onDestroy() {
		// Clears hint before unregistering from EventBus and tearing down the activity.
		hint = false;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 关闭界面的时候断开连接
	 */
	@Override
	public void finish() {
		super.finish();
		closeConnection();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFinishBPMeasure(FinishBPMeasure finishBPMeasure) {
		// Routes through finish so that closeConnection also runs when a FinishBPMeasure event
		// closes this screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void closeConnection() {
	}

	private static void enableBpmBleFunction() {
	}

	private static void enableBgmFunction() {
	}

	private static void enableBpmFunction() {
	}

	/**
	 * iUserZone and iLastUserZone form a rollback pair. A successful user switch saves the current
	 * zone into iLastUserZone, and a switch timeout copies it back into iUserZone.
	 */
	int iUserZone = 0;
	int iLastUserZone = 0;
	boolean bDiscoveryFinish = false;
	int iTotalUserZone = 1;
	/**
	 * Reset to DeviceType.NONE by CommandDetectDeviceTimeout; read by enable to pick the setup
	 * routine.
	 */
	int iCurrentConnectedDeviceType = DeviceType.NONE;
	ListView listView;
	List<BloodSugarData> bloodSugarDatas = new ArrayList<>();

	/**
	 * Set to true once a non-empty glucose record batch arrives in CommandGetDeviceRecords.
	 */
	boolean getData = false;

	boolean hint = true;

	/**
	 * Created with the activity, so it can be attached as soon as initView runs. Its count and
	 * rows come straight from bloodSugarDatas.
	 */
	private MyAdapter adapter = new MyAdapter();

	class MyAdapter extends BaseAdapter {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

		@Override
		public int getCount() {
			return bloodSugarDatas.size();
		}

		@Override
		public BloodSugarData getItem(int position) {
			return bloodSugarDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard row recycling: a new row is inflated and its ViewHolder is stored in the
			// tag once, and later calls reuse the holder from the recycled view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_bs_getdatas, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BloodSugarData data = getItem(position);
			// The mg/dL value is divided by 18 and formatted with one decimal, then shown in green
			// as HTML. For example, 126 is displayed as "7.0 mmol/L".
			holder.tvBSVaule.setText(Html
					.fromHtml("<font color = '#2CB737'>"
							+ NumberUtil.formatValue(data.getValue() / 18.0,
							"#####0.0") + " mmol/L</font>"));

			String condition = "";
			// Mode 0 is labelled fasting, 1 before-meal and 2 after-meal. Every other mode,
			// including negative ones, falls back to "other".
			if (data.getMode() == 0) {
				condition = "空腹";
			} else if (data.getMode() == 1) {
				condition = "餐前";
			} else if (data.getMode() == 2) {
				condition = "餐后";
			} else {
				condition = "其它";
			}

			holder.tvCondition.setText(condition);

			holder.tvMeasureTime.setText(DateUtil.getFormatDate(
					data.getMeasureDate(), "yyyy年MM月dd日 HH:mm"));
			return convertView;
		}

		class ViewHolder {
			public TextView tvDBP;
			public TextView tvBSVaule;
			public TextView tvCondition;
			public TextView tvSBP;
			public TextView tvTime;
			public TextView tvMeasureTime;

			/**
			 * Binds only the three views that getView fills. tvDBP, tvSBP and tvTime are left
			 * null.
			 */
			private void initView(View convertView) {
				tvMeasureTime = (TextView) convertView
						.findViewById(R.id.tvMeasureTime);
				tvCondition = (TextView) convertView
						.findViewById(R.id.tvCondition);
				tvBSVaule = (TextView) convertView.findViewById(R.id.tvBSVaule);
			}
		}
	}


	AtomicBoolean bpmStart = new AtomicBoolean(false);
	AtomicBoolean stopBpm = new AtomicBoolean(false);


	public class MyBlueToothCommandCallbackHandler extends
			BlueToothCommandCallbackHandler {
		AlertDialog aAlertDialog = null;

		@Override
		public void handleOtherMessage(Message msg) {
		}

		/**
		 * Prepends each record, so the text lists records in reverse order. For records A then B
		 * the result is "B…\nA…\n". ACPC 1 appends " AC", ACPC 2 appends " PC", and any other
		 * value appends no tag. An empty list yields "No Data".
		 */
		private String getBGRecordsString(BGValues bgValue) {

			String result;
			if (bgValue.getRecordList().size() > 0) {
				result = "";
				for (BGRecord bgRecord : bgValue.getRecordList()) {
					if (bgRecord.getACPC() == 1) {
						result = "[DATE]:" + bgRecord.getDate() + " "
								+ bgRecord.getTime() + " [mg/dL]"
								+ bgRecord.getMGDL() + " [mmol]"
								+ bgRecord.getMMOL() + " AC\n" + result;
					} else if (bgRecord.getACPC() == 2) {
						result = "[DATE]:" + bgRecord.getDate() + " "
								+ bgRecord.getTime() + " [mg/dL]"
								+ bgRecord.getMGDL() + " [mmol]"
								+ bgRecord.getMMOL() + " PC\n" + result;
					} else {
						result = "[DATE]:" + bgRecord.getDate() + " "
								+ bgRecord.getTime() + " [mg/dL]"
								+ bgRecord.getMGDL() + " [mmol]"
								+ bgRecord.getMMOL() + "\n" + result;

					}
				}

			} else {
				result = "No Data";
			}

			return result;
		}

		@Override
		public void CommandSetDeviceCurrentUser(BTInfo btInfo, int user_zone) {
			// Saves the previous zone so that a later switch timeout can restore it.
			iLastUserZone = iUserZone;
		}

		@Override
		public void CommandSetDeviceCurrentUserTimeout(BTInfo info, int userZone) {
			// 切换设备用户超时
			iUserZone = iLastUserZone;
		}

		@Override
		public void CommandGetDeviceAllRecordsTimeout(BTInfo info) {
			Logger.e("获取数据超时");
			// 获取数据超时
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					hideProgressDialog();
					ToastFactory.showToast(getActivity(), "获取数据超时，请重试!");
					finish();
				}
			});
		}

		@Override
		public void CommandGetDeviceLatestRecord(BTInfo info, BPValues values) {
		}

		@Override
		public void CommandGetDeviceLatestRecord(BTInfo info, BGRecord record) {
			if (record != null) {
				BGValues bgValue = new BGValues();
				bgValue.addRecord(record);
			}
		}

		@Override
		public void CommandGetDeviceLatestRecordNoData(BTInfo info) {
		}

		@Override
		public void CommandGetDeviceLatestRecordTimeout(BTInfo info) {
		}

		@Override
		public void CommandGetDeviceRecords(BTInfo info, BPHeader header,
											BPValues values) {
			if (values != null) {
				values.getRecordList().size();
			}
		}

		@Override
		public void CommandGetDeviceRecords(BTInfo info, BGHeader header,
											BGValues values) {

			String result;
			// A null or empty batch only logs "no datas". A non-empty batch marks getData and
			// posts the progress-dialog dismissal.
			if (values != null && values.getRecordList().size() != 0) {
				getData = true;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog();
					}
				});

				if (values.getRecordList().size() > 0) {
					result = "";
					// Builds the same reverse-ordered, AC/PC-tagged text as getBGRecordsString.
					for (BGRecord bgRecord : values.getRecordList()) {
						if (bgRecord.getACPC() == 1) {
							result = "[DATE]:" + bgRecord.getDate() + " "
									+ bgRecord.getTime() + " [mg/dL]"
									+ bgRecord.getMGDL() + " [mmol]"
									+ bgRecord.getMMOL() + " AC\n" + result;
						} else if (bgRecord.getACPC() == 2) {
							result = "[DATE]:" + bgRecord.getDate() + " "
									+ bgRecord.getTime() + " [mg/dL]"
									+ bgRecord.getMGDL() + " [mmol]"
									+ bgRecord.getMMOL() + " PC\n" + result;
						} else {
							result = "[DATE]:" + bgRecord.getDate() + " "
									+ bgRecord.getTime() + " [mg/dL]"
									+ bgRecord.getMGDL() + " [mmol]"
									+ bgRecord.getMMOL() + "\n" + result;

						}
					}

					// Posts a redraw of the list. The adapter renders bloodSugarDatas, so the rows
					// shown are that list's current contents.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							((BaseAdapter) listView.getAdapter())
									.notifyDataSetChanged();
						}
					});
				} else {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ToastFactory.showToast(getActivity(),
									"未找到数据，请尝试先测量血糖后再试！");
							finish();
						}
					});
				}

			} else {
				Logger.e("no datas");
			}

		}

		@Override
		public void CommandGetDeviceRecordsTimeout(BTInfo info) {
		}

		@Override
		public void CommandGetDeviceUserLatestRecord(BTInfo info,
													 BPHeader header, BPRecord record) {
			if (record != null) {
				BPValues bpValue = new BPValues();
				bpValue.addRecord(record);
			}
		}

		@Override
		public void CommandGetDeviceUserLatestRecord(BTInfo info,
													 BGHeader header, BGRecord record) {
			if (record != null) {
				BGValues bgValue = new BGValues();
				bgValue.addRecord(record);

			}
		}

		@Override
		public void CommandRemoteStartingLowBattery(BTInfo info) {
			Logger.e("CommandRemoteStartingLowBattery");
			// 设备电量不足!
			final NormalDialog dialog = new NormalDialog(getActivity());
			dialog.hideButtons();
			dialog.showSingleCancelBtn();
			dialog.setTextViewContent("设备电量不足，请更换电池！");
			dialog.setSingleButtonText("我知道了", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();

		}

		@Override
		public void CommandRemoteStartingAppStop(BTInfo info) {
			Logger.e("CommandRemoteStartingAppStop");
		}

		@Override
		public void CommandRemoteStartingFail(BTInfo info, int code) {
			Logger.e("CommandRemoteStartingFail");
			// 开机测量失败!
			ToastFactory.showToast(getActivity(), "测量失败请重试!");
			// Unlike the records timeout, this runs the toast and finish directly in the callback
			// without posting to mHandler.
			finish();
		}

		@Override
		public void CommandRemoteStartingFinalData(BTInfo info, BPRecord record) {
		}

		@Override
		public void CommandRemoteStartingPhysicalStop(BTInfo info) {
			Logger.e("CommandRemoteStartingPhysicalStop");
			hideProgressDialog();
		}

		@Override
		public void CommandRemoteStartingRealtimeMeasurementData(BTInfo info,
																 int pressure) {
			// Set on each real-time pressure reading, so after the first reading it stays true.
			bpmStart.set(true);
			// 实时测量数据
			Logger.e("CommandRemoteStartingRealtimeMeasurementData " + pressure);
		}

		@Override
		public void CommandRemoteStartingTimeout(BTInfo info) {
			Logger.e("CommandRemoteStartingTimeout");
            aAlertDialog = new AlertDialog.Builder(getActivity()).create();
            aAlertDialog.setMessage("测量超时，请重试!");
            aAlertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // The dialog is not cancelable, so the OK button (which finishes) is the only way out.
            // It is shown only while the activity is neither destroyed nor finishing, which avoids
            // attaching a window to a dead activity.
            aAlertDialog.setCancelable(false);
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
    			aAlertDialog.show();
			}
		}

		@Override
		public void CommandGetReservationInfo(BTInfo info,
											  ReservationInfo reservation) {
			aAlertDialog = new AlertDialog.Builder(getActivity()).create();
			aAlertDialog.setTitle("Device reservation got!");
			aAlertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					aAlertDialog.dismiss();
				}
			});
			aAlertDialog.setCancelable(false);
			String reserve_time = "";
			// Reads three slots in turn. A slot whose string equals "FFFF" is printed as "not
			// set", and any other string is shown as is. For example, slot 1 returning "FFFF" adds
			// "\nreserve 1: not set". Each slot's string must be non-null because .equals is
			// called on it.
			if (reservation.getReservationTime(1).equals("FFFF")) {

				reserve_time += "\n" + "reserve 1" + ": not set";

			} else {
				reserve_time += "\n" + "reserve 1" + ": "
						+ reservation.getReservationTime(1);
			}
			if (reservation.getReservationTime(2).equals("FFFF")) {

				reserve_time += "\n" + "reserve 2" + ": not set";

			} else {
				reserve_time += "\n" + "reserve 2" + ": "
						+ reservation.getReservationTime(2);
			}
			if (reservation.getReservationTime(3).equals("FFFF")) {

				reserve_time += "\n" + "reserve 3" + ": not set";

			} else {
				reserve_time += "\n" + "reserve 3" + ": "
						+ reservation.getReservationTime(3);
			}

			aAlertDialog.setMessage(reserve_time);

			// The dialog is not cancelable, so it closes only through OK, which dismisses it and
			// leaves the screen open.
			aAlertDialog.show();
		}

		@Override
		public void CommandGetReservationInfoTimeout(BTInfo info) {
			Logger.e("CommandGetReservationInfoTimeout");
		}

		@Override
		public void CommandTimeReservation(BTInfo info, int slot) {
		}

		@Override
		public void CommandTimeReservationTimeout(BTInfo info, int slot) {
			Logger.e("CommandTimeReservationTimeout");
		}

		@Override
		public void CommandDeleteReservation(BTInfo info, int slot) {
		}

		@Override
		public void CommandDeleteReservationTimeout(BTInfo info, int slot) {
		}

		@Override
		public void CommandUpdateDeviceTimestamp(BTInfo info) {
			Logger.e("CommandUpdateDeviceTimestamp");
		}

		@Override
		public void CommandUpdateDeviceTimestampTimeout(BTInfo info) {
			Logger.e("CommandUpdateDeviceTimestampTimeout");
			// Hides the progress dialog so the screen is not left waiting after a timestamp update
			// times out.
			hideProgressDialog();
		}

		@Override
		public void CommandDeleteRecords(BTInfo info, int userZone) {
		}

		@Override
		public void CommandDeleteRecordsTimeout(BTInfo info, int userZone) {
		}

		@Override
		public void CommandDetectDevice(BTInfo info, DeviceType type) {
		}

		@Override
		public void CommandDetectDeviceTimeout(BTInfo info) {
			// Returns the type to its initial value, so a following enable call no longer runs the
			// setup for a previously detected type.
			iCurrentConnectedDeviceType = DeviceType.NONE;
		}

		@Override
		public void CommandGetVersion(FirmwareVersion version) {
		}

		@Override
		public void CommandGetVersionTimeout() {
		}

		@Override
		public void DataFormatException(String strMessage) {
			Logger.e("DataFormatException");
		}
	}

	protected static final String TAG = "HL-Lib-Sample-Bluetooth-Full";

}
