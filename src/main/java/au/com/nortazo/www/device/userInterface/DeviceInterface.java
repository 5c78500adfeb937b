/*
 * Declares the callbacks a device flow reports to: gateway and device bind and unbind results,
 * property reads carrying a NortazoCode, and plain success or error messages.
 */
package au.com.nortazo.www.device.userInterface;

import au.com.nortazo.www.base.NortazoCode;

import java.util.Map;

public interface DeviceInterface {

    void didBindGateway(NortazoCode code, Map<String, String> map);

    void didUnbindGateway(NortazoCode code);

    void didBindDevice(NortazoCode code, Object obj);

    void didUnbindDevice(NortazoCode code);

    void didGetProperty(NortazoCode code, Object obj);

    void onSuccess();

    void onError(String str);
}
