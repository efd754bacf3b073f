/*
 * Shows a blocking progress dialog, then starts a worker thread that only posts an empty message
 * to mHandler. Because mHandler was created on the main thread, handleMessage runs there: it
 * starts PaymentCollection, finishes this screen, and dismisses the dialog if it is still showing.
 */
package com.callevo.www.cssmain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 *
 * 这里启动一个线程，然后在线程里启动另一个activity
 * 这个Activity显示一个progressdialog提示用户程序正在载入
 *
 */

public class LoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is indeterminate and not cancelable, and it is assigned before the thread
        // starts, so the handler never finds it unset.
        dialog=ProgressDialog.show(this, null, "程序正在加载，请稍候...", true, false);
                  //开启一个线程
        new LoadingThread(this).start();
    }
/**
 * 启动线程后，发送一个message到handler，由它打开下一个activity并关闭dialog
 */
    private class LoadingThread extends Thread {
        private LoadingActivity activity;
        public LoadingThread(LoadingActivity activity) {
            Log.d(">>>>>LoadingThread", "构造方法");
            this.activity=activity;
        }

        @Override
        public void run() {
                Log.d(">>>>>LoadingThread", "传递message");
                // Posts message 0 instead of touching the UI from this worker thread;
                // handleMessage does not check the message's what value.
                activity.mHandler.sendEmptyMessage(0);
        }
   }
    private ProgressDialog dialog;


    /**
     * Created during construction on the main thread, so it binds to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(">>>>>Mhandler","开始handleMessage");
            Intent intent=new Intent();
            intent.setClass(LoadingActivity.this, PaymentCollection.class);
            LoadingActivity.this.startActivity(intent);
            // finish removes this screen, so going back from PaymentCollection does not return
            // here.
            LoadingActivity.this.finish();
            Log.d(">>>>>Mhandler","LoadActivity关闭");
            // The dialog is dismissed only if still showing, which avoids dismissing a dialog that
            // is already closed.
            if(dialog.isShowing()){
                dialog.dismiss();
            }
               }
             };

}
