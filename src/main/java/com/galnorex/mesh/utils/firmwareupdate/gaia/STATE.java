package com.galnorex.mesh.utils.firmwareupdate.gaia;

/**
 * Firmware upgrade states, with failures, transfer results and time-outs listed together.
 * Declaration order fixes each constant's ordinal() and compareTo() result. Reordering changes
 * both. The groups interleave, and FAIL_DEVICE_CONNECT follows the time-outs, so no ordinal range
 * covers only one kind.
 */
public enum STATE {

   /**
    * If device is connecting.
    */
   STATE_DEVICE_CONNECTING,

   // Failed states
   /**
    * Device is disconnected.
    */
   ERROR_DEVICE_DISCONNECTED,

   /**
    * Device is not support GAIA upgrade.
    */
   ERROR_DEVICE_UPGRADE_NOT_SUPPORT,

   /**
    * Device is not support GAIA.
    */
   ERROR_GAIA_NOT_SUPPORT,

   /**
    * Device bond state is none.
    */
   ERROR_DEVICE_BOND_NONE,

   /**
    * Device is null.
    */
   ERROR_DEVICE_NULL,

   /**
    * Target is invalid.
    */
   ERROR_TARGET_INVALID,

   /**
    * Upgrade file is empty.
    */
   ERROR_FILE_EMPTY,

   // Connection and transfer states

   /**
    * Device is connected.
    */
   STATE_DEVICE_CONNECTED,

   /**
    * Upgrade file transfer failed.
    */
   STATE_TRANSFER_FAILED,

   /**
    * Upgrade file transfer completes.
    */
   STATE_TRANSFER_COMPLETE,

   /**
    * Upgrade file transfer completes and device reconnects.
    */
   STATE_TRANSFER_DONE_DEVICE_RECONNECT,

   /**
    * Upgrade file transfer completes and device is connected.
    */
   STATE_TRANSFER_DONE_DEVICE_CONNECTED,


   // Time out
   /**
    * Time out while waiting for success.
    */
   STATE_WAIT_SUCCESS_TIME_OUT,

   /**
    * Time out while waiting for start.
    */
   STATE_WAIT_START_TIME_OUT,

   /**
    * Time out while progressing.
    */
   STATE_WAIT_PROGRESSING_TIME_OUT,

   /**
    * Failed to connect device.
    */
   FAIL_DEVICE_CONNECT;
}
