package au.com.nortazo.www.model.dp;

/**
 * Adds no members. The RGB builders (keys 3 to 7 and 103) are reached through this name.
 */
public class KxSwitchDevice extends KxRGBDevice {
}
