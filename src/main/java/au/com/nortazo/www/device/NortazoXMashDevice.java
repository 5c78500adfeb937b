package au.com.nortazo.www.device;

/**
 * Declares no members; all behaviour is inherited from NortazoXDevice.
 */
public class NortazoXMashDevice extends NortazoXDevice{
}
