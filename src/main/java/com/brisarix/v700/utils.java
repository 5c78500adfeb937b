/*
 * Static helpers that need setContext first, since it stores the Context, its AssetManager and the
 * app files directory used by later calls. unpackSingleFile copies one bundled asset into a
 * directory and retries through unpack. chmod775 sets mode 775 on a file in the files directory by
 * trying a series of chmod commands. unlock looks up a SIP url by id and sends an unlock event to
 * it.
 */
package com.brisarix.v700;

import android.content.Context;
import android.content.res.AssetManager;

import com.ixdavo.v700.talk;
import com.brisarix.utils.AppHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class utils {
    private static Context      mContext;
    private static AssetManager mAsset;
    private static String       mDir;

    public utils() {

    }

    public static void setContext(Context context) {
        mContext = context;
        mAsset = mContext.getResources().getAssets();

        // The trailing slash lets chmod775 append a bare file name.
        mDir = mContext.getFilesDir().getPath() + "/";
    }

    /**
     * 解压文件
     */
    private static boolean unpack(String jar, String name, InputStream in, String dir) {

        // Creates any missing parent directories; an existing directory is fine.
        new File(dir).mkdirs();

        // Writes to dir/name and replaces any existing file; the method returns true once the
        // whole stream is copied.
        try (FileOutputStream out = new FileOutputStream(new File(dir.concat("/").concat(name)))) {

            byte buffer[] = new byte[1024*16];
            int length = 0;

            while((length = in.read(buffer)) != -1)
                out.write(buffer, 0, length);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {

            // Fall back to copying the asset into the app's private files.
            if ("".equals(jar)) {
                // Runs only when jar is empty; it rereads the asset by name instead of using in
                // and writes it through openFileOutput.
                try (InputStream is = mAsset.open(name);
                     FileOutputStream fos = mContext.openFileOutput(name, Context.MODE_PRIVATE)) {

                    DataOutputStream outStream = new DataOutputStream(fos);
                    byte[] buffer = new byte[1024*16];
                    int count = 0;

                    while ((count = is.read(buffer)) > 0) {
                        outStream.write(buffer, 0, count);
                    }
                    outStream.flush();
                    outStream.close();

                } catch (IOException ex) {
                    return false;
                }
                return true;
            }
            return false;

        } catch (IOException e) {
            // Any other I/O error ends this attempt with false, so the caller may retry.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean unpackSingleFile(String zipname, String entryname, String unzipdir) {
        boolean ret = true;

        try {
            int i;
            // Makes up to 20 attempts 500 ms apart, about ten seconds at most; the asset is
            // reopened each time because unpack reads the stream to its end.
            for(i = 0; i < 20; i++) {
                try (InputStream in = mAsset.open(zipname + "/" + entryname)) {
                    if (unpack(zipname, entryname, in, unzipdir))
                        break;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            // i reaches 20 only when no attempt succeeded, since a success breaks out early.
            if(i == 20)
                ret = false;

        } catch (Exception e) {
            // A failure to open the asset ends the retries at once and returns false.
            ret = false;
        }

        return ret;
    }

    /**
     * 更改权限
     */
    public static boolean chmod775(String filename) {
        String command;
        try {
            // The first attempt relies on the shell's path lookup; the later ones name each chmod
            // location in turn.
            command = "chmod 775 " + mDir + filename;
            // The exit code from waitFor is not checked, so true means only that a command ran,
            // not that the mode changed.
            Runtime.getRuntime().exec(command).waitFor();
            return true;
        } catch (IOException | InterruptedException e) {
        }
        try {
            String [] cmdline = {"/system/bin/chmod", "775", mDir + filename};
            File  bin = new File("/system/bin/");
            Runtime.getRuntime().exec(cmdline, null, bin).waitFor();
            return true;
        } catch (IOException | InterruptedException e2) {
        }
        try {
            String [] cmdline = {"/system/xbin/chmod", "775", mDir + filename};
            File  bin = new File("/system/xbin/");
            Runtime.getRuntime().exec(cmdline, null, bin).waitFor();
            return true;
        } catch (IOException | InterruptedException e2) {
        }
        try {
            String [] cmdline = {"/system/xbin/bb/chmod", "775", mDir + filename};
            File  bin = new File("/system/xbin/bb");
            Runtime.getRuntime().exec(cmdline, null, bin).waitFor();
            return true;
        } catch (IOException | InterruptedException e2) {
        }
        try {
            // busybox takes the applet name chmod as its first argument.
            String [] cmdline = {"/system/xbin/busybox", "chmod", "775", mDir + filename};
            File  bin = new File("/system/xbin");
            Runtime.getRuntime().exec(cmdline, null, bin).waitFor();
            return true;
        } catch (IOException | InterruptedException e2) {
        }
        try {
            String [] cmdline = {"/system/sbin/chmod", "775", mDir + filename};
            File  bin = new File("/system/sbin");
            Runtime.getRuntime().exec(cmdline, null, bin).waitFor();
            return true;
        } catch (IOException | InterruptedException e2) {
        }

        return false;
    }

    /**
     * 远程开锁
     */
    public static Boolean unlock(String id) {

        // Shares talk.queryResult.sip.url with elevator's lookup thread; clearing it first means
        // only an answer to this query is taken.
        talk.queryResult.sip.url = null;

        dxml xml = new dxml();
        xml.setText("/params/id", id);
        talk.request("/talk/sip/query", xml.toString());

        // Polls up to ten times, 200 ms apart, on the calling thread, so a call can block for
        // about two seconds.
        for(int i = 0; i < 10; i++) {
            if(talk.queryResult.sip.url != null) {

                String t[] = talk.queryResult.sip.url.split("@");
                // The part after '@' is split on dots, and its first piece is checked below.
                String p[] = t[1].split("\\.");

                // Sends only when SIP is connected or that first piece is 10, 172 or 192;
                // otherwise it keeps polling and ends with false.
                if(AppHelper.INSTANCE.isConnectedSip() || p[0].equals("10") || p[0].equals("172") || p[0].equals("192")) {

                    dxml unlockXml = new dxml();
                    unlockXml.setText("/params/to", talk.queryResult.sip.url);
                    unlockXml.setText("/params/data/params/event_url", "/talk/unlock");

                    talk.request("/talk/sip/sendto", unlockXml.toString());

                    return true;
                }
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }
        }

        return false;
    }
}
