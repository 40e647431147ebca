/*
 * Turns a hex string of urine-test readings into a list of HealthIndex entries with display text
 * and a graded value. parserData first reads the string as two-digit hex bytes into a 14-slot
 * array. It then grades each slot by the rule for its index and counts each graded item as risk or
 * health. Finally it appends three summary entries: index 14 with the time text, 15 with the risk
 * count and 16 with the health count. Any exception is caught and printed, and the list built so
 * far is returned.
 */
package iot.moershu.com.devicelib.utils;

import iot.moershu.com.commonlib.utils.LogUtil;
import iot.moershu.com.datalib.entity.HealthIndex;

import java.util.ArrayList;

/**
 * 尿检结果判断
 */

public class MeasureResultParser {

    /**
     * 解析尿检结果
     * 0正常或阴性，5 暂无数据；
     * 索引14为时间，15为异常项数，16为正常项数
     *
     * @param hexData 整条结果数据
     * @param time    时间
     */
    public static ArrayList<HealthIndex> parserData(String hexData, String time) {

        // Fixed at 14 slots; slots the input does not reach stay 0 and are graded as readings of
        // 0. For example, 28 zero characters give 13 health and 0 risk, because slot 9 at 0 falls
        // outside its 5-9 range and counts as neither.
        int[] result = new int[14];


        ArrayList<HealthIndex> dataList = new ArrayList<>();




        try {

            int start = 0;

            int index = 0;

            //两个字符为一组进行截取并转换为数字
            while (start < hexData.length()) {

                // Each pass reads two characters, so "1A" becomes 26, and start += 2 inside
                // substring moves the cursor on. Input longer than 28 characters overruns result,
                // and an odd length overruns the string. Either exception, or a null hexData,
                // lands in the catch before any entry is added, so the method returns an empty
                // list.
                result[index++] = Integer.parseInt(hexData.substring(start, start += 2), 16);

            }

            // Items graded as no data add to neither counter, so risk plus health can be below 14.
            int risk = 0;
            int health = 0;

            HealthIndex healthIndex;

            for (int i = 0; i < result.length; i++) {

                healthIndex = new HealthIndex();

                healthIndex.setIndex(i);

                // Indexes 1, 3, 10 and 12 keep readings 0-4 as the value; anything above 4 becomes
                // value 5 with the no-data text.
                if (i == 1 || i == 3 || i == 10 || i == 12) {//分级指标：0正常，1-4 逐级偏高

                    healthIndex.setValue(result[i]);

                    switch (result[i]) {
                        case 0:
                            healthIndex.setResult("正常");
                            health++;

                            break;
                        case 1:
                            healthIndex.setResult("略高");
                            risk++;
                            break;
                        case 2:
                            healthIndex.setResult("偏高");
                            risk++;
                            break;
                        case 3:
                            healthIndex.setResult("较高");
                            risk++;
                            break;
                        case 4:
                            healthIndex.setResult("高");
                            risk++;
                            break;
                        default:
                            healthIndex.setValue(5);
                            healthIndex.setResult("暂无数据");
                            break;
                    }
                }

                // Unlike the block above, a reading of 5 here is graded high and its value folded
                // down to 4, so value 5 stays reserved for no data.
                if (i == 5 || i == 6) {//分级指标：0正常，4、5均为高

                    healthIndex.setValue(result[i]);

                    switch (result[i]) {
                        case 0:
                            health++;
                            healthIndex.setResult("正常");
                            break;
                        case 1:
                            healthIndex.setResult("略高");
                            risk++;
                            break;
                        case 2:
                            healthIndex.setResult("偏高");
                            risk++;
                            break;
                        case 3:
                            healthIndex.setResult("较高");
                            risk++;
                            break;
                        case 4:
                        case 5:
                            healthIndex.setValue(4);
                            healthIndex.setResult("高");
                            risk++;
                            break;
                        default:
                            healthIndex.setValue(5);
                            healthIndex.setResult("暂无数据");
                            break;
                    }
                }

                // This scale tops out at 3, and 3 is stored as value 4 so high shares the value
                // used on the other scales; readings above 3 are no data.
                if (i == 4 || i == 11 || i == 13) {//分级指标：0正常，3为高

                    healthIndex.setValue(result[i]);

                    switch (result[i]) {
                        case 0:
                            health++;
                            healthIndex.setResult("正常");
                            break;
                        case 1:
                            healthIndex.setResult("略高");
                            risk++;
                            break;
                        case 2:
                            healthIndex.setResult("偏高");
                            risk++;
                            break;
                        case 3:
                            healthIndex.setValue(4);
                            healthIndex.setResult("高");
                            risk++;
                            break;
                        default:
                            healthIndex.setValue(5);
                            healthIndex.setResult("暂无数据");
                            break;
                    }
                }

                // The raw reading is not copied here: negative stores 0 and positive stores 4,
                // matching the value scale of the graded items.
                if (i == 2) {//阴性/阳性指标

                    switch (result[i]) {
                        case 0:
                            health++;
                            healthIndex.setResult("阴性");
                            healthIndex.setValue(0);
                            break;
                        case 1:
                            healthIndex.setResult("阳性");
                            healthIndex.setValue(4);
                            risk++;
                            break;
                        default:
                            healthIndex.setValue(5);
                            healthIndex.setResult("暂无数据");
                            break;
                    }
                }

                // Readings 0-4 are kept as the value, so large ends at 4 as on the other scales;
                // anything above 4 is no data.
                if (i == 0) {//定量指标

                    healthIndex.setValue(result[i]);

                    switch (result[i]) {
                        case 0:
                            health++;
                            healthIndex.setResult("正常");
                            break;
                        case 1:
                            healthIndex.setResult("微量");
                            risk++;
                            break;
                        case 2:
                            healthIndex.setResult("少量");
                            risk++;
                            break;
                        case 3:
                            healthIndex.setResult("中量");
                            risk++;
                            break;
                        case 4:
                            healthIndex.setResult("大量");
                            healthIndex.setValue(4);
                            risk++;
                            break;
                        default:
                            healthIndex.setValue(5);
                            healthIndex.setResult("暂无数据");
                            break;
                    }
                }

                // Index 8 accepts two code sets: 0-3 map straight across with 3 raised to value 4,
                // while 4-6 are remapped, 4 to normal value 0, 5 to small value 2 and 6 to large
                // value 4.
                if (i == 8) {//定量指标


                    healthIndex.setValue(result[i]);
                    switch (result[i]) {
                        case 0:
                            //正常
                            health++;
                            healthIndex.setResult("正常");
                            break;
                        case 1:
                            healthIndex.setResult("微量");
                            risk++;
                            break;
                        case 2:
                            healthIndex.setResult("少量");
                            risk++;
                            break;
                        case 3:
                            healthIndex.setValue(4);
                            healthIndex.setResult("大量");
                            risk++;
                            break;
                        case 4:
                            //阴性、正常
                            health++;
                            healthIndex.setValue(0);
                            healthIndex.setResult("正常");
                            break;
                        case 5://少量
                            healthIndex.setValue(2);
                            healthIndex.setResult("少量");
                            risk++;
                            break;
                        case 6://大量
                            healthIndex.setValue(4);
                            healthIndex.setResult("大量");
                            risk++;
                            break;
                        default:
                            healthIndex.setValue(5);
                            healthIndex.setResult("暂无数据");
                            break;
                    }

                }

                if (i == 7) {//比重，结果形如 1.0xx
                    // Readings above 30 are no data; 0-30 are shown as a specific gravity string
                    // and graded against 25.
                    if(result[i] > 30){
                        healthIndex.setValue(5);
                        healthIndex.setResult("暂无数据");
                    }else{
                       //小于25为正常
                        healthIndex.setValue(result[i] < 25 ? 0 : 2);

                        // Builds 1.0 followed by the reading padded to two digits: 5 gives 1.005
                        // and 25 gives 1.025, while 0 is shown as just 1.
                        String gravityResult =  result[i] == 0 ? "1" : "1.0" + (result[i] < 10 ? ("0" + result[i]) : result[i]);

                        // Removes only one trailing zero: 20 gives 1.020 then 1.02, and 10 gives
                        // 1.01.
                        if(gravityResult.endsWith("0")){
                            gravityResult = gravityResult.substring(0,gravityResult.length() - 1);
                        }

                        healthIndex.setResult(gravityResult);
                        // 25 or more counts as risk, matching value 2 set above; below 25 counts
                        // as health with value 0.
                        if(result[i] >= 25){
                            risk++;
                        }else{
                            health++;
                        }
                    }

                }

                if (i == 9) {//有效范围5-9

                    // Only 5-9 are valid; 9 alone is risk with value 2, 5-8 are health with value
                    // 0, and the result text is the raw number, such as 7.
                    if(result[i] > 9 || result[i] < 5){
                        healthIndex.setValue(5);
                        healthIndex.setResult("暂无数据");
                    } else{
                        healthIndex.setValue(result[i] < 9 ? 0 : 2);
                        healthIndex.setResult(result[i] + "");
                        if(result[i] >= 9){//5-8为正常
                            risk++;
                        }else{
                            health++;
                        }
                    }
                }

                // Entries are added in index order 0-13, so for these entries the list position
                // equals the index.
                dataList.add(healthIndex);

                LogUtil.i("尿检结果：" + "i=" + i + ":"+ healthIndex.toString());
            }

            // Only result is set on the time entry, while the two count entries carry their counts
            // in value.
            healthIndex = new HealthIndex();
            healthIndex.setIndex(14);
            healthIndex.setResult(time);
            dataList.add(healthIndex);

            healthIndex = new HealthIndex();
            healthIndex.setIndex(15);
            healthIndex.setValue(risk);
            dataList.add(healthIndex);

            healthIndex = new HealthIndex();
            healthIndex.setIndex(16);
            healthIndex.setValue(health);
            dataList.add(healthIndex);
        } catch (Exception e) {

            // A failed parse of the hex text returns an empty list instead of 17 entries, and the
            // exception is only printed.
            e.printStackTrace();

        }

        return dataList;

    }

}
