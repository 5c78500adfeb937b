/*
 * Captures this app's logcat output into a text file. A lazily created singleton picks a log
 * folder, and start launches a LogDumper thread that runs logcat, keeps lines containing the
 * process id, and writes each one with a date prefix. pause and resume toggle a flag the thread
 * checks between lines, and stop ends the thread after its next line. getInstance must come first,
 * and after stop a new start opens a freshly named file.
 */
package com.galnorex.mesh.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatHelper {
    /**
     * Only the context passed on the first getInstance call picks the folder; later contexts are
     * ignored.
     */
    private static LogcatHelper INSTANCE = null;
    private static String PATH_LOGCAT;
    /**
     * Name of the file the most recent LogDumper opened; each new dumper replaces it.
     */
    public static String currentLogName;
    private LogDumper mLogDumper = null;
    private int mPId;

    public void init(Context context) {
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // Have the sd card
                File sdCard = Environment.getExternalStorageDirectory();
                PATH_LOGCAT = sdCard.getAbsolutePath() + File.separator + "Nortazo";
            } else {
                PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + "Nortazo";
            }
            // If the folder can't be made, the later file open fails and the dumper runs without
            // writing.
            File file = new File(PATH_LOGCAT);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {

        }

    }

    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    private LogcatHelper(Context context) {
        init(context);
        mPId = android.os.Process.myPid();
    }

    /**
     * Calling start while a dumper exists does nothing; the process id is passed as the line
     * filter.
     */
    public void start() {
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
            mLogDumper.start();
        }
    }

    /**
     * Clearing the field lets the next start create a new thread and file while the old thread
     * winds down on its own.
     */
    public void stop() {

        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    public void pause() {
        if (mLogDumper != null) {
            // The thread stops reading while paused, so a line already read is written only after
            // resume.
            mLogDumper.pause();
        }
    }

    public void resume() {
        if (mLogDumper != null) {
            mLogDumper.resumeLog();
        }
    }


    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String cmds = null;
        private FileOutputStream out = null;
        private volatile boolean mPause = false;
        private String mPID;

        public void pause() {
            mPause = true;
        }

        public void resumeLog() {
            mPause = false;
        }


        public LogDumper(String pid, String dir) {
            mPID = pid;
            try {
                String lastLoginUserName = SpUtils.getString("lastLoginUserName","");
                if(!lastLoginUserName.isEmpty()){
                    // The name is NORTAZO_, then the last login user name or, when that is empty,
                    // the device manufacturer, then _ and the date, then .txt.
                    currentLogName = "NORTAZO"+ "_" + lastLoginUserName +"_"+ MyDate.getDateEN()+".txt";
                }else{
                    currentLogName = "NORTAZO"+ "_" + Build.MANUFACTURER +"_"+ MyDate.getDateEN()+".txt";
                }
                // Makes the name usable as a file name; for example, a user name "a b/c" becomes
                // "a-b-c".
                currentLogName = currentLogName.replace(" ","-");
                currentLogName = currentLogName.replace(":","-");
                currentLogName = currentLogName.replace("\\","-");
                currentLogName = currentLogName.replace("/","-");
                currentLogName = currentLogName.replace("*","-");
                currentLogName = currentLogName.replace("?","-");
                currentLogName = currentLogName.replace("<","-");
                currentLogName = currentLogName.replace(">","-");
                currentLogName = currentLogName.replace("|","-");
                currentLogName = currentLogName.replace("\"","-");
                // An existing file with the same name is truncated; on failure out stays null and
                // no lines are written.
                out = new FileOutputStream(new File(dir, currentLogName));
            } catch (FileNotFoundException e) {

            }

            /**
             *
             * 日志等级：*:v , *:d , *:w , *:e, *:f , *:s 显示该标签下的所有信息现实当前应用程序包下的所有信息
             */

            cmds = "logcat *:e Tuya -s System.out -s System.err";
        }


        public void stopLogs() {
            mRunning = false;
            // Also clears the pause flag so a paused thread leaves its wait and reaches the
            // running check.
            mPause = false;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);

                String line;
                // The loop ends when stop is seen or when logcat closes its output; readLine
                // blocks, so stop takes effect only once another line arrives.
                while (mRunning && (line = mReader.readLine()) != null) {
                    while (mPause) {

                    }
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // contains is a plain substring test, so for pid 123 a line with 1234 anywhere
                    // in it is also kept.
                    if (out != null && line.contains(mPID)) {
                        out.write((MyDate.getDateEN() + " " + line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {

            } finally {
                // Runs however the loop ends, including on IOException, killing the logcat process
                // and closing the reader and file.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {

                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {

                    }
                    out = null;
                }

            }


        }
    }
}
