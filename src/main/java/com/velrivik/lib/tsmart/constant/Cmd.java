/*
 * Integer command codes for the device protocol, grouped as general account and device operations,
 * data-point pushes, passthrough control, firmware update and AP-mode network setup. All values
 * are distinct, but they are not declared in numeric order.
 */
package com.velrivik.lib.tsmart.constant;

public class Cmd {

    //====通用类======
    public final static int VIHOME_CMD_RK = 0;//注册上线
    public final static int VIHOME_CMD_HB = 3;//心跳
    public final static int VIHOME_CMD_UDP = 11;//UDP打洞
    public final static int VIHOME_CMD_CL = 13;//关闭连接
    public final static int VIHOME_CMD_NICKNAME = 20;//修改设备别名，首次绑定设备发该消息，修改昵称使用：VIHOME_UPDATE_DEVICE_NAME
    public final static int VIHOME_CMD_MP = 21;//获取多媒体信息
    public final static int VIHOME_CMD_FP = 32;//发送文件基本信息命令 包括 文件类型 大小 md5
    public final static int VIHOME_CMD_LO = 43;//远程断开账号

    /**
     * Values in this block are out of order (31 and 30 follow 43), so scan the whole class before
     * picking a new code.
     */
    public final static int VIHOME_CMD_RST = 31;//恢复出厂设置
    public final static int VIHOME_CMD_CSC = 30;//设备侧新建配件的网络注册

    public final static int VIHOME_BIND_DEVICE = 5;//绑定设备
    public final static int VIHOME_DELETE_USER = 26;//删除用户
    public final static int VIHOME_BIND_DEVICE_STATUS = 29;//查询设备绑定状态
    public final static int VIHOME_MODIFY_ACCOUNT = 44;//修改用户账号
    public final static int VIHOME_GET_TEMPORARY_PASSWORD = 24;//生成临时门锁密码
    public final static int VIHOME_CANCEL_TEMPORARY_PASSWORD = 25;//取消临时门锁密码
    public final static int VIHOME_QUERY_DATA = 27;//查询数据
    public final static int VIHOME_SHARE_DEVICE = 36;//分享设备
    public final static int VIHOME_INFO_PUSH = 37;//获取手机端通知
    public final static int VIHOME_READ_TAB = 45;//查询tab页面
    public final static int VIHOME_UPDATE_DEVICE_NAME = 46;//修改设备昵称
    public final static int VIHOME_GET_HEAD_IMAGE = 42;//获取头像
    public final static int VIHOME_DELETE_DEVICE = 47;//删除绑定设备
    public final static int VIHOME_REPORT_TOKEN = 38;//向服务器上报token
    public final static int VIHOME_ACCEPT_SHARE_DEVIC = 39;//通知服务器分享设备结果
    public final static int VIHOME_REPORT_LOCK_REMIND = 40;//设置门锁提醒
    public final static int VIHOME_UPLOAD_HEAD_IMAGE = 41;//上传用户头像和绑定到用户
    public final static int VIHOME_FACTORY_RESETTING = 50;//设备恢复出厂设置

    //====数据点======
    public final static int VIHOME_PUSH_DATA_POINT_BASE64_UPDATE = 51;
    /**
     * 52 carries data-point updates as a plain payload and 51 above carries the Base64-encoded
     * form.
     */
    public final static int VIHOME_PUSH_DATA_POINT_UPDATE = 52;

    //====透传类======
    public final static int VIHOME_DATA_BASE64_TO_DEVICE = 57;//发送控制指令透传(Base64编码)
    /**
     * Plain passthrough 60 pairs with the Base64 variant 57, the same split as 52 and 51.
     */
    public final static int VIHOME_DATA_TO_DEVICE = 60;//发送控制指令透传

    public final static int VIHOME_UPDATE_FIRMWARE = 63;//更新固件

    public final static int VIHOME_UPDATE_LOCKUSER_NICKNAME = 62;//锁用户设置昵称，需要和VIHOME_UPDATE_DEVICE_NAME区分开


    //====AP模式下发送======
    public final static int VIHOME_AP_SCAN_WIFI_LIST = 80;//AP扫描设备下列表
    /**
     * Codes 80 to 82 are consecutive and are the only ones in the AP-mode block.
     */
    public final static int VIHOME_AP_SEND_WIFI_LIST = 81;//AP发现下列表发送网关
    public final static int VIHOME_AP_STEUP_NET = 82;//AP配网

}
