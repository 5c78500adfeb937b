/*
 * Shows an about screen with a title and the app version. A long press on the version row sends
 * the current log file through a chooser of apps that handle ACTION_SEND, and the back image
 * finishes the activity through onClick.
 */
package com.brisarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galnorex.ble.R;
import com.brisarix.smarthome.util.Utility;
import com.brisarix.utils.LogUtils;

import java.io.File;

public class urmetAbout extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.urmet_about);
        TextView title=findViewById(R.id.tex_theme);
        title.setText(R.string.tv_urmet_about);
        TextView version=findViewById(R.id.tex_app_version);
        String strversion= Utility.getAppVersion(this);//默认显示版本号
        version.setText(strversion);
        ImageView back=findViewById(R.id.img_head_left_wall);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        RelativeLayout rl_mpve = findViewById(R.id.rl_app_version);
        // Any exception from building or starting the share intent is discarded; returning false
        // leaves the long press unconsumed.
        rl_mpve.setOnLongClickListener((v) -> {
            try {
                Log.e("ForwardMe","sendMailByIntent");
                sendMailByIntent();
            } catch (Exception e) {
            }
            return false;
        });
    }

    public void sendMailByIntent() {
        File fileLog = LogUtils.INSTANCE.getCurrentLog();
        if (fileLog.exists()) {
            String[] email = {"support@vendor.example"}; // 需要注意，email必须以数组形式传入
            Intent intentEmail = new Intent(Intent.ACTION_SEND);
            intentEmail.setType( "application/octet-stream");
            intentEmail.putExtra(Intent.EXTRA_EMAIL,email);
            intentEmail.putExtra(Intent.EXTRA_SUBJECT, fileLog.getName());
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws; the file must also lie under a path that provider exposes.
            Uri u = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",fileLog);
            intentEmail.putExtra(Intent.EXTRA_STREAM, u);
            Intent chooser = Intent.createChooser(intentEmail, "logoFile");
            // Read permission on the content URI goes with the chooser, so the app the user picks
            // can open the attachment.
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(chooser); // 调用系统的邮件系统

    } else {
            // With no log file, only this error is logged and nothing is sent.
            Log.e("urmetAbout", "file does not exist");
        }
    }
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.img_head_left_wall){
            finish();
        }
    }
}
