/*
 * Joins type, mesh id and device id, then appends the character 0; for example "A", "B", "C" gives
 * "ABC0".
 */
package au.com.nortazo.www.base;

public class NortazoSigMeshPcc {

    public static String getSigMeshPcc(String deviceType,String meshId,String deviceID){
        return deviceType+meshId+deviceID+0;
    }
}
