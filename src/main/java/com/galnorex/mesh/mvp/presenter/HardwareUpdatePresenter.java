/*
 * Reads a binary file and cuts it into numbered pages, then cuts each page into frames that carry
 * a four-byte header, queues a page's frames as update tasks for one device, turns the device's
 * reply bitmap into a list of frame numbers it did not get, and picks those frames back out for
 * resending. The expected order is allHardWareUpdateMaps first, then sendPageDataToHardWare for
 * each page, then receiveResultData on the reply, then repeatSendDatas with that list and the same
 * page map. Each split call replaces the frameMaps and pageMaps fields.
 */
package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.hardware.FileUtil;
import com.galnorex.mesh.hardware.UpdateBean;
import com.galnorex.mesh.hardware.UpdateManager;
import com.galnorex.mesh.hardware.UpdateTask;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HardwareUpdatePresenter {

    /**
     * Only used to reach the app's private files directory when external storage is not mounted.
     */
    private Context mContext;
    /**
     * Replaced for every page while splitting, so after a split it holds the last page's frames;
     * each of these maps is also stored inside pageMaps.
     */
    private Map<Integer, byte[]> frameMaps = new LinkedHashMap<Integer, byte[]>();
    /**
     * Page id to (frame index to frame bytes); LinkedHashMap keeps pages and frames in the order
     * they were cut.
     */
    private Map<Integer, Map<Integer, byte[]>> pageMaps = new LinkedHashMap<Integer, Map<Integer, byte[]>>();
    private int pageIndex = 0;

    public HardwareUpdatePresenter(Context context){
        this.mContext = context;
    }


    /**
     * 根据文件名获取程序存储的绝对路径
     */

    public File getOutputFilePath(String nameDirPro) {
        final String NAME_DIR_OTA = "/" + nameDirPro;
        String path;
        // Uses the external storage root when it is mounted, otherwise the app files directory,
        // and appends the name after a "/" either way.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator;
        } else {
            path = mContext.getFilesDir().getAbsolutePath() + File.separator;
        }
        path += NAME_DIR_OTA;
        return new File(path);
    }

    /**
     * 读dat为二进制的文件
     */
    public byte[] getByteByFile(File file) {
        // A null file gives null without reading; otherwise whatever FileUtil.readFile returns is
        // passed through unchanged.
        byte[] bs = null;
        if (file != null) {
            bs = FileUtil.readFile(file);
        }
        return bs;
    }

    /**
     * 分割成页和帧
     */
    public Map<Integer,Map<Integer,byte[]>> allHardWareUpdateMaps(byte[] alldatasBytes, int maxPageBytesSize) {
        // Reset first so pages from an earlier call never mix into this result.
        pageMaps = new LinkedHashMap<Integer, Map<Integer,byte[]>>();
        try {
            List<byte[]> page_splitList = new ArrayList<byte[]>();
            /**数据分页*/
            if (alldatasBytes != null && alldatasBytes.length > 0) {
                // x_i is the end offset of the page being cut; maxPageBytesSize must be positive
                // or the offset never moves forward.
                int x_i = 0;
                while (true) {//循环分割
                    x_i = x_i + maxPageBytesSize;
                    if (x_i < alldatasBytes.length) {
                        byte[] content = new byte[maxPageBytesSize];
                        System.arraycopy(alldatasBytes, x_i - maxPageBytesSize, content, 0, maxPageBytesSize);
                        page_splitList.add(content);
                    } else {//剩余最后一页
                        // Example: 10 bytes with pages of 4 gives pages [0,4) and [4,8), then x_i
                        // is 12 and k = 10 - 8 = 2; with exactly 8 bytes the second pass lands
                        // here with k = 4, so a full final page is still kept.
                        int k = (alldatasBytes.length) - (x_i - maxPageBytesSize);
                        byte[] content = new byte[k];//页长
                        if (k > 0) {
                            System.arraycopy(alldatasBytes, x_i - maxPageBytesSize, content, 0, k);
                            page_splitList.add(content);
                        }
                        break;
                    }
                }
            }
            /**每页数据帧分组*/
            if (page_splitList.size() > 0) {
                int page_id = 0;
                for (byte[] pageBytes : page_splitList) {//设置发送数据帧
                    bytesToHexString(pageBytes);
                    if (pageBytes != null && pageBytes.length > 0) {
                        //帧数据分页：每帧4字节头 + 最多6字节数据
                        frameMaps = new LinkedHashMap<Integer, byte[]>();
                        // y_j is the end offset of the current frame's data inside the page,
                        // stepping six bytes at a time.
                        int y_j = 0;
                        int frameIndex = 0;
                        while (true) {
                            y_j = y_j + 6;
                            if (y_j < pageBytes.length) {
                                byte[] pieceBytes = new byte[10];
                                // Bytes 2 and 3 are the page id and frame index cast to byte, so
                                // only their low 8 bits are sent (256 becomes 0).
                                pieceBytes[0] = -22;
                                pieceBytes[1] = 49;
                                pieceBytes[2] = (byte) page_id;
                                pieceBytes[3] = (byte) frameIndex;
                                System.arraycopy(pageBytes, y_j - 6, pieceBytes, 4, 6);
                                bytesToHexString(pieceBytes);
                                frameMaps.put(frameIndex,pieceBytes);//指令序号，帧数据
                                frameIndex++;
                            } else {//最后一帧
                                // m is always 1 to 6 here, because the previous end offset was
                                // below the page length; a 14-byte page gives frames of 6 and 6
                                // data bytes and then m = 14 - 12 = 2, a 6-byte last frame.
                                int m = (pageBytes.length) - (y_j - 6);
                                if (m > 0) {
                                    byte[] sufBytes = new byte[m + 4];
                                    sufBytes[0] = -22;
                                    sufBytes[1] = 49;
                                    sufBytes[2] = (byte) page_id;
                                    sufBytes[3] = (byte) frameIndex;
                                    System.arraycopy(pageBytes, y_j - 6, sufBytes, 4, m);
                                    bytesToHexString(sufBytes);
                                    frameMaps.put(frameIndex,sufBytes);//指令序号，帧数据
                                    // The page map is stored only when its last frame is added,
                                    // and page_id advances only for stored pages, so page ids stay
                                    // consecutive from 0.
                                    pageMaps.put(page_id,frameMaps);//页序号，页数据
                                    page_id++;
                                }
                                break;
                            }

                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception is logged and the pages built before it are still returned.
            Log.e("",e.getMessage());
        }
        return pageMaps;
    }

    /**
     * 发送每页指令
     */
    public void sendPageDataToHardWare(Map<Integer,byte[]> page_mapValues, DeviceEntity deviceEntity){
        // taskId counts from 1 in iteration order, so the tasks get 100, 200, 300 and so on as
        // their second argument.
        int taskId=0;
        // Frames go out in the map's iteration order; a page map from allHardWareUpdateMaps yields
        // frame indices in ascending order.
        for(Map.Entry<Integer,byte[]>entry : page_mapValues.entrySet()) {
            taskId++;
            Integer key = entry.getKey();
            byte[] commByte = entry.getValue();
            //创建一个更新页的bean,封装了更新页所需要的参数
            UpdateBean updateBean = new UpdateBean();
            updateBean.setIndex(key);
            updateBean.setBeanBytes(commByte);
            updateBean.setDeviceEntity(deviceEntity);//目标设备
            //创建更新一页的任务
            UpdateTask updateTask = new UpdateTask(updateBean,taskId*100);
            //将任务加入到UpdateManager
            UpdateManager.putUpdateTask(updateBean,updateTask);
            //开始执行页更新的状态机
            UpdateManager.startUpdateTask(updateTask);
        }
    }


    /**
     * 解析硬件返回结果，返回需要重传的帧序号
     */
    public List<Integer> receiveResultData(byte[] x_resulBytes){
        //用于存储错误指令序号
        List<Integer> frameList = new ArrayList<>();
        // The reply must hold at least 9 bytes. Bytes 3 to 7 all 0xFF and byte 8 equal to 0x07
        // means every frame arrived, so an empty list is returned at once.
        if(x_resulBytes[3]==(byte)0xFF
                &&x_resulBytes[4]==(byte)0xFF
                &&x_resulBytes[5]==(byte)0xFF
                &&x_resulBytes[6]==(byte)0xFF
                &&x_resulBytes[7]==(byte)0xFF
                &&x_resulBytes[8]==(byte)0x07){//描述全部指令正常收到
            return frameList;
        }
        // Bit position b of byte 3+n stands for frame 8n+b, and a 0 bit adds that frame. This
        // covers frames 0 to 42, which is 43 frames or 258 data bytes per page, and the other bits
        // of byte 8 are not read.
        if(BinaryUtils.takeByteBit(x_resulBytes[3],0)==0){frameList.add(0);}//bytes[3]-bytes[8]按位表示0-42帧接收状态，0为未收到
        if(BinaryUtils.takeByteBit(x_resulBytes[3],1)==0){frameList.add(1);}
        if(BinaryUtils.takeByteBit(x_resulBytes[3],2)==0){frameList.add(2);}
        if(BinaryUtils.takeByteBit(x_resulBytes[3],3)==0){frameList.add(3);}
        if(BinaryUtils.takeByteBit(x_resulBytes[3],4)==0){frameList.add(4);}
        if(BinaryUtils.takeByteBit(x_resulBytes[3],5)==0){frameList.add(5);}
        if(BinaryUtils.takeByteBit(x_resulBytes[3],6)==0){frameList.add(6);}
        if(BinaryUtils.takeByteBit(x_resulBytes[3],7)==0){frameList.add(7);}
        if(BinaryUtils.takeByteBit(x_resulBytes[4],0)==0){frameList.add(8);}
        if(BinaryUtils.takeByteBit(x_resulBytes[4],1)==0){frameList.add(9);}
        if(BinaryUtils.takeByteBit(x_resulBytes[4],2)==0){frameList.add(10);}
        if(BinaryUtils.takeByteBit(x_resulBytes[4],3)==0){frameList.add(11);}
        if(BinaryUtils.takeByteBit(x_resulBytes[4],4)==0){frameList.add(12);}
        if(BinaryUtils.takeByteBit(x_resulBytes[4],5)==0){frameList.add(13);}
        if(BinaryUtils.takeByteBit(x_resulBytes[4],6)==0){frameList.add(14);}
        if(BinaryUtils.takeByteBit(x_resulBytes[4],7)==0){frameList.add(15);}
        if(BinaryUtils.takeByteBit(x_resulBytes[5],0)==0){frameList.add(16);}
        if(BinaryUtils.takeByteBit(x_resulBytes[5],1)==0){frameList.add(17);}
        if(BinaryUtils.takeByteBit(x_resulBytes[5],2)==0){frameList.add(18);}
        if(BinaryUtils.takeByteBit(x_resulBytes[5],3)==0){frameList.add(19);}
        if(BinaryUtils.takeByteBit(x_resulBytes[5],4)==0){frameList.add(20);}
        if(BinaryUtils.takeByteBit(x_resulBytes[5],5)==0){frameList.add(21);}
        if(BinaryUtils.takeByteBit(x_resulBytes[5],6)==0){frameList.add(22);}
        if(BinaryUtils.takeByteBit(x_resulBytes[5],7)==0){frameList.add(23);}
        if(BinaryUtils.takeByteBit(x_resulBytes[6],0)==0){frameList.add(24);}
        if(BinaryUtils.takeByteBit(x_resulBytes[6],1)==0){frameList.add(25);}
        if(BinaryUtils.takeByteBit(x_resulBytes[6],2)==0){frameList.add(26);}
        if(BinaryUtils.takeByteBit(x_resulBytes[6],3)==0){frameList.add(27);}
        if(BinaryUtils.takeByteBit(x_resulBytes[6],4)==0){frameList.add(28);}
        if(BinaryUtils.takeByteBit(x_resulBytes[6],5)==0){frameList.add(29);}
        if(BinaryUtils.takeByteBit(x_resulBytes[6],6)==0){frameList.add(30);}
        if(BinaryUtils.takeByteBit(x_resulBytes[6],7)==0){frameList.add(31);}
        if(BinaryUtils.takeByteBit(x_resulBytes[7],0)==0){frameList.add(32);}
        if(BinaryUtils.takeByteBit(x_resulBytes[7],1)==0){frameList.add(33);}
        if(BinaryUtils.takeByteBit(x_resulBytes[7],2)==0){frameList.add(34);}
        if(BinaryUtils.takeByteBit(x_resulBytes[7],3)==0){frameList.add(35);}
        if(BinaryUtils.takeByteBit(x_resulBytes[7],4)==0){frameList.add(36);}
        if(BinaryUtils.takeByteBit(x_resulBytes[7],5)==0){frameList.add(37);}
        if(BinaryUtils.takeByteBit(x_resulBytes[7],6)==0){frameList.add(38);}
        if(BinaryUtils.takeByteBit(x_resulBytes[7],7)==0){frameList.add(39);}
        if(BinaryUtils.takeByteBit(x_resulBytes[8],0)==0){frameList.add(40);}
        if(BinaryUtils.takeByteBit(x_resulBytes[8],1)==0){frameList.add(41);}
        if(BinaryUtils.takeByteBit(x_resulBytes[8],2)==0){frameList.add(42);}
        return frameList;
    }

    /**
     * 硬件更新重传数据
     * @param errorFrameIndexList 重传范围帧的序号
     * @return errorFrameData 重传范围帧的数据
     */
    public Map<Integer,byte[]> repeatSendDatas(List<Integer> errorFrameIndexList,Map<Integer,Map<Integer,byte[]>> allData, int pageIndex){
        // Returns an empty map when the list is empty or the page is absent; the list must not be
        // null.
        Map<Integer,byte[]> errorFrameData = new LinkedHashMap<Integer,byte[]>();
        if(errorFrameIndexList.size()>0){
            // The pageIndex parameter, not the field of the same name, picks the page here.
            if(allData.get(pageIndex)!=null){
                Map<Integer,byte[]>pageFrameData = allData.get(pageIndex);
                for(Integer index : errorFrameIndexList){
                    byte[] frameData = pageFrameData.get(index);
                    // Listed indices that have no frame in the page are skipped, so the result may
                    // hold fewer entries than the list.
                    if(frameData!=null){
                        errorFrameData.put(index,frameData);
                    }
                }
            }
        }
        return errorFrameData;
    }

    //字节转换为二进制字符串，高位在前
    public static String byteToBit(byte b) {
        // Each shift is masked with 1, so the sign extension of negative bytes does not matter;
        // for example -22 gives "11101010".
        return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
                + ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
                + ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
                + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }

    //字节转换为十六进制字符串
    public String bytesToHexString(byte[] src){
        return BinaryUtils.bytesToHexString(src);
    }


    //int转换为4字节，高位在前
    public byte[] intToBytes(int value){
        // Big-endian: 258 becomes {0, 0, 1, 2}, and -1 becomes four 0xFF bytes.
        byte[] src = new byte[4];
        src[0] = (byte) ((value>>24) & 0xFF);
        src[1] = (byte) ((value>>16) & 0xFF);
        src[2] = (byte) ((value>>8)  & 0xFF);
        src[3] = (byte) ((value)     & 0xFF);
        return src;
    }

}
