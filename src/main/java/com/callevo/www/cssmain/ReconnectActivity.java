/*
 * Counts down ten seconds after a server connection problem, then opens the activity whose simple
 * class name arrived in the activity extra. One static timer is created and started in onCreate,
 * restarted in onResume, and cancelled in onPause, onStop and onDestroy, so it counts only while
 * the screen is in front. Back ends the process.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ReconnectActivity extends AppCompatActivity {

  /**
   * Static, so every instance shares one timer; each onCreate replaces it.
   */
  private static CountDownTimer cdtCountDownTimer;
  private TextView tvCounter, txtCounter;
  private DBHelper dbHelper;
  private ProgressDialog pdPleaseWait;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView( R.layout.activity_reconnect );
    ActionBar abActionBar = getSupportActionBar();
    abActionBar.setLogo(R.mipmap.cwdpi);
    abActionBar.setDisplayUseLogoEnabled(true);
    abActionBar.setDisplayShowHomeEnabled(true);
    dbHelper = new DBHelper( ReconnectActivity.this );
    tvCounter = (TextView) findViewById( R.id.tvCounter );
    txtCounter = (TextView) findViewById( R.id.txtCounter );
    setTitle( dbHelper.getCaption( ReconnectActivity.this, "SERVERCONNECTIONPROBLEM" ) );
    tvCounter.setText(dbHelper.getCaption( ReconnectActivity.this,"RECONNECT" ) );
    // Runs ten seconds in total and ticks once per second.
    cdtCountDownTimer = new CountDownTimer( 10000, 1000 ) {

      public void onTick(long millisUntilFinished) {
        // For example, 7400 ms left shows 7, because integer division truncates.
        txtCounter.setText("" + millisUntilFinished / 1000 );
      }

      public void onFinish() {
        cancel();
        // The extra holds a simple class name, and the package prefix is added to it;
        // startActivity throws ActivityNotFoundException if no activity with that name is
        // declared.
        String strActivity = ReconnectActivity.this.getIntent().getStringExtra("activity");
        Intent in = new Intent();
        strActivity = "com.callevo.www.cssmain." + strActivity;
        in.setClassName( ReconnectActivity.this, strActivity);
        if ( pdPleaseWait != null && pdPleaseWait.isShowing() ) {
          pdPleaseWait.dismiss();
        }
        // Stays shown until onDestroy dismisses it.
        pdPleaseWait = ProgressDialog.show( ReconnectActivity.this, "", dbHelper.getCaption( ReconnectActivity.this, "PLEASEWAIT.." ) );
        startActivity( in );
      }
    }.start();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    cdtCountDownTimer.cancel();
    // Ends the whole process with status 1 instead of returning to an earlier screen.
    System.exit(1);
  }

  @Override
  public void onResume() {
    super.onResume();
    // start() resets the count to the full ten seconds, including on the first resume right after
    // onCreate's start.
    cdtCountDownTimer.start();
  }

  @Override
  public void onPause() {
    super.onPause();
    cdtCountDownTimer.cancel();
  }

  @Override
  public void onStop() {
    super.onStop();
    cdtCountDownTimer.cancel();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    cdtCountDownTimer.cancel();
    if ( pdPleaseWait != null && pdPleaseWait.isShowing() ) {
      pdPleaseWait.dismiss();
    }
  }
}
