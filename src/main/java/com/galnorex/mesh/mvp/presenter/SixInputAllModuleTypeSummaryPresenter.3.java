package com.galnorex.mesh.mvp.presenter;

import android.graphics.Color;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * This presenter routes bottom-sheet actions to the item the user last tapped. Each handler acts
 * on index currentClickPosition of the list chosen by currentListClick. The UI lists and entity
 * lists (devices/deviceEntities, groups/groupEntities, rooms/roomEntities) must stay
 * index-aligned.
 */
public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter
{
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * This index is used on both the UI list and the entity list of the current kind. It must be
     * within range for both, or get() throws IndexOutOfBoundsException.
     */
    private int currentClickPosition = 0;
    // 0 device 1 group 2 room
    private int currentListClick = 0;
    private AllModuleTypeSummaryContract.View view;
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    boolean isClickPPT = false;

    @Override
    public void onRgbcwWhitePick ( int progress )
    {
        rgbcwBottomUiBean.ColorTemperature = progress;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;
        if ( currentListClick == 0 )
        {
            if ( GlobalBean.offLineMode )
            {
                LightModel.setColorTemperature ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , progress , 0 );
            }
            else
            {
                {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );
                    if ( deviceBean != null )
                    {
                        deviceBean.getDevId ( );
                    }
                    HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                    // The value is four uppercase hex digits, zero-padded. For example, progress
                    // 300 gives "012C" and progress 5 gives "0005". Values above 0xFFFF produce
                    // more than four digits.
                    String Scale = String.format ( "%04x" , progress ).toUpperCase ( );

                    // A zero progress marks the list item off; any positive value marks it on. The
                    // cloud command below is built from Scale in both cases.
                    if ( progress > 0 )
                    {
                        payloadMap.put ( "105" , Scale );
                        if ( payloadMap.get ( "1" ) != null )
                        {
                            payloadMap.remove ( "1" );
                        }
                        if ( payloadMap.get ( "107" ) != null )
                        {
                            payloadMap.remove ( "107" );
                        }
                        devices.get ( currentClickPosition ).isOn = true;
                    }
                    else
                    {
                        payloadMap.put ( "1" , false );
                        devices.get ( currentClickPosition ).isOn = false;
                    }

                    payloadMap.put ( "101" , deviceBean.getParentId ( ) );

                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    // Both flags are read fresh on every call. Losing either one sends the same
                    // setting over the mesh by hardware id instead.
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "105" , Scale );
                        // The callback is empty, so a failed publish is neither reported nor
                        // retried, and the list state is not rolled back.
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                        {

                        } );
                    }
                    else
                    {
                        LightModel.setColorTemperature ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , progress , 0 );
                    }

                }
            }
        }
        else
        {

            if ( GlobalBean.offLineMode )
            {
                LightModel.setColorTemperature ( groupEntities.get ( currentClickPosition ).getGid ( ) , progress , 0 );
            }

            else
            {
                // Groups are matched to cloud groups by name, so the GroupEntity name must equal
                // the cloud group's name.
                GroupBean data = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                if ( data != null )
                {
                    data.getCategory ( );
                }
                HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                String Scale = String.format ( "%04x" , progress ).toUpperCase ( );

                if ( progress > 0 )
                {
                    payloadMap.put ( "105" , Scale );
                    payloadMap.put ( "1" , true );
                    groups.get ( currentClickPosition ).isOn = true;
                }
                else
                {
                    payloadMap.put ( "1" , false );
                    groups.get ( currentClickPosition ).isOn = false;
                }

                // The group's first device supplies the product id. The group must contain at
                // least one device, or get(0) throws.
                payloadMap.put ( "101" , data.getDeviceBeans ( ).get ( 0 ).productId );

                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                if ( isOnline && isHaveGateway )
                {
                    //发送数据指令 dps协议
                    String dpsByDevice = KxDevice.getCommandsByDps ( data.getDeviceBeans ( ).get ( 0 ).productId , "105" , Scale );
                    // The mesh id comes from NortazoManager.sigMeshBean, which must already be set
                    // when the cloud path runs.
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data , dpsByDevice , new IResultCallback ( )
                    {

                        @Override
                        public void onError ( String code , String error )
                        {
                        }

                        @Override
                        public void onSuccess ( )
                        {
                        }
                    } );
                }
                else
                {
                    LightModel.setColorTemperature ( groupEntities.get ( currentClickPosition ).getGid ( ) , progress , 0 );
                }
            }
        }
    }
    /**
     * Picking a colour always turns the light on: the bean and the list item are both marked on,
     * whatever their previous state.
     */
    @Override
    public void onRgbcwColorPick ( int color )
    {
        rgbcwBottomUiBean.Red = Color.red ( color );
        rgbcwBottomUiBean.Green = Color.green ( color );
        rgbcwBottomUiBean.Blue = Color.blue ( color );
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;
        if ( currentListClick == 0 )
        {

            if ( GlobalBean.offLineMode )
            {
                LightModel.setRgb ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , color , 1 , false );
            }
            else
            {

                {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );
                    if ( deviceBean != null )
                    {
                        deviceBean.getDevId ( );
                    }
                    HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                    // Only RGB is sent, as six uppercase hex digits, and alpha is dropped. For
                    // example, 0xFF1A80FF gives "1A80FF".
                    String Scale = String.format ( "%02x" , Color.red ( color ) ).toUpperCase ( ) + String.format ( "%02x" , Color.green ( color ) ).toUpperCase ( ) + String.format ( "%02x" , Color.blue ( color ) ).toUpperCase ( );

                    payloadMap.put ( "105" , Scale );
                    if ( payloadMap.get ( "1" ) != null )
                    {
                        payloadMap.remove ( "1" );
                    }
                    if ( payloadMap.get ( "107" ) != null )
                    {
                        payloadMap.remove ( "107" );
                    }

                    payloadMap.put ( "101" , deviceBean.getParentId ( ) );

                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "105" , Scale );
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                        {

                        } );
                    }
                    else
                    {

                        LightModel.setRgb ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , color , 1 , false );
                    }
                    devices.get ( currentClickPosition ).isOn = true;
                }
            }
        }
        else
        {
            if ( GlobalBean.offLineMode )
            {
                LightModel.setRgb ( groupEntities.get ( currentClickPosition ).getGid ( ) , color , 1 , false );
            }
            else
            {
                GroupBean data = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                if ( data != null )
                {
                    data.getCategory ( );
                }
                HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                String Scale = String.format ( "%02x" , Color.red ( color ) ).toUpperCase ( ) + String.format ( "%02x" , Color.green ( color ) ).toUpperCase ( ) + String.format ( "%02x" , Color.blue ( color ) ).toUpperCase ( );

                payloadMap.put ( "105" , Scale );
                if ( payloadMap.get ( "1" ) != null )
                {
                    payloadMap.remove ( "1" );
                }
                if ( payloadMap.get ( "107" ) != null )
                {
                    payloadMap.remove ( "107" );
                }
                // As with the white pick, the group's first device supplies the product id, so an
                // empty group throws.
                payloadMap.put ( "101" , data.getDeviceBeans ( ).get ( 0 ).productId );

                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                if ( isOnline && isHaveGateway )
                {
                    //发送数据指令 dps协议
                    String dpsByDevice = KxDevice.getCommandsByDps ( data.getDeviceBeans ( ).get ( 0 ).productId , "105" , Scale );
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data , dpsByDevice , new IResultCallback ( )
                    {

                        @Override
                        public void onError ( String code , String error )
                        {

                        }

                        @Override
                        public void onSuccess ( )
                        {
                        }
                    } );
                }
                else
                {
                    LightModel.setRgb ( groupEntities.get ( currentClickPosition ).getGid ( ) , color , 1 , false );
                }
                groups.get ( currentClickPosition ).isOn = true;
            }
        }
    }
    @Override
    public void onRgbcwPower ( boolean isOn )
    {
        // The argument is the current state and is inverted before use. Everything below,
        // including the dialog, acts on the new state.
        isOn = !isOn;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = isOn;
        view.dialogPower ( isOn );
        PowerState powerState = isOn ? PowerState.ON : PowerState.OFF;
        if ( currentListClick == 0 )
        {
            if ( GlobalBean.offLineMode )
            {
                PowerModel.setState ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , powerState , false );
            }
            else
            {

                {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );

                    if ( deviceBean != null )
                    {
                        deviceBean.getDevId ( );

                    }

                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "1" , isOn );
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                        {

                        } );
                    }
                    else
                    {
                        PowerModel.setState ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , powerState , false );
                    }
                    devices.get ( currentClickPosition ).isOn = isOn;
                }
            }
        }
        else
        {
            if ( GlobalBean.offLineMode )
            {
                PowerModel.setState ( groupEntities.get ( currentClickPosition ).getGid ( ) , powerState , false );
            }
            else
            {

                GroupBean data = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                if ( isOnline && isHaveGateway )
                {
                    //发送数据指令 dps协议

                    String dpsByGroup = KxDevice.getCommandsByDps ( data.getDeviceBeans ( ).get ( 0 ).productId , "1" , isOn );
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data , dpsByGroup , new IResultCallback ( )
                    {

                        @Override
                        public void onError ( String code , String error )
                        {
                        }

                        @Override
                        public void onSuccess ( )
                        {
                        }
                    } );
                }
                else
                {
                    PowerModel.setState ( groupEntities.get ( currentClickPosition ).getGid ( ) , powerState , false );
                }
                // The list item is updated after the command is issued, whichever of the cloud or
                // mesh paths was taken.
                groups.get ( currentClickPosition ).isOn = isOn;
            }
        }

    }

    @Override
    public void onSupport ( int support )
    {
        // This only records the value on the bean; no command is sent to any device.
        rgbcwBottomUiBean.Supports = support;
        rgbcwBottomUiBean.speedSb = -1;
    }

    /**
     * This copies the switch bean's on state into the selected list item, marks the item selected,
     * and refreshes the view before recording the trigger. Unlike the power handlers, this method
     * has a room branch. A currentListClick outside 0–2 does nothing.
     */
    @Override
    public void onSwitchStartSetting ( )
    {
        if ( currentListClick == 0 )
        {
            devices.get ( currentClickPosition ).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get ( currentClickPosition );
            devices.get ( currentClickPosition ).isOn = switchBottomUiBean.isOn;
            view.showDevice ( devices );
            // The first argument 0 marks a switch trigger. The sixth argument identifies the kind:
            // 1 for device, 2 for group, 3 for room. The last argument is always 0 here.
            onActionTriggerSetting (0 ,  switchBottomUiBean.isOn , deviceEntity.getDid ( ) , deviceEntity.getName ( ) , devices.get ( currentClickPosition ).imageResOn , 1 , 0 );
        }
        else if ( currentListClick == 1 )
        {
            groups.get ( currentClickPosition ).isSelected = true;
            groups.get ( currentClickPosition ).isOn = switchBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get ( currentClickPosition );
            view.showGroup ( groups );
            onActionTriggerSetting (0 ,  switchBottomUiBean.isOn , groupEntity.getGid ( ) , groupEntity.getName ( ) , groups.get ( currentClickPosition ).imageResOn , 2 , 0 );

        }
        else if ( currentListClick == 2 )
        {
            rooms.get ( currentClickPosition ).isSelected = true;
            rooms.get ( currentClickPosition ).isOn = switchBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get ( currentClickPosition );
            view.showRoom ( rooms );
            onActionTriggerSetting ( 0 , switchBottomUiBean.isOn , roomEntity.getRid ( ) , roomEntity.getName ( ) , rooms.get ( currentClickPosition ).imageResOn , 3 , 0 );
        }
    }

    @Override
    public void onSwitchPower ( boolean isOn )
    {
        // The argument is the state before the press. It is inverted here, so passing false sends
        // ON and passing true sends OFF.
        isOn = !isOn;
        view.dialogPower ( isOn );
        switchBottomUiBean.isOn = isOn;
        PowerState powerState = isOn ? PowerState.ON : PowerState.OFF;
        if ( currentListClick == 0 )
        {

            if ( GlobalBean.offLineMode )
            {
                int hardwareId = deviceEntities.get ( currentClickPosition ).getHardwareId ( );
                // A dry-contact device whose dryType is non-zero is always sent PowerState.ON,
                // whatever the toggle produced. The dialog and switchBottomUiBean are forced on to
                // match. Only a dryType of 0 follows the toggled value.
                if ( ProductType.DRY_CONTACT == ProductType.getByName ( deviceEntities.get ( currentClickPosition ).getHardwareName ( ) ) )
                {

                    if ( deviceEntities.get ( currentClickPosition ).getDryType ( ) != 0 )
                    {

                        view.dialogPower ( true );
                        switchBottomUiBean.isOn = true;
                        PowerModel.setState ( hardwareId , PowerState.ON , false );
                    }
                    else
                    {
                        PowerModel.setState ( hardwareId , powerState , false );
                    }
                }
                else
                {
                    PowerModel.setState ( hardwareId , powerState , false );
                }
                devices.get ( currentClickPosition ).isOn = isOn;
            }
            else
            {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );

                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                if ( isOnline && isHaveGateway )
                {
                    if ( ProductType.DRY_CONTACT == ProductType.getByName ( deviceEntities.get ( currentClickPosition ).getHardwareName ( ) ) )
                    {
                        // The cloud path applies the same dry-contact rule by overwriting isOn
                        // before building the command. The list item below is therefore also
                        // marked on in this case.
                        if ( deviceEntities.get ( currentClickPosition ).getDryType ( ) != 0 )
                        {
                            isOn = true;
                        }
                    }
                    //发送数据指令 dps协议
                    String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "1" , isOn );
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                    {

                    } );

                }
                else
                {
                    int hardwareId = deviceEntities.get ( currentClickPosition ).getHardwareId ( );
                    // The mesh fallback repeats the offline dry-contact handling: a non-zero
                    // dryType sends ON and forces the dialog and bean on.
                    if ( ProductType.DRY_CONTACT == ProductType.getByName ( deviceEntities.get ( currentClickPosition ).getHardwareName ( ) ) )
                    {
                        if ( deviceEntities.get ( currentClickPosition ).getDryType ( ) != 0 )
                        {
                            view.dialogPower ( true );
                            switchBottomUiBean.isOn = true;
                            PowerModel.setState ( hardwareId , PowerState.ON , false );
                        }
                        else
                        {
                            PowerModel.setState ( hardwareId , powerState , false );
                        }
                    }
                    else
                    {
                        PowerModel.setState ( hardwareId , powerState , false );
                    }
                }
                devices.get ( currentClickPosition ).isOn = isOn;
            }
        }
        else
        {

            if ( GlobalBean.offLineMode )
            {
                // In offline mode, the group's list item is updated before the mesh command is
                // sent.
                groups.get ( currentClickPosition ).isOn = isOn;
                PowerModel.setState ( groupEntities.get ( currentClickPosition ).getGid ( ) , powerState , false );
            }
            else
            {
                GroupBean data = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                if ( isOnline && isHaveGateway )
                {
                    //发送数据指令 dps协议
                    String dpsByGroup = KxDevice.getCommandsByDps ( "clniiasn" , "1" , isOn );
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data , dpsByGroup , new IResultCallback ( )
                    {

                        @Override
                        public void onError ( String code , String error )
                        {

                        }

                        @Override
                        public void onSuccess ( )
                        {
                        }
                    } );
                }
                else
                {
                    PowerModel.setState ( groupEntities.get ( currentClickPosition ).getGid ( ) , powerState , false );
                }
                groups.get ( currentClickPosition ).isOn = isOn;
            }
        }
    }

    /**
     * Two guards must pass before a trigger is stored. A left-outlet press must have happened
     * (isClickPPT), and at least one side must be marked valid. Otherwise a toast is shown and
     * nothing changes.
     */
    @Override
    public void onPowerpointStartSetting ( )
    {
        if ( !isClickPPT )
        {
            ToastUtils.showToast ( R.string.click_button );
            {
                return;
            }
        }
        if ( powerpointBottomUiBean.isRightSelectValid || powerpointBottomUiBean.isLeftSelectValid )
        {

        }
        else
        {
            ToastUtils.showToast ( R.string.click_button );
            return;
        }
        if ( currentListClick == 0 )
        {
            devices.get ( currentClickPosition ).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get ( currentClickPosition );
            devices.get ( currentClickPosition ).isOn = rgbcwBottomUiBean.isOn;
            view.showDevice ( devices );
            // The first argument is 1 here and 0 in the switch version. The sixth argument
            // identifies the kind: 1 for device, 2 for group, 3 for room. The on state comes from
            // rgbcwBottomUiBean.isOn.
            onActionTriggerSetting (1 , rgbcwBottomUiBean.isOn , deviceEntity.getDid ( ) , deviceEntity.getName ( ) , devices.get ( currentClickPosition ).imageResOn , 1 , 0 );
        }
        else if ( currentListClick == 1 )
        {
            groups.get ( currentClickPosition ).isSelected = true;
            groups.get ( currentClickPosition ).isOn = rgbcwBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get ( currentClickPosition );
            view.showGroup ( groups );
            onActionTriggerSetting (1 , rgbcwBottomUiBean.isOn , groupEntity.getGid ( ) , groupEntity.getName ( ) , groups.get ( currentClickPosition ).imageResOn , 2 , 0 );
        }
        else if ( currentListClick == 2 )
        {
            rooms.get ( currentClickPosition ).isSelected = true;
            rooms.get ( currentClickPosition ).isOn = rgbcwBottomUiBean.isOn;
            RoomEntity entity = roomEntities.get ( currentClickPosition );
            view.showRoom ( rooms );
            onActionTriggerSetting (1 , rgbcwBottomUiBean.isOn , entity.getRid ( ) , entity.getName ( ) , rooms.get ( currentClickPosition ).imageResOn , 3 , 0 );
        }
    }

    @Override
    public void onPowerpointLeftPower ( )
    {

        // Left-outlet presses are blocked while powerpointBottomUiBean.rightLockOn is set. Only
        // the child-lock toast in the else branch runs then.
        if ( !powerpointBottomUiBean.rightLockOn )
        {


            // This is the only place isClickPPT becomes true. onPowerpointStartSetting refuses to
            // run until a left press has passed the lock check. Nothing shown resets it.
            isClickPPT = true;
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi ( );
            // 0x01 means the left outlet is now on and 0x00 means off. The same byte is used in
            // both the mesh frame and the cloud dp value.
            byte leftPower = (byte) (powerpointBottomUiBean.leftPowerOn ? 0x01 : 0x00);
            // This seven-byte mesh frame is sent unchanged to a device or group. Only the sixth
            // byte varies, carrying leftPower. For example, switching off sends 51 05 02 01 01 00
            // 00.
            byte[] data = { (byte) 0x51, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x01, leftPower, (byte) 0x00 };
            if ( currentListClick == 0 )
            {
                if ( GlobalBean.offLineMode )
                {
                    DataModel.sendData ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , data , false );
                }
                else
                {

                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );
                    HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                    // The cloud dp "107" value is two bytes, 0x02 followed by leftPower, rendered
                    // by BinaryUtils.bytesToHexString.
                    String rightDataStr = BinaryUtils.bytesToHexString ( new byte[]{ (byte) 0x02 , leftPower } );
                    Object o = payloadMap.get ( "107" );
                    if ( o != null )
                    {
                        String s = o.toString ( );
                        byte[] bytes = BinaryUtils.hexStringToBytes ( s );
                        // An existing "107" value is reused only if it decodes to exactly two
                        // bytes. Its first byte is kept and the second is replaced with leftPower.
                        if ( bytes != null && bytes.length == 2 )
                        {
                            rightDataStr = BinaryUtils.bytesToHexString ( new byte[]{ bytes[ 0 ] , leftPower } );
                        }
                    }
                    payloadMap.put ( "107" , rightDataStr );
                    payloadMap.put ( "101" , "xdddhvid" );


                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "107" , rightDataStr );
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                        {

                        } );
                    }
                    else
                    {
                        DataModel.sendData ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , data , false );
                    }
                }
            }
            else
            {

                if ( GlobalBean.offLineMode )
                {
                    // A group receives the same mesh frame as a single device, addressed by group
                    // id instead of hardware id.
                    DataModel.sendData ( groupEntities.get ( currentClickPosition ).getGid ( ) , data , false );
                }
                else
                {
                    GroupBean data1 = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                    HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                    String rightDataStr = BinaryUtils.bytesToHexString ( new byte[]{ (byte) 0x02 , leftPower } );
                    Object o = payloadMap.get ( "107" );
                    if ( o != null )
                    {
                        String s = o.toString ( );
                        byte[] bytes = BinaryUtils.hexStringToBytes ( s );
                        if ( bytes != null && bytes.length == 2 )
                        {
                            rightDataStr = BinaryUtils.bytesToHexString ( new byte[]{ bytes[ 0 ] , leftPower } );
                        }
                    }
                    payloadMap.put ( "107" , rightDataStr );


                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByGroup = KxDevice.getCommandsByDps ( data1.getDeviceBeans ( ).get ( 0 ).productId , "107" , rightDataStr );
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data1 , dpsByGroup , new IResultCallback ( )
                        {

                            @Override
                            public void onError ( String code , String error )
                            {

                            }

                            @Override
                            public void onSuccess ( )
                            {

                            }
                        } );
                    }
                    else
                    {
                        DataModel.sendData ( groupEntities.get ( currentClickPosition ).getGid ( ) , data , false );
                    }

                    payloadMap.put ( "101" , "xdddhvid" );
                }
            }
        }
        else
        {

            // The log reports leftLockOn, while the branch above is decided by rightLockOn.
            Log.e ( "点击ppt" , "童锁开启:" + powerpointBottomUiBean.leftLockOn );
            ToastUtils.showToast ( R.string.childlock_active );
        }
    }
}
