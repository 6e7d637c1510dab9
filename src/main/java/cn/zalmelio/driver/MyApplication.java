/*
 * Keeps a static reference to the application object and, once initService is called, runs a
 * single AMap location client that saves each successful fix as strings in shared preferences.
 * onCreate must run before getInstance returns anything but null. initService belongs after the
 * user's privacy consent, because it reports that consent to the location SDK itself.
 */
package cn.zalmelio.driver;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import cn.zalmelio.driver.util.Log.LogUtils;
import cn.zalmelio.driver.util.SPUtil;

public class MyApplication extends Application {

    private static MyApplication instance;
    private AMapLocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static callers such as GaodeMapUtil reach the application through this field, so it is
        // null until onCreate has run.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 用户同意隐私政策后初始化服务：启动定位，并把每次定位结果保存到 Latitude / Longitude
     */
    public void initService() {
        // A non-null client means location is already running, so repeated calls do nothing; if
        // construction failed, the field stays null and a later call tries again.
        if (locationClient != null) {
            return;
        }
        // The privacy flags are set before the client is constructed; the constructor can still
        // throw, which is logged and ends initialisation.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        try {
            locationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            LogUtils.d("定位初始化失败：" + e);
            return;
        }
        locationClient.setLocationOption(new AMapLocationClientOption());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Error code 0 is a successful fix; failed fixes leave the previously saved
                // coordinates untouched.
                if (location != null && location.getErrorCode() == 0) {
                    SPUtil.putString(MyApplication.this, "Latitude", String.valueOf(location.getLatitude()));
                    SPUtil.putString(MyApplication.this, "Longitude", String.valueOf(location.getLongitude()));
                }
            }
        });
        locationClient.startLocation();
    }
}
