package au.com.nortazo.www.model.dp;

/**
 * Adds no members. The RB02 builders (keys 102 and 103) are reached through this name.
 */
public class KxPirDevice extends KxRB02Device {
}
