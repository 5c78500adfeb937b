/*
 * Runs a blocking TCP server on its own thread. As each client connects, the server pushes it one
 * length-framed payload and then keeps the socket in socketList for later broadcasts. The listener
 * constructor starts the server at once, while the no-argument constructor needs startByTest.
 * Startup reports the bound port through onScuess, or failure through onFailed. onDestroy sets
 * quit and closes every client and the server socket, which ends the accept loop.
 */
package com.galnorex.mesh.server;

import com.alibaba.fastjson.JSON;
import com.galnorex.mesh.utils.project.NortazoBeanBuilder;
import com.lordario.SLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import kotlin.text.Charsets;

public class SocketService {

    private static final String TAG = "SocketService";

    /**
     * Holds clients that received the initial payload; only the accept loop adds to it,
     * removeSocket removes from it and onDestroy clears it.
     */
    private ArrayList<Socket> socketList = new ArrayList<>();
    private volatile ServerSocket ss;
    /**
     * Volatile so the accept thread sees a flag that onDestroy sets from another thread.
     */
    private volatile boolean quit = false;
    /**
     * Starts at 58888 and is overwritten on each failed bind, so after startup it holds the port
     * actually bound.
     */
    private int Ports = 58888;
    /**
     * When set, these bytes replace the JSON payload for every client accepted afterwards.
     */
    private String testData;

    public SocketService() {

    }

    public SocketService(Listner listner) {
        this.listner = listner;
        new Thread(mSocketRunnable).start();

    }

    /**
     * 在新线程中启动服务
     */
    public void startByTest() {
        new Thread(mSocketRunnable).start();
    }

    public void setTestData(String testData){
        this.testData = testData;
    }

    public void setListner(Listner listner) {
        this.listner = listner;
    }

    /**
     * 删除Socket列表中的socket，当某个socket异常或者离线时执行
     *
     * @param s
     */
    public void removeSocket(Socket s) {
        if (s != null) {
            try {
                s.close(); //移除之前需要尝试关闭该socket，确保移除成功
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even for a null or unlisted socket; removing a missing element leaves the list
        // unchanged.
        socketList.remove(s);
    }

    public ArrayList<Socket> getSocketList() {
        return socketList;
    }


    public void onDestroy() {
        quit = true;
        for (Socket s : new ArrayList<>(socketList)) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socketList.clear();
        try {
            if (ss != null) {
                // Closing the server socket makes the blocked accept throw; the loop then rechecks
                // quit and exits.
                ss.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        SLog.d("SocketService onDestroy");

    }


    Runnable mSocketRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                boolean isScuess = false;
                int count = 0;
                // Allows up to 10 bind attempts: the first uses 58888, and each failure picks a
                // random port from 58000 to 58999 for the next try.
                while (!isScuess && count < 10) {
                    try {
                        ss = new ServerSocket(Ports);
                        isScuess = true;
                    } catch (Throwable e) {
                        e.printStackTrace();

                        Random rand = new Random();//随机生成58000-58999之间的端口
                        int randNum = rand.nextInt(1000) + 58000;
                        Ports = randNum;

                        count++;
                    }
                }
                if (!isScuess) {
                    SLog.d("服务启动失败");
                    if (listner != null) {
                        listner.onFailed();
                    }
                    return;
                }
                // onDestroy may have run while binding; if so, the newly bound socket is closed at
                // once and no listener callback is made.
                if (quit) {
                    ss.close();
                    return;
                }
                if (listner != null) {
                    listner.onScuess(Ports);
                }
                SLog.d("服务启动成功，port = " + Ports);
                while (!quit) {

                    SLog.d("server start --->");
                    Socket s = null;
                    // 循环调用accept()方法, 接受客户端请求
                    try {
                        s = ss.accept();

                    } catch (Exception e) {
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        e.printStackTrace(printWriter);
                        SLog.e(stringWriter.toString());
                        // Accept failures, including the one caused by onDestroy closing ss, are
                        // logged and the loop goes back to check quit.
                        continue;
                    }
                    SLog.d("Socket ---> s : " + s.toString());

                    try {

                        OutputStream os = s.getOutputStream();
                        byte[] contentLengthByte = {0, 0, 0, 0, 0, 0, 0, 0};
                        //需要传输的数据
                        byte[] content;
                        // testData is encoded with the platform default charset and the JSON with
                        // UTF-8; in both cases the header carries the byte count, not the
                        // character count.
                        if (testData!=null)
                             content = testData.getBytes();
                        else
                             content = JSON.toJSONString(NortazoBeanBuilder.builder(new HashMap<>())).getBytes(Charsets.UTF_8);

                        //获取数据的长度
                        int contentLength = content.length;
                        SLog.d("contentLength:" + contentLength);
                        //把长度转成byte[]塞到被传输内容的前面，相当于一个头
                        contentLengthByte[0] = (byte) (contentLength >> 0 & 0xff);
                        contentLengthByte[1] = (byte) (contentLength >> 8 & 0xff);
                        contentLengthByte[2] = (byte) (contentLength >> 16 & 0xff);
                        contentLengthByte[3] = (byte) (contentLength >> 24 & 0xff);

                        byte[] writeToSocket = new byte[content.length + 8];
                        System.arraycopy(contentLengthByte, 0, writeToSocket, 0, 8);
                        System.arraycopy(content, 0, writeToSocket, 8, content.length);

                        os.write(writeToSocket);
                        os.flush();
                        // The socket joins socketList only after the whole frame is written; on
                        // any failure it is closed and never listed.
                        socketList.add(s);

                    } catch (Exception e) {
                        s.close();
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        e.printStackTrace(printWriter);
                        SLog.e(stringWriter.toString());
                    }
                }
            } catch (Exception e) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                SLog.e(stringWriter.toString());
            }
        }
    };
    private Listner listner;


    /**
     * Called on the server thread, not the main thread: onScuess receives the bound port, and
     * onFailed follows 10 failed binds.
     */
    public interface Listner {
        void onScuess(int port);

        void onFailed();

        void onMessage(String message);
    }


}
