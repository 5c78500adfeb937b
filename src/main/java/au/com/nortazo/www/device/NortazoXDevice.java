package au.com.nortazo.www.device;

/**
 * Base of the wrapper's device kinds (gateway, mesh device); declares no members yet.
 */
public class NortazoXDevice {
}
