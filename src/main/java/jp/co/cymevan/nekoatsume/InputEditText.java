/*
 * An activity that shows a single text field whose title, hint, initial text and length limit come
 * from the launching intent's extras, and returns the typed text under GETSTRING with RESULT_OK.
 * setupViews runs in onCreate and wires the OK button to ResultClickListener. The key overrides
 * keep back, menu, enter, delete and the D-pad away from the activity's default handling.
 */
package jp.co.cymevan.nekoatsume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.cymevan.nekoatsume_pj.R;

public class InputEditText extends Activity {
	private TextView titleView;
	private Button okButton;
	EditText inputField;
	private String initialText, titleText, hintText;
	private int maxLength;
	public void setupViews(){
        Intent intent = getIntent();
        initialText = intent.getStringExtra("GETSTRING");
		setContentView(R.layout.inputedit);
        titleText = intent.getStringExtra("GETTITLESTRING");
        hintText = intent.getStringExtra("GETHINTSTRING");
        // With no extra, the limit falls back to 1 character.
        maxLength = intent.getIntExtra("GETSTEINGLIMIT", 1);
		titleView = findViewById(R.id.textview1);
		titleView.setText(titleText);
		inputField = findViewById(R.id.edittext1);
		okButton = findViewById(R.id.button01_id);
		inputField.setText(initialText);
		inputField.setInputType(InputType.TYPE_CLASS_TEXT);
		inputField.setHint(hintText);
		InputFilter[] fs = new InputFilter[1] ;
		fs[0] = new InputFilter.LengthFilter(maxLength) ;
		inputField.setFilters(fs) ;
		okButton.setOnClickListener(new ResultClickListener(this));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
    }
	@Override
	public void onDestroy() {
		Intent intent = new Intent();
		// Packs the field's current text under GETSTRING, the key GActivity.onActivityResult reads
		// for request code 1.
		intent.putExtra("GETSTRING", inputField.getText().toString());
		this.setResult(Activity.RESULT_OK, intent);
		super.onDestroy();
		this.finish();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_MENU:	        
	        case KeyEvent.KEYCODE_DEL:
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	            ret = false;
	            break;
	        default:
	            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_MENU:	        
	        case KeyEvent.KEYCODE_DEL:
				case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	            ret = false;
	            break;
	        default:
	            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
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
	protected void onPause(){
		super.onPause();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}
	@Override
	protected void onSaveInstanceState(Bundle inState) {
		super.onSaveInstanceState(inState);
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
}
