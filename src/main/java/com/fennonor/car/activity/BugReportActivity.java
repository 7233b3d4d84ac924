/*
 * Displays an error report and lets the user email it. On create it collects the package name and
 * device build details, adds the stack trace passed in the intent, and shows that text below an
 * apology that includes the app version name. The send button hands the report to an email app.
 * The cancel button only closes the screen.
 */
package com.fennonor.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fennonor.car.R;
import com.fennonor.car.utils.ErrorKeys;
import com.fennonor.car.utils.ErrorUtil;

public class BugReportActivity extends Activity implements ErrorKeys {
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bug_report_view);
    // Final so the send listener can read the finished report later.
    final StringBuilder reportText = new StringBuilder();
    reportText.append("Package:");
    reportText.append(getPackageName());
    reportText.append("\n");
    reportText.append("Model:");
    reportText.append(Build.MODEL);
    reportText.append("\n");
    reportText.append("Device:");
    reportText.append(Build.DEVICE);
    reportText.append("\n");
    reportText.append("Product:");
    reportText.append(Build.PRODUCT);
    reportText.append("\n");
    reportText.append("Manufacturer:");
    reportText.append(Build.MANUFACTURER);
    reportText.append("\n");
    reportText.append("Version:");
    reportText.append(Build.VERSION.RELEASE);
    reportText.append("\n");
    Intent intent = getIntent();
    // If the extra is absent, StringBuilder appends the text "null" in its place.
    String stacktrace = intent.getStringExtra("CarGenius.stacktrace");
    reportText.append(stacktrace);
    TextView reportTextView = (TextView)findViewById(R.id.report_text);
    // A scrolling movement method lets a long stack trace scroll inside the text view. Click and
    // long-click are turned off.
    reportTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
    reportTextView.setClickable(false);
    reportTextView.setLongClickable(false);
    String versionName = new ErrorUtil(this).getVersionName();
    reportTextView.append("非常抱歉，车精灵 " + versionName + " 运行发生了异常," );
    reportTextView.append("您可以发送错误报告给车精灵App开发团队帮助我们修正当前问题。错误报告将通过邮件的方式发送，非常感谢您的支持!\n\n");
    // The apology lines appear only on screen. The emailed body is reportText alone.
    reportTextView.append(reportText);
    findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The type message/rfc822 asks for apps that handle email messages. Recipient, body and
        // subject go in the standard EMAIL, TEXT and SUBJECT extras. The activity finishes as soon
        // as the send starts, whether or not the user completes it.
        Intent i = new Intent("android.intent.action.SEND");
        String to[] = {"bugreport@mail.example"};
        i.putExtra("android.intent.extra.EMAIL", to);
        i.putExtra("android.intent.extra.TEXT", reportText.toString());
        i.putExtra("android.intent.extra.SUBJECT", "车精灵 " + versionName + " exception report");
        i.setType("message/rfc822");
        startActivity(i);
        finish();
      }
    });
    findViewById(R.id.cancel_report).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }
}
