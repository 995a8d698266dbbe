/*
 * Shows a full-screen dialog that cannot be cancelled, with the account's bound phone number
 * (middle digits hidden) and a customer-service note built from GarmeVikSDKBean.kefuQQ. All
 * displayed data is read from static GarmeVikSDKBean fields when onCreate runs, so those fields
 * must be set before the dialog is shown. The back, unbind and change controls each open another
 * GarmeVikShowUi screen and then dismiss this dialog. After the first layout pass the logo is
 * pulled up by half its own height.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GarmeVikActivityPhoneDetail extends Dialog {

	/**
	 * Kept as an Activity because the click handlers pass it to GarmeVikShowUi and the layout
	 * callback uses its runOnUiThread.
	 */
	private Activity sInstance;
	private Button changePhone, unbindPhone;
	private TextView tvService;
	private GarmeVikAutoScaleTextView tvAccount, tvPhoneNumber;
	ImageView btnBack;
	private ImageView imLogo;
	PercentRelativeLayout layout;
	/**
	 * Logo height in pixels, filled in only by the first global-layout callback and zero until
	 * then.
	 */
	int logoHeight;

	public GarmeVikActivityPhoneDetail(Context context) {
		super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
		// The cast requires an Activity context; any other Context makes the constructor throw
		// ClassCastException.
		this.sInstance = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_phone_detail"));
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setCancelable(false);//用户不能通过点击Dialog的边框区域或者按BACK按键来销毁本Dialog
		btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_back"));
		unbindPhone = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_unbind"));
		changePhone = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_change"));
		tvService = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_customer_service"));
		tvAccount=(GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_tvaccount"));
		tvPhoneNumber=(GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_tvphone"));
		layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

		btnBack.setOnClickListener(new backListener());
		unbindPhone.setOnClickListener(new unbindListener());
		changePhone.setOnClickListener(new changeListener());

		//服务中心
		String part1 = GarmeVikSDKBean.kefuQQ.substring(0, GarmeVikSDKBean.kefuQQ.indexOf("("));
		// Splits kefuQQ at its first '(': the text before it stays normal size and the bracketed
		// rest is wrapped in small tags, so "12345(9:00-18:00)" shows "12345" followed by a
		// smaller "(9:00-18:00)".
		String part2 = GarmeVikSDKBean.kefuQQ.substring(GarmeVikSDKBean.kefuQQ.indexOf("("));
		String content = part1 + "<font><small>" + part2 + "</small></font>";
		String serviceHtml = "如有其他咨询需求，请联系客服;" + "<br>" + content;
		Spanned serviceText;
		// From API 24 the overload taking flags is used; older releases only offer the
		// one-argument fromHtml, and legacy mode matches its parsing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			serviceText = Html.fromHtml(serviceHtml, Html.FROM_HTML_MODE_LEGACY);
		} else {
			serviceText = Html.fromHtml(serviceHtml);
		}
		// Only an 11-character number counts as bound; any other length, including empty, shows
		// the no-phone message and leaves tvAccount with whatever text the layout gave it.
		if (GarmeVikSDKBean.currentPhoneNumber.length() == 11) {
			tvService.setText(serviceText);
			tvAccount.setText("账号"+GarmeVikSDKBean.currentAccont+"已绑定手机号");
			// Characters 4 to 7 are masked; e.g. "13812345678" hides "2345" and shows
			// "1381****678".
			String maskedPhone = GarmeVikSDKBean.currentPhoneNumber.substring(0, 4) + "****" + GarmeVikSDKBean.currentPhoneNumber.substring(8);
			tvPhoneNumber.setText(maskedPhone);
		} else {
			tvService.setText("暂无绑定手机号");
			tvPhoneNumber.setText("");
		}

		imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id","garmevik_phone_logo"));
		ViewTreeObserver vto = imLogo.getViewTreeObserver();
		// The logo's height is zero before layout, so it is read in a global-layout callback that
		// removes itself first and therefore runs only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//noinspection deprecation
				imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				logoHeight = imLogo.getHeight();
				Log.d("XCC", "height =" + logoHeight);
				sInstance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 将logo上移自身高度的一半
						PercentRelativeLayout.MarginLayoutParams marginLayoutParams = (PercentRelativeLayout.MarginLayoutParams) imLogo
								.getLayoutParams();
						// A negative top margin of half the height lifts the logo, so a 120 px
						// logo gets -60 px; requestLayout on the parent makes the changed margin
						// take effect.
						marginLayoutParams.setMargins(0, -(logoHeight / 2), 0, 0);
						layout.requestLayout();
					}
				});
			}
		});

	}

	/**
	 * Opens the change-phone screen and then closes this dialog; the unbind and back listeners
	 * below follow the same open-then-dismiss order.
	 */
	private class changeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			GarmeVikShowUi.showChangePhone(sInstance);
			dismiss();
		}
	}


	private class unbindListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			GarmeVikShowUi.showUnbindPhone(sInstance);
			dismiss();
		}

	}

	/**
	 * Because the dialog ignores the system back key, this control is the way out, and it leads to
	 * the security screen rather than just closing.
	 */
	private class backListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			GarmeVikShowUi.showSecurityUI(sInstance);
			dismiss();
		}

	}
}
