/*
 * Hosts the game: onCreate sets GameScreen as the content, overlays a banner container at the
 * bottom, and prepares the info page, the connectivity manager and the interstitial ad. Billing
 * starts only when onLoadingFinished calls initBilling, and results return through
 * onActivityResult and the listener objects held here. Public fields such as isWaiting,
 * billingState, retryTask and the Handlers are state that other game classes read and write to
 * coordinate these flows. The feedback form temporarily replaces gameView as the content view, and
 * onClick puts it back.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.cymevan.engine.app.BaseActivity;
import jp.co.cymevan.nekoatsume.billing.BillingHelper;
import jp.co.cymevan.nekoatsume.billing.ConsumeFinishedListener;
import jp.co.cymevan.nekoatsume.billing.PurchaseFinishedListener;

public class GActivity extends BaseActivity implements View.OnClickListener {
	public GameScreen gameView ;
	public String inputText;
	/**
	 * Set while text input, a billing query or a purchase is outstanding; onActivityResult, the
	 * billing listeners and onClick clear it, and ItemTable.waitForResult returns -1 until they
	 * do.
	 */
	public boolean isWaiting;
	public BillingHelper billingClient;
	/**
	 * Set to -1 while a billing request is pending, 1 after a successful purchase and 2 after a
	 * failed one, by ItemTable, PurchaseTask and PurchaseResultListener.
	 */
	public int billingState;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * activity, which is the main thread, so tasks posted to these Handlers run on the UI thread.
	 */
	public Handler uiHandler = new Handler();
	public Handler bannerHandler = new Handler();
	public Handler postHandler = new Handler();
	
	/**
	 * The single billing task currently posted on postHandler; ItemTable.cancelCallback removes it
	 * and nulls it before a new one is posted.
	 */
	public Runnable retryTask = null;
	public Runnable pendingTask;
	public Runnable closeTask;
	public Runnable dialogTask;

	public String nickname;
	public String feedbackTitle, feedbackText;
	public int feedbackHint;
	public String feedbackName = "";
	public String feedbackMessage = "";
	public InfoPageLoader infoPage;
	TextView countLabel;
	
	//ad related
	private AdView adView;
	public AdRequest adRequest;
	public LinearLayout adContainer;
	public ConnectivityManager connectivityManager;
	private boolean useDeviceHash = false;
	public int feedbackLimit;
	public boolean isSending;
	public Handler closeHandler = new Handler();
	// The watch-an-ad flow: showAdTask shows the ad on closeHandler; adClosed is set when it closes.
	public Runnable showAdTask;
	public boolean adClosed;
	// The banner switch task posted on bannerHandler.
	public Runnable bannerTask;
	public boolean waitingInput;
	/**
	 * MD5 of the device's ANDROID_ID, formatted as 32 uppercase hex digits. BigInteger(1, …) keeps
	 * the value non-negative and %032X pads with leading zeros, so a digest whose first byte is
	 * 0x0A still gives 32 characters.
	 */
	private String deviceHash(Context ctx) {
		String androidId = Settings.Secure.getString(ctx.getContentResolver(),
        Settings.Secure.ANDROID_ID);
		String digest;
		try {
		    // 1) マイダイジェストクラスを作ります
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    // 2) バイナリ出力に与えます
		    md.update(androidId.getBytes(), 0, androidId.length());
		    // 3) ダイジェスト値を出力します。これが求めるハッシュ値です。
		    digest = String.format("%032X", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			// Fallback when MD5 is unavailable; substring needs an ID of at least 32 characters,
			// otherwise it throws.
			digest = androidId.substring(0, 32);
		}
		return digest;
	}
	public boolean adOpened = false;
	public boolean adOnScreen = false;
	public boolean backPressed = false;
	/**
	 * Drops drawable references across a whole view tree: image drawables, the progress drawable
	 * and thumb of seek bars, and every view's background, then recurses into each ViewGroup
	 * child. It runs on the feedback form before gameView is swapped back in, and on gameView in
	 * onDestroy.
	 */
	public static final void cleanupView(View view) {
		if (view instanceof ImageButton) {
            ImageButton ib = (ImageButton) view;
            ib.setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            SeekBar s = (SeekBar) view;
            s.setProgressDrawable(null);
            s.setThumb(null);
        }
        view.setBackgroundDrawable(null);
		// ViewGroup の場合は子供を処理
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int cnt = vg.getChildCount();
            for(int i =0 ; i < cnt ; i++)
                cleanupView(vg.getChildAt(i)) ;
        }
	}
	PurchaseFinishedListener purchaseListener = new PurchaseResultListener(this);
	ConsumeFinishedListener inventoryListener = new ConsumeResultListener(this);

	/**
	 * Reads the billing public key from the manifest meta-data entry android.publickey, creates
	 * billingClient and starts its asynchronous setup with BillingSetupListener. Any exception,
	 * such as a null bundle when no meta-data exists, is swallowed; if the failure comes before
	 * construction, billingClient stays null.
	 */
	public void initBilling() {
		try {
			ApplicationInfo ai;
			PackageManager pm = this.getPackageManager();
			ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String keyValue = bundle.getString("android.publickey");
			// Initialize BillingHelper
			billingClient = new BillingHelper(this, keyValue);
			billingClient.setDebugLogging(true);
			billingClient.startSetup(new BillingSetupListener(this));
		} catch (Exception e) {}
	}
	/** Called when the logo screen ends: billing starts here. */
	public void onLoadingFinished() {
		initBilling();
	}
	public Handler dialogHandler = new Handler();
	private EditText[] inputFields = new EditText[3];
	/**
	 * Replaces the content view with a scrolling black form: a name field capped at 8 characters,
	 * a message field capped at 400 with a counter below it, and send and cancel buttons. gameView
	 * stays detached until onClick restores it, and the typed text reaches feedbackName and
	 * feedbackMessage only on send.
	 */
	public void buildFeedbackForm() {
		scrollView = new ScrollView(this) ;
		GActivity.this.setContentView(scrollView) ;
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(Color.BLACK);
		ll.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(ll) ;
		TextView label;
		TextView label2;
		label = new TextView(this);
		label.setText("您的名字或昵称");
		label.setTextSize(16);
		label.setTextColor(Color.WHITE);
		label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ll.addView(label) ;
		inputFields[0] = new EditText(this);
		inputFields[0].setText("", TextView.BufferType.NORMAL);
		inputFields[0].setHint("8文字以内");
		inputFields[0].setInputType(InputType.TYPE_CLASS_TEXT);
        final int maxS = 8;
		InputFilter[] fs = new InputFilter[1] ;
		fs[0] = new InputFilter.LengthFilter(maxS) ;
		inputFields[0].setFilters(fs) ;
		inputFields[0].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		inputFields[0].setOnFocusChangeListener(new NameFocusListener(GActivity.this));
		ll.addView(inputFields[0]) ;
		
		label2 = new TextView(this);
		label2.setText("意见・要求");
		label2.setTextSize(16);
		label2.setTextColor(Color.WHITE);
		label2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ll.addView(label2) ;
		
		countLabel = new TextView(this);
		// Starts at 0/400 to match the 400-character filter on the message field; it is kept in a
		// field, and MessageCountWatcher is given this activity.
		countLabel.setText("0/400  ");
		countLabel.setTextSize(12);
		countLabel.setTextColor(Color.GRAY);
		countLabel.setGravity(Gravity.RIGHT);
		inputFields[1] = new EditText(this);
		inputFields[1].setText("", TextView.BufferType.NORMAL);
		inputFields[1].setHint("400文字以内");
		final int maxM = 400;
		fs = new InputFilter[1] ;
		fs[0] = new InputFilter.LengthFilter(maxM) ;
		inputFields[1].setFilters(fs) ;
		inputFields[1].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextWatcher textWatcher = new MessageCountWatcher(GActivity.this);
		inputFields[1].addTextChangedListener(textWatcher);
		inputFields[1].setOnFocusChangeListener(new MessageFocusListener(GActivity.this));
		ll.addView(inputFields[1]) ;
		// Added after the message field so the counter sits under it in the vertical layout.
		ll.addView(countLabel);
		sendButton = new Button(this);
		sendButton.setText("送信");
		sendButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		sendButton.setOnClickListener(this);
		ll.addView(sendButton);
		cancelButton = new Button(this);
		cancelButton.setText("取消");
		cancelButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		cancelButton.setOnClickListener(this);
		ll.addView(cancelButton);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 carries the text typed in the input screen under GETSTRING. Every other
		// code goes to billingClient first, for example 10001 from PurchaseTask, and reaches super
		// only if billingClient declines it.
		switch (requestCode) {
		case 1:
			// Reset first so that a result with no data leaves an empty string; if the data lacks
			// the extra, getStringExtra returns null.
			inputText = "";
			if (data != null) {
				inputText = data.getStringExtra("GETSTRING");
			}
			isWaiting = false;
		    break;
		default:
			if (!billingClient.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	private Button sendButton;
	private Button cancelButton;
	private ScrollView scrollView;
	@Override
	public void onClick(View v) {
		// Both buttons restore gameView, set resumed, clear isWaiting and hide the keyboard.
		// They differ only in what they keep.
		if(v == sendButton){
            feedbackName = inputFields[0].getText().toString();
            feedbackMessage = inputFields[1].getText().toString();
            cleanupView(scrollView) ;
            GActivity.this.setContentView(gameView) ;
            gameView.resumed = true ;
            isWaiting = false ;
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS) ;
		}else if(v == cancelButton){
			  feedbackName = feedbackMessage = "";
            cleanupView(scrollView) ;
            GActivity.this.setContentView(gameView) ;
            gameView.resumed = true ;
            isWaiting = false ;
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS) ;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		gameView = new GameScreen(this);
		setContentView(gameView);
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.a);
		adContainer = new LinearLayout(this);
		adContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		adContainer.setVisibility(View.GONE);
		adContainer.addView(adView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The container fills the window on top of gameView, and its bottom-center gravity pins
		// the banner to the bottom edge.
		addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if(useDeviceHash) {
        	adRequest = new AdRequest.Builder()
            .addTestDevice(deviceHash(GActivity.this))
            .build();
        } else {
        	adRequest = new AdRequest.Builder().build();
        }
		adView.loadAd(adRequest);
		// Visible from the start; SwitchTaskA and SwitchTaskB later toggle it together with
		// GameScreen's flags.
		adContainer.setVisibility(View.VISIBLE);
		infoPage = new InfoPageLoader(this, gameView);
        infoPage.createLayout();
		connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
    	interstitialAd.setAdListener(new InterstitialListener(this));
	}
	public InterstitialAd interstitialAd;
	@Override
	public void onDestroy() {
		// gameView is nulled after release so that onPause and onResume, which check for null,
		// skip it from then on.
		if(gameView != null) {
			gameView.release();
			cleanupView(gameView) ;
		}
		gameView = null ;
		System.gc() ;
		adView.destroy();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DEL:
				// Back and delete both set backPressed, and the event still reaches super, so the
				// default back handling also runs.
				backPressed = true;
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause(){
		// The banner is paused before super.onPause and resumed after super.onResume; gameView's
		// paused flag follows the same lifecycle.
		adView.pause() ;
		super.onPause();
		if(gameView != null) {
			gameView.paused = true ;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		adView.resume() ;
		
		if(gameView != null) {
			gameView.paused = false ;
		}
	}
	@Override
	public void onRestart(){
		super.onRestart();
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
}
