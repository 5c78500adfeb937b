/*
 * Describes a beacon status report from one device: which beacon type it covers, the beacon and
 * mesh timing, transmit power, battery level, the last payload ID and the answering DeviceID.
 * Jackson binds each field to a capitalized key and drops null fields when writing. The class only
 * stores what it receives. The ranges in the annotations are documentation, and no setter enforces
 * them.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Beacon BeaconStatus response object")
public class BeaconBeaconStatus extends CSRModelMessage
{
	/**
	 * By default Jackson writes and reads this as the constant name, not as the numeric code in
	 * the description. The constants are declared in the same order as that list, so each
	 * ordinal() equals its listed code; for example, the third constant has ordinal 2. Reordering
	 * the constants would break that match.
	 */
	private BeaconBeaconStatus.BeaconTypeEnum beaconType = null;
	/**
	 * With the documented unit of hundredths of a second, BeaconInterval 50 means one transmission
	 * every 0.5 s and 100 means one every second. 0 is the documented off switch, which differs
	 * from null; null only means the key was absent.
	 */
	private Integer beaconInterval = null;
	private Integer meshInterval = null;
	/**
	 * Counted in tens of seconds, so MeshTime 6 keeps the node in mesh mode for 60 s.
	 * MeshInterval, by contrast, is in minutes, so MeshInterval 15 wakes the node every 15
	 * minutes.
	 */
	private Integer meshTime = null;
	private Integer txPower = null;
	private Integer batteryLevel = null;
	private Integer payloadId = null;
	private Integer deviceId = null;

	/**
	 * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
	 */
	public static enum BeaconTypeEnum
	{

		CSR,
		iBeacon,
		Eddystone_URL,
		Eddystone_UID,
		LTE_direct,
		Lumicast
	};

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("BeaconType")
	@ApiModelProperty(required = false, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
	public BeaconBeaconStatus.BeaconTypeEnum getBeaconType()
	{
		return beaconType;
	}

	public void setBeaconType(BeaconBeaconStatus.BeaconTypeEnum beaconType)
	{
		this.beaconType = beaconType;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("BeaconInterval")
	@ApiModelProperty(required = false, value = "Time between beacon transmissions in 100ths of seconds (0..100). Setting this to 0 stops that beacon type transmitting.")
	public Integer getBeaconInterval()
	{
		return beaconInterval;
	}

	public void setBeaconInterval(Integer beaconInterval)
	{
		this.beaconInterval = beaconInterval;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("MeshInterval")
	@ApiModelProperty(required = false, value = "How many minutes between mesh wakeups (1..N).")
	public Integer getMeshInterval()
	{
		return meshInterval;
	}

	public void setMeshInterval(Integer meshInterval)
	{
		this.meshInterval = meshInterval;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("MeshTime")
	@ApiModelProperty(required = false, value = "How long node stays as a mesh node (10s of seconds).")
	public Integer getMeshTime()
	{
		return meshTime;
	}

	public void setMeshTime(Integer meshTime)
	{
		this.meshTime = meshTime;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("TXPower")
	@ApiModelProperty(required = false, value = "-127..+127 dbM.")
	public Integer getTXPower()
	{
		return txPower;
	}

	public void setTXPower(Integer txPower)
	{
		this.txPower = txPower;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("BatteryLevel")
	@ApiModelProperty(required = false, value = "0..100 (percent).")
	public Integer getBatteryLevel()
	{
		return batteryLevel;
	}

	public void setBatteryLevel(Integer batteryLevel)
	{
		this.batteryLevel = batteryLevel;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("PayloadID")
	@ApiModelProperty(required = false, value = "ID of latest received payload for this beacon type, as returned by beacon payload ack.")
	public Integer getPayloadId()
	{
		return payloadId;
	}

	public void setPayloadId(Integer payloadId)
	{
		this.payloadId = payloadId;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(Integer deviceId)
	{
		this.deviceId = deviceId;
	}

	@Override
	public String toString()  {
		return "class BeaconBeaconStatus {\n" +
				"  BeaconType: " + beaconType + "\n" +
				"  BeaconInterval: " + beaconInterval + "\n" +
				"  MeshInterval: " + meshInterval + "\n" +
				"  MeshTime: " + meshTime + "\n" +
				"  TXPower: " + txPower + "\n" +
				"  BatteryLevel: " + batteryLevel + "\n" +
				"  PayloadID: " + payloadId + "\n" +
				"  DeviceID: " + deviceId + "\n" +
				"}\n";
	}
}
