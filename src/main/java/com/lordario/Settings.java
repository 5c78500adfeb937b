/*
 * Holds logging options that are changed through chained setters returning this, and can act as
 * the process-wide handler for uncaught exceptions. The setters for logDir and fileName notify the
 * registered LogChange listener so a writer can reopen its files. When crash handling is on, an
 * uncaught exception sets a crash flag in shared preferences, collects package and Build fields
 * into a map, and writes them with every stack trace in the cause chain to a timestamped .log
 * file. It then passes the exception to the previously installed handler. useCrashHandler must run
 * with a context before a crash so the flag write has one.
 */
package com.lordario;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @description method等相关配置
 */
public final class Settings implements Thread.UncaughtExceptionHandler{
    /**
     * Tag for the crash handler's logcat messages.
     */
    private static final String TAG = "CrashLog";
    /**
     * <p>
     * number of method stack lines to output, never negative.
     * </p>
     * <p>
     * default is 1
     * </p>
     */
    int methodCount = 1;
    /**
     * Assigned only through setApplicationContext; WriteToFile reads it to build the device-info
     * header of a new log file.
     */
    Context applicationContext;
    /**
     * <p>
     * if showThreadInfo == false, won't input thread info.
     * </p>
     * <p>
     * default is true
     * </p>
     */
    boolean showThreadInfo = true;
    /**
     * <p>
     * if set the value, the logging will make method's stack offset
     * </p>
     * <p>
     * usually, if you create a Tool to implements it, you need set the value.
     * </p>
     * <p>
     * default is 0
     * </p>
     */
    int methodOffset = 0;
    /**
     * <p>
     * if debug == true, will input log
     * </p>
     * <p>
     * default is true
     * </p>
     */
    boolean debug = true;
    boolean writeToFile = false;
    /**
     * Directory for both the daily log files and the crash reports; crash reports fall back to the
     * external storage root when it is null, and WriteToFile.init does nothing while it is empty.
     */
    String logDir;
    /**
     * WriteToFile prefixes this with the day as yyyyMMdd, so the default gives names such as
     * yyyyMMddSLog.txt.
     */
    String fileName = "SLog.txt";
    /**
     * Retention in days used by WriteToFile.delFileBefore, both for the date-named .txt files and
     * for .log files by age.
     */
    int saveDay =3;
    /**
     * Set by the WriteToFile constructor; setLogDir and setFileName call it so the writer reopens
     * its files.
     */
    protected LogChange change;

    public Settings hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    /**
     * Negative counts are clamped, so -3 is stored as 0.
     */
    public Settings setMethodCount(int methodCount) {
        if (methodCount < 0) {
            methodCount = 0;
        }
        this.methodCount = methodCount;
        return this;
    }

    public Settings setMethodOffset(int offset) {
        methodOffset = offset;
        return this;
    }

    public Settings setWriteToFile(boolean writeToFile) {
        this.writeToFile = writeToFile;
        return this;
    }

    public Settings setLogDir(String logDir) {
        this.logDir = logDir;
        if (null != change) {
            change.change();
        }
        return this;
    }
    /**
     * A null context is ignored and the previous one is kept; the application context is stored
     * rather than the one passed in.
     */
    public Settings setApplicationContext(Context context){
        if(null!=context){
            this.applicationContext=context.getApplicationContext();
        }
        return this;
    }
    public Settings setFileName(String fileName) {
        this.fileName = fileName;
        if (null != change) {
            change.change();
        }
        return this;
    }
    public Settings setSaveDay(int saveDay){
        this.saveDay=saveDay;
        return this;
    }

    public Settings setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
    /**
     * 保存错误到文件
     */
    public Settings useCrashHandler(Context ctx,boolean handler) {
        this.ishandler=handler;
        // The current default is remembered unless it is already this object, so a second call
        // does not make this handler forward to itself.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
        if(this.ishandler){
            mContext = ctx;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }else {
            // Turning handling off puts back the handler that was default before this one.
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        }
        return this;
    }


    //保存错误信息到文件中
    private Context mContext;
    /**
     * Handler that was default before this one; crashes are forwarded to it after being recorded.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Filled by collectDeviceInfo and kept across calls; as a HashMap, the order of its lines in a
     * report is not fixed.
     */
    private Map<String, String> infos = new HashMap<String, String>();
    /**
     * Crash file names use month, day, hour, minute and second with no year, e.g. MMddHHmmss plus
     * ".log".
     */
    private DateFormat formatter = new SimpleDateFormat("MMddHHmmss");
    private boolean ishandler;

    LogLevel logLevel=LogLevel.FULL;
    public Settings setLogLevel(LogLevel logLevel){
        this.logLevel=logLevel;
        return this;
    }
    /**
     * Records the crash first, then reinstalls and calls the earlier handler so the usual
     * termination still takes place.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        System.out.println("#### exception");
        handleException(ex);
        //如果用户没意外处理，则让系统默认的异常处理器来响应
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        mDefaultHandler.uncaughtException(thread, ex);
    }
    /**
     * Does nothing and returns false when handling is off or ex is null; uncaughtException ignores
     * the returned value.
     */
    private boolean handleException(Throwable ex) {
        if (!ishandler)
            return false;
        if (ex == null) {
            return false;
        }
        // 记录崩溃标记
        SpUtils.put(mContext, SpUtils.KEY_IS_CRASH, true);
        // 搜集用户设备信息
        collectDeviceInfo(mContext);
        // 保存错误报告文件
        String fileName = saveCrashInfo2File(ex);
        // The name is empty when storage was not mounted or the write failed.
        Log.e(TAG, "save fileName: "+fileName);
        return true;
    }

    /**
     * 当程序崩溃时,收集用户的设备信息
     */
    public void collectDeviceInfo(Context context) {
        // A missing package only logs the error; the Build fields are still collected below.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text "null".
                String mName = pi.versionName==null?"null":pi.versionName;
                String mVersionCode = pi.versionCode + "";
                infos.put("versionName", mName);
                infos.put("versionCode", mVersionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info",e);
        }
        // 通过反射获取系统的硬件信息
        Field[] fields = Build.class.getDeclaredFields();
        // Each field of Build is read as a static value; a field whose read or toString throws is
        // logged and skipped, and the rest are still collected.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info",e);
            }
        }
    }
    private String saveCrashInfo2File(Throwable ex) {
        // The report holds one key=value line per collected entry, followed by the stack traces.
        StringBuilder sb = new StringBuilder();
        //添加手机信息
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        //使用printStackTrace（）方法打印异常信息
        ex.printStackTrace(printWriter);
        // Each cause's trace is appended in turn until getCause returns null.
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // 记得关闭writer
        printWriter.close();
        //将writer内容转换为字符串并添加到StringBuilder中
        String result = writer.toString();
        sb.append(result);
        // 保存文件
        try {
            String time = formatter.format(new Date());
            String fileName = time + ".log";
            // Nothing is written unless external storage is mounted; the method then returns "".
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = logDir;
                if (null == path) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Opened without append, so an existing file of the same name is replaced.
                FileOutputStream fos = new FileOutputStream(path + "/"  + fileName);
                fos.write(sb.toString().getBytes());
                Log.e("Exception",sb.toString());
                fos.close();
                return fileName;
            }
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...",e);
        }
        return "";
    }
}
