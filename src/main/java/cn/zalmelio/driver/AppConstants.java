/*
 * Holds app-wide constants: the one-key login style names, whose array index is the theme number
 * the login activity reads (0 when none is given), a preference key, a broadcast permission name
 * and the location SDK credentials.
 */
package cn.zalmelio.driver;

/**
 * @desc 全局常量
 */
public class AppConstants {

    /**
     * 一键登录页面样式（下标即传给登录页的 theme）
     */
    public static final String[] TYPES = {"全屏竖屏样式", "全屏横屏样式", "弹窗竖屏样式", "弹窗横屏样式", "底部弹窗样式", "自定义View样式"};

    /**
     * 定位权限已申请的标记（SharedPreferences 键）
     */
    public static final String LOCATION_PERMISSION = "location_permission";

    /**
     * 应用内广播接收器要求的权限（签名级，清单声明）：别的应用发的同名广播收不到
     */
    public static final String RECEIVER_PERMISSION = "cn.zalmelio.driver.permission.RECEIVER";

    /**
     * 交管定位SDK的应用凭证
     */
    public static final String LOCATIONGD_APP_ID = "cn.zalmelio.driver";
    public static final String LOCATIONGD_APP_SECURITY = "locationgd-app-security";
    public static final String LOCATIONGD_ENTERPRISE_SENDER_CODE = "locationgd-sender-code";
}
