/*
 * Shows and edits a person's profile: name, sex, birth date and height, plus a QR code built from
 * the person id with a logo in its centre. onCreate fills the labels from UserManager and sets up
 * two request proxies. It then posts a module query, and the reply decides which rows become
 * visible. Tapping a row opens a picker or the name editor. Sex, birth date and height changes all
 * go through the shared rq_update proxy, and only the matching success listener writes the new
 * value into UserManager and the labels. isCurrentUserMain decides whether the main user or a
 * family member is edited, through both the update URL and the id parameter.
 */
package com.hk1949.anycare.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.mine.bean.ModuleMineBean;
import com.hk1949.anycare.mine.bean.ModuleRqBean;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.DensityUtil;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.anycare.utils.PictureHelper;
import com.hk1949.anycare.utils.StringUtil;
import com.hk1949.anycare.widget.DatePickerPopWindow2;
import com.hk1949.anycare.widget.HeightNumberPickerPopWindow;
import com.hk1949.anycare.widget.SexPickerPopWindow;
import com.hk1949.anycare.widget.WriteInviteCodeDialog;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.request.JsonRequestProxy.JsonResponseListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 *      我的信息
 */

public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Source of every stored profile value and of the token; set in onCreate before initView reads
	 * from it.
	 */
	private UserManager mUserManager;
	private View rootView;
	
	private RelativeLayout layoutName;//姓名
	private RelativeLayout layoutSex;//性别
	private RelativeLayout layoutDate;//出生年月
	private RelativeLayout layoutHeight;//身高

	private TextView tvSex;
	private TextView tvDate;
	private TextView tvName;
	private TextView tvHeight;

	private JsonRequestProxy rq_module;//模块显示
	private JsonRequestProxy rq_update; //信息更新
	//年，月，日
	private DatePickerPopWindow2.DatePickBean dateBean;

	/**
	 * Used to turn dates into eight-digit year, month and day strings; chooseDate and initDatas
	 * rely on that fixed layout.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Height picked in chooseHeight, kept here until heightResponse applies it after the server
	 * accepts it.
	 */
	private int height = 0;
	/**
	 * Sex picked in chooseSex, held until sexResponse applies it on a successful reply.
	 */
	private String userSex;
	/**
	 * Text encoded in the QR code: "p_" followed by the person id.
	 */
	private String sRemarkId;

	private RelativeLayout layWriteInviteCode;
	private LinearLayout layoutMy2Code;

	private ImageView twoDimensionalCode;
	/**
	 * Half the side of the square logo drawn in the QR centre, so the logo is scaled to twice this
	 * value.
	 */
	private static final int IMAGE_HALFWIDTH = (int) DensityUtil.fromDpToPx(30);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		mUserManager = UserManager.getInstance(getActivity());
		initView();

		// initRQs must run before rqModule, because rqModule posts through rq_module, which
		// initRQs creates.
		initRQs();
		rqModule();

		// updateSex and updateHeight also store the value back into mUserManager through its
		// setMain methods when the current user is the main one, not only into the labels.
		updateSex(mUserManager.getSex());
		updateDate();
		// updateHeight blanks a height of 0 or below, as initView does.
		updateHeight(mUserManager.getHeight());

		setListeners();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		
		layoutHeight = (RelativeLayout) findViewById(R.id.layout_height);
		layoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
		layoutDate = (RelativeLayout) findViewById(R.id.layout_date);
		layoutName = (RelativeLayout) findViewById(R.id.layout_name);
		rootView = findViewById(R.id.layout_root);
		layWriteInviteCode = (RelativeLayout)findViewById(R.id.layWriteInviteCode);
		layoutMy2Code = (LinearLayout)findViewById(R.id.layout_my_2code);
		twoDimensionalCode = (ImageView)findViewById(R.id.two_dimensional_code);

		// Built here because generateTwoDimensionCode, called at the end of initView, encodes this
		// value.
		sRemarkId = "p_"+mUserManager.getPersonId();
		if (!StringUtil.isEmpty(mUserManager.getPersonName())) {
			tvName.setText(mUserManager.getPersonName());
		} else {
			tvName.setText("");
		}

		if (!isNull(mUserManager.getSex())) {
			tvSex.setText(mUserManager.getSex());
		} else {
			tvSex.setText("");
		}
		Logger.e("initView", "initView date==" +mUserManager.getDateOfBirth());
		if (!isNull(mUserManager.getDateOfBirth())) {
			tvDate.setText(mUserManager.getDateOfBirth());
		} else {
			tvDate.setText("");
		}
		Logger.e("lumi", "--height--" + mUserManager.getHeight());

		// A height of 0 or less is shown as an empty label rather than "0cm".
		if (mUserManager.getHeight() > 0) {
			tvHeight.setText(mUserManager.getHeight() + "cm");
		} else {
			tvHeight.setText("");
		}
		
		setTitle("我的资料");

		// An encoding failure is only printed, and the image view keeps whatever it showed before.
		try {
			twoDimensionalCode.setImageBitmap(generateTwoDimensionCode());
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the logo drawable, scales it to a square of IMAGE_HALFWIDTH * 2 on each side, and
	 * overlays it on the code for sRemarkId.
	 */
	private Bitmap generateTwoDimensionCode() throws WriterException {
		Bitmap logo = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_1)).getBitmap();
		logo = PictureHelper.zoomImage(logo, IMAGE_HALFWIDTH * 2, IMAGE_HALFWIDTH * 2);
		Logger.test("logo 宽 " + logo.getWidth() + " 高 " + logo.getWidth());
		return createTwoDimenCodeBitmap(sRemarkId, logo);
	}

	/**
	 * Encodes str as a QR matrix at the final pixel size and paints it into an ARGB bitmap. Pixels
	 * inside the centre square are copied from logo, and the rest are black for set modules and
	 * white otherwise. logo must be at least 2 * IMAGE_HALFWIDTH wide and high, or getPixel is
	 * asked for coordinates outside it.
	 */
	public Bitmap createTwoDimenCodeBitmap(String str, Bitmap logo) throws WriterException {
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放
		// 容错率设置
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// 指定纠错等级，纠错级别（L 7%、M 15%、Q 25%、H 30%）
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// 内容所使用编码
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 指定二维码的外边框（留白）宽度
		hints.put(EncodeHintType.MARGIN, 1);

		// Requesting the final size from the encoder avoids scaling the bitmap afterwards. High
		// error correction lets the code still scan with its centre covered by the logo.
		int w = (int) DensityUtil.fromDpToPx(300);// 指定生成图像宽高
		Logger.e("qtx orderCheck", " str "+str +" QR_CODE "+ BarcodeFormat.QR_CODE  +" length "+w + " hints "+hints);
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, w, w, hints);

		// The size is read back from the matrix instead of reusing w, so the pixel array always
		// matches what the encoder produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();

		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The bounds are strict. With halfW 300 and IMAGE_HALFWIDTH 60, x runs from 241 to
				// 359, so the logo column runs from 1 to 119, inside a 120-pixel logo.
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
					// The offset maps the centre square onto logo coordinates: x - halfW +
					// IMAGE_HALFWIDTH is 0 at the square's left edge.
					pixels[y * width + x] = logo.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
				} else {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
		}

		// The pixel array is laid out row by row with stride width, matching the index y * width +
		// x used above.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	private void initRQs() {

		String url;
		// The URL is fixed once here from the current user type, so rq_update always targets the
		// same endpoint for the life of the activity.
		if (mUserManager.isCurrentUserMain()) {
			url = URL.updatePersonInfo() + mUserManager.getToken();
		} else {
			url = URL.updateFamilyMemberInfo() + mUserManager.getToken();
		}
		rq_update = new JsonRequestProxy(url);
		

		String sUrlMoudleShow = URL.getModuleDisplay(mUserManager.getToken(getActivity()));
		rq_module = new JsonRequestProxy(getActivity(), sUrlMoudleShow);
		// Only onResult does work. A reply whose "result" is not "success" leaves the row
		// visibility unchanged.
		rq_module.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResponseSuccess(String message) {

			}

			@Override
			public void onResult(String result) {
				if ("success".equals(mDataParser.getValue(result, "result", String.class))) {
					String data = mDataParser.getValue(result, "data", String.class);
					ModuleMineBean moduleMineBean = mDataParser.parseObject(data, ModuleMineBean.class);
					// 按服务端配置显示对应的模块
					List<ModuleMineBean.ObjectListBean> objectList = moduleMineBean.getObjectList();
					if (objectList != null) {
						for (final ModuleMineBean.ObjectListBean objectListBean : objectList) {
							List<ModuleMineBean.ObjectListBean.DetailsBean> details = objectListBean.getDetails();
							if (details != null) {
								for (final ModuleMineBean.ObjectListBean.DetailsBean detail : details) {
									initLayout(detail);
								}
							}

						}
					}
				}
			}

			@Override
			public void onResponseLocal(String message) {

			}

			@Override
			public void onResponseError(String error) {

			}
		});
	}
	
	/**
	 * Asks the server which profile rows to show, posting a JSON body with group type "3"; the
	 * reply is handled by the listener set in initRQs.
	 */
	private void rqModule() {
		setLayoutGone();
		ModuleRqBean moduleRqBean = new ModuleRqBean();
		moduleRqBean.setGroupType("3");
		Gson gson = new Gson();
		gson.toJson(moduleRqBean);
		rq_module.post(gson.toJson(moduleRqBean));

	}

	private void setLayoutGone() {

	}

	/**
	 * Makes visible the row named by detailTypeDesc. "mobilephone" and any value not listed change
	 * nothing, and repeated entries just set VISIBLE again.
	 */
	private void initLayout(ModuleMineBean.ObjectListBean.DetailsBean detailsBean) {
		String detailTypeDesc = detailsBean.getDetailTypeDesc();
		switch (detailTypeDesc) {
			case "mobilephone":
				break;
			case "invitation_code":
				layWriteInviteCode.setVisibility(View.VISIBLE);
				break;
			case "name":
				layoutName.setVisibility(View.VISIBLE);
				break;
			case "sex":
				layoutSex.setVisibility(View.VISIBLE);
				break;
			case "birthday":
				layoutDate.setVisibility(View.VISIBLE);
				break;
			case "height":
				layoutHeight.setVisibility(View.VISIBLE);
				break;
			case "bar_code":
				layoutMy2Code.setVisibility(View.VISIBLE);
				break;
		}

	}

	/**
	 * Sets dateBean to today's year, month and day, then refreshes the birth date label from
	 * UserManager.
	 */
	private void initDatas() {
		dateBean = new DatePickerPopWindow2.DatePickBean();
		Logger.e("lumi", "initDatas birthDate "+mUserManager.getDateOfBirth());
		Date cDate = new Date();
		String startDate = sdf.format(cDate);
		// Relies on sdf's fixed layout: characters 0 to 4 are the year, 4 to 6 the month, and 6 to
		// 8 the day.
		int[] d = {Integer.valueOf(startDate.substring(0, 4)), Integer.valueOf(startDate.substring(4, 6)), Integer.valueOf(startDate.substring(6, 8))};
		dateBean.year = d[0];
		dateBean.month = d[1];
		dateBean.day = d[2];

		updateDate();
	}

	/**
	 * Sends the picked sex through the shared update proxy, with sexUpdate as the response
	 * handler.
	 */
	private void rqSex(String sex) {
		showProgressDialog();
		// Any request still in flight on rq_update is cancelled before its listener is replaced,
		// so only the latest update is answered.
		rq_update.cancel();
		userSex = sex;
		rq_update.setJsonResponseListener(sexUpdate);
		
		Map<String,String> params = new HashMap<String, String>();
		// The main user is identified by personIdNo and a family member by familyIdNo, matching
		// the URL chosen in initRQs.
		if (mUserManager.isCurrentUserMain()) {
			params.put("personIdNo", ""+mUserManager.getPersonId());
		} else {
			params.put("familyIdNo", ""+mUserManager.getCurrentUser().getFamilyIdNo());
		}
		
		params.put("sex", userSex);
		rq_update.post(params);
	}
	/**
	 * Sends the birth date as a millisecond timestamp string. birthUpdate later stores dateBean's
	 * time, not this string, so dateBean must still hold the picked date.
	 */
	private void rqBirth(String birth) {
		showProgressDialog();
		rq_update.cancel();
		rq_update.setJsonResponseListener(birthUpdate);
		
		Map<String,String> params = new HashMap<String, String>();
		if (mUserManager.isCurrentUserMain()) {
			params.put("personIdNo", ""+mUserManager.getPersonId());
		} else {
			params.put("familyIdNo", ""+mUserManager.getCurrentUser().getFamilyIdNo());
		}
		
		params.put("dateOfBirth", birth);
		rq_update.post(params);
	}
	
	/**
	 * Posts the height as a decimal string. heightUpdate then applies the height field, which
	 * chooseHeight set to the same value.
	 */
	private void rqHeight(int height) {
		showProgressDialog();
		rq_update.cancel();
		rq_update.setJsonResponseListener(heightUpdate);
		
		Map<String,String> params = new HashMap<String, String>();
		if (mUserManager.isCurrentUserMain()) {
			params.put("personIdNo", ""+mUserManager.getPersonId());
		} else {
			params.put("familyIdNo", ""+mUserManager.getCurrentUser().getFamilyIdNo());
		}
		
		params.put("height", ""+height);
		rq_update.post(params);
	}
	
	/**
	 * The QR row gets no click listener and only becomes visible through initLayout.
	 */
	private void setListeners() {
		layoutSex.setOnClickListener(this);
		layoutDate.setOnClickListener(this);
		layoutName.setOnClickListener(this);
		layoutHeight.setOnClickListener(this);
		layWriteInviteCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_sex:
				chooseSex();
				break;
			case R.id.layout_date:
				chooseDate();
				break;
			case R.id.layout_name:
				// Request code 1 ties this launch to the branch in onActivityResult.
				startActivityForResult(new Intent(getActivity(), UpdatePerInfoActivity.class), 1);
				break;
			case R.id.layout_height:
				chooseHeight();
				break;
			case R.id.layWriteInviteCode:
				writeInviteCode();
				break;
		}
	}

	private void writeInviteCode() {
		WriteInviteCodeDialog writeInviteCodeDialog = new WriteInviteCodeDialog(getActivity(), R.style.dialog_warn);
		writeInviteCodeDialog.show();
	}

	/**
	 * Opens a height picker limited to 50 to 250, dims the window to half opacity while it is
	 * open, and sends the chosen value on confirm.
	 */
	private void chooseHeight() {
		Logger.e("lumi", "--chooseHeight()- pop before-" +height+"///// -mUserManager-height-- "+ mUserManager.getHeight());
		int initHeight;
		// Only a negative stored height falls back to 160; any other value, including 0, is passed
		// to the picker as it is.
		if (mUserManager.getHeight() < 0) {
			initHeight = 160;
		} else {
			initHeight = mUserManager.getHeight();
		}

		final HeightNumberPickerPopWindow mPopWindow = new HeightNumberPickerPopWindow(getActivity(), initHeight, 50, 250);
		// Dimming is undone in onDismiss and again in both callbacks before they dismiss, so the
		// window returns to full opacity however the popup closes.
		LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				
			}
		});
		mPopWindow.setCallBack(new HeightNumberPickerPopWindow.Callback() {
			
			@Override
			public void yes() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				mPopWindow.dismiss();
				// The picked number is stored in the height field first, because heightResponse
				// reads that field, not the request.
				HeightNumberPickerPopWindow.NumberPickBean numberBean = mPopWindow.getNumber();
				height = numberBean.number;
				Logger.e("lumi", "--chooseHeight yes-height-" +height);
				rqHeight(height);
				
			}
			
			@Override
			public void cancel() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				mPopWindow.dismiss();
			}
		});
	}
	//选择出生年月
	private void chooseDate() {
		// Opens a date picker starting at the stored birth date, or at today when none is stored.
		String birth = mUserManager.getDateOfBirth();
		Logger.e("lumi", "chooseDate== " +mUserManager.getDateOfBirth());

		Calendar   calendar = Calendar.getInstance();
		String birthDate = "";
		if (!isNull(mUserManager.getDateOfBirth())) {
			// The stored birth date must be a decimal millisecond string; any other text makes
			// parseLong throw.
			long bir = Long.parseLong(birth);
			Date date = new Date(bir);
			calendar.setTime(date);
			Logger.e("not null");
		} else {
			long d = calendar.getTimeInMillis();
			Date date = new Date(d);
			calendar.setTime(date);
			Logger.e("is null");
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1. Month 3 and day 7 are padded to "03" and "07",
		// giving the same eight-digit layout as sdf.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		String resultYear = "" + year;

		String resultMonth = month < 10 ? "0" + month : "" + month;

		String resultDay = day < 10 ? "0" + day : "" + day;

		birthDate = resultYear + resultMonth + resultDay;

		String sDate = sdf.format(new Date());
		Logger.e("lumi", "birth== " +birth + "  sDate "+sDate + " birthDate== "+ birthDate);
		final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(),birthDate);
		LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				
			}
		});
		mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
			
			@Override
			public void yes() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				mPopWindow.dismiss();
				// dateBean is replaced here and read again in birthResponse, so it must not change
				// between the request and its reply.
				dateBean = mPopWindow.getCurrentTime();
				Date d = dateBean.getTime();
				long time = d.getTime();
				Logger.e("lumi", " 获取time "+time);
				// The birth date is stored locally once the server accepts it.
				rqBirth("" + time);
			}
			
			@Override
			public void cancel() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				mPopWindow.dismiss();
			}
		});
	}
	//更新出生年月
	protected void updateDate() {
		// Reads the stored millisecond string and shows it as year-month-day with zero padding, or
		// blanks the label when it is null-like or 0.
		String dateOfBirth = mUserManager.getDateOfBirth();
		Logger.e("lumi", "dateOfBirth== "+dateOfBirth);
		if (!isNull(dateOfBirth)) {
			long bir = Long.parseLong(dateOfBirth);
			// A stored value of "0" counts as no birth date, and the label is cleared.
			if (0 != bir) {
				Calendar calendar = Calendar.getInstance();
				Date date = new Date(bir);
				calendar.setTime(date);

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				String resultYear = "" + year;

				String resultMonth = month < 10 ? "0" + month : "" + month;

				String resultDay = day < 10 ? "0" + day : "" + day;

				tvDate.setText(resultYear + "-" + resultMonth + "-" + resultDay);
			}else {
				tvDate.setText("");
			}
		} else {
			tvDate.setText("");
		}

	}
	
	/**
	 * Also saves the value through setMainSex when the current user is the main one.
	 */
	private void updateSex(String sex) {
		tvSex.setText(sex);
		if (mUserManager.isCurrentUserMain()) {
			mUserManager.setMainSex(sex);
		}
		if (isNull(sex)) {
			tvSex.setText("");
		} else {
			tvSex.setText(sex);
		}
	}

	/**
	 * Writes to mUserManager even when height is 0 or less; only the label treats those values as
	 * blank.
	 */
	private void updateHeight(int height) {
		tvHeight.setText(height + "cm");
		if (mUserManager.isCurrentUserMain()) {
			mUserManager.setMainHeight(height);
		}
		if (height <= 0) {
			tvHeight.setText("");
		} else {
			tvHeight.setText(height + "cm");
		}
	}

	/**
	 * Shows the sex picker dimmed like the other pickers. The chosen sex is sent straight to the
	 * server, and the label changes only on success.
	 */
	private void chooseSex() {
		final SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());
		LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				
			}
		});
		mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
			
			@Override
			public void chooseSex(int choosedSex) {
				// Choice 1 maps to "男" and every other value maps to "女".
				String sex = choosedSex == 1 ? "男":"女";
				rqSex(sex);
				
			}
		});
	}

	/**
	 * Handles replies to rqSex. The progress dialog from rqSex is hidden on both success and
	 * error.
	 */
	JsonResponseListener sexUpdate = new JsonResponseListener() {

		@Override
		public void onResult(String message) {
			sexResponse(message);
		}
		
		private void sexResponse(String message) {
			hideProgressDialog();
			// getSuccess returns null when the reply does not report success, and that path shows
			// the failure toast.
			org.json.JSONObject result = JsonUtil.getSuccess(getActivity(), message);
			if (result != null) {
				ToastFactory.showToast(getActivity(), "更新成功");
				// userSex still holds the value sent by rqSex, as long as no newer sex pick has
				// run.
				updateSex(userSex);
			} else {
				ToastFactory.showToast(getActivity(), "更新失败");
			}
		}
		
		@Override
		public void onResponseSuccess(String message) {
		}
		
		@Override
		public void onResponseLocal(String message) {
		}
		
		@Override
		public void onResponseError(String error) {
			hideProgressDialog();
			ToastFactory.showToast(getActivity(), error);
		}
	};
	
	/**
	 * On success the picked date is stored for the current user and the label is reread from
	 * mUserManager.
	 */
	JsonResponseListener birthUpdate = new JsonResponseListener() {

		@Override
		public void onResult(String message) {
			birthResponse(message);
		}
		
		private void birthResponse(String message) {
			hideProgressDialog();
			org.json.JSONObject result = JsonUtil.getSuccess(getActivity(), message);
			if (result != null) {
				ToastFactory.showToast(getActivity(), "更新成功");
				if (mUserManager.isCurrentUserMain()) {
					// The main user's date goes through UserManager. A family member's date is set
					// on the current Person object only.
					mUserManager.setMainDateOfBirth(dateBean.getTime().getTime() + "");
				} else {
					mUserManager.getCurrentUser().setDateOfBirth(dateBean.getTime().getTime() + "");
				}
				updateDate();
			} else {
				ToastFactory.showToast(getActivity(), "更新失败");
			}
		}
		
		@Override
		public void onResponseSuccess(String message) {
		}
		
		@Override
		public void onResponseLocal(String message) {
		}
		
		@Override
		public void onResponseError(String error) {
			hideProgressDialog();
			ToastFactory.showToast(getActivity(), error);
		}
	};
	
	/**
	 * Handles replies to rqHeight. Here the work runs from onResponseSuccess, and onResult does
	 * nothing.
	 */
	JsonResponseListener heightUpdate = new JsonResponseListener() {

		@Override
		public void onResult(String message) {

		}
		
		// On success, applies the height field through updateHeight, which refreshes the label and
		// saves it for the main user.
		private void heightResponse(String message) {
			hideProgressDialog();
			org.json.JSONObject result = JsonUtil.getSuccess(getActivity(), message);
			if (result != null) {
				ToastFactory.showToast(getActivity(), "更新成功");
				updateHeight(height);
			} else {
				ToastFactory.showToast(getActivity(), "更新失败");
			}
		}
		
		@Override
		public void onResponseSuccess(String message) {
			heightResponse(message);
		}
		
		@Override
		public void onResponseLocal(String message) {
		}
		
		@Override
		public void onResponseError(String error) {
			hideProgressDialog();
			ToastFactory.showToast(getActivity(), error);
		}
	};

	/**
	 * Request code 1 matches the name editor started from onClick. The new name is written into
	 * the current user, and saved when that is the main user.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. Any other result, or a cancelled edit, leaves the name
		// unchanged.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// The editor returns the new name in the "name" extra, and the label is
					// updated before the Person object.
					String name = data.getStringExtra("name");
					tvName.setText(name);
					Person person = mUserManager.getCurrentUser();
					person.setPersonName(name);
					if (mUserManager.isCurrentUserMain()) {
						mUserManager.saveMainUser(person);
					}
				}
				break;
		}
	}
}
