/*
 * Gives DeviceInterface a do-nothing implementation whose seven callbacks all have empty bodies.
 */
package au.com.nortazo.www.device.usercallback;

import au.com.nortazo.www.base.NortazoCode;
import au.com.nortazo.www.device.userInterface.DeviceInterface;

import java.util.Map;

/**
 * Because no method does anything, a caller can extend this class and override just the callbacks
 * it cares about; every other report is silently dropped.
 */
public class DeviceCallBack implements DeviceInterface {
    @Override // au.com.nortazo.www.device.userInterface.DeviceInterface
    public void didBindGateway(NortazoCode code, Map<String, String> map) {
    }

    @Override // au.com.nortazo.www.device.userInterface.DeviceInterface
    public void didUnbindGateway(NortazoCode code) {
    }

    @Override // au.com.nortazo.www.device.userInterface.DeviceInterface
    public void didBindDevice(NortazoCode code, Object obj) {
    }

    @Override // au.com.nortazo.www.device.userInterface.DeviceInterface
    public void didUnbindDevice(NortazoCode code) {
    }

    @Override // au.com.nortazo.www.device.userInterface.DeviceInterface
    public void didGetProperty(NortazoCode code, Object obj) {
    }

    @Override // au.com.nortazo.www.device.userInterface.DeviceInterface
    public void onSuccess() {
    }

    /**
     * An error arrives here as a message string only, with no NortazoCode, and is ignored unless a
     * subclass overrides this.
     */
    @Override // au.com.nortazo.www.device.userInterface.DeviceInterface
    public void onError(String message) {
    }
}
