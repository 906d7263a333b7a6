/*
 * Resets the password for a registered phone number, reusing the registration layout with its own
 * title and hints. The SMS button validates the number, asks UserAccount for a code and starts a
 * countdown shown on the button. The commit button validates number, code and both passwords, then
 * passes them to UserManager.resetPassword. onReply acts only on the reset_pwd_finish reply,
 * showing a toast and finishing.
 */
package com.telvevex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.UserAccount;
import com.telvevex.data.UserManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgottenPasswordActivity extends BaseActivity implements View.OnClickListener, ReplyListener {
    private int requestCount=0;
    private int resendCount=0;
    private EditText mobileEdit,codeEdit,passwordEdit,repeatEdit;
    private TextView   titleText, commitButton;
    private ImageView backView;
    private Button smsButton;
    private UserManager resetModel;
    private UserAccount smsModel;
	/**
	 * The TimerTask runs on the Timer's background thread and only posts a message. The button
	 * text is then changed by handler on the thread that created it, the main thread, since it is
	 * a field of the activity.
	 */
	private TimerTask timerTask;
	private Timer timer;

	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        mobileEdit = (EditText) findViewById(R.id.register_edit_mobile);
        codeEdit = (EditText) findViewById(R.id.register_edit_code);
        passwordEdit = (EditText) findViewById(R.id.register_edit_password);
        repeatEdit = (EditText) findViewById(R.id.register_edit_password_reput);
        commitButton = (TextView) findViewById(R.id.register_btn_commit);
        smsButton = (Button) findViewById(R.id.register_btn_get_sms);
        titleText = (TextView) findViewById(R.id.top_view_text);
        backView = (ImageView) findViewById(R.id.top_view_back);
        titleText.setText("重置密码");
        commitButton.setEnabled(false);
        mobileEdit.setHint("请输入您注册的手机号?");
        passwordEdit.setHint("设置新登录密码?");
        commitButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        resetModel = new UserManager(this);
        resetModel.addResponseListener(this);
        smsModel = new UserAccount(this);
        smsModel.addResponseListener(this);
        commitButton.setEnabled(true);
    }

    public void onReply(String url, JSONObject data, AjaxStatus info){
        if(url.endsWith("c=app_user&m=reset_pwd_finish"))  {
            com.ZalteZa.view.ToastView promotionTip=new com.ZalteZa.view.ToastView(this, "修改密码成功");
            promotionTip.setGravity(Gravity.CENTER, 0, 0);
            promotionTip.show();
            finish();
        }
    }
    // Counts the SMS button down once per second, reading the current value from its text
    private Handler handler = new Handler() {
        // Treats the button text as the seconds remaining. At 1 it cancels the timer, restores the
        // label and re-enables the button; otherwise it decrements the value, so "60" becomes
        // "59". The text must be numeric whenever a message arrives.
        public void handleMessage(Message msg){
			int time = Integer.valueOf(smsButton.getText().toString());
			if(time==1){
				timer.cancel();
				smsButton.setText("获取验证码");
				smsButton.setEnabled(true);
			}else{
				time --;
				smsButton.setText(String.valueOf(time));
			}
           
        };
    };

    public void onClick(View view){
		switch (view.getId()){
			case R.id.top_view_back:
				finish();
				break;

			case R.id.register_btn_get_sms:
				{
					final String mobile = mobileEdit.getText().toString();
					// A number shorter than 10 characters or failing isValidPhone gets a toast,
					// and no code is requested.
					if ((mobile.length() < 10) || (!isValidPhone(mobile))) {
						Toast.makeText(this, "手机号码不合法", Toast.LENGTH_LONG).show();
					}else{
						// The button is disabled first, so further taps cannot request another
						// code or start a second timer while the countdown runs.
						smsButton.setEnabled(false);
						smsModel.requestSmsCode(mobile, 1);
						smsButton.setText("60");
						timer = new Timer();
			
						timerTask = new TimerTask(){
							public void run() {

								handler.sendEmptyMessage(0);
							}

						};
			
						// The first tick runs at delay 0 and later ticks every 1000 ms. Starting
						// from "60", the first tick shows 59, the tick at 58 s shows 1, and the
						// tick at 59 s restores the button.
						timer.schedule(timerTask, 0, 1 * 1000);
					
					}
					break;
				}
			case R.id.register_btn_commit:
				{
					final String mobile = mobileEdit.getText().toString();
					final String code = codeEdit.getText().toString();
					final String password = this.passwordEdit.getText().toString();
					final String repeat = this.repeatEdit.getText().toString();
					// Checks run in this order, and only the first failure gets a toast: a valid
					// number, a code of at least 2 characters, a password of at least 6
					// characters, and a repeat equal to the password.
					if ((mobile.length() < 10) || (!isValidPhone(mobile))) {
						Toast.makeText(this, "手机号码不合法", Toast.LENGTH_LONG).show();
					}else if (code.length() < 2){
						Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
					}else if (password.length() < 6){
						Toast.makeText(this, "密码不能少于6位长度", Toast.LENGTH_LONG).show();
					}else if (!repeat.equals(password)){
						Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					}else{
						// repeat is sent as well; by this point it equals password.
						resetModel.resetPassword(mobile, code, password, repeat);
					}
					break;
				}
			}
    }

    /**
     * Matches exactly 11 digits whose first two are 13, 14, 15, 17 or 18. For example, 13 followed
     * by nine digits passes, while any number starting with 12 fails. An exception from matching,
     * such as one raised for a null argument, yields false instead of propagating.
     */
    public static boolean isValidPhone(String str)
    {
        boolean valid;
        try
        {
            valid = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$").matcher(str).matches();
        }
        catch (Exception e)
        {
            valid = false;
        }
        return valid;
    }

}
