/*
 * Handles one accepted client socket: run reads a single chunk of up to 1024 bytes as UTF-8 text.
 * If the text is isremoteconnected, it broadcasts a reply to every socket in the SocketService
 * list; any other text is shown as a toast. It then closes and removes its own socket through
 * SocketService.removeSocket. The socket list belongs to SocketService and is shared with the
 * broadcast.
 */
package com.galnorex.mesh.server;

import com.calterex.csrmeshdemo2.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class ServerThread implements Runnable {

    Socket s = null;

    InputStream is = null;

    SocketService socketService;
    private SocketService.Listner listner;

    public ServerThread(Socket s, SocketService socketService) throws IOException {
        this.s = s;
        this.socketService = socketService;
        is = s.getInputStream();

    }

    /**
     * Each message goes out as UTF-8 with a trailing newline added, so the reply sent from run
     * reaches clients as two text lines.
     */
    public synchronized void sendMessageToClient(String msg) {
        System.out.println("sendMessageToClient --> : " + msg);
        // 遍历副本，发送失败时会从原列表中移除socket
        for (Socket s : new ArrayList<>(socketService.getSocketList())) {
            try {
                OutputStream os = s.getOutputStream();
                os.write((msg + "\n").getBytes("utf-8"));
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println(" --> sendMessageToClient error <-- 删除该Socket : " + s);
                socketService.removeSocket(s);
            }
        }
    }

    @Override
    public void run() {
        try {
            byte[] bref = new byte[1024]; // 测试大量数据可以适当调高这里
            // There is only one read, so a message longer than 1024 bytes, or split across TCP
            // segments, is handled by its first part alone.
            int hasRead = is.read(bref);
            if (hasRead < 1) {
                return;
            }
            String content = new String(bref, 0, hasRead, "utf-8");

            // Text shorter than 2 characters, such as a lone newline, ends the handler here. Like
            // the empty read above, this return also skips release, so the socket stays open and
            // listed.
            if (content.length() < 2) {
                return;
            }
            System.out.println("SocketServer ---> content : " + content);
            if (content.equals("isremoteconnected"))
            {
                sendMessageToClient("connected\n second line");
            } else {
                ToastUtils.showToast("其他消息" + content);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        release();
    }

    private void release() {
        try {
            socketService.removeSocket(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


}
