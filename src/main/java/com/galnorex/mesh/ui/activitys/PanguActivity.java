/*
 * A debug console screen that sends raw hex data and power on/off commands to one mesh device and
 * logs the replies. Text in the five preset fields and the device-id field is saved on every
 * keystroke and restored at creation, so presets survive restarts. Button clicks go through
 * onClick to clickSend or clickPower; both parse the device id as a decimal integer and show a
 * toast when that or the send fails. Each MeshResponseEvent delivered by the event bus between
 * onCreate and onDestroy is formatted on the UI thread into the shared stringBuffer log, and the
 * view then scrolls to the end.
 */
package com.galnorex.mesh.ui.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.utils.SpUtils;
import com.galnorex.mesh.view.ClearWriteEditTextWithoutPopWindow;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;

public class PanguActivity extends BaseActivity implements View.OnClickListener {


    Button btnSend1;
    Button btnSend2;
    Button btnSend3;
    Button btnSend4;
    Button btnSend5;
    Button btnNormal;
    Button btnClean;
    Button btnOpen;
    Button btnClose;
    AppCompatCheckBox cbShowTime;
    AppCompatCheckBox cbFilter;
    AppCompatCheckBox cbShowSend;
    ClearWriteEditTextWithoutPopWindow etSend1;
    ClearWriteEditTextWithoutPopWindow etSend2;
    ClearWriteEditTextWithoutPopWindow etSend3;
    ClearWriteEditTextWithoutPopWindow etSend4;
    ClearWriteEditTextWithoutPopWindow etSend5;
    ClearWriteEditTextWithoutPopWindow etNormal;
    ClearWriteEditTextWithoutPopWindow etDeviceId;
    TextView tvContent;
    ScrollView scrollView;
    /**
     * Holds the whole log shown in tvContent, one entry per line ending in "\r\n". After each
     * append the view is reset to the full buffer text. The buffer is emptied only when btnClean
     * replaces it with a new instance.
     */
    StringBuffer stringBuffer = new StringBuffer();
    /**
     * Gives a 24-hour timestamp such as "14:05:09". It is used as the optional entry prefix when
     * cbShowTime is checked.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pangu);
        initView();
        // Registering after initView means onEvent can't run before the views it reads have been
        // found. Unregistering in onDestroy stops delivery to a destroyed activity.
        App.bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.bus.unregister(this);
    }

    private void initView() {
        // The order matters. Views must be found before saved text is restored, and text is
        // restored before the watchers are attached. Otherwise setText of a saved value would
        // trigger a watcher and write that value straight back to storage.
        initFinds();
        initSpUtils();
        initListener();
        initEditTestListener();
    }

    private void initEditTestListener() {
        // Each watcher stores the field's full text under its own key on every change. A cleared
        // field stores "", which the restore step then skips.
        etSend1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SpUtils.put("SEND1", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSend2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SpUtils.put("SEND2", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSend3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SpUtils.put("SEND3", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSend4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SpUtils.put("SEND4", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSend5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SpUtils.put("SEND5", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etDeviceId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SpUtils.put("DEVICE_ID", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * The casts assume the layout declares each id with the matching view type; a mismatch throws
     * ClassCastException during onCreate.
     */
    private void initFinds() {
        btnSend1 = (Button) this.findViewById(R.id.btnSaveSend1);
        btnSend2 = (Button) this.findViewById(R.id.btnSaveSend2);
        btnSend3 = (Button) this.findViewById(R.id.btnSaveSend3);
        btnSend4 = (Button) this.findViewById(R.id.btnSaveSend4);
        btnSend5 = (Button) this.findViewById(R.id.btnSaveSend5);
        btnNormal = (Button) this.findViewById(R.id.btnNormal);
        btnClean = (Button) this.findViewById(R.id.btnClean);
        btnOpen = (Button) this.findViewById(R.id.btnOpen);
        btnClose = (Button) this.findViewById(R.id.btnClose);
        etSend1 = (ClearWriteEditTextWithoutPopWindow) this.findViewById(R.id.etSaveSend1);
        etSend2 = (ClearWriteEditTextWithoutPopWindow) this.findViewById(R.id.etSaveSend2);
        etSend3 = (ClearWriteEditTextWithoutPopWindow) this.findViewById(R.id.etSaveSend3);
        etSend4 = (ClearWriteEditTextWithoutPopWindow) this.findViewById(R.id.etSaveSend4);
        etSend5 = (ClearWriteEditTextWithoutPopWindow) this.findViewById(R.id.etSaveSend5);
        etNormal = (ClearWriteEditTextWithoutPopWindow) this.findViewById(R.id.etNormal);
        etDeviceId = (ClearWriteEditTextWithoutPopWindow) this.findViewById(R.id.etDeviceId);
        cbShowTime = (AppCompatCheckBox) this.findViewById(R.id.cbShowTime);
        cbFilter = (AppCompatCheckBox) this.findViewById(R.id.cbFilterDeviceId);
        cbShowSend = (AppCompatCheckBox) this.findViewById(R.id.cbShowSend);
        tvContent = (TextView) this.findViewById(R.id.tvContent);
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);
    }

    /**
     * Reads each saved value with "" as the default. Empty values are not applied, so such fields
     * keep whatever text the layout gives them.
     */
    private void initSpUtils() {
        String send1 = SpUtils.getString("SEND1", "");
        String send2 = SpUtils.getString("SEND2", "");
        String send3 = SpUtils.getString("SEND3", "");
        String send4 = SpUtils.getString("SEND4", "");
        String send5 = SpUtils.getString("SEND5", "");
        String deviceId = SpUtils.getString("DEVICE_ID", "");
        if (!send1.isEmpty()) {
            etSend1.setText(send1);
        }
        if (!send2.isEmpty()) {
            etSend2.setText(send2);
        }
        if (!send3.isEmpty()) {
            etSend3.setText(send3);
        }
        if (!send4.isEmpty()) {
            etSend4.setText(send4);
        }
        if (!send5.isEmpty()) {
            etSend5.setText(send5);
        }
        if (!deviceId.isEmpty()) {
            etDeviceId.setText(deviceId);
        }
    }


    /**
     * All nine buttons share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    private void initListener() {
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

    /**
     * The bus calls this for each mesh response. The bundle carries the source device id and the
     * raw datagram bytes, which are read here. The formatting is posted to the UI thread because
     * views may only be touched there.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent result) {
        final int deviceIdSrc = result.data.getInt("DeviceIdSrc");
        final byte[] byteArray = result.data.getByteArray("DatagramOctets");
        runOnUiThread(() -> {
            try {

                // The filter text is read again for every event, so editing the device id changes
                // the filter at once.
                String deviceId = etDeviceId.getText().toString();
                if (cbShowTime.isChecked()) {
                    currentTime = simpleDateFormat.format(System.currentTimeMillis()) + " ";
                } else {
                    currentTime = "";
                }
                // When filtering, only show data from the entered device id
                if (cbFilter.isChecked() && !deviceId.isEmpty()) {
                    // Integer.valueOf throws on non-numeric input such as "12a". That lands in the
                    // catch, which logs an error line instead of the data. Example: filter "5"
                    // with an event from device 7 appends nothing, though the view still scrolls.
                    if (Integer.valueOf(deviceId) == deviceIdSrc) {
                        stringBuffer.append("Receive:");
                        stringBuffer.append(currentTime);
                        // Each entry is "Receive:", the optional time, the source id, ":" and the
                        // hex text of the bytes from BinaryUtils.
                        stringBuffer.append(deviceIdSrc);
                        stringBuffer.append(":");
                        stringBuffer.append(BinaryUtils.bytesToHexString(byteArray));
                        stringBuffer.append("\r\n");
                        tvContent.setText(stringBuffer.toString());
                    }
                } else {
                    // With the filter unchecked or the id field empty, every response is logged.
                    stringBuffer.append("Receive:");
                    stringBuffer.append(currentTime);
                    stringBuffer.append(deviceIdSrc);
                    stringBuffer.append(":");
                    stringBuffer.append(BinaryUtils.bytesToHexString(byteArray));
                    stringBuffer.append("\r\n");
                    tvContent.setText(stringBuffer.toString());
                }

            } catch (Exception e) {
                // currentTime is set before the step that can throw, so the error line still
                // honours the timestamp setting for this event.
                stringBuffer.append("Receive:");
                stringBuffer.append(currentTime);
                stringBuffer.append("Receive Data Error!");

                stringBuffer.append("\r\n");
                tvContent.setText(stringBuffer.toString());
            }


            // Scrolls after every event, including those the filter dropped.
            scrollToEnd();
        });
    }


    private void scrollToEnd() {
        // Posting defers the scroll until after layout, so getBottom reflects the text just set.
        scrollView.post(() -> scrollView.scrollTo(0, tvContent.getBottom()));
    }

    /**
     * Shared by onEvent and addContent and overwritten before each use, so it only ever holds the
     * prefix for the latest entry.
     */
    String currentTime = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                // 6 tells clickSend to use the free-input field etNormal instead of a preset.
                clickSend(6);
                break;

            case R.id.btnClean:
                // Later appends go to the new empty buffer, so older entries don't come back on
                // the next update.
                stringBuffer = new StringBuffer();
                tvContent.setText("");
                break;
            case R.id.btnClose:
                // 0 means off and 1 means on; clickPower ignores any other value.
                clickPower(0);
                break;
            case R.id.btnOpen:
                clickPower(1);
                break;
        }

    }

    /**
     * An empty id only shows a prompt. A non-numeric id makes Integer.valueOf throw, which shows
     * the parameter error toast, and no command is sent.
     */
    private void clickPower(int i) {
        if (etDeviceId.getText().toString().isEmpty()) {
            Toast.makeText(this, "Input DeviceId Pls", Toast.LENGTH_LONG).show();
            return;
        }
        try {

            int deviceId = Integer.valueOf(etDeviceId.getText().toString());
            if (i == 1) {
                PowerModel.setState(deviceId, PowerState.ON, true);
            } else if (i == 0) {
                PowerModel.setState(deviceId, PowerState.OFF, true);

            }
        } catch (Exception e) {
            Toast.makeText(this, "Command's parameter Error!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A value outside 1–6 leaves data as "", and the send still goes ahead with it.
     */
    private void clickSend(int i) {
        if (etDeviceId.getText().toString().isEmpty()) {
            Toast.makeText(this, "Input DeviceId Pls", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // 1-5 are the saved inputs, 6 is the free input
            String data = "";
            if (i == 1) {
                data = etSend1.getText().toString();
            } else if (i == 2) {
                data = etSend2.getText().toString();
            } else if (i == 3) {
                data = etSend3.getText().toString();
            } else if (i == 4) {
                data = etSend4.getText().toString();
            } else if (i == 5) {
                data = etSend5.getText().toString();
            } else if (i == 6) {
                data = etNormal.getText().toString();
            }

            // The id is parsed before anything is logged. A bad id therefore shows only the toast
            // and adds no log line.
            int deviceId = Integer.valueOf(etDeviceId.getText().toString());
            if (cbShowSend.isChecked()) {
                // The send is logged before conversion and sending. If hex conversion or sending
                // then throws, the log still shows the attempt and the toast reports the error.
                addContent(true, data);
            }
            // Leading and trailing whitespace is trimmed and every space is removed before the hex
            // text is converted, so "0A 1B 2C " becomes "0A1B2C".
            DataModel.sendData(deviceId, BinaryUtils.hexStringToBytes(data.trim().replaceAll(" ", "")), false);
        } catch (Exception e) {
            Toast.makeText(this, "Command's parameter Error!", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * The entry uses the device id exactly as typed and the content as given. For sends that is
     * the unnormalised input, e.g. "Send:14:05:09 5:0A 1B".
     */
    private void addContent(boolean isSend, String content) {
        String deviceId = etDeviceId.getText().toString();
        if (cbShowTime.isChecked()) {
            currentTime = simpleDateFormat.format(System.currentTimeMillis()) + " ";
        } else {
            currentTime = "";
        }
        if (isSend) {
            stringBuffer.append("Send:");
        } else {
            stringBuffer.append("Receive:");
        }
        stringBuffer.append(currentTime);
        stringBuffer.append(deviceId);
        stringBuffer.append(":");
        stringBuffer.append(content);
        stringBuffer.append("\r\n");
        tvContent.setText(stringBuffer.toString());

    }
}
