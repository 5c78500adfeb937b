/*
 * A test screen for sending mesh commands and running a long test case. It restores five saved hex
 * commands and a device id from SpUtils. A send button turns the chosen command into bytes and
 * sends it to the entered destination, echoing it into a scrolling log if asked. The start button
 * creates one TestPullDataAndCreateQrDataCase; its progress messages are appended both to a
 * per-run text file under PATH_LOGCAT and to the on-screen log, and its results update a summary
 * line. The testCase field is the shared state: start, stop, back and destroy all check it before
 * acting.
 */
package com.galnorex.mesh.ui.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.interfaces.TestCaseProgressListener;
import com.galnorex.mesh.managers.test.TestPullDataAndCreateQrDataCase;
import com.galnorex.mesh.utils.SpUtils;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ClearWriteEditTextWithoutPopWindow;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

public class TestCaseActivity extends BaseActivity implements View.OnClickListener{

    Button btnSend1;
    Button btnSend2;
    Button btnSend3;
    Button btnSend4;
    Button btnSend5;
    Button btnClean;
    Button btnOpen;
    Button btnClose;

    Button btnNormal;
    ClearWriteEditTextWithoutPopWindow etSend1;
    ClearWriteEditTextWithoutPopWindow etSend2;
    ClearWriteEditTextWithoutPopWindow etSend3;
    ClearWriteEditTextWithoutPopWindow etSend4;
    ClearWriteEditTextWithoutPopWindow etSend5;
    ClearWriteEditTextWithoutPopWindow etNormal;
    ClearWriteEditTextWithoutPopWindow etDeviceId;

    AppCompatCheckBox cbShowTime;
    AppCompatCheckBox cbFilter;
    AppCompatCheckBox cbShowSend;
    TextView tvContent;
    TextView tvResult;

    ScrollView scrollView;

    /**
     * Text shown in tvContent. addContent and the progress callback append to it on the UI thread;
     * the clean button replaces it with a fresh buffer.
     */
    StringBuffer stringBuffer = new StringBuffer();
    /**
     * Gives the "HH:mm:ss " prefix for logged sends when cbShowTime is checked.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
    String currentTime = "";

    /**
     * Directory for per-run log files, set by makePath in onCreate before any test can start; it
     * stays null if that method throws before assigning it.
     */
    private String PATH_LOGCAT;
    /**
     * Non-null while a run is active. It is cleared only after stopTest reports success, or on
     * destroy.
     */
    private TestPullDataAndCreateQrDataCase testCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_case);
        initView();
        makePath(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlertTipDialog.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertTipDialog.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // An active run is asked to stop before the screen goes away. Both outcomes are ignored
        // and the field is dropped at once, without waiting for the callback.
        if(testCase != null){
            testCase.stopTest(new OperationListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(String code, String msg) {
                }
            });
            testCase = null;
        }
        super.onDestroy();
    }

    /**
     * Views must be found before saved text is put into them and before listeners are attached to
     * them.
     */
    private void initView(){
        initFinds();
        initSpUtils();
        initListener();
    }

    private void initFinds(){
        btnSend1 = (Button) findViewById(R.id.btnSaveSend1);
        btnSend2 = (Button) findViewById(R.id.btnSaveSend2);
        btnSend3 = (Button) findViewById(R.id.btnSaveSend3);
        btnSend4 = (Button) findViewById(R.id.btnSaveSend4);
        btnSend5 = (Button) findViewById(R.id.btnSaveSend5);
        btnNormal = (Button) findViewById(R.id.btnNormal);
        btnClean = (Button) findViewById(R.id.btnClean);
        btnOpen = (Button) findViewById(R.id.btnOpen);
        btnClose= (Button) findViewById(R.id.btnClose);


        etSend1 = (ClearWriteEditTextWithoutPopWindow) findViewById(R.id.etSaveSend1);
        etSend2 = (ClearWriteEditTextWithoutPopWindow) findViewById(R.id.etSaveSend2);
        etSend3 = (ClearWriteEditTextWithoutPopWindow) findViewById(R.id.etSaveSend3);
        etSend4 = (ClearWriteEditTextWithoutPopWindow) findViewById(R.id.etSaveSend4);
        etSend5 = (ClearWriteEditTextWithoutPopWindow) findViewById(R.id.etSaveSend5);
        etNormal = (ClearWriteEditTextWithoutPopWindow) findViewById(R.id.etNormal);
        etDeviceId = (ClearWriteEditTextWithoutPopWindow) findViewById(R.id.etDeviceId);

        cbShowTime = (AppCompatCheckBox) findViewById(R.id.cbShowTime);
        cbFilter = (AppCompatCheckBox) findViewById(R.id.cbFilterDeviceId);
        cbShowSend = (AppCompatCheckBox) findViewById(R.id.cbShowSend);

        tvContent = (TextView) findViewById(R.id.tvContent);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tvResult = (TextView) findViewById(R.id.tvResult);
    }

    /**
     * Each key is read with an empty default. An empty value leaves the field's layout text
     * untouched.
     */
    private void initSpUtils(){
        String send1 = SpUtils.getString("SEND1", "");
        String send2 = SpUtils.getString("SEND2", "");
        String send3 = SpUtils.getString("SEND3", "");
        String send4 = SpUtils.getString("SEND4", "");
        String send5 = SpUtils.getString("SEND5", "");
        String deviceId = SpUtils.getString("DEVICE_ID", "");
        if(!send1.isEmpty()) etSend1.setText(send1);
        if(!send2.isEmpty()) etSend2.setText(send2);
        if(!send3.isEmpty()) etSend3.setText(send3);
        if(!send4.isEmpty()) etSend4.setText(send4);
        if(!send5.isEmpty()) etSend5.setText(send5);
        if(!deviceId.isEmpty()) etDeviceId.setText(deviceId);
    }

    private void initListener(){
        btnSend1.setOnClickListener(this);
        btnSend2.setOnClickListener(this);
        btnSend3.setOnClickListener(this);
        btnSend4.setOnClickListener(this);
        btnSend5.setOnClickListener(this);
        btnNormal.setOnClickListener(this);
        btnClean.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    private void scrollToEnd(){
        // post defers the scroll until after the pending layout pass, so getBottom reflects the
        // text just set.
        scrollView.post(() -> scrollView.scrollTo(0, tvContent.getBottom()));
    }

    @Override
    public void onClick(View v) {
        // The five save buttons map to sendType 1 to 5 and the normal button maps to 6, matching
        // the branches in clickSend.
        switch (v.getId()){
            case R.id.btnSaveSend1:
                clickSend(1);
                break;
            case R.id.btnSaveSend2:
                clickSend(2);
                break;
            case R.id.btnSaveSend3:
                clickSend(3);
                break;
            case R.id.btnSaveSend4:
                clickSend(4);
                break;
            case R.id.btnSaveSend5:
                clickSend(5);
                break;
            case R.id.btnNormal:
                clickSend(6);
                break;
            case R.id.btnClean:
                stringBuffer = new StringBuffer();
                tvContent.setText("");
                break;
            case R.id.btnOpen:
                clickStartTest();
                break;
            case R.id.btnClose:
                clickStopTest();
                break;
        }
    }

    /**
     * 写文件
     */
    private void initData() {
        writeTxtToFile("txt content","/sdcard/Test/","log.txt");
    }

    /**
     * Appends one line ending in CRLF to path plus fileName, creating the parent directories and
     * the file on first use. Write errors are logged and swallowed, so the caller never sees a
     * failure.
     */
    public void writeTxtToFile(String strcontent, String path, String fileName) {
        // A path that already ends in a separator gives a doubled separator here, which File
        // normalises away.
        String fileAllName = path + File.separator + fileName ;//文件名

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(fileAllName);
            if (!file.exists()) {
                Log.e("TestFile", "Create the file:" + fileAllName);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes file content synchronously to storage on every write.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                // Seeking to the current length makes each call append rather than overwrite from
                // the start.
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    //生成文件
    public File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + File.separator + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return file;
    }

    //生成文件夹
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");

        }
    }

    /**
     * Chooses external storage when it is mounted, otherwise the app's private files directory,
     * then adds a fixed two-level subfolder and creates it with mkdirs. Exceptions are swallowed,
     * so PATH_LOGCAT may remain unset.
     */
    public void makePath(Context context) {

        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "Nortazo" + File.separator + "TestCase";
            else
                PATH_LOGCAT = context.getFilesDir().getAbsolutePath()
                        + File.separator + "Nortazo" + File.separator + "TestCase";
            File file = new File(PATH_LOGCAT);
            if (!file.exists())
                file.mkdirs();
        } catch (Exception e) {
        }

    }

    private void clickStartTest(){
        // Only one run can exist at a time; pressing start again only shows a toast.
        if(testCase == null){
            // The name is fixed once per run and captured by the listener, so every progress line
            // of that run lands in one file, e.g. "CASE yyyyMMdd HHmmss.txt" at second resolution.
            String name = "CASE " + new SimpleDateFormat("yyyyMMdd HHmmss").format(System.currentTimeMillis()) + ".txt";
            testCase = new TestPullDataAndCreateQrDataCase();
            testCase.startTest(new TestCaseProgressListener() {
                @Override
                public void onProgress(String repeatMsg) {
                    // The file write happens on whichever thread delivers the callback. Only the
                    // view update is posted to the UI thread.
                    writeTxtToFile(repeatMsg, PATH_LOGCAT, name);
                    runOnUiThread(() -> {
                        // Keeps the on-screen log bounded: once it passes 2048 characters the
                        // whole buffer is dropped before appending. For example, at 2050
                        // characters a new 30-character message leaves just 32 characters
                        // including CRLF.
                        if (stringBuffer.length() > 2048) stringBuffer.setLength(0);
                        stringBuffer.append(repeatMsg);
                        stringBuffer.append("\r\n");
                        tvContent.setText(stringBuffer.toString());
                        scrollToEnd();
                    });
                }

                @Override
                public void onResult(long caseNum, long caseSuccessNum, long caseFailNum) {
                    runOnUiThread(() -> {
                        // The summary shows the case count followed by the success and fail
                        // counts.
                        String result = "当前CaseNum：" + caseNum + "; 成功数：" + caseSuccessNum + "; 失败数：" + caseFailNum;
                        tvResult.setText(result);
                    });
                }
            });
        }else{
            Toast.makeText(this, "Running!!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void clickStopTest(){
        // While stopping, a loading indicator stays up until stopTest answers. testCase is cleared
        // only on success, so after a failed stop the run still counts as active and stop can be
        // pressed again.
        if(testCase == null){
            Toast.makeText(this, "Not Running Yet!!!", Toast.LENGTH_SHORT).show();
        }else{
            showLoading();
            testCase.stopTest(new OperationListener() {
                @Override
                public void onSuccess() {
                    dismissLoading();
                    AlertTipDialog.getInstance().show(TestCaseActivity.this, "Done Test!!");
                    testCase = null;
                }

                @Override
                public void onFail(String code, String msg) {
                    dismissLoading();
                    AlertTipDialog.getInstance().show(TestCaseActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With no run, back behaves normally. With a run, back only stops the test, and a later
        // back press, after the field is cleared, leaves the screen.
        if(testCase == null){
            super.onBackPressed();
        }else{
            showLoading();
            testCase.stopTest(new OperationListener() {
                @Override
                public void onSuccess() {
                    dismissLoading();
                    AlertTipDialog.getInstance().show(TestCaseActivity.this, "Done Test!!");
                    testCase = null;
                }

                @Override
                public void onFail(String code, String msg) {
                    dismissLoading();
                    AlertTipDialog.getInstance().show(TestCaseActivity.this, msg);
                }
            });
        }
    }

    /**
     * Needs a non-empty device id, takes the text of the field matching sendType (any other value
     * sends an empty command), parses the id, optionally echoes the command, then decodes and
     * sends it. Any exception along the way, such as a non-numeric id or bad hex, ends in one
     * toast.
     */
    private void clickSend(int sendType){
        String command;
        if(etDeviceId.getText().toString().isEmpty()){
            Toast.makeText(this, "Input DeviceId Pls", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if(sendType == 1){
                command = etSend1.getText().toString();
            }else if(sendType == 2){
                command = etSend2.getText().toString();
            }else if(sendType == 3){
                command = etSend3.getText().toString();
            }else if(sendType == 4){
                command = etSend4.getText().toString();
            }else if(sendType == 5){
                command = etSend5.getText().toString();
            }else if(sendType == 6){
                command = etNormal.getText().toString();
            }else{
                command = "";
            }
            // Integer.valueOf accepts only decimal text, so an id like "0x1A" throws
            // NumberFormatException and falls into the catch below.
            int destination = Integer.valueOf(etDeviceId.getText().toString());
            // The echo happens before the hex decoding, so a malformed command can appear in the
            // log even though the send then fails.
            if(cbShowSend.isChecked()){
                addContent(true, command);
            }
            // Trimming and removing spaces turns "01 0A FF" into "010AFF" before it is decoded as
            // hex.
            DataModel.sendData(destination, BinaryUtils.hexStringToBytes(command.trim().replaceAll(" ", "")), false);
        }catch (Exception e){
            Toast.makeText(this, "Command's parameter Error!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends one line: "Send:" or "Receive:", then the optional time, the destination id, a colon
     * and the value, e.g. "Send:12:30:05 7:0100". Unlike the progress path, it neither trims the
     * buffer nor scrolls to the end.
     */
    private void addContent(boolean sendOrReceive, String value){
        String destination = etDeviceId.getText().toString();
        if (cbShowTime.isChecked()) {
            currentTime = simpleDateFormat.format(System.currentTimeMillis()) + " ";
        } else {
            currentTime = "";
        }
        if (sendOrReceive) {
            stringBuffer.append("Send:");
        } else {
            stringBuffer.append("Receive:");
        }
        stringBuffer.append(currentTime);
        stringBuffer.append(destination);
        stringBuffer.append(":");
        stringBuffer.append(value);
        stringBuffer.append("\r\n");
        tvContent.setText(stringBuffer.toString());
    }
}
