package iot.moershu.com.datalib.tcp;

/**
 * Attribute index numbers, each naming one device attribute; they run 1 to 29 without gaps, so a
 * new attribute takes the next unused number.
 */
public interface MsAttributeIndex {

    /**尿检模式状态*/
    int U_Mode_Sta_INDEX = 1;
    /**尿检故障与异常*/
    int U_Fai_Rea_INDEX = 2;

    /**错误上报*/
    int ERROR_CODE = 3;

    /**剩余反应时间*/
    int Rem_Rea_Time_INDEX = 4;
    /**运动尿道口*/
    int Ope_Urethane_INDEX = 5;
    /**控制尿道口*/
    int Ctr_Uri_Mode_INDEX = 6;

    /**尿道口状态*/
    int Uri_Status_INDEX = 7;
    /**主机状态*/
    int Host_Status_INDEX = 8;
    /**水温*/
    int Water_Tem_INDEX = 9;
    /**按摩预热*/
    int Washing_Pre_INDEX = 10;
    /**清洗管位置*/
    int Cle_Tube_Pos_INDEX = 11;
    /**设置清洗初始时间*/
    int Set_Cle_Time_INDEX = 12;
    /**烘干档位*/
    int Drying_Gear_INDEX = 13;
    /**设置烘干初始时间*/
    int Set_Dry_Time_INDEX = 14;
    /**坐姿状态*/
    int Sitting_State_INDEX = 15;
    /**冲洗开关*/
    int Flush_Switch_INDEX = 16;
    /**夜灯状态*/
    int Nig_light_Sta_INDEX = 17;
    /**剩余工作时长*/
    int Rem_WorK_Time_INDEX = 18;
    /**除臭开关*/
    int Deo_Switch_INDEX = 19;
    /**翻转状态*/
    int Turn_Over_Sta_INDEX = 20;
    /**翻盖板状态*/
    int Flip_Cover_Sta_INDEX = 21;
    /**喷头清洗*/
    int Noz_Cleaning_INDEX = 22;
    /**座圈加温位置*/
    int Seat_Tem_Pos_INDEX = 23;
    /**节能开关*/
    int Ene_Sav_Swi_INDEX = 24;
    /**自动冲洗开关*/
    int Auto_Flu_Swi_INDEX = 25;
    /** 按摩模式*/
    int Massage_Method_INDEX = 26;
    /** 预警*/
    int Warning_Mes_INDEX = 27;
    /** 结果交互反馈*/
    int Res_Rui_Test_INDEX = 28;
    /**
     * Unlike the other constants, this one carries no _INDEX suffix and no description, but it is
     * still the next index in the same sequence.
     */
    int Send_userId_to_Device = 29;
}
