/*
 * Holds three static, mutable, app-wide collections that any code can read and change; none is
 * synchronized or cleared here.
 */
package cn.zalmelio.driver.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StrList {
    /**
     * @desc 存储申请状态
     */
    public static Map<String, Object> strList = new HashMap<>();

    /**
     * @desc 存储车辆编号
     */
    public static ArrayList<String> list = new ArrayList<>();

    /**
     * @desc 存储货主单位
     */
    public static ArrayList<String> webname = new ArrayList<>();
}
