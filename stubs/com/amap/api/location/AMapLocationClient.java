package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * A stand-in for the AMap location SDK, a device: fixes come from Android's LocationManager
 * (GPS and network providers, on the main looper, at the option's interval); each one is given to
 * the listener as an AMapLocation with error code 0. Without location permission the listener gets
 * an AMapLocation with error code 12, and the client tries again at the option's interval, as the
 * SDK keeps locating, so fixes come once permission is granted. As the SDK does, a client can only be made after the privacy
 * notice was shown and agreed to.
 */
public class AMapLocationClient {
    private static boolean privacyShown;
    private static boolean privacyAgreed;
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable retry = this::startLocation;
    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location, 0, "success", option.needAddress));
            }
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("请先调用 updatePrivacyShow 与 updatePrivacyAgree");
        }
        this.context = context.getApplicationContext();
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // 系统在没有定位权限时拒绝请求（SecurityException），这里先按同样的规则检查
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("没有 ACCESS_FINE_LOCATION 或 ACCESS_COARSE_LOCATION 权限");
            }
            if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, fixListener, Looper.getMainLooper());
            }
            if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.interval, 0, fixListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // 缺少定位权限：回调一个错误结果
            final AMapLocation error = new AMapLocation(new Location(""), 12, "缺少定位权限：" + e.getMessage(), false);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocationChanged(error);
                    }
                }
            });
            main.postDelayed(retry, option.interval);
        }
    }

    public void stopLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(fixListener);
        main.removeCallbacks(retry);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
