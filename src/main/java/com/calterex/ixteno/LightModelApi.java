/*
 * Sends light-control commands (RGB colour, level, colour temperature, power with sustain and
 * decay, white level) and light-state or white-level queries to one mesh device, over whichever
 * bearer MeshService reports as active. Each public method first range-checks its arguments, then
 * either builds a cloud request and passes it to the one shared cloud client, or hands the same
 * values to BluetoothLightModel. On the cloud path, two callbacks turn send failures and
 * acknowledgements into Messages for MeshService's Handler, tagged with the cloud message ID so
 * callers can match them to the returned request ID. prepareCloudRequest is called before each
 * cloud request is built.
 */
package com.calterex.ixteno;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest;
import com.calterex.internal.mesh.client.api.model.LightSetLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetRgbRequest;
import com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest;
import com.calterex.internal.mesh.client.api.model.LightState;
import com.calterex.internal.mesh.client.api.model.LightStateResponse;
import com.calterex.internal.mesh.client.api.model.LightStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.LightWhite;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponse;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.BluetoothLightModel;

/**
 * The Light Model API provides methods for controlling the power state, colour, and level of 
 * lights on a mesh.
 */
public class LightModelApi 
{

    /**
     * Maximum value for Red.
     */
    public final static int MAX_RED = 255;
    
    /**
     * Maximum value for Green.
     */
    public final static int MAX_GREEN = 255;
    
    /**
     * Maximum value for Blue.
     */
    public final static int MAX_BLUE = 255;
    
    /**
     * Maximum value for Level.
     */
    public final static int MAX_LEVEL = 255;
    
    /**
     * Maximum value for ColorTemperature.
     */
    public final static int MAX_COLOR_TEMPERATURE = 65535;
    
    /**
     * Maximum value for White level.
     */
    public final static int MAX_WHITE_LEVEL = 255;
    
    /**
     * Maximum value for duration.
     */
    public final static int MAX_DURATION = 65535;

    /**
     * The light model number.
     */
    public static final int MODEL_NUMBER = 0x0014;

    
    /**
     * Limits for sustain on power level messages.
     */
    public final static int MAX_SUSTAIN = 65535;
    
    
    /**
     * Limits for decay on power level messages.
     */
    public static final int MAX_DECAY = 65535;
        
    
    /**
     * The cloud API client for the Light Model.
     */
    private final static com.calterex.internal.mesh.client.api.LightModelApi apiClient = new com.calterex.internal.mesh.client.api.LightModelApi();

    
    /**
     * Control a device's RGB colour machine.
     * <p>
     * This function can be used to set the device's RGB colour target, the rate
     * at which to make the transition to that target, and the level to drive
     * the RGB colour machine.
     * <p>
     * The valid range for duration is from 0 to 65535.
     *
     * @param deviceId   the destination device ID
     * @param color      an ARGB color value packed into an integer.
     *                   <blockquote>
     *                   <dl>
     *                      <dt>Blue</dt><dd><tt>Color.blue(color)</tt></dd>
     *                      <dt>Green</dt><dd><tt>Color.green(color)</tt></dd>
     *                      <dt>Red</dt><dd><tt>Color.red(color)</tt></dd>
     *                      <dt>Level</dt><dd><tt>Color.alpha(color)</tt></dd>
     *                   </dl>
     *                   </blockquote>
     * @param duration   the transition time, from 0 to 65535
     * @param ack        whether or not to request an acknowledgement
     * 
     * @return an ID which will be returned in the acknowledgement message.
     */
    public static int setRgb(final int deviceId, final int color, final int duration, final boolean ack)
    {
        // Validation runs before the bearer is looked up, so a rejected device ID or duration
        // stops the call before any request is built or sent on either bearer.
        ApiHelper.checkDeviceId(deviceId);
        
        // Inclusive range, the same value as MAX_DURATION: 0 and 65535 pass, while -1 or 65536
        // throws.
        if ((duration < 0) || (duration > 65535))
        {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }
        
        // The bearer is read at call time, so each command goes over whichever bearer is active at
        // that moment.
        switch (MeshService.getInstance().getActiveBearer())
        {
        // This case never falls through into BLUETOOTH, because its try block either returns the
        // client's ID or throws CloudApiException.
        case CLOUD:
            
            // Called before the request object is filled in and sent, the same order every cloud
            // branch in this class keeps.
            MeshService.getInstance().prepareCloudRequest();
            LightSetRgbRequest request = new LightSetRgbRequest();
            
            // Unpacks the ARGB int with android.graphics.Color: for 0x80FF4020 the alpha byte 0x80
            // gives level 128, then red 255, green 64 and blue 32.
            request.setLevel(Color.alpha(color));
            request.setRed(Color.red(color));
            request.setGreen(Color.green(color));
            request.setBlue(Color.blue(color));
            // Only the duration needs a range check, because each Color accessor already yields a
            // value from 0 to 255 for any int.
            request.setColorDuration(duration);
            
            try
            {
                // Addresses the target by tenant, site and mesh IDs from MeshService, the device
                // ID as decimal text (device 32769 becomes "32769") and the application code; the
                // client's return value is returned unchanged as the request ID.
                return apiClient.setRgb(String.valueOf(MeshService.getInstance().getTenantId()), 
                                        String.valueOf(MeshService.getInstance().getSiteId()), 
                                        String.valueOf(MeshService.getInstance().getMeshId()), 
                                        String.format("%d", deviceId), 
                                        MeshService.getInstance().getApplicationCode(), 
                                        "csrmesh", 1, 1, ack, request, 
                                        new RequestSentCallback()
                                        {
                                            // Reports only failures: a null status posts nothing
                                            // here, so success is seen only through the
                                            // acknowledgement callback below.
                                            @Override
                                            public void onRequestSent(int index, int messageId, ErrorResponse status)
                                            {
                                                if (status != null)
                                                {
                                                    // The failure goes out under message code 207, the
                                                    // code also used for successful acknowledgements,
                                                    // together with the message ID and the cloud status
                                                    // code so the receiver can pair it with its request.
                                                    ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                }
                                            }
                                        }, 
                                        new LightStateResponseCallback()
                                        {
                                            @Override
                                            public void onAckReceived(LightStateResponse response, int index, int messageId, ErrorResponse status)
                                            {
                                                // An error status wins over any response body, and
                                                // when both status and response are null nothing is
                                                // posted at all.
                                                if (status != null)
                                                {
                                                    ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                }
                                                else if (response != null)
                                                {
                                                    // obtainMessage takes a Message from the pool
                                                    // already targeted at MeshService's Handler, which
                                                    // is why sendToTarget below needs no handler
                                                    // argument.
                                                    Message msg = MeshService.getInstance().getHandler().obtainMessage(207);
                                                    Bundle args = new Bundle();
                                                    
                                                    // Add the message ID for response matching
                                                    args.putInt("MESHREQUESTID", messageId);
                                                    
                                                    // Only the first entry of the returned state list is
                                                    // read; any further entries are ignored.
                                                    LightState state = response.getState().get(0);
                                                    
                                                    // DeviceIdSrc comes from the reply, not from the
                                                    // deviceId argument, so it names the device that
                                                    // reported the state.
                                                    args.putInt("DeviceIdSrc", state.getDeviceId());
                                                    // Power is stored as an enum ordinal, so a receiver
                                                    // has to decode it by the declaration order of the
                                                    // type getPower returns.
                                                    args.putInt("Power", state.getPower().ordinal());
                                                    args.putInt("Level", state.getLevel());
                                                    args.putInt("Red", state.getRed());
                                                    args.putInt("Green", state.getGreen());
                                                    args.putInt("Blue", state.getBlue());
                                                    args.putInt("ColorTemperature", state.getColorTemperature());
                                                    // These eight keys are the same in every light-state
                                                    // acknowledgement in this class, so one handler
                                                    // branch for code 207 can read them all.
                                                    args.putInt("Supports", state.getSupports());
                                                    msg.setData(args);
                                                    // Queues the message on the Handler's looper, so it
                                                    // is handled on that thread rather than inside this
                                                    // callback.
                                                    msg.sendToTarget();
                                                }
                                            }
                                        });                
            }
            catch (ApiException e)
            {
                // setRgb declares no checked exceptions, so CloudApiException has to be unchecked;
                // only the ApiException's message text is carried into it.
                throw new CloudApiException(e.getMessage());
            } 

            
        case BLUETOOTH:
            // Bluetooth gets the same unpacked components in red, green, blue, level order, along
            // with the validated duration and the ack flag.
            return BluetoothLightModel.setRgb(deviceId, Color.red(color), Color.green(color), Color.blue(color),
                              Color.alpha(color), duration, ack);
        default:
            // Reached for any bearer value other than CLOUD or BLUETOOTH, so the command fails
            // with an exception instead of being dropped without notice.
            throw new IllegalStateException("No bearer selected.");
        }                
    }
    
    
    /**
     * Get a device's light state.
     *
     * @param deviceId    the destination device ID
     * 
     * @return an ID which will be returned in the acknowledgement message.
     */
    public static int getState(final int deviceId)
    {
        // A query: only the device ID is checked, and the state itself arrives later as a code 207
        // message, while the return value is just the request ID.
        ApiHelper.checkDeviceId(deviceId);
        
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            
            // A query needs no request body, so nothing is built between preparation and the
            // client call.
            MeshService.getInstance().prepareCloudRequest();
            
            try
            {
                // No ack flag is passed, since the light state can only come back through the
                // LightStateResponseCallback reply.
                return apiClient.getState(String.valueOf(MeshService.getInstance().getTenantId()), 
                                          String.valueOf(MeshService.getInstance().getSiteId()), 
                                          String.valueOf(MeshService.getInstance().getMeshId()), 
                                          String.format("%d", deviceId), 
                                          MeshService.getInstance().getApplicationCode(), 
                                          "csrmesh", 1, 1, 
                                          new RequestSentCallback()
                                          {
                                              @Override
                                              public void onRequestSent(int index, int messageId, ErrorResponse status)
                                              {
                                                  if (status != null)
                                                  {
                                                      // Failures use the same code 207 as state replies,
                                                      // so a listener for that code receives both and has
                                                      // to tell them apart from the Bundle it gets.
                                                      ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                  }
                                              }
                                          },
                                          new LightStateResponseCallback()
                                          {
                                              @Override
                                              public void onAckReceived(LightStateResponse response, int index, int messageId, ErrorResponse status)
                                              {
                                                  // This acknowledgement handler matches the ones in
                                                  // setRgb, setColorTemperature, setLevel and
                                                  // setPowerLevel, so any change to the Bundle keys
                                                  // has to be made in all five copies.
                                                  if (status != null)
                                                  {
                                                      ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                  }
                                                  else if (response != null)
                                                  {
                                                      Message msg = MeshService.getInstance().getHandler().obtainMessage(207);
                                                      Bundle args = new Bundle();
                                                      
                                                      // Add the message ID for response matching
                                                      args.putInt("MESHREQUESTID", messageId);
                                                      
                                                      // As in the other light-state replies, only index 0
                                                      // of the state list is used.
                                                      LightState state = response.getState().get(0);
                                                      
                                                      args.putInt("DeviceIdSrc", state.getDeviceId());
                                                      args.putInt("Power", state.getPower().ordinal());
                                                      args.putInt("Level", state.getLevel());
                                                      args.putInt("Red", state.getRed());
                                                      args.putInt("Green", state.getGreen());
                                                      args.putInt("Blue", state.getBlue());
                                                      args.putInt("ColorTemperature", state.getColorTemperature());
                                                      args.putInt("Supports", state.getSupports());
                                                      msg.setData(args);
                                                      msg.sendToTarget();
                                                  }
                                              }
                                          });                
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }             
            
        case BLUETOOTH:
            // Over Bluetooth the request ID comes from BluetoothLightModel rather than from the
            // cloud client.
            return BluetoothLightModel.getState(deviceId);
        default:            
            throw new IllegalStateException("No bearer selected.");
        }                

    }
    
    
    /**
     * Control a device's colour-temperature machine.
     * <p>
     * This function can be used to set the device's colour-temperature
     * level, and to set the rate at which to make the transition to the
     * new setting.
     * <p>
     * The colorTemperature range is from 0 to 65535.
     * <p>
     * The valid range for duration is from 0 to 65535.
     *
     * @param deviceId   the destination device ID
     * @param colorTemperature the colour temperature, from 0 to 65535
     * @param duration the time taken to transition to the new level
     * 
     * @return an ID which will be returned in the acknowledgement message.
     */
    public static int setColorTemperature(final int deviceId, final int colorTemperature, final int duration)
    {

        // Duration is checked before colour temperature, so when both are out of range the
        // duration message is the one thrown.
        if ((duration < 0) || (duration > 65535))
        {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }
        
        // Inclusive 0 to 65535, the same value as MAX_COLOR_TEMPERATURE: 2700 passes, 70000
        // throws.
        if ((colorTemperature < 0) || (colorTemperature > 65535))
        {
            throw new IllegalArgumentException("colorTemperature field range is 0 to 65535");
        }        
        
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            MeshService.getInstance().prepareCloudRequest();
            LightSetColorTempRequest request = new LightSetColorTempRequest();
            
            // The request holds only the temperature and its transition time, with no level or ack
            // field.
            request.setColorTemperature(colorTemperature);
            request.setTempDuration(duration);
            
            try
            {
                // Neither this client call nor the public method takes an ack flag, yet an
                // acknowledgement callback is still registered, and its reply is handled like any
                // other light-state reply.
                return apiClient.setColorTemp(String.valueOf(MeshService.getInstance().getTenantId()), 
                                              String.valueOf(MeshService.getInstance().getSiteId()), 
                                              String.valueOf(MeshService.getInstance().getMeshId()), 
                                              String.format("%d", deviceId), 
                                              MeshService.getInstance().getApplicationCode(), 
                                              "csrmesh", 1, 1, request, 
                                              new RequestSentCallback()
                                              {
                                                  @Override
                                                  public void onRequestSent(int index, int messageId, ErrorResponse status)
                                                  {
                                                      if (status != null)
                                                      {
                                                          // Send failures for a colour-temperature change
                                                          // still use code 207, the same code as its
                                                          // light-state reply.
                                                          ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                      }
                                                  }
                                              }, 
                                              new LightStateResponseCallback()
                                              {
                                                  @Override
                                                  public void onAckReceived(LightStateResponse response, int index, int messageId, ErrorResponse status)
                                                  {
                                                      if (status != null)
                                                      {
                                                          ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                      }
                                                      else if (response != null)
                                                      {
                                                          // The reply is a full light state, so the new
                                                          // temperature arrives under ColorTemperature next to
                                                          // the power, level and RGB fields.
                                                          Message msg = MeshService.getInstance().getHandler().obtainMessage(207);
                                                          Bundle args = new Bundle();
                                                          
                                                          // Add the message ID for response matching
                                                          args.putInt("MESHREQUESTID", messageId);
                                                          
                                                          LightState state = response.getState().get(0);
                                                          
                                                          args.putInt("DeviceIdSrc", state.getDeviceId());
                                                          args.putInt("Power", state.getPower().ordinal());
                                                          args.putInt("Level", state.getLevel());
                                                          args.putInt("Red", state.getRed());
                                                          args.putInt("Green", state.getGreen());
                                                          args.putInt("Blue", state.getBlue());
                                                          args.putInt("ColorTemperature", state.getColorTemperature());
                                                          args.putInt("Supports", state.getSupports());
                                                          msg.setData(args);
                                                          msg.sendToTarget();
                                                      }
                                                  }
                                              }); 
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }
            
        case BLUETOOTH:
            // Bluetooth takes the same two validated values and, as on the cloud path, no ack
            // flag.
            return BluetoothLightModel.setColorTemperature(deviceId, colorTemperature, duration);
        default:            
            throw new IllegalStateException("No bearer selected.");
        }            
    }
    
    
    /**
     * Control a device's level machine.
     * <p>
     * This function can be used to directly set the level of a device's colour
     * or brightness, The level range is from 0 to 255.
     *
     * @param deviceId   the destination device ID
     * @param level      The level to drive the level machine
     * @param ack        whether or not to request an acknowledgement
     *
     * @return an ID which will be returned in the acknowledgement message.
     */
    public static int setLevel(final int deviceId, final int level, final boolean ack)
    {   
        // After the device check, level is limited to one byte, 0 to 255 inclusive, the same value
        // as MAX_LEVEL: 255 passes and 256 throws.
        ApiHelper.checkDeviceId(deviceId);
        
        if ((level < 0) || (level > 255))
        {
            throw new IllegalArgumentException("Level must be between 0 and 255");
        }
        
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            MeshService.getInstance().prepareCloudRequest();
            // Only the level is set on the request; unlike setRgb and setWhite there is no
            // transition duration.
            LightSetLevelRequest request = new LightSetLevelRequest();
            
            request.setLevel(level);

            try
            {
            
                // The ack flag is forwarded to the cloud client together with the single-field
                // request.
                return apiClient.setLevel(String.valueOf(MeshService.getInstance().getTenantId()), 
                                          String.valueOf(MeshService.getInstance().getSiteId()), 
                                          String.valueOf(MeshService.getInstance().getMeshId()), 
                                          String.format("%d", deviceId), 
                                          MeshService.getInstance().getApplicationCode(), 
                                          "csrmesh", 1, 1, ack, request,                                      
                                          new RequestSentCallback()
                                          {
                                              @Override
                                              public void onRequestSent(int index, int messageId, ErrorResponse status)
                                              {
                                                  if (status != null)
                                                  {
                                                      ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                  }
                                              }
                                          },
                                          new LightStateResponseCallback()
                                          {
                                              @Override
                                              public void onAckReceived(LightStateResponse response, int index, int messageId, ErrorResponse status)
                                              {
                                                  if (status != null)
                                                  {
                                                      ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                  }
                                                  else if (response != null)
                                                  {
                                                      // Although only the level changed, the result is
                                                      // posted as a whole light state with every colour
                                                      // field filled in.
                                                      Message msg = MeshService.getInstance().getHandler().obtainMessage(207);
                                                      Bundle args = new Bundle();
                                                      
                                                      // Add the message ID for response matching
                                                      args.putInt("MESHREQUESTID", messageId);
                                                      
                                                      LightState state = response.getState().get(0);
                                                      
                                                      args.putInt("DeviceIdSrc", state.getDeviceId());
                                                      args.putInt("Power", state.getPower().ordinal());
                                                      args.putInt("Level", state.getLevel());
                                                      args.putInt("Red", state.getRed());
                                                      args.putInt("Green", state.getGreen());
                                                      args.putInt("Blue", state.getBlue());
                                                      args.putInt("ColorTemperature", state.getColorTemperature());
                                                      args.putInt("Supports", state.getSupports());
                                                      msg.setData(args);
                                                      msg.sendToTarget();
                                                      
                                                  }
                                              }
                                          });   
                
                
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }
            
        case BLUETOOTH:
            // The Bluetooth call takes the level and ack flag with no duration, matching the cloud
            // request.
            return BluetoothLightModel.setLevel(deviceId, level, ack);
        default:
            throw new IllegalStateException("No bearer selected.");
        }            
    }
    
    
    /**
     * Control the power state machine.
     * <p>
     * This function can be used to set a device's power state and to control
     * a secondary level machine.
     * <p>
     * The valid range for duration, sustain and decay is from 0 to 65535.
     * <p>
     * The level range is from 0 to 255.
     *
     * @param deviceId    the destination device ID
     * @param powerState  the power state you want to set; must not be null
     * @param level       the level of the secondary (level) machine
     *                    being used by the power states
     * @param levelDuration  the effect duration for the secondary (level)
     *                    machine being used by the power states
     * @param sustain    the delay to wait before transitioning from
     *                    on to off
     * @param decay      how long to take transitioning from on to
     *                    off
     * @param ack        whether or not to request an acknowledgement
     *
     * @return an ID which will be returned in the acknowledgement message.
     */
    public static int setPowerLevel(final int deviceId, final PowerState powerState, final int level, 
                                    final int levelDuration, final int sustain, final int decay, 
                                    final boolean ack)
    {   
        // Six checks run in order (device ID, null power state, level, levelDuration, sustain,
        // decay), and the first failure throws, so a call with several bad values reports only the
        // earliest.
        ApiHelper.checkDeviceId(deviceId);
        
        // Must come before the switch, because the cloud path calls powerState.ordinal() and the
        // Bluetooth path forwards powerState as it is.
        if (powerState == null)
        {
            throw new IllegalArgumentException("powerState can't be null.");
        }
        
        // Inclusive 0 to 255, the same bound as setLevel and setWhite.
        if ((level < 0) || (level > 255))
        {
            throw new IllegalArgumentException("level field range is 0 to 255");
        }
            
        if ((levelDuration < 0) || (levelDuration > 65535))
        {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }
        
        // Sustain and decay are checked against the named limits, both 65535: a sustain of 65535
        // passes, 65536 throws.
        if ((sustain < 0) || (sustain > MAX_SUSTAIN))
        {
            throw new IllegalArgumentException("sustain field range is 0 to " + MAX_SUSTAIN);
        }
        
        if ((decay < 0) || (decay > MAX_DECAY))
        {
            throw new IllegalArgumentException("decay field range is 0 to " + MAX_DECAY);
        }
        
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            MeshService.getInstance().prepareCloudRequest();
            LightSetPowerLevelRequest request = new LightSetPowerLevelRequest();
            
            // Relies on PowerState and PowerEnum declaring their values in the same order.
            request.setPower(LightSetPowerLevelRequest.PowerEnum.values()[powerState.ordinal()]);
            // The remaining values are copied unchanged and were all range-checked above, so the
            // request never holds a negative or oversized value.
            request.setLevel(level);
            request.setLevelDuration(levelDuration);

            request.setSustain(sustain);
            request.setDecay(decay);
            
            try
            {
            
                // As with setRgb and setLevel, the caller's ack flag is forwarded, and the
                // client's return value becomes the request ID.
                return apiClient.setPowerLevel(String.valueOf(MeshService.getInstance().getTenantId()), 
                                               String.valueOf(MeshService.getInstance().getSiteId()), 
                                               String.valueOf(MeshService.getInstance().getMeshId()), 
                                               String.format("%d", deviceId), 
                                               MeshService.getInstance().getApplicationCode(), 
                                               "csrmesh", 1, 1, ack, request, 
                                               new RequestSentCallback()
                                               {
                                                   @Override
                                                   public void onRequestSent(int index, int messageId, ErrorResponse status)
                                                   {
                                                       if (status != null)
                                                       {
                                                           ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                       }
                                                   }
                                               }, 
                                               new LightStateResponseCallback()
                                               {
                                                   @Override
                                                   public void onAckReceived(LightStateResponse response, int index, int messageId, ErrorResponse status)
                                                   {
                                                       if (status != null)
                                                       {
                                                           ApiHelper.sendCloudStatus(deviceId, 207, messageId, status.getStatusCode());
                                                       }
                                                       else if (response != null)
                                                       {
                                                           // The reply again goes out as a full light state
                                                           // under code 207, and its Power value is an ordinal
                                                           // decoded by position, as when the request was
                                                           // built.
                                                           Message msg = MeshService.getInstance().getHandler().obtainMessage(207);
                                                           Bundle args = new Bundle();
                                                           
                                                           // Add the message ID for response matching
                                                           args.putInt("MESHREQUESTID", messageId);
                                                           
                                                           LightState state = response.getState().get(0);
                                                           
                                                           args.putInt("DeviceIdSrc", state.getDeviceId());
                                                           args.putInt("Power", state.getPower().ordinal());
                                                           args.putInt("Level", state.getLevel());
                                                           args.putInt("Red", state.getRed());
                                                           args.putInt("Green", state.getGreen());
                                                           args.putInt("Blue", state.getBlue());
                                                           args.putInt("ColorTemperature", state.getColorTemperature());
                                                           args.putInt("Supports", state.getSupports());
                                                           msg.setData(args);
                                                           msg.sendToTarget();
                                                       }
                                                   }
                                               });
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }            
            
        case BLUETOOTH:
            // Bluetooth receives the PowerState object itself, so the ordinal mapping applies only
            // to the cloud path.
            return BluetoothLightModel.setPowerLevel(deviceId, powerState, level, levelDuration, sustain, 
                              decay, ack);
        default:
            throw new IllegalStateException("No bearer selected.");
        }                    
    }
    
    
    /**
     * Control a device's white (monochrome) machine.
     * <p>
     * This function can be used to directly set the level of the device's white brightness,
     * and to also set the rate at which to make the transition to the new setting.
     * <p>
     * The level range is from 0 to 255.
     * <p>
     * The valid range for duration is from 0 to 65535.
     *
     * @param deviceId   the destination device ID
     * @param level      the level to drive the white machine
     * @param duration   the transition time to the new level
     * @param ack        whether or not to request an acknowledgement
     *
     * @return an ID which will be returned in the acknowledgement message.
     */
    public static int setWhite(final int deviceId, final int level, final int duration, final boolean ack)
    {   
        // Uses the same limits as the rest of the class: level 0 to 255 (MAX_WHITE_LEVEL) and
        // duration 0 to 65535 (MAX_DURATION), both inclusive.
        ApiHelper.checkDeviceId(deviceId);
    
        if ((level < 0) || (level > 255))
        {
            throw new IllegalArgumentException("level field range is 0 to 255");
        }
        
        if ((duration < 0) || (duration > 65535))
        {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }        

        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            MeshService.getInstance().prepareCloudRequest();
            LightSetWhiteRequest request = new LightSetWhiteRequest();
            
            // White level and duration are the request's only fields, set from the validated
            // arguments.
            request.setLevel(level);
            request.setDuration(duration);
            
            try
            {
            
                return apiClient.setWhite(String.valueOf(MeshService.getInstance().getTenantId()), 
                                          String.valueOf(MeshService.getInstance().getSiteId()), 
                                          String.valueOf(MeshService.getInstance().getMeshId()), 
                                          String.format("%d", deviceId), 
                                          MeshService.getInstance().getApplicationCode(), 
                                          "csrmesh", 1, 1, ack, request, 
                                          new RequestSentCallback()
                                          {
                                              @Override
                                              public void onRequestSent(int index, int messageId, ErrorResponse status)
                                              {
                                                  if (status != null)
                                                  {
                                                      // White requests report under message code 231
                                                      // rather than 207, for failures as well as replies,
                                                      // so listeners must watch both codes to cover every
                                                      // call in this class.
                                                      ApiHelper.sendCloudStatus(deviceId, 231, messageId, status.getStatusCode());
                                                  }
                                              }
                                          },
                                          new LightWhiteResponseCallback()
                                          {
                                              @Override
                                              public void onAckReceived(LightWhiteResponse response, int index, int messageId, ErrorResponse status)
                                              {
                                                  // The same precedence as the light-state handlers:
                                                  // an error status is reported even when a response
                                                  // is present.
                                                  if (status != null)
                                                  {
                                                      ApiHelper.sendCloudStatus(deviceId, 231, messageId, status.getStatusCode());
                                                  }                                                   
                                                  else if (response != null)
                                                  {
                                                      Message msg = MeshService.getInstance().getHandler().obtainMessage(231);
                                                      Bundle args = new Bundle();
                                                      
                                                      // Add the message ID for response matching
                                                      args.putInt("MESHREQUESTID", messageId);
                                                      
                                                      // Only two values are posted for white: the
                                                      // reporting device under DeviceIdSrc and its level
                                                      // under White, both taken from the first list entry.
                                                      LightWhite white = response.getWhite().get(0);
                                                      
                                                      args.putInt("DeviceIdSrc", white.getDeviceId());
                                                      args.putInt("White", white.getLevel());
                                                      msg.setData(args);
                                                      msg.sendToTarget();
                                                      
                                                  }
                                              }
                                          });                
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }           
            
        case BLUETOOTH:
            // Bluetooth gets level, duration and ack in the same order as the public method's
            // parameters.
            return BluetoothLightModel.setWhite(deviceId, level, duration, ack);
        default:
            throw new IllegalStateException("No bearer selected.");
        }            
    }
    
    /**
     * Get the current white (monochrome) level.
     *
     * @param deviceId   the destination device ID
     *
     * @return an ID which will be returned in the acknowledgement message.
     */
    public static int getWhite(final int deviceId)
    {
        // Query counterpart of setWhite: its reply is posted under code 231 with the same
        // DeviceIdSrc and White keys, so one handler branch serves both calls.
        ApiHelper.checkDeviceId(deviceId);
        
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            
            MeshService.getInstance().prepareCloudRequest();
            
            try
            {
                // No request body and no ack flag; the LightWhiteResponseCallback reply is the
                // only way the level comes back.
                return apiClient.getWhite(String.valueOf(MeshService.getInstance().getTenantId()), 
                                          String.valueOf(MeshService.getInstance().getSiteId()), 
                                          String.valueOf(MeshService.getInstance().getMeshId()), 
                                          String.format("%d", deviceId), 
                                          MeshService.getInstance().getApplicationCode(), 
                                          "csrmesh", 1, 1,
                                          new RequestSentCallback()
                                          {
                                              @Override
                                              public void onRequestSent(int index, int messageId, ErrorResponse status)
                                              {
                                                  if (status != null)
                                                  {
                                                      ApiHelper.sendCloudStatus(deviceId, 231, messageId, status.getStatusCode());
                                                  }
                                              }
                                          },
                                          new LightWhiteResponseCallback()
                                          {
                                              @Override
                                              public void onAckReceived(LightWhiteResponse response, int index, int messageId, ErrorResponse status)
                                              {
                                                  if (status != null)
                                                  {
                                                      // The error path uses code 231 here too, so a failed
                                                      // white query reaches the same listener as a
                                                      // successful one.
                                                      ApiHelper.sendCloudStatus(deviceId, 231, messageId, status.getStatusCode());
                                                  }                                                    
                                                  else if (response != null)
                                                  {
                                                      Message msg = MeshService.getInstance().getHandler().obtainMessage(231);
                                                      Bundle args = new Bundle();
                                                      
                                                      // Add the message ID for response matching
                                                      args.putInt("MESHREQUESTID", messageId);
                                                      
                                                      // As in setWhite, only the first white entry is
                                                      // read.
                                                      LightWhite white = response.getWhite().get(0);
                                                      
                                                      args.putInt("DeviceIdSrc", white.getDeviceId());
                                                      args.putInt("White", white.getLevel());
                                                      msg.setData(args);
                                                      msg.sendToTarget();
                                                      
                                                  }
                                              }
                                          });                
            }
            catch (ApiException e)
            {
                // Client errors are thrown to the caller straight away, while failures reported
                // through the callbacks arrive later as code 231 messages.
                throw new CloudApiException(e.getMessage());
            }                 
            
        case BLUETOOTH:
            // The Bluetooth query needs only the device ID, which was checked before the switch.
            return BluetoothLightModel.getWhite(deviceId);
        default:            
            throw new IllegalStateException("No bearer selected.");
        }                
    }
    
}
