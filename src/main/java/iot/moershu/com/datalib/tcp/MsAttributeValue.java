package iot.moershu.com.datalib.tcp;

/**
 * Value codes for the attributes in MsAttributeIndex. Codes are only unique within their group, so
 * 0 means standby, normal or CLOSE depending on the attribute it is read for.
 */
public interface MsAttributeValue {
    /**————验纸状态————**/
    int MEASURE_CHECK_STATUS = 0;
    /**开始测量*/
    int MEASURE_START = 1;
    /**停止测量*/
    int MEASURE_STOP = 2;

    /** 尿检模式状态 **/
    int U_MODE_STA_STANDBY = 0;//待机
    int U_MODE_STA_PAPER_IN = 1;//试纸举起
    int U_MODE_STA_PAPER_ON = 2;//放试纸
    int U_MODE_STA_STICK_ON = 3; //插入试纸
    int U_MODE_STA_WAIT_STICK_OUT = 4;//等待退出
    int U_MODE_STA_INHALE_PISS = 5;//吸尿中

    /**
     * States 6 to 12 carry no description; only the numbers are fixed here.
     */
    int U_MODE_STA_PISS_ENOUGH = 6;
    int U_MODE_STA_REACT = 7;
    int U_MODE_STA_REACT_FINISH = 8;

    int U_MODE_STA_DETECTION = 9;
    int U_MODE_STA_DETECTION_SUC = 10;
    int U_MODE_STA_STOP = 11;
    int U_MODE_STA_ABNORMAL = 12;


    /** 尿检结果异常与故障 **/
    int U_FAI_REA_STANDBY = 0;//待机
    int U_FAI_REA_NO_PAPER = 1;//无试纸
    int U_FAI_REA_PAPER_TYPE_ERROR = 2;//试纸类型错误
    int U_FAI_REA_PAPER_BAD = 3;//试纸异常
    int U_FAI_REA_PISS_INSUFFICIENT = 4;//尿不足
    int U_FAI_REA_PISS_ABNORMAL = 5;//尿异常
    int U_FAI_REA_REACT_ABNORMAL = 6;//反应异常

    /* 错误上报*/
    /**
     * 正常
     */
    int ERROR_CODE_NORMAL = 0x00;

    /**
     * 试纸故障
     */
    int ERROR_CODE_PAPER_ABNORMAL = 0x01;
    /**
     * 尿泵故障
     */
    int ERROR_CODE_PUMP_ABNORMAL = 0x02;
    /**
     * 传感器故障
     */
    int ERROR_CODE_SENSOR_ABNORMAL = 0x04;
    /**
     * 试纸排出故障
     */
    int ERROR_CODE_PAPER_EJECT_ABNORMAL = 0x08;

    /**
     * 棒故障
     */
    int ERROR_CODE_STICK_ABNORMAL = 0x10;//(刷尿检结果失败)


    /**
     * Shared 0 value that sits outside the host status codes, which start at 1.
     */
    int CLOSE = 0;

    /** 主机状态 **/
    int HOST_STATUS_HIP = 1;//坐浴
    int HOST_STATUS_WOMEN_CLEAN = 2;//女性洗
    int HOST_STATUS_WOMEN_CARE = 3;//女性保养
    int HOST_STATUS_CHILDREN = 4;//儿童洗
    int HOST_STATUS_SPA = 5;//SPA
    int HOST_STATUS_AUTO = 6;//自动洗
    int HOST_STATUS_DRY = 7;//烘干
    int HOST_STATUS_HEALTH_CHECK = 8;//体检

    /**按摩中的按摩方式*/
    int MASSAGE_METHOD_WATER = 1;//水压按摩
    int MASSAGE_METHOD_MOVE = 2;//移动按摩
    int MASSAGE_METHOD_NO = 3;//定点按摩
    int MASSAGE_METHOD_DOUBLE = 4;//双面按摩

    /** 预警 **/
    /** 常规 */
    int WARN_NORMAL = 0x00;

    int WARN_HEAT_MODULE_NO_COMMUNICATION = 0x01;//加热模块无通信

    int WARN_HEAD_MODULE_ABNORMAL = 0x02;//加热模块异常
    /** 座圈温度异常 **/
    int WARN_SEAT_TEMP_ABNORMAL = 0x04;
    /** 轮温温度异常*/
    int WARN_ROUND_TEMP_ABNORMAL = 0x08;
    /** 风温温度异常*/
    int WARN_WIND_TEMP_ABNORMAL = 0x10;
    int WARN_MOTOR_OVERLOAD = 0x80;

}
