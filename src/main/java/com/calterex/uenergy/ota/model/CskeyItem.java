package com.calterex.uenergy.ota.model;

/**
 * One CS key (persistent configuration value) of the device: its name and id, where it sits in
 * the CS block (offset in bytes from the start of the key area) and how many bytes it takes.
 * value starts as length zero bytes and is filled with what was read from the device.
 */
public class CskeyItem {

	public String name;
	public int id;
	public int offset;
	public int length;
	public byte[] value;

	public CskeyItem(String name, int id, int offset, int length) {
		this.name = name;
		this.id = id;
		this.offset = offset;
		this.length = length;
		this.value = new byte[Math.max(0, length)];
	}
}
