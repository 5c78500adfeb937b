/*
 * Appends log lines to a text file per day and to a second file whose bytes are XOR-ed with a
 * fixed key, doing the work on a HandlerThread so callers only post a task. The constructor
 * registers itself as the Settings' LogChange listener and opens the writers through init; init
 * runs again when the directory, name or time zone changes, when the day changes, or after a
 * failed write. Writes are dropped until init has succeeded once, which needs a non-empty logDir.
 * At most once an hour a write also deletes files past saveDay, and the XOR file is moved to a
 * backup once it exceeds 2 MB.
 */
package com.lordario;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class WriteToFile implements LogChange{
    private HandlerThread thread;
    private Handler handler;
    private Settings settings;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private SimpleDateFormat FileFormat = new SimpleDateFormat("yyyyMMdd");
    private File dir, file;
    private BufferedWriter bufWriter,encryptBuff;
    private String fileDate;
    /**
     * Set only when init succeeds and never cleared.
     */
    boolean isInited;
    private String keys="examplelog_android";
    private long MB=1024*1024;
    /**
     * Time of the last old-file cleanup; encryptClock holds the time of the last rotation of the
     * XOR file.
     */
    private long clock;
    private long encryptClock;
    private long Hours=60*60*1000;
    private File encryptFile;
    /**
     * init runs before the thread starts; with an empty logDir, writes are ignored until a later
     * setLogDir calls change().
     */
    public WriteToFile(Settings settings){
        thread= new HandlerThread("LogToFile");
        this.settings=settings;
        this.settings.change=this;
        init();
        thread.start();
        // Created after start() because getLooper needs a started thread; runnables posted to it
        // run one at a time, in the order posted.
        handler=new Handler(thread.getLooper());
        clock=System.currentTimeMillis();
        encryptClock=clock;
    }
    private void init(){
        // An empty logDir leaves any open writers and isInited unchanged.
        if (TextUtils.isEmpty(settings.logDir))
            return;

        dir = new File(settings.logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The old writers are closed before new ones are opened, so reopening on a day change does
        // not leave them open.
        closeQuietly(bufWriter);
        closeQuietly(encryptBuff);
        try {
            // init BufferedWriter
            fileDate=FileFormat.format(System.currentTimeMillis());
            // Named by the current day and opened for appending, so reopening on the same day
            // continues the same file.
            file = new File(dir, fileDate+ settings.fileName);
            // The device-info header is written only when the file is new, so reopening the same
            // day does not repeat it.
            boolean needInit = !file.exists();
            bufWriter = new BufferedWriter(new FileWriter(file,true));
            if (needInit){
                bufWriter.write(SlogVersionUtil.getDeviceInfo(settings.applicationContext));
                bufWriter.newLine();
                bufWriter.flush();
            }
            // The XOR file keeps a fixed name across days and is also appended to.
            encryptFile=new File(dir,"nortazo.log");
            encryptBuff=new BufferedWriter(new FileWriter(encryptFile,true));
            isInited = true;
        } catch (IOException e) {
            e.printStackTrace();
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    private void closeQuietly(BufferedWriter writer){
        if (writer == null)
            return;
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each byte is XOR-ed with the key byte at index mod key length, so applying it twice returns
     * the input; e.g. byte 20 uses key byte 20 mod the key's length.
     */
    private byte[] xor(byte[]content){
        byte[]newb=new byte[content.length];
        byte[]keysb=new byte[0];
        try {
                keysb = keys.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int index=0;
        for (byte b:content){
            int keyIndex=index%(keysb.length);
            newb[index]= (byte) (b^keysb[keyIndex]);
            index++;

        }
        return newb;
    }
    /**
     * 写到加密文件中
     */
    public void writeEncrypt(final String tag, final String msg) {
        if (!isInited)
            return;
        // The line is built as "time tag:msg", encoded as UTF-8 and XOR-ed before being written.
        handler.post(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis=System.currentTimeMillis();
                String postTime = timeFormat.format(currentTimeMillis);
                StringBuffer sb = new StringBuffer();
                sb.append(postTime).append(" ").append(tag).append(":").append(msg);
                try {
                    encryptBuff.write(new String(xor(sb.toString().getBytes("UTF-8"))));
                    encryptBuff.newLine();
                    encryptBuff.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failed write the writer is reopened in append mode; the line that
                    // failed is not retried.
                    try {
                            encryptBuff.close();
                            encryptBuff=new BufferedWriter(new FileWriter(encryptFile,true));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // Both conditions must hold: more than a minute since the last rotation and over 2
                // MB, so a 3 MB file only 30 s after a rotation waits.
                if(currentTimeMillis-encryptClock>60*1000&&encryptFile.length()>MB*2){
                    try {
                        resetEncryptFile();
                        encryptClock =currentTimeMillis;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Closes the writer, replaces any earlier backup with the current file, then starts an empty
     * file under the fixed name.
     */
    private void resetEncryptFile() throws Exception{
        encryptBuff.close();
        File newFile=new File(dir,"nortazo_bak.log");
        if(newFile.exists()){
            newFile.delete();
        }
        Log.e("resetEncryptFile:    ",encryptFile.renameTo(newFile)+"");
        encryptFile.delete();
        System.gc();
        encryptFile=new File(dir,"nortazo.log");
        encryptBuff=new BufferedWriter(new FileWriter(encryptFile,true));
    }
    /**
     * write info to file
     */
    public void write(final String tag, final String msg) {
        // Calls made before init has succeeded are dropped rather than queued.
        if (!isInited)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis=System.currentTimeMillis();
                // When the formatted day differs from that of the open file, init opens the new
                // day's file before writing.
                if(!TextUtils.equals(FileFormat.format(currentTimeMillis),fileDate))
                    init();
                String postTime = timeFormat.format(currentTimeMillis);
                StringBuffer sb = new StringBuffer();
                sb.append(postTime).append(" ").append(tag).append(":").append(msg);

                try {
                    bufWriter.write(sb.toString());
                    bufWriter.newLine();
                    bufWriter.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failed line is dropped; closing and running init reopens the day's file
                    // for later writes.
                    try {
                        if (bufWriter != null)
                            bufWriter.close();
                        init();
                    } catch (IOException e1) {
                    }
                }
                //每小时判断删除老日志文件
                if(currentTimeMillis-clock>Hours){
                    // The clock is reset before the cleanup, so it runs at most once per hour of
                    // writes.
                    clock =currentTimeMillis;
                    delFileBefore();
                }
            }
        });
    }


    public void delFileBefore() {
        File dir = new File(settings.logDir);
        if (dir.exists()) {
            // Names compare in date order because they start with yyyyMMdd; with saveDay 3 the
            // file from three days back and anything earlier that ends in .txt is deleted.
            String saveDayDate=FileFormat.format(getDateBefore());
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if(file.getName().compareTo(saveDayDate+settings.fileName)<=0&&file.getName().endsWith(".txt")){
                        file.delete();
                    }
                    // Files ending in .log, including crash reports and the XOR files, are deleted
                    // by last-modified age over saveDay times 24 hours.
                    if(file.getName().endsWith(".log")){
                       if(System.currentTimeMillis()-file.lastModified()>(Hours*24*settings.saveDay)){
                           file.delete();
                       }
                    }
                }
            }
        }
    }
    private Date getDateBefore() {
        Date d = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // Calendar adjusts for a negative day, so three days before the 2nd lands in the previous
        // month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - settings.saveDay);
        return now.getTime();
    }

    /**
     * Called from the Settings setters, so init runs on the caller's thread.
     */
    @Override
    public void change() {
        init();
    }

    /**
     * Applies the current default zone to both formats and reopens, so the file's day follows the
     * new zone.
     */
    @Override
    public void changeTimeZone() {
        timeFormat.setTimeZone(TimeZone.getDefault());
        FileFormat.setTimeZone(TimeZone.getDefault());
        init();
    }
}
