package com.galnorex.mesh.server;

import com.alibaba.fastjson.JSON;
import com.galnorex.mesh.utils.project.NortazoBeanBuilder;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.ListenCallback;
import com.lordario.SLog;

import java.util.HashMap;

import kotlin.text.Charsets;

/**
 * Starts an AndroidAsync server on port 58888 that writes one framed JSON payload to each accepted
 * connection and does nothing else with the socket. The frame is an 8-byte header followed by the
 * UTF-8 JSON that NortazoBeanBuilder builds from an empty map. The payload length sits in the
 * header's low four bytes, least significant first. stop shuts the AsyncServer down, but only if
 * start has run.
 */
public class SimpleService {
        private AsyncServer asyncServer;
        public void start(){
            System.out.println("SimpleService.start");
            asyncServer = new AsyncServer();
            asyncServer.listen(null, 58888, new ListenCallback()
            {
                @Override
                public void onAccepted(final AsyncSocket socket)
                {
                    System.out.println("SimpleService.onAccepted");
                    // Only bytes 0 to 3 are filled below; bytes 4 to 7 of the header always stay
                    // zero.
                    byte[] contentLengthByte = {0, 0, 0, 0, 0, 0, 0, 0};
                    //需要传输的数据
                    byte[] content = JSON.toJSONString(NortazoBeanBuilder.builder(new HashMap<>())).getBytes(Charsets.UTF_8);
                    int contentLength = content.length;
                    SLog.d("contentLength:" + contentLength);
                    // Worked example: a 300-byte payload (0x12C) gives header bytes 0x2C, 0x01, 0,
                    // 0, followed by four zero bytes.
                    contentLengthByte[0] = (byte) (contentLength >> 0 & 0xff);
                    contentLengthByte[1] = (byte) (contentLength >> 8 & 0xff);
                    contentLengthByte[2] = (byte) (contentLength >> 16 & 0xff);
                    contentLengthByte[3] = (byte) (contentLength >> 24 & 0xff);
                    byte[] writeToSocket = new byte[content.length + 8];
                    System.arraycopy(contentLengthByte, 0, writeToSocket, 0, 8);
                    System.arraycopy(content, 0, writeToSocket, 8, content.length);
                    // writeAll reports completion through this callback; ex is null on success and
                    // is only logged on failure, and the socket is left as it is.
                    Util.writeAll(socket, writeToSocket, ex->{
                        SLog.d("Util.onCompleted");
                        if (ex != null)
                            ex.printStackTrace();
                    });
                }

                @Override
                public void onListening(AsyncServerSocket socket)
                {
                    SLog.d("SimpleService.onListening");
                }

                @Override
                public void onCompleted(Exception ex)
                {
                    SLog.d("SimpleService.onCompleted");
                }
            });
        }
        public void stop(){
            if (asyncServer!=null)
                asyncServer.stop();
        }


}
