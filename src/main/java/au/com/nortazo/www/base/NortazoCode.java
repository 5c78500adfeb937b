package au.com.nortazo.www.base;

/**
 * Constants carry no explicit values, so ordinal() and compareTo() follow declaration order.
 * Inserting or reordering a constant shifts every later ordinal.
 */
public enum NortazoCode {
    //返回码信息

    //通用返回码
    NORTAZO_SUCCESS,          //成功,直接成功结果
    NORTAZO_FAIL,             //失败,直接返回失败结果

    //配置相关错误码
    NORTAZO_CONFIG,           //配置状态,只在设备配网过程中返回
    NORTAZO_CONFIG_ERROR,     //配网失败
    //SDK相关错误码
    NORTAZO_INIT_ERROR,       //SDK初始化失败

    //业务相关错误码
    NORTAZO_GET_DEVICE_FAIL,      //获取设备失败

    //以下是 用户反馈的码 对应设备列表里各项操作所需返回码（对照消息枚举）
    NORTAZO_BIND_DEVICE_FAIL,     //绑定设备失败
    NORTAZO_UNBIND_DEVICE_FAIL,   //解绑设备失败
    NORTAZO_BIND_GATEWAY_FAIL,    //绑定gateway失败
    NORTAZO_UNBIND_GATEWAY_FAIL,  //解绑gateway失败


    NORTAZO_GET_SCHEDULER_FAIL,       //获取日程列表失败
    NORTAZO_GET_SCENE_FAIL,           //获取场景列表失败

    NORTAZO_ADD_SCHEDULER_FAIL,       //添加日程失败
    NORTAZO_DELETE_SCHEDULER_FAIL,    //删除日程失败
    NORTAZO_UPDATE_SCHEDULER_FAIL,    //更新日程失败
    NORTAZO_DELETE_SCENE_FAIL,        //删除场景失败
    NORTAZO_START_SCENE_FAIL,         //启动场景失败

    NORTAZO_ADD_SCENE_FAIL,           //添加场景失败
    NORTAZO_UPDATE_SCENE_FAIL,        //更新场景失败

    NORTAZO_DELETE_ROOM_FAIL,         //删除房间失败
    NORTAZO_ADD_ROOM_FAIL,            //添加房间失败
    NORTAZO_ADDDEVICETOROOM_FAIL, //绑定设备到房间
    NORTAZO_UPDATE_ROOM_FAIL,         //更新房间失败
    NORTAZO_GET_ROOM_FAIL,          //查询房间列表失败

    NORTAZO_DELETE_GROUP_FAIL,         //删除分组失败
    NORTAZO_ADD_GROUP_FAIL,            //添加分组失败
    NORTAZO_ADDDEVICETOGROUP_FAIL, //绑定设备到分组
    NORTAZO_UPDATE_GROUP_FAIL,         //更新分组失败
    NORTAZO_GET_GROUP_FAIL,          //查询分组列表失败


    //蓝牙写入返回码
    NORTAZO_BLUE_WRITE_FAIL,                 //写入失败
    NORTAZO_BLUE_WRITE_SUCCESS,              //写入成功
    //蓝牙通知返回码
    NORTAZO_BLUE_NOTIFY_FAIL,                //通知失败
    NORTAZO_BLUE_NOTIFY_SUCCESS,             //通知成功

    //调用接口操作系列
    NORTAZO_BIND_FAIL,                        //绑定失败,直接返回失败结果
    NORTAZO_BIND_SUCCESS,                     //绑定成功返回结果

    NORTAZO_UNBIND_FAIL,                      //解绑失败,直接返回失败结果
    NORTAZO_UNBIND_SUCCESS,                   //解绑成功返回结果

    //登录相关错误码
    NORTAZO_GET_USERINFO_FAIL,                //获取用户信息失败
    NORTAZO_CHANGE_USERINFO_FAIL,             //修改用户信息失败
    NORTAZO_CHENGEUSERNAME_FAIL,              //修改用户名失败
    NORTAZO_REGISTER_FAIL,                    //注册失败,直接返回失败结果
    NORTAZO_REGISTER_SUCCESS,                 //注册成功,直接返回成功结果
    NORTAZO_USER_NOT_EXIST,                   //用户不存在
    NORTAZO_CHANGEPASSWORD_SUCCESS,           //更改密码成功
    NORTAZO_CHANGEPASSWORD_FAIL,              //更改密码失败
    NORTAZO_EMAIL_UNAVALIABLE,                //邮箱不可以使用
    NORTAZO_VALIDATECODE_FAIL,                // 验证码失败
    NORTAZO_VALIDATECODE_SUCCESS,             // 验证码成功
    NORTAZO_LOGIN_FAIL,                       //登录失败
    NORTAZO_LOGIN_SUCCESS,                    //登录成功

    //网络相关错误码
    NORTAZO_CONNECTION_FAIL,               //网络连接异常
}
