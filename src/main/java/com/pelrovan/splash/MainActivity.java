/*
 * Shows a full-screen advert taken from one of two static sources: AdRepository when the launch
 * intent says "offline", otherwise AdConfig loaded from the named XML. The advert is drawn as a
 * decoded image, as a title-and-message panel, or as a web page. onCreate reads the launch extras,
 * loads the ad data, builds the whole view tree in code and attaches listener classes. Those
 * listeners call back into package-level methods such as start_intent, vis_buttons, install_result
 * and terminate. Both sources keep parallel lists read at their own selectedIndex, so every lookup
 * in a path must use the matching source. A display is recorded once the content view is set,
 * start_intent turns a click into an outside action or an APK download, and any failure while
 * building the screen closes the activity.
 */
package com.pelrovan.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.Dialog.AdDialog;
import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ConnectivityChecker;
import com.pelrovan.net.ErrorReporter;
import com.pelrovan.net.MarketChecker;
import com.pelrovan.net.OfflineReportStore;
import com.pelrovan.splash.offline.AdRepository;
import com.pelrovan.splash.offline.ClickStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MainActivity extends Activity {

	RelativeLayout relative;
	RelativeLayout scrollView, progressLayout;
	LinearLayout linear;
	TextView weight_txt, percent_txt;
	/**
	 * Offline_Online is compared with "offline" everywhere to choose between AdRepository and
	 * AdConfig; onCreate overwrites its default with the launch extra. View_Click is set to "View"
	 * or "Click" just before each AdEventTask is started.
	 */
	String xml_name = "", img_name = "", identity = "",
			Offline_Online = "offline", View_Click = "View";
	/**
	 * Becomes true when the sampled corner of an online image ad is dark, which switches the label
	 * to the light text colour.
	 */
	Boolean Back_Dark = false;
	ProgressBar bar;
	/**
	 * View_Mode is "1" after an image ad is built and "0" after a text panel; State equal to
	 * "Image" selects the bitmap branch in both paths.
	 */
	String View_Mode = "1", State = "";
	/**
	 * Overwritten in install_result with the ad's insist count and counted down as each
	 * UpdateChecker is scheduled.
	 */
	int insist_counter = 1;
	MarketChecker markets;
	/**
	 * True only for a web ad created without saved state; cleared by back on a plain web ad, and
	 * by onPause unless Clicked_on_WebView is set.
	 */
	Boolean First_WebView_Load = false;
	/**
	 * Static, so it survives recreation of the activity; onBackPressed resets it to -1 for plain
	 * web ads.
	 */
	static int webview_first_orientation = -1;
	Boolean Clicked_on_WebView = false;
	WebView webView;
	/**
	 * While true, onBackPressed swallows the back key; nothing in this class sets it to false.
	 */
	Boolean Back_Locked = true;
	/**
	 * Static and refreshed on every onCreate; pixel sizes are divided by it to turn them into text
	 * sizes.
	 */
	static float density = 1;
	/**
	 * Filled in onCreate from the longer screen edge, so text keeps the same size in either
	 * orientation.
	 */
	float textsize = 0, title_textsize = 0, msg_textsize = 0, button_textsize = 0;
	/**
	 * view_size is the side of the square spacer between the no and yes buttons, and btn_padding
	 * is the inner padding of every button.
	 */
	int view_size, btn_padding = 1;
	/**
	 * Delays in milliseconds: 30 seconds, 5 minutes and 60 minutes. install_result starts from
	 * index 1 and later multiplies index 2.
	 */
	int[] delay_install_insist = { 1000 * 30, 1000 * 60 * 5, 1000 * 60 * 60 };
	OfflineReportStore report_store;
	/**
	 * Records displays and clicks for online ads; report_store and offline_store are used only by
	 * the offline path.
	 */
	SplashViewStore store;
	/**
	 * Created only in the offline branch of onCreate, so it stays null when an online ad is shown.
	 */
	ClickStore offline_store;
	Button X_button;
	/**
	 * Assigned only when a download_install action starts; terminate marks it cancelled.
	 */
	ApkDownloadTask downloadTask;
	static long apk_size = 0;

	/**
	 * Builds the entire ad screen for the chosen source and ad type; the lint suppression covers
	 * the JavaScript enabled for web ads further down.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		density = getResources().getDisplayMetrics().density;
		// A missing extra yields null; a null State or Offline_Online then fails at its first
		// equals call and ends in the catch below.
		img_name = getIntent().getStringExtra("img_name");
		xml_name = getIntent().getStringExtra("xml_name");
		identity = getIntent().getStringExtra("identity");
		State = getIntent().getStringExtra("state");
		Offline_Online = getIntent().getStringExtra("online_offline");
		report_store = new OfflineReportStore(getApplicationContext());
		store = new SplashViewStore(getApplicationContext());
		// The instance is kept as adconfig for OfflineWebViewClient. init and then loadXml fill
		// the static lists before any lookup at AdConfig.selectedIndex.
		AdConfig adconfig = new AdConfig(this);
		AdConfig.init();
		AdConfig.loadXml(xml_name);
		// The new instance is not kept; the static lists read later come from clearLists followed
		// by loadAds.
		new AdRepository(this);
		AdRepository.clearLists();
		AdRepository.loadAds();
		// The installed markets found here are what applyMarketPackage works with in start_intent.
		markets = new MarketChecker();
		markets.listInstalledMarkets(this.getApplicationContext());
		// One drawable instance is set as the background of every button built below.
		GradientDrawable button_bg = new GradientDrawable();
		button_bg.setColor(0xFFEAEBD9);
		button_bg.setCornerRadius(5f);
		button_bg.setStroke(1, Color.BLACK);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int deviceWidth = getResources().getDisplayMetrics().widthPixels;
		int deviceHeigth = getResources().getDisplayMetrics().heightPixels;
		// make sure the width is the device's shorter edge and the height is
		// the longer edge
		if (deviceHeigth < deviceWidth) {
			// Example: a landscape 1920x1080 screen becomes width 1080 and height 1920, the same
			// values a portrait start gives.
			int temp = deviceHeigth;
			deviceHeigth = deviceWidth;
			deviceWidth = temp;
		}

		// The integer product is divided by 100 before the float division. With height 1920 and
		// density 3: 3*1920/100 = 57, then 57/3 = 19.0; the title gets 8*1920/100 = 153, then
		// 51.0.
		textsize = 3 * deviceHeigth / 100 / density;
		title_textsize = 8 * deviceHeigth / 100 / density;
		msg_textsize = 4 * deviceHeigth / 100 / density;
		button_textsize = 3 * deviceHeigth / 100 / density;

		// With the same numbers, view_size = round(19.0) = 19. btn_padding is 2*1920/100 = 38,
		// then 38/3 ≈ 12.67, which rounds to 13.
		view_size = (int) Math.round(3 * deviceHeigth / 100 / density);
		btn_padding = (int) Math.round(2 * deviceHeigth / 100 / density);

		// After the swap above this always ends up as the shorter edge; the online image label's
		// tap area is sized from it.
		int width_d = deviceHeigth;
		if (width_d > deviceWidth)
			width_d = deviceWidth;
		// Failures from bitmap loading, colour parsing, list lookups or a null extra all land in
		// the catch at the end, which reports the error and closes the screen.
		try {

			if (Offline_Online.equals("offline")) {

				// Built only on this branch; Offline_sendclickmessage and
				// Offline_senddisplaymessage depend on it.
				offline_store = new ClickStore(MainActivity.this);

				// scrollView is the root RelativeLayout and relative, centred inside it, holds the
				// ad. start_intent later adds progressLayout on top of scrollView.
				scrollView = new RelativeLayout(this.getApplicationContext());
				scrollView.setBackgroundColor(Color.parseColor("#000000"));
				RelativeLayout.LayoutParams mainViewParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				RelativeLayout.LayoutParams relativeViewParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				relativeViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
				relative = new RelativeLayout(this.getApplicationContext());

				relative.setLayoutParams(relativeViewParams);

				if (State.equals("Image")) {

					File sdCard = getFilesDir();
					// The path is joined by string concatenation, so AppUtils.offlineSplashDir is
					// appended directly after the files-dir path.
					File dir = new File(sdCard + AppUtils.offlineSplashDir);
					// Names that resolve outside dir raise IOException, which ends in the catch
					// below instead of opening the file.
					File file = resolveInside(dir, img_name);

					FileInputStream streamIn = new FileInputStream(file);

					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and half height; a 1600x1200 file
					// becomes an 800x600 bitmap, a quarter of the memory.
					options.inSampleSize = 2;
					options.inJustDecodeBounds = false;

					// decodeStream returns null for data it cannot decode; the getWidth call below
					// then throws and the catch closes the screen.
					Bitmap bitmap = BitmapFactory.decodeStream(streamIn, null,
							options);
					streamIn.close();

					// calculating the orientation of the image according to
					// whether its width is greater than its height or not
					int b_width = bitmap.getWidth();
					int b_height = bitmap.getHeight();

					// A square image counts as portrait; 800x600 turns to landscape and 600x800 to
					// portrait.
					if (b_height >= b_width) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					final RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					imageparams.addRule(RelativeLayout.CENTER_IN_PARENT);
					ImageView img = new ImageView(this.getApplicationContext());
					img.setLayoutParams(imageparams);
					img.setImageBitmap(bitmap);

					View_Mode = "1";

					relative.addView(img);

				} else {

					// A text ad with both title and message empty has nothing to show, so the
					// activity is asked to finish.
					if (AdRepository.titles.get(AdRepository.selectedIndex)
							.equals("")
							&& AdRepository.messages
									.get(AdRepository.selectedIndex).equals("")) {
						finish();
					}

					// Text panels are always portrait, which matches insideRel being sized as the
					// portrait width by height.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					final RelativeLayout insideRel = new RelativeLayout(
							this.getApplicationContext());
					insideRel.setGravity(Gravity.CENTER);

					final RelativeLayout.LayoutParams insideRelParams = new RelativeLayout.LayoutParams(
							deviceWidth, deviceHeigth);
					insideRelParams.addRule(RelativeLayout.CENTER_IN_PARENT,
							RelativeLayout.TRUE);

					// An empty colour string keeps the default background; any other value goes
					// through Color.parseColor, and a malformed one throws into the outer catch.
					if (!AdRepository.backColors
							.get(AdRepository.selectedIndex).equals("")) {

						insideRel.setBackgroundColor(Color
								.parseColor(AdRepository.backColors
										.get(AdRepository.selectedIndex)));
					}

					insideRel.setLayoutParams(insideRelParams);

					// v is an invisible 40x40 anchor at the panel centre: the title is placed
					// ABOVE it and the message BELOW it.
					final View v = new View(this.getApplicationContext());
					final RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(
							deviceWidth, (deviceHeigth / 10));
					imageparams.height = 40;
					imageparams.width = 40;
					v.setMinimumHeight((deviceHeigth) * 10 / 100);
					imageparams.addRule(RelativeLayout.CENTER_IN_PARENT,
							RelativeLayout.TRUE);
					v.setLayoutParams(imageparams);

					// The id lets the ABOVE and BELOW rules refer to v; it needs to be unique only
					// among insideRel's children.
					v.setId(1);

					String txt = AdRepository.titles
							.get(AdRepository.selectedIndex);
					final TextView textViewTitle = new TextView(
							this.getApplicationContext());
					RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					textViewTitle.setSingleLine(false);
					textViewTitle.setLineSpacing(1.0f, 1.2f);
					textParams1.addRule(RelativeLayout.ABOVE, v.getId());
					textParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);

					textViewTitle
							.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER);
					textViewTitle.setText(txt);
					// Example: a 1920 px edge gives 153 px, and dividing by density 3 gives 51.
					// setTextSize treats the value as scaled pixels.
					int title_font = (8 * (deviceHeigth)) / 100;
					textViewTitle.setTextSize((title_font) / density);
					String color_title = AdRepository.color1s
							.get(AdRepository.selectedIndex);
					// An empty colour keeps the TextView's default text colour.
					if (!color_title.equals("")) {
						textViewTitle.setTextColor(Color.parseColor(color_title));
					}
					// If Font.ttf is absent from the assets the exception is ignored and the
					// default typeface stays.
					try {
						Typeface font = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						textViewTitle.setTypeface(font);
					} catch (Exception e) {
					}
					textViewTitle.setLayoutParams(textParams1);

					String txt_name = AdRepository.messages
							.get(AdRepository.selectedIndex);

					final TextView textView2 = new TextView(
							this.getApplicationContext());
					RelativeLayout.LayoutParams textParams3 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					textView2.setSingleLine(false);
					textView2.setLineSpacing(1.0f, 1.2f);
					textParams3.addRule(RelativeLayout.BELOW, v.getId());
					textParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);

					textView2
							.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER);
					textView2.setText(txt_name);
					int title_font2 = (4 * (deviceHeigth)) / 100;
					textView2.setTextSize((title_font2) / density);
					String color_mesage = AdRepository.color2s
							.get(AdRepository.selectedIndex);
					if (!color_mesage.equals("")) {
						textView2.setTextColor(Color.parseColor(color_mesage));
					}

					try {
						Typeface font = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						textView2.setTypeface(font);

					} catch (Exception e) {
					}
					textView2.setLayoutParams(textParams3);

					try {
						Typeface font = Typeface.createFromAsset(getAssets(),
								"Font.ttf");
						textViewTitle.setTypeface(font);
						textView2.setTypeface(font);
					} catch (Exception e) {
					}
					// v is added with imageparams explicitly, so its CENTER_IN_PARENT rule and
					// size apply.
					insideRel.addView(v, imageparams);
					insideRel.addView(textView2);
					insideRel.addView(textViewTitle);

					View_Mode = "0";
					relative.addView(insideRel);
				}

				// linear is the bottom row holding no, spacer and yes; it is attached only when
				// the ad has no close button.
				linear = new LinearLayout(this.getApplicationContext());
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				linear.setGravity(Gravity.CENTER);
				linear.setOrientation(LinearLayout.HORIZONTAL);
				layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layout.addRule(RelativeLayout.LEFT_OF);
				linear.setLayoutParams(layout);

				// Create two buttons with certain layout
				View line = new View(this.getApplicationContext());
				// The square spacer of view_size pixels separates the no and yes buttons.
				RelativeLayout.LayoutParams line_layout = new RelativeLayout.LayoutParams(
						view_size, view_size);
				line_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				line_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				line.setLayoutParams(line_layout);
				final Button Btn_yes = new Button(
						this.getApplicationContext());

				RelativeLayout.LayoutParams Btn_yesParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels and do not scale with density.
				Btn_yesParams.setMargins(5, 5, 10, 10);
				Btn_yesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				Btn_yes.setBackgroundDrawable(button_bg);
				Btn_yes.setTextColor(Color.parseColor("#000000"));
				Btn_yes.setText(AdRepository.yesButtons
						.get(AdRepository.selectedIndex));
				Btn_yes.setTextSize(button_textsize);
				Btn_yes.setTypeface(null, Typeface.BOLD);
				Btn_yes.setPadding(btn_padding, btn_padding,
						btn_padding, btn_padding);
				Btn_yes.setLayoutParams(Btn_yesParams);
				Btn_yes.setGravity(Gravity.CENTER);

				final Button Btn_no = new Button(
						this.getApplicationContext());

				RelativeLayout.LayoutParams Btn_noParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Btn_noParams.setMargins(10, 5, 5, 10);
				Btn_noParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				Btn_no.setBackgroundDrawable(button_bg);
				Btn_no.setTextColor(Color.parseColor("#000000"));
				Btn_no.setTextSize(button_textsize);
				Btn_no.setTypeface(null, Typeface.BOLD);
				Btn_no.setPadding(btn_padding, btn_padding,
						btn_padding, btn_padding);

				Btn_no.setText(AdRepository.noButtons
						.get(AdRepository.selectedIndex));
				Btn_no.setLayoutParams(Btn_noParams);
				Btn_no.setGravity(Gravity.CENTER);

				// Create the X button and set its layout and default
				// background value
				RelativeLayout.LayoutParams Btn_X_no = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The X button sits at the top right on a half-transparent black background with
				// half-transparent white text.
				Btn_X_no.setMargins(10, 5, 5, 10);
				Btn_X_no.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				Btn_X_no.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				X_button = new Button(this.getApplicationContext());
				X_button.setBackgroundColor(Color.parseColor("#80000000"));
				X_button.setTextColor(Color.parseColor("#80ffffff"));
				X_button.setText("X");
				X_button.setLayoutParams(Btn_X_no);
				X_button.setGravity(Gravity.CENTER);

				// LL spans the bottom of the download overlay and centres its single download
				// button.
				LinearLayout LL = new LinearLayout(this.getApplicationContext());
				RelativeLayout.LayoutParams LL_layout = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LL_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				LL.setGravity(Gravity.CENTER);
				LL.setLayoutParams(LL_layout);

				// Set buttons with the same specificariton
				final Button Btn_download = new Button(
						this.getApplicationContext());

				RelativeLayout.LayoutParams Btn_downloadParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Btn_downloadParams.setMargins(10, 10, 10, 10);
				Btn_downloadParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

				Btn_download.setBackgroundDrawable(button_bg);
				Btn_download.setTextColor(Color.parseColor("#000000"));
				Btn_download.setText("دانلود در پس زمینه");
				Btn_download.setTextSize(button_textsize);
				Btn_download.setTypeface(null, Typeface.BOLD);
				Btn_download.setPadding(btn_padding, btn_padding, btn_padding,
						btn_padding);
				Btn_downloadParams.setMargins(10, 10, 40, 40);
				Btn_download.setGravity(Gravity.CENTER);
				Btn_download.setLayoutParams(Btn_yesParams);

				// Set OnClick listener for download buttons on the panel layout
				// instead
				Btn_download.setOnClickListener(new OfflineDownloadClickListener(this));

				// Set X_no button with its OnClick listener
				final Button BtnX_no = new Button(this.getApplicationContext());

				RelativeLayout.LayoutParams BtnX_noParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				BtnX_noParams.setMargins(10, 5, 5, 10);
				BtnX_noParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				BtnX_noParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				BtnX_no.setBackgroundColor(Color.parseColor("#80000000"));
				BtnX_no.setTextColor(Color.parseColor("#80ffffff"));
				BtnX_no.setText("X");
				BtnX_no.setLayoutParams(Btn_X_no);
				BtnX_no.setGravity(Gravity.CENTER);

				LL.addView(Btn_download);
				BtnX_no.setOnClickListener(new OfflineCloseClickListener(this));

				// the download panel, as the online ads have it
				progressLayout = new RelativeLayout(this.getApplicationContext());
				// The overlay is a half-transparent grey sheet that covers the screen. It is built
				// now but becomes visible only when start_intent adds it to scrollView.
				progressLayout.setBackgroundColor(Color.parseColor("#80595757"));
				progressLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// The horizontal style gives a determinate bar for download progress; it is
				// created with the activity context rather than the application context.
				bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
				RelativeLayout.LayoutParams bar_layout = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				bar_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
				bar.setLayoutParams(bar_layout);
				weight_txt = new TextView(this.getApplicationContext());
				weight_txt.setTextColor(Color.parseColor("#FFFFFF"));
				percent_txt = new TextView(this.getApplicationContext());
				percent_txt.setTextColor(Color.parseColor("#FFFFFF"));
				RelativeLayout.LayoutParams percent_layout = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				percent_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				percent_txt.setLayoutParams(percent_layout);
				progressLayout.addView(bar);
				progressLayout.addView(LL);
				progressLayout.addView(percent_txt);
				progressLayout.addView(weight_txt);
				progressLayout.addView(BtnX_no);

				// With a close button, the whole ad is one tap target plus an X. Without one, the
				// no/yes row is shown instead.
				if (AdRepository.showCloseButtons
						.get(AdRepository.selectedIndex)) {

					relative.addView(X_button);
					scrollView.addView(relative);

					// The content view is set before the display is recorded, so a record is made
					// only once the ad is actually on screen.
					setContentView(scrollView);

					// AdRepository.noAds suppresses the display record for offline ads.
					if (!AdRepository.noAds) {
						Offline_senddisplaymessage();
					}
					// Both the X button and a tap on the ad area get their own listener classes,
					// which call back into this activity.
					X_button.setOnClickListener(new OfflineXClickListener(this));

					relative.setOnClickListener(new OfflineLayoutClickListener(this));

				} else {
					// The row reads left to right: no, spacer, yes.
					linear.addView(Btn_no);
					linear.addView(line);
					linear.addView(Btn_yes);
					relative.addView(linear);
					scrollView.addView(relative);

					setContentView(scrollView);

					if (!AdRepository.noAds) {
						Offline_senddisplaymessage();
					}

					Btn_no.setOnClickListener(new OfflineButton1ClickListener(this));
					Btn_yes.setOnClickListener(new OfflineButtonClickListener(this));
				}

			} else {

				// The image type covers both image and text ads online; State chooses between
				// them.
				if (AdConfig.adTypes.get(AdConfig.selectedIndex).equals(
						AppUtils.typeImage)) {

					scrollView = new RelativeLayout(this.getApplicationContext());
					scrollView.setBackgroundColor(Color.parseColor("#000000"));
					RelativeLayout.LayoutParams mainViewParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					RelativeLayout.LayoutParams relativeViewParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					relativeViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
							RelativeLayout.TRUE);
					relative = new RelativeLayout(this.getApplicationContext());

					relative.setLayoutParams(relativeViewParams);

					// Label overlaid on the bottom left of the ad
					final TextView label = new TextView(
							this.getApplicationContext());
					RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					labelParams.setMargins(20, 0, 0, 20);
					label.setLayoutParams(labelParams);

					label.setText(AdConfig.labels
							.get(AdConfig.selectedIndex));

					// line is an invisible tap target at the bottom left, a quarter by a seventh
					// of the shorter edge: 1080 gives 270x154 px.
					final View line = new View(this.getApplicationContext());
					RelativeLayout.LayoutParams linelabelParam = new RelativeLayout.LayoutParams(
							width_d / 4, width_d / 7);

					linelabelParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					linelabelParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					line.setLayoutParams(linelabelParam);

					// Online images are read directly from the files directory, with no offline
					// sub-folder.
					if (State.equals("Image")) { // image ad

						File sdCard = this.getFilesDir();
						// As in the offline path, a name that resolves outside the files directory
						// throws and closes the screen through the catch.
						File file = resolveInside(sdCard, img_name);

						FileInputStream streamIn = new FileInputStream(file);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						options.inJustDecodeBounds = false;

						Bitmap bitmap = BitmapFactory.decodeStream(streamIn,
								null, options);
						streamIn.close();

						// calculating the orientation of the image according to
						// whether its width is greater than its height or not
						int b_width = bitmap.getWidth();
						int b_height = bitmap.getHeight();

						if (b_height >= b_width) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}

						final RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						imageparams.addRule(RelativeLayout.CENTER_IN_PARENT);
						ImageView img = new ImageView(
								this.getApplicationContext());
						img.setLayoutParams(imageparams);
						img.setImageBitmap(bitmap);
						// Decide whether to apply white or black font for the
						// label by analyzing brightness of the ad image
						Boolean dark = isDark(bitmap);
						if (dark)
							Back_Dark = true;

						if (Back_Dark)
							label.setTextColor(Color.parseColor("#eaebd9"));
						else
							label.setTextColor(Color.parseColor("#000000"));

						View_Mode = "1";

						relative.addView(img);

					} else {

						// A text ad with neither a title nor a message has nothing to show, so the
						// activity is asked to finish.
						if (AdConfig.titles.get(AdConfig.selectedIndex).equals(
								"")
								&& AdConfig.messages
										.get(AdConfig.selectedIndex).equals(
												"")) {
							finish(); // If both message and title are empty so
										// we cancel the activity because no ad
										// was found
						}
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

						final RelativeLayout insideRel = new RelativeLayout(
								this.getApplicationContext());
						insideRel.setGravity(Gravity.CENTER);

						final RelativeLayout.LayoutParams insideRelParams = new RelativeLayout.LayoutParams(
								deviceWidth, deviceHeigth);
						insideRelParams.addRule(RelativeLayout.CENTER_IN_PARENT,
								RelativeLayout.TRUE);

						// Same rule as offline: an empty string keeps the default background, and
						// a malformed colour throws into the catch.
						if (!AdConfig.backColors.get(AdConfig.selectedIndex)
								.equals("")) {

							insideRel.setBackgroundColor(Color
									.parseColor(AdConfig.backColors
											.get(AdConfig.selectedIndex)));
						}

						insideRel.setLayoutParams(insideRelParams);

						final View v = new View(this.getApplicationContext());
						final RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(
								deviceWidth, (deviceHeigth / 10));
						imageparams.height = 40;
						imageparams.width = 40;
						v.setMinimumHeight((deviceHeigth) * 10 / 100);
						imageparams.addRule(RelativeLayout.CENTER_IN_PARENT,
								RelativeLayout.TRUE);
						v.setLayoutParams(imageparams);

						v.setId(1);

						String txt = AdConfig.titles
								.get(AdConfig.selectedIndex);
						final TextView textViewTitle = new TextView(
								this.getApplicationContext());
						RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						textViewTitle.setSingleLine(false);
						textViewTitle.setLineSpacing(1.0f, 1.2f);
						textParams1.addRule(RelativeLayout.ABOVE, v.getId());
						textParams1
								.addRule(RelativeLayout.CENTER_HORIZONTAL);

						textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER);
						textViewTitle.setText(txt);
						int title_font = (8 * (deviceHeigth)) / 100;
						textViewTitle.setTextSize((title_font) / density);
						String color_title = AdConfig.color1s
								.get(AdConfig.selectedIndex);
						if (!color_title.equals("")) {
							textViewTitle.setTextColor(Color
									.parseColor(color_title));
						}
						try {
							Typeface font = Typeface.createFromAsset(
									getAssets(), "Font.ttf");
							textViewTitle.setTypeface(font);
						} catch (Exception e) {
						}
						textViewTitle.setLayoutParams(textParams1);

						String txt_name = AdConfig.messages
								.get(AdConfig.selectedIndex);

						final TextView textView2 = new TextView(
								this.getApplicationContext());
						RelativeLayout.LayoutParams textParams3 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						textView2.setSingleLine(false);
						textView2.setLineSpacing(1.0f, 1.2f);
						textParams3.addRule(RelativeLayout.BELOW, v.getId());
						textParams3
								.addRule(RelativeLayout.CENTER_HORIZONTAL);

						textView2.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER);
						textView2.setText(txt_name);
						int title_font2 = (4 * (deviceHeigth)) / 100;
						textView2.setTextSize((title_font2) / density);
						String color_mesage = AdConfig.color2s
								.get(AdConfig.selectedIndex);
						if (!color_mesage.equals("")) {
							textView2.setTextColor(Color
									.parseColor(color_mesage));
						}

						try {
							Typeface font = Typeface.createFromAsset(
									getAssets(), "Font.ttf");
							textView2.setTypeface(font);

						} catch (Exception e) {
						}
						textView2.setLayoutParams(textParams3);

						try {
							Typeface font = Typeface.createFromAsset(
									getAssets(), "Font.ttf");
							textViewTitle.setTypeface(font);
							textView2.setTypeface(font);
						} catch (Exception e) {
						}
						insideRel.addView(v, imageparams);
						insideRel.addView(textView2);
						insideRel.addView(textViewTitle);
						// For text ads the label reuses the message colour when one is given.
						if (!AdConfig.color2s.get(AdConfig.selectedIndex)
								.equals("")) {
							label.setTextColor(Color.parseColor(AdConfig.color2s
									.get(AdConfig.selectedIndex)));
						}
						View_Mode = "0";
						relative.addView(insideRel);
					}

					// Built the same way as the offline row, and attached only in the branch
					// without a close button.
					linear = new LinearLayout(this.getApplicationContext());
					RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					linear.setGravity(Gravity.CENTER);
					linear.setOrientation(LinearLayout.HORIZONTAL);
					layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layout.addRule(RelativeLayout.LEFT_OF);
					linear.setLayoutParams(layout);

					// Create two buttons with certain layout
					View line_normal = new View(this.getApplicationContext());
					RelativeLayout.LayoutParams linnel_normal = new RelativeLayout.LayoutParams(
							view_size, view_size);
					linnel_normal.addRule(RelativeLayout.CENTER_HORIZONTAL);
					linnel_normal.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					line_normal.setLayoutParams(linnel_normal);
					final Button Btn_yes_normal = new Button(
							this.getApplicationContext());

					RelativeLayout.LayoutParams Btn_yes_normalParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					Btn_yes_normalParams.setMargins(5, 5, 10, 10);
					Btn_yes_normalParams
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					Btn_yes_normal.setBackgroundDrawable(button_bg);
					Btn_yes_normal.setTextColor(Color
							.parseColor("#000000"));
					Btn_yes_normal.setTextSize(button_textsize);
					Btn_yes_normal.setTypeface(null, Typeface.BOLD);
					Btn_yes_normal.setPadding(btn_padding, btn_padding,
							btn_padding, btn_padding);

					Btn_yes_normal
							.setText(AdConfig.yesButtons
									.get(AdConfig.selectedIndex));
					Btn_yes_normal
							.setLayoutParams(Btn_yes_normalParams);
					Btn_yes_normal.setGravity(Gravity.CENTER);

					final Button Btn_no_normal = new Button(
							this.getApplicationContext());

					RelativeLayout.LayoutParams Btn_no_normalParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					Btn_no_normalParams.setMargins(10, 5, 5, 10);
					Btn_no_normal.setTextSize(button_textsize);
					Btn_no_normal.setTypeface(null, Typeface.BOLD);
					Btn_no_normal.setPadding(btn_padding, btn_padding,
							btn_padding, btn_padding);
					Btn_no_normalParams
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					Btn_no_normal.setBackgroundDrawable(button_bg);
					Btn_no_normal.setTextColor(Color
							.parseColor("#000000"));
					Btn_no_normal
							.setText(AdConfig.noButtons
									.get(AdConfig.selectedIndex));
					Btn_no_normal
							.setLayoutParams(Btn_no_normalParams);
					Btn_no_normal.setGravity(Gravity.CENTER);

					// Create the X button and set its layout and default
					// background value
					RelativeLayout.LayoutParams Btn_X_normal = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					Btn_X_normal.setMargins(10, 5, 5, 10);
					Btn_X_normal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					Btn_X_normal.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					X_button = new Button(this.getApplicationContext());
					X_button.setBackgroundColor(Color.parseColor("#80000000"));
					X_button.setTextColor(Color.parseColor("#80ffffff"));
					X_button.setText("X");
					X_button.setLayoutParams(Btn_X_normal);
					X_button.setGravity(Gravity.CENTER);

					// The online download overlay also carries a caption under the bar and
					// counters above it.
					progressLayout = new RelativeLayout(this.getApplicationContext());

					RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					progressLayoutParams
							.addRule(RelativeLayout.CENTER_IN_PARENT);
					progressLayout.setBackgroundColor(Color
							.parseColor("#80595757"));
					progressLayout.setLayoutParams(progressLayoutParams);

					bar = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
					// The id anchors weight_txt and percent_txt ABOVE the bar and Txt_exp BELOW
					// it.
					bar.setId(1);

					RelativeLayout.LayoutParams bar_layout = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					bar_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
					bar_layout.setMargins(10, 10, 40, 40);
					bar.setLayoutParams(bar_layout);

					TextView Txt_exp = new TextView(this.getApplicationContext());
					Txt_exp.setText("در حال دانلود ...");

					RelativeLayout.LayoutParams expantion_layout = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					expantion_layout.addRule(RelativeLayout.BELOW,
							bar.getId());
					expantion_layout
							.addRule(RelativeLayout.CENTER_HORIZONTAL);
					Txt_exp.setTextColor(Color.parseColor("#FFFFFF"));
					Txt_exp.setTextSize(textsize);
					expantion_layout.setMargins(10, 40, 40, 10);
					Txt_exp.setLayoutParams(expantion_layout);

					weight_txt = new TextView(this.getApplicationContext());
					// Placeholder values shown until the download reports progress.
					weight_txt.setText(String.format("%d KB/ %d KB", 0, 0));
					RelativeLayout.LayoutParams weight_layout = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					weight_layout.addRule(RelativeLayout.ABOVE,
							bar.getId());
					weight_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					weight_txt.setTextColor(Color.parseColor("#FFFFFF"));
					weight_txt.setTextSize(textsize);
					weight_layout.setMargins(20, 20, 20, 20);
					weight_txt.setLayoutParams(weight_layout);

					percent_txt = new TextView(this.getApplicationContext());
					percent_txt.setText(String.format("%d", 0)+"%");
					RelativeLayout.LayoutParams percent_layout = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					percent_layout.addRule(RelativeLayout.ABOVE,
							bar.getId());
					percent_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					percent_txt.setTextColor(Color.parseColor("#FFFFFF"));
					percent_txt.setTextSize(textsize);
					percent_layout.setMargins(20, 20, 20, 20);
					percent_txt.setLayoutParams(percent_layout);

					LinearLayout LL_normal = new LinearLayout(
							this.getApplicationContext());
					RelativeLayout.LayoutParams LL_normal_Params = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					LL_normal_Params
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					LL_normal.setGravity(Gravity.CENTER);
					LL_normal.setLayoutParams(LL_normal_Params);

					// Set buttons with the same specificariton
					final Button Btn_download_normal_LL = new Button(
							this.getApplicationContext());

					RelativeLayout.LayoutParams Btn_download_normal_LL_Params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					Btn_download_normal_LL_Params.setMargins(10, 10, 10, 10);
					Btn_download_normal_LL_Params
							.addRule(RelativeLayout.CENTER_HORIZONTAL);

					Btn_download_normal_LL.setBackgroundDrawable(button_bg);
					Btn_download_normal_LL.setTextColor(Color
							.parseColor("#000000"));
					Btn_download_normal_LL.setText("دانلود در پس زمینه");
					Btn_download_normal_LL.setTextSize(button_textsize);
					Btn_download_normal_LL.setTypeface(null, Typeface.BOLD);
					Btn_download_normal_LL.setPadding(btn_padding, btn_padding,
							btn_padding, btn_padding);
					Btn_download_normal_LL_Params
							.setMargins(10, 10, 40, 40);
					Btn_download_normal_LL.setGravity(Gravity.CENTER);
					// The download button takes the yes button's params, so it is aligned to the
					// bottom of the overlay.
					Btn_download_normal_LL.setLayoutParams(Btn_yes_normalParams);

					// Set OnClick listener for download buttons on the
					// panel layout instead
					Btn_download_normal_LL.setOnClickListener(new OnlineDownloadClickListener(this));


					// Set X_no button with its OnClick listener
					final Button BtnX_no = new Button(this.getApplicationContext());

					RelativeLayout.LayoutParams BtnX_noParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					BtnX_noParams.setMargins(10, 5, 5, 10);
					BtnX_noParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					BtnX_noParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					BtnX_no.setBackgroundColor(Color.parseColor("#80000000"));
					BtnX_no.setTextColor(Color.parseColor("#80ffffff"));
					BtnX_no.setText("X");
					BtnX_no.setLayoutParams(Btn_X_normal);
					BtnX_no.setGravity(Gravity.CENTER);

					LL_normal.addView(Btn_download_normal_LL);

					progressLayout.addView(bar);
					progressLayout.addView(LL_normal);
					progressLayout.addView(percent_txt);
					progressLayout.addView(weight_txt);
					progressLayout.addView(BtnX_no);
					progressLayout.addView(Txt_exp);

					// Closing goes through OnlineCloseClickListener, which receives this activity.
					BtnX_no.setOnClickListener(new OnlineCloseClickListener(this));

					if (AdConfig.adTypes.get(AdConfig.selectedIndex).equals(
							AppUtils.typeImage)) {

						// The label and its tap area are added on top of the ad picture or panel.
						relative.addView(line);
						relative.addView(label);

					}

					// The same choice as offline: X plus a tappable ad area, or the no/yes row.
					if (AdConfig.showCloseButtons
							.get(AdConfig.selectedIndex)) {

						relative.addView(X_button);
						scrollView.addView(relative);

						setContentView(scrollView);

						// For online ads, AdConfig.trackingDisabled suppresses both the local
						// record and the AdEventTask.
						if (!AdConfig.trackingDisabled) {
							senddisplaymessage();
						}

						X_button.setOnClickListener(new OnlineXClickListener(this));

						relative.setOnClickListener(new OnlineLayoutClickListener(this));

					} else {
						linear.addView(Btn_no_normal);
						linear.addView(line_normal);
						linear.addView(Btn_yes_normal);
						relative.addView(linear);
						scrollView.addView(relative);

						setContentView(scrollView);

						if (!AdConfig.trackingDisabled) {
							senddisplaymessage();
						}

						Btn_no_normal.setOnClickListener(new OnlineButton1ClickListener(this));
						Btn_yes_normal.setOnClickListener(new OnlineButtonClickListener(this));
						// The label and its corner tap area get click handlers only when the
						// button row is used.
						label.setOnClickListener(new OnlineLabelClickListener(this));
						line.setOnClickListener(new OnlineImageClickListener(this));
					}

				}

				else if (AdConfig.adTypes.get(AdConfig.selectedIndex).equals(
						AppUtils.typeWebview)
						|| AdConfig.adTypes.get(AdConfig.selectedIndex).equals(
								AppUtils.typeWebviewStayIn)
						|| AdConfig.adTypes.get(AdConfig.selectedIndex).equals(
								AppUtils.typeWebviewGoOut)) {

					// A web ad without a target cannot be acted on, so the activity is asked to
					// finish.
					if (AdConfig.targets.get(AdConfig.selectedIndex).equals(""))
						finish();

					First_WebView_Load = false;

					// A null bundle means a fresh start rather than a recreation.
					if (savedInstanceState == null) {
						First_WebView_Load = true;
					}

					RelativeLayout InsideRel_normalWeb = new RelativeLayout(
							this.getApplicationContext());
					RelativeLayout.LayoutParams InsideRel_normalParamsWeb = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					InsideRel_normalWeb
							.setLayoutParams(InsideRel_normalParamsWeb);

					// The page loaded here comes from urls, while start_intent acts on targets.
					String url = AdConfig.urls.get(AdConfig.selectedIndex);

					// A spinner centred over the page; it is handed to OfflineWebViewClient below.
					final ProgressBar bar_webview = new ProgressBar(this.getApplicationContext());

					RelativeLayout.LayoutParams bar_webviewParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					bar_webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					bar_webview.setLayoutParams(bar_webviewParams);

					webView = new WebView(this.getApplicationContext());

					RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					webView.setLayoutParams(webViewParams);

					InsideRel_normalWeb.addView(webView);
					InsideRel_normalWeb.addView(bar_webview);

					// Set buttons with the same specificariton

					if (AdConfig.adTypes.get(AdConfig.selectedIndex).equals(
							AppUtils.typeWebviewStayIn)
							|| AdConfig.adTypes.get(AdConfig.selectedIndex)
									.equals(AppUtils.typeWebviewGoOut)) {
						linear = new LinearLayout(this.getApplicationContext());
						RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						linear.setGravity(Gravity.CENTER);
						linear.setOrientation(LinearLayout.HORIZONTAL);
						layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
						layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						layout.addRule(RelativeLayout.LEFT_OF);
						linear.setLayoutParams(layout);

						// Create two buttons with certain layout
						final View View_normal = new View(
								this.getApplicationContext());
						RelativeLayout.LayoutParams View_normal_Params = new RelativeLayout.LayoutParams(
								view_size, view_size);
						View_normal_Params
								.addRule(RelativeLayout.CENTER_HORIZONTAL);
						View_normal_Params
								.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						View_normal.setLayoutParams(View_normal_Params);
						final Button Btn_yes_normal = new Button(
								this.getApplicationContext());

						RelativeLayout.LayoutParams Btn_yes_normalParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						Btn_yes_normalParams.setMargins(5, 5, 10, 10);
						Btn_yes_normalParams
								.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						Btn_yes_normal.setBackgroundDrawable(button_bg);
						Btn_yes_normal
								.setTextColor(Color.parseColor("#000000"));
						Btn_yes_normal.setTextSize(button_textsize);
						Btn_yes_normal.setTypeface(null, Typeface.BOLD);
						Btn_yes_normal.setPadding(btn_padding,
								btn_padding, btn_padding, btn_padding);
						Btn_yes_normal
								.setText(AdConfig.yesButtons
										.get(AdConfig.selectedIndex));
						Btn_yes_normal
								.setLayoutParams(Btn_yes_normalParams);
						Btn_yes_normal.setGravity(Gravity.CENTER);

						final Button Btn_no_normal = new Button(
								this.getApplicationContext());

						RelativeLayout.LayoutParams Btn_no_normalParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						Btn_no_normalParams.setMargins(10, 5, 5, 10);
						Btn_no_normalParams
								.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						Btn_no_normal.setBackgroundDrawable(button_bg);
						Btn_no_normal.setTextColor(Color
								.parseColor("#000000"));
						Btn_no_normal.setTextSize(button_textsize);
						Btn_no_normal.setTypeface(null, Typeface.BOLD);
						Btn_no_normal.setPadding(btn_padding,
								btn_padding, btn_padding, btn_padding);
						Btn_no_normal
								.setText(AdConfig.noButtons
										.get(AdConfig.selectedIndex));
						Btn_no_normal
								.setLayoutParams(Btn_no_normalParams);
						Btn_no_normal
								.setGravity(Gravity.CENTER);

						// Create the X button and set its layout and default
						// background value
						RelativeLayout.LayoutParams Btn_X_normal = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						Btn_X_normal.setMargins(10, 5, 5, 10);
						Btn_X_normal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						Btn_X_normal.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						X_button = new Button(this.getApplicationContext());
						X_button.setBackgroundColor(Color
								.parseColor("#80000000"));
						X_button.setTextColor(Color.parseColor("#80ffffff"));
						X_button.setText("X");
						X_button.setLayoutParams(Btn_X_normal);
						X_button.setGravity(Gravity.CENTER);

						if (AdConfig.showCloseButtons
								.get(AdConfig.selectedIndex)) {

							// In this mode the X button stays visible from the start, and a tap on
							// the container has its own listener.
							InsideRel_normalWeb.addView(X_button);
							X_button.setOnClickListener(new WebXClickListener(this));
							InsideRel_normalWeb.setOnClickListener(new WebLayoutClickListener(this));

						} else {
							linear.addView(Btn_no_normal);
							linear.addView(View_normal);
							linear.addView(Btn_yes_normal);
							InsideRel_normalWeb.addView(linear);
							// The row and the X button stay hidden until vis_buttons is called.
							invis_buttons();
							Btn_no_normal.setOnClickListener(new WebButton1ClickListener(this));
							Btn_yes_normal.setOnClickListener(new WebButtonClickListener(this));
						}
					}
					setContentView(InsideRel_normalWeb);

					// Without a connection there is nothing to load, so the activity is asked to
					// finish.
					ConnectivityChecker cc = new ConnectivityChecker();
					Boolean isConn = cc
							.isConnected(this.getApplicationContext());

					if (isConn) {
						// On a fresh start the URL is loaded and the settings are applied; on
						// recreation the saved bundle is passed to restoreState instead.
						if (savedInstanceState == null) {

							webView.loadUrl(url);
							webView.getSettings().setLoadsImagesAutomatically(
									true);
							webView.getSettings().getDefaultTextEncodingName();
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings().setAllowFileAccess(true);
							webView.getSettings().setDomStorageEnabled(true);
							webView.getSettings().setAllowFileAccess(true);
							webView.setVerticalScrollBarEnabled(true);
							webView.setLongClickable(true);

						} else {
							webView.restoreState(savedInstanceState);
						}
					} else {
						finish();
					}

					// The client receives the spinner and the AdConfig instance, which it can use
					// while the page loads.
					webView
							.setWebViewClient(new OfflineWebViewClient(this, bar_webview,adconfig));

				} else
					finish();

			}
		} catch (Exception e) {
			ErrorReporter err = new ErrorReporter(this.getApplicationContext());
			// The report carries an action tag, the exception text and a source tag.
			String[] s = { "display", e.toString() + "", "Splash" };

			if (!AdConfig.trackingDisabled) {
				// From Honeycomb on, execute() runs tasks one at a time; the thread pool lets the
				// report run alongside other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					err.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
				} else {
					err.execute(s);
				}
			}
			// Any failure while building the screen closes it, whether or not a report was sent.
			this.finish();
			e.printStackTrace();
		}
	}
	
	/**
	 * Both paths are made canonical, so "." and ".." segments and symlinks are resolved before the
	 * check. Example: base /data/files with name "../x" resolves to /data/x and throws. A null
	 * name makes the File constructor throw.
	 */
	private static File resolveInside(File dir, String name) throws IOException {
		File base = dir.getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		// The trailing separator stops a sibling such as /data/files2 from passing as inside
		// /data/files, and it rejects a name that resolves to the base itself.
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Both fields must already be built; the only caller is the web buttons branch, which creates
	 * both first.
	 */
	final void invis_buttons() {
		linear.setVisibility(View.INVISIBLE);
		X_button.setVisibility(View.INVISIBLE);
	}

	/**
	 * In a plain web ad neither linear nor X_button is created, so the null access is absorbed by
	 * the empty catch.
	 */
	final void vis_buttons() {
		try {

			linear.setVisibility(View.VISIBLE);
			X_button.setVisibility(View.VISIBLE);

		} catch (Exception e) {

		}

	}
	
	/**
	 * Runs the ad's target action for the chosen source, then records the click. An early return
	 * for an empty target skips the record, and any exception is only logged.
	 */
	final void start_intent() {

		try {

			String targettype = "";
			// The offline path reads intentTypes, intents and defaultTexts from AdRepository.
			if (Offline_Online.equals("offline")) {

				targettype = AdRepository.intentTypes
						.get(AdRepository.selectedIndex);

				// If the user should be presented with a dialog action first
				// before running the intent/target behind the ad, we show the
				// dialog
				if (AdRepository.hasDialogs
						.get(AdRepository.selectedIndex)) {
					// Fixes the index once so every argument of the dialog comes from the same ad.
					int index = AdRepository.selectedIndex;
					AdDialog dialog = new AdDialog(
							this,
							AdRepository.adIds
									.get(index),
							AdRepository.dialogMessages
									.get(index),
							AdRepository.dialogTitles
									.get(index),
							AdRepository.dialogYesTexts
									.get(index),
							AdRepository.dialogNoTexts
									.get(index),
							AdRepository.dialogBackColors
									.get(index),
							AdRepository.dialogColor1s
									.get(index),
							AdRepository.dialogColor2s
									.get(index),
							AdRepository.intents.get(index),
							AdRepository.intentTypes
									.get(index), identity,
							AdRepository.defaultTexts
									.get(index));
					dialog.show();
				} else {

					// Else, we check the intent type and work accordingly
					switch (targettype) {
					case "view":
						if (AdRepository.intents.get(AdRepository.selectedIndex)
								.equals(""))
							return;
						// target is a market or a URL
						Intent[] intentUrl = new Intent[1];
						intentUrl[0] = new Intent(Intent.ACTION_VIEW);
						// The intent is passed in a one-element array and element 0 is what gets
						// started, so any change the call makes to that slot takes effect. The
						// returned string becomes the data URI.
						intentUrl[0].setData(Uri.parse(markets.applyMarketPackage( intentUrl,AdRepository.intents.get(AdRepository.selectedIndex))));
						startActivity(intentUrl[0]);
						finish();

						break;
					case "video":
						// Type is video so we pass the URI of the video directly
						Intent intent2 = new Intent(Intent.ACTION_VIEW);
						intent2.setDataAndType(Uri
								.parse(AdRepository.intents.get(AdRepository.selectedIndex)),
								"video/*");
						startActivity(intent2);
						finish();
						break;

					case "call":
						// Type is call so we add the number to the tel prefix
						Intent intent3 = new Intent(Intent.ACTION_VIEW);
						// Example: a target of "12345" becomes tel:12345, which opens the dialler
						// without placing the call.
						intent3.setData(Uri.parse("tel:" + AdRepository.intents.get(AdRepository.selectedIndex)));
						startActivity(intent3);
						finish();
						break;

					case "sms":
						// We add the SMS message and number to the Intent action
						Intent intent4 = new Intent(Intent.ACTION_VIEW);
						// The SMS app reads the recipient from "address" and the prefilled text
						// from "sms_body".
						intent4.setType("vnd.android-dir/mms-sms");
						intent4.putExtra("address",AdRepository.intents.get(AdRepository.selectedIndex));
						intent4.putExtra("sms_body",AdRepository.defaultTexts.get(AdRepository.selectedIndex));
						startActivity(intent4);
						finish();
						break;

					case "email":
						// We add the subject and text of the email to the intent
						Intent intent5 = new Intent(Intent.ACTION_SEND);
						intent5.setType("text/html");
						intent5.putExtra(Intent.EXTRA_EMAIL,new String[] { AdRepository.intents.get(AdRepository.selectedIndex) });
						// Example: default text "Hi" + separator + "Body" gives subject "Hi" and
						// body "Body". Text without the separator has no segment 1, so the catch
						// sends both fields empty.
						String subject = "", body = "";
						// the default text holds the subject and the message
						String[] segments = null;
						try {
							segments = AdRepository.defaultTexts
									.get(AdRepository.selectedIndex)
									.split(AppUtils.separator);
							subject = segments[0];
							body = segments[1];
							intent5.putExtra(Intent.EXTRA_SUBJECT, subject);
							intent5.putExtra(Intent.EXTRA_TEXT, body);
						} catch (Exception e) {
							intent5.putExtra(Intent.EXTRA_SUBJECT, "");
							intent5.putExtra(Intent.EXTRA_TEXT, "");
						}
						startActivity(Intent.createChooser(intent5, "Send Email"));
						finish();
						break;
					case "edit":
						Intent intent6 = new Intent(android.content.Intent.ACTION_EDIT);
						intent6.setData(Uri.parse(AdRepository.intents.get(AdRepository.selectedIndex)));
						// The data is set before the empty check, but returning here still skips
						// starting the intent and recording the click.
						if (AdRepository.intents.get(AdRepository.selectedIndex).equals(""))
							return;

						startActivity(intent6);
						finish();
						break;
					case "download_install":

						// Shows the download overlay over the ad and hides the no/yes row while
						// ApkDownloadTask fetches the URL.
						scrollView.addView(progressLayout);
						linear.setVisibility(View.INVISIBLE);

						// Start the downloading of the file
						downloadTask = new ApkDownloadTask(this);
						downloadTask.setContext(this);
						String[] s = { AdRepository.intents
								.get(AdRepository.selectedIndex) };
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
						} else {
							downloadTask.execute(s);
						}
						break;
					}
				}

				// Reached after the dialog, after every action case and after an unknown type.
				Offline_sendclickmessage();
			} else {

				// The online path uses targets and dialogDefaultTexts where the offline path uses
				// intents and defaultTexts.
				if (AdConfig.hasDialogs
						.get(AdConfig.selectedIndex)) {
					int index = AdConfig.selectedIndex;
					AdDialog dialog = new AdDialog(
							this,
							AdConfig.adIds
									.get(index),
							AdConfig.dialogMessages
									.get(index),
							AdConfig.dialogTitles
									.get(index),
							AdConfig.dialogYesTexts
									.get(index),
							AdConfig.dialogNoTexts
									.get(index),
							AdConfig.dialogBackColors
									.get(index),
							AdConfig.dialogColor1s
									.get(index),
							AdConfig.dialogColor2s
									.get(index),
							AdConfig.targets
									.get(index),
							AdConfig.intentTypes
									.get(index),
							identity,
							AdConfig.dialogDefaultTexts
									.get(index));
					dialog.show();
				} else {
					targettype = AdConfig.intentTypes
							.get(AdConfig.selectedIndex);
					switch (targettype) {
					case "view":
						if (AdConfig.targets.get(AdConfig.selectedIndex).equals(
								""))
							return;

						// A stay-in web ad opens the target inside its own WebView and keeps the
						// activity open.
						if (AdConfig.adTypes.get(AdConfig.selectedIndex)
								.equals(AppUtils.typeWebviewStayIn)) {
							webView.loadUrl(AdConfig.targets
									.get(AdConfig.selectedIndex));
						} else {
							// target is a market or a URL
							Intent[] intent = new Intent[1];
							intent[0] = new Intent(Intent.ACTION_VIEW);
							intent[0].setData(Uri.parse(markets.applyMarketPackage(intent,
									AdConfig.targets.get(AdConfig.selectedIndex))));
							startActivity(intent[0]);
							finish();
						}
						break;
					case "video":
						// Type is video so we pass the URI of the video directly
						Intent intent2 = new Intent(Intent.ACTION_VIEW);
						intent2.setDataAndType(Uri
								.parse(AdConfig.targets.get(AdConfig.selectedIndex)),
								"video/*");
						startActivity(intent2);
						finish();
						break;

					case "call":
						// Type is call so we add the number to the tel prefix
						Intent intent3 = new Intent(Intent.ACTION_VIEW);
						intent3.setData(Uri.parse("tel:" + AdConfig.targets.get(AdConfig.selectedIndex)));
						startActivity(intent3);
						finish();
						break;

					case "sms":
						// We add the SMS message and number to the Intent action
						Intent intent4 = new Intent(Intent.ACTION_VIEW);
						intent4.setType("vnd.android-dir/mms-sms");
						intent4.putExtra("address", AdConfig.targets.get(AdConfig.selectedIndex));
						// The SMS body comes from dialogDefaultTexts.
						intent4.putExtra("sms_body", AdConfig.dialogDefaultTexts.get(AdConfig.selectedIndex));
						startActivity(intent4);
						finish();
						break;

					case "email":
						// We add the subject and text of the email to the intent
						Intent intent5 = new Intent(Intent.ACTION_SEND);
						intent5.setType("text/html");
						intent5.putExtra(Intent.EXTRA_EMAIL,new String[] { AdConfig.targets.get(AdConfig.selectedIndex) });
						String subject = "", body = "";
						// the default text holds the subject and the message
						String[] segments = null;
						try {
							segments = AdConfig.dialogDefaultTexts.get(AdConfig.selectedIndex).split(AppUtils.separator);
							subject = segments[0];
							body = segments[1];
							intent5.putExtra(Intent.EXTRA_SUBJECT, subject);
							intent5.putExtra(Intent.EXTRA_TEXT, body);
						} catch (Exception e) {
							intent5.putExtra(Intent.EXTRA_SUBJECT, "");
							intent5.putExtra(Intent.EXTRA_TEXT, "");
						}

						startActivity(Intent.createChooser(intent5,	"Send Email"));
						finish();

						break;

					case "edit":
						Intent intent6 = new Intent(android.content.Intent.ACTION_EDIT);
						intent6.setData(Uri.parse(AdConfig.targets.get(AdConfig.selectedIndex)));

						if (AdConfig.targets.get(AdConfig.selectedIndex)
								.equals(""))
							return;

						startActivity(intent6);
						finish();

						break;

					case "download_install":

						scrollView.addView(progressLayout);
						linear.setVisibility(View.INVISIBLE);

						// Start the downloading of the file
						downloadTask = new ApkDownloadTask(this);
						downloadTask.setContext(this);
						String[] s = { AdConfig.targets.get(AdConfig.selectedIndex) };
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
						} else {
							downloadTask.execute(s);
						}
						break;
					}

				}

				// Reached after the dialog and after every case that does not return early.
				sendclickmessage();

			}

		} catch (Exception e) {
			// The activity stays open after a failed action.
			Log.d("intent exception", e + "");
		}
	}

	private void View_Explicit(String package_name) {

		Intent i = new Intent();
		ComponentName cn = new ComponentName("the.package.name",
				"com.bla.ble.bli.SomeActivity");
		i.setComponent(cn);
		startActivity(i);
	}

	/**
	 * Opens the ad's visit URL only when its enabled flag is true; the intent is built in both
	 * cases.
	 */
	final void goToVisitsaz() {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(AdConfig.visitUrls
				.get(AdConfig.selectedIndex)));
		if (AdConfig.enabled.get(AdConfig.selectedIndex)) {

			startActivity(intent);
		}

	}

	/**
	 * Shows the ad's toast and records the click against the selected offline ad id in both
	 * offline stores.
	 */
	private void Offline_sendclickmessage() {
		AppUtils.showToast(this,
				AdRepository.toasts.get(AdRepository.selectedIndex));
		offline_store.recordView(AdRepository.adIds
				.get(AdRepository.selectedIndex));

		report_store.recordClick(AdRepository.adIds
				.get(AdRepository.selectedIndex));
	}

	/**
	 * Shows the click toast, records locally, then sends the event with View_Click set to "Click".
	 */
	final void sendclickmessage() {
		AppUtils.showToast(this,
				AdConfig.clickToasts.get(AdConfig.selectedIndex));

		store.recordView(AdConfig.adIds.get(AdConfig.selectedIndex));

		View_Click = "Click";
		AdEventTask task = new AdEventTask(this, this.getApplicationContext(),
				AdConfig.adIds.get(AdConfig.selectedIndex));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}
	}

	/**
	 * Records the display of the selected offline ad in both stores; no toast and no network task.
	 */
	private void Offline_senddisplaymessage() {

		offline_store.recordClick(AdRepository.adIds
				.get(AdRepository.selectedIndex));

		report_store.recordView(AdRepository.adIds
				.get(AdRepository.selectedIndex));
	}

	/**
	 * Records the display locally and sends an AdEventTask with View_Click set to "View".
	 */
	final void senddisplaymessage() {

		store.recordClick(AdConfig.adIds.get(AdConfig.selectedIndex));

		View_Click = "View";
		AdEventTask task = new AdEventTask(this, this.getApplicationContext(),
				AdConfig.adIds.get(AdConfig.selectedIndex));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}
	}

	/**
	 * Maps the current mobile network type to a short label; the context passed in must supply the
	 * telephony service.
	 */
	public String get_network(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String networkproviderName;

		int networkType = tm.getNetworkType();

		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkproviderName = "1xRTT";
			break;

		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkproviderName = "CDMA";
			break;

		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkproviderName = "EDGE";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkproviderName = "EVDO rev. 0";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkproviderName = "EVDO rev. A";
			break;

		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkproviderName = "GPRS";
			break;

		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkproviderName = "HSDPA";
			break;

		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkproviderName = "HSPA";
			break;

		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkproviderName = "HSUPA";
			break;

		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkproviderName = "UMTS";
			break;

		case TelephonyManager.NETWORK_TYPE_EHRPD:
			networkproviderName = "eHRPD";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			networkproviderName = "EVDO rev. B";
			break;

		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkproviderName = "HSPA+";
			break;

		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkproviderName = "iDen";
			break;

		case TelephonyManager.NETWORK_TYPE_LTE:
			networkproviderName = "LTE";
			break;

		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkproviderName = "Unknown";
			break;

		// Any type not listed above, newer ones included, gives an empty string rather than
		// "Unknown".
		default:
			networkproviderName = "";
			break;

		}
		return networkproviderName;

	}

	/**
	 * Decides whether a light label is needed by measuring the luma of a single pixel near the
	 * bottom-right corner, where the label area ends.
	 */
	private Boolean isDark(Bitmap bitmap) {

		double R = 0;
		double G = 0;
		double B = 0;

		int adjusted_width = 10;
		int adjusted_height = 10;

		int detected_width = bitmap.getWidth();
		int detected_height = bitmap.getHeight();

		// Example: an 800x600 bitmap is sampled at x=790, y=590. A bitmap under 10 px on a side
		// gives a negative coordinate, and getPixel throws.
		adjusted_width = detected_width - adjusted_width;
		adjusted_height = detected_height - adjusted_height;

		// sample the pixel 10px in from the bottom right corner
		for (int y = adjusted_height; y < adjusted_height + 1; y++) {
			for (int x = adjusted_width; x < adjusted_width + 1; x++) {

				int pixel = bitmap.getPixel(x, y);

				// The weights sum to 1, so brightness runs from 0 to 255. A pixel of (100,100,100)
				// gives 29.9+58.7+11.4 = 100, below 150, so it counts as dark.
				R += Color.red(pixel) * 0.299;
				G += Color.green(pixel) * 0.587;
				B += Color.blue(pixel) * 0.114;
			}
		}

		double brightness = R + G + B;

		if (brightness < 150)
			return true;

		return false;
	}

	/**
	 * For a plain web ad, back first stops loading and resets the web flags. The activity closes
	 * only if Back_Locked is false.
	 */
	@Override
	public void onBackPressed() {
		if (!Offline_Online.equals("offline")) {
			if (AdConfig.adTypes.get(AdConfig.selectedIndex).equals(
					AppUtils.typeWebview)) {

				webview_first_orientation = -1;
				First_WebView_Load = false;
				webView.stopLoading();
			}
		}
		if (!Back_Locked) {
			super.onBackPressed();
		}
	}

	/**
	 * Leaving the screen clears the first-load flag unless the user has tapped into the web view.
	 */
	@Override
	protected void onPause() {
		if (!Clicked_on_WebView)
			First_WebView_Load = false;

		super.onPause();
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed; the
	 * argument is a package name.
	 */
	public boolean isAppInstalled(String uri) {
		PackageManager pm = this.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getApplicationInfo(uri, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Status "3" schedules repeated install reminders and closes the screen; any other status is
	 * sent on through AdImpressionTask.
	 */
	final void install_result(String status) {

		if (status.equals("3")) {
			// The count is stored as text; a non-numeric value throws NumberFormatException out of
			// this method.
			insist_counter = Integer
					.parseInt(AdConfig.insistCounts.get(AdConfig.selectedIndex));
			int interval = 1;
			int delay_time = delay_install_insist[interval];
			// Trace with a count of 3: the first reminder is at 300000 ms (5 min), the second at
			// 3600000*1 and the third at 3600000*2. A count of 0 skips the loop.
			while (insist_counter != 0) {
				UpdateChecker update = new UpdateChecker(this, insist_counter,
						delay_time);
				update.scheduleUpdateCheck();
				insist_counter--;
				delay_time = delay_install_insist[2] * interval;
				interval++;
				// 3600000*interval passes Integer.MAX_VALUE once interval reaches 597 and turns
				// negative, which ends the loop.
				if (delay_time < 0)
					break;
			}
			this.finish();
		} else {

			// The status string is the task's only argument.
			AdImpressionTask task = new AdImpressionTask(this,
					this.getApplicationContext());
			String[] s = { status };
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
			} else {
				task.execute(s);
			}
		}
	}

	/**
	 * Starts SplashAgain with the same image, XML, identity and state extras. The counter is
	 * decremented first, so tryAgain(3) sends 2.
	 */
	final void tryAgain(int counter) {

		Intent i = new Intent(this, SplashAgain.class);
		i.putExtra("img_name", img_name);
		i.putExtra("xml_name", xml_name);
		i.putExtra("identity", identity);
		i.putExtra("conter", --counter);
		i.putExtra("state", State);
		this.startActivity(i);
	}

	/**
	 * Asks whether to leave while a download runs. The positive button goes to CancelYesListener
	 * and the negative one to CancelNoListener.
	 */
	public void cancelDialog() {
		GradientDrawable button_bg = new GradientDrawable();
		button_bg.setColor(0xFFEAEBD9);
		button_bg.setCornerRadius(5f);
		button_bg.setStroke(1, Color.BLACK);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.this);
		String message = "آیا تمایل به خروج دارید؟";
		LinearLayout inside_layout = new LinearLayout(this);
		LinearLayout.LayoutParams inside_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		inside_layout.setOrientation(LinearLayout.VERTICAL);
		inside_layout.setBackgroundColor(Color.parseColor("#074755"));
		inside_layout.setLayoutParams(inside_layoutParams);
		inside_layout.setGravity(Gravity.CLIP_VERTICAL);
		inside_layout.setPadding(2, 2, 2, 2);

		TextView Txt_Dialog_Title = new TextView(this);
		Txt_Dialog_Title.setText(message);
		Txt_Dialog_Title.setPadding(40, 40, 40, 40);
		Txt_Dialog_Title.setGravity(Gravity.CENTER);
		Txt_Dialog_Title.setTextSize(textsize);

		// The body is an empty coloured layout, so the title and buttons carry all the content.
		builder.setView(inside_layout);
		builder.setTitle(message);
		// The custom TextView replaces the plain title set on the line above.
		builder.setCustomTitle(Txt_Dialog_Title);
		builder.setPositiveButton("بله", new CancelYesListener(this))
				.setNegativeButton("ادامه دانلود در پس زمینه ", new CancelNoListener(this));
		builder.show();

	}

	/**
	 * Flags the running download as cancelled before finishing. When no download has started,
	 * downloadTask is null and the empty catch absorbs the error.
	 */
	final void terminate() {
		try {
			downloadTask.cancelled = true;
		} catch (Exception e) {
		}
		finish();
	}

}
