/*
 * Shows the device's live position on an AMap map view with address and coordinate labels, and
 * sends taps to other screens or to broadcasts. onCreate looks up the views, forwards the saved
 * state to the MapView, seeds default preferences and calls initView, which makes this class the
 * map's location source. The map then calls activate, which starts a location client; its fixes
 * arrive in onLocationChanged and are passed on to the map's listener. Two permission-guarded
 * broadcast receivers, registered in onCreate and released in onDestroy, close this screen or
 * refresh the car number.
 */
package cn.zalmelio.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.zalmelio.driver.AppConstants;
import cn.zalmelio.driver.R;
import cn.zalmelio.driver.net.Url;
import cn.zalmelio.driver.list.StrList;
import cn.zalmelio.driver.util.DeviceIdUtil;
import cn.zalmelio.driver.util.Log.LogUtils;
import cn.zalmelio.driver.util.SPUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.route.RouteSearch;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

public class GaodeMapActivity extends AppCompatActivity implements LocationSource, AMapLocationListener {
    private static final String TAG = "GaodeMapActivity";
    /**
     * Action string of the broadcast that closes this screen through mHomeReceiver.
     */
    public static final String MAIN_RECEVIER = "MAIN_RECEVIER";
    /**
     * Action string of the broadcast that makes mChangecarReceiver reread and show the stored car
     * code.
     */
    public static final String Changecar = "Changecar";
    /**
     * Set to the most recently created screen in onCreate, cleared when that screen is destroyed.
     */
    public static GaodeMapActivity instance;
    private AMap aMap;
    //首页按钮
    private ImageView map_back, map_po;
    //第二块按钮
    private ImageView map_more, map_change_car;
    private TextView map_carnum, map_phone, map_change_car_text;
    //第四块按钮
    private TextView map_nowstate_one, map_longitude, map_latitude, map_current_location;
    //第五块按钮
    private LinearLayout map_current_track, map_waybill_trajectory, map_route, map_track_log;
    private ImageView map_current_track_src, map_waybill_trajectory_src, map_route_src, map_track_log_src;
    private TextView map_current_track_text, map_waybill_trajectory_text, map_route_text, map_track_log_text;
    //线程
    private Timer mTimer;
    /**
     * Shared map from StrList; map_back stores the main page URL in it under the first webname key
     * before opening MainActivity.
     */
    private Map<String, Object> strList = StrList.strList;
    private boolean flag = true;
    private ArrayList<String> webname = StrList.webname;
    String code, phone;
    private MapView gaode_mapview = null;
    private int index = 0;
    /**
     * Created only in the first activate call and destroyed in onDestroy.
     */
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Listener handed over by the map in activate and cleared in deactivate; while set, each
     * successful fix is passed to it to draw the blue dot.
     */
    private OnLocationChangedListener mListener = null;
    /**
     * True until the first successful fix, which also sets zoom level 18; later fixes only
     * recenter the camera.
     */
    private boolean isFirstLoc = true;
    private RouteSearch mRouteSearch;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog=new LoadingDialog(this);
        /**注册接受广播消息*/
        registerReceiver(mHomeReceiver, new IntentFilter(MAIN_RECEVIER), AppConstants.RECEIVER_PERMISSION, null); // 只收本应用发的
        // Both receivers pass RECEIVER_PERMISSION, so only broadcasts from senders holding it are
        // delivered; each registration is paired with an unregisterReceiver call in onDestroy.
        registerReceiver(mChangecarReceiver, new IntentFilter(Changecar), AppConstants.RECEIVER_PERMISSION, null);
        setContentView(R.layout.activity_gaode_map);
        instance = this;
        gaode_mapview = findViewById(R.id.Gaode_MapView);
        map_back = findViewById(R.id.map_back);
        map_more = findViewById(R.id.map_more);
        map_po = findViewById(R.id.map_po);
        map_carnum = findViewById(R.id.map_carnum);
        map_phone = findViewById(R.id.map_phone);
        map_change_car = findViewById(R.id.map_change_car);
        map_change_car_text = findViewById(R.id.map_change_car_text);

        map_nowstate_one = findViewById(R.id.map_nowstate_one);
        map_latitude = findViewById(R.id.map_latitude);
        map_longitude = findViewById(R.id.map_longitude);
        map_current_location = findViewById(R.id.map_current_location);
        map_current_track = findViewById(R.id.map_current_track);
        map_current_track_src = findViewById(R.id.map_current_track_src);
        map_current_track_text = findViewById(R.id.map_current_track_text);
        map_waybill_trajectory = findViewById(R.id.map_waybill_trajectory);
        map_waybill_trajectory_src = findViewById(R.id.map_waybill_trajectory_src);
        map_waybill_trajectory_text = findViewById(R.id.map_waybill_trajectory_text);
        map_route = findViewById(R.id.map_route);
        map_route_src = findViewById(R.id.map_route_src);
        map_route_text = findViewById(R.id.map_route_text);
        map_track_log = findViewById(R.id.map_track_log);
        map_track_log_src = findViewById(R.id.map_track_log_src);
        map_track_log_text = findViewById(R.id.map_track_log_text);
        /**设置地图*/
        gaode_mapview.onCreate(savedInstanceState);
        // The MapView needs onCreate with the saved state before getMap is used in initView; the
        // location check only shows a toast and does not stop the screen from loading.
        if(!isLocationEnabled()){
            Toast.makeText(this,"需要到系统设置开启GPS",Toast.LENGTH_SHORT).show();
        }
        // Seeds the three map preference keys with "1" only when they are missing or empty, so
        // values already saved are kept.
        if (SPUtil.getString(this, "MapState", "").equals("")) {
            SPUtil.putString(this, "MapState", "1");
        }
        if (SPUtil.getString(this, "MapSwitchTop", "").equals("")) {
            SPUtil.putString(this, "MapSwitchTop", "1");
        }
        if (SPUtil.getString(this, "MapSwitchBot", "").equals("")) {
            SPUtil.putString(this, "MapSwitchBot", "1");
        }
        //获取code和phone
        code = SPUtil.getString(BitmapDescriptorFactory.getContext().getApplicationContext(), "code", "");
        phone = SPUtil.getString(BitmapDescriptorFactory.getContext().getApplicationContext(), "phone", "");
        String deviceId = DeviceIdUtil.getDeviceId(this);
        // The car number label is filled only when the stored code differs from this device's id;
        // when they match, the label keeps its layout text.
        if(!code.equals(deviceId)) {
            map_carnum.setText(code);
        }
        map_phone.setText("绑定手机：" + phone);

        // initView sets up the map and location layer first, then changeBotstate and Onclick
        // attach the click listeners to the views looked up above.
        initView();
        changeBotstate();
        Onclick();
    }

    /**
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     * @return true 表示开启
     */
    public boolean isLocationEnabled() {
        // From KitKat on, the location mode setting decides: a missing setting counts as off, and
        // any mode other than LOCATION_MODE_OFF counts as on. Earlier versions fall back to the
        // allowed-providers list, where any non-empty value counts as on.
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    private void initView() {
        // aMap is fetched once; enabling the location layer with this class as the source makes
        // the map call activate, which starts positioning.
        if (aMap == null) {
            aMap = gaode_mapview.getMap();
            aMap.getUiSettings();
            /**
             * 显示地气泡，以及实现定位蓝色小点
             * */
            aMap.setLocationSource(this);//通过aMap对象设置定位数据源的监听
            aMap.setMyLocationEnabled(true); // 显示定位层
            aMap.getUiSettings().setMyLocationButtonEnabled(true);//是否显示地位当前位置
        }
        // The style is applied on every call, after the map is set; its 2000 ms interval is the
        // same as the client interval set in activate.
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(4);//连续定位、且将视角移动到地图中心点，定位蓝点跟随设备移动。
        myLocationStyle.strokeWidth(0.1f);
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        /**
         * 控制界面显示
         * */
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//是否显示地位当前位置
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//是否显示地位位置按钮

    }

    private void Onclick() {
        map_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the main page URL by appending this device's id and fixed query
                // parameters to Url.MainreallyUrl and stores it in strList under webname's first
                // entry; webname must hold at least one entry or get(0) throws.
                String ll = Url.MainreallyUrl + DeviceIdUtil.getDeviceId(GaodeMapActivity.this) + "&device=android&device=android&pkgId=cn.zalmelio.driver";
                strList.put(webname.get(0), ll);
                LogUtils.d("webname是什么   "+ll);
                Intent intent = new Intent(GaodeMapActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        map_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GaodeMapActivity.this, GaodeMapSetActivity.class);
                startActivity(intent);
            }
        });
        map_current_location.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press so no click follows; the copied text is
                // the address label as currently shown.
                ClipboardManager myclipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                myclipboard.setText((map_current_location.getText()));
                Toast.makeText(GaodeMapActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Copies the latitude text directly followed by the longitude text with no separator, e.g.
        // 30.123456 and 120.654321 give 30.123456120.654321; a long press on the longitude label
        // does the same.
        map_latitude.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager myclipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                myclipboard.setText(map_latitude.getText().toString()+map_longitude.getText().toString());
                Toast.makeText(GaodeMapActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        map_longitude.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager myclipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                myclipboard.setText(map_latitude.getText().toString()+map_longitude.getText().toString());
                Toast.makeText(GaodeMapActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Both the icon and the text beside it open ChangeCarActivity.
        map_change_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(GaodeMapActivity.this, ChangeCarActivity.class);
                startActivity(intent);
            }
        });
        map_change_car_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(GaodeMapActivity.this, ChangeCarActivity.class);
                startActivity(intent);
            }
        });
    }

    private void changeBotstate() {
        // Empty handler: tapping the current-track tab has no effect.
        map_current_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        map_waybill_trajectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These three tabs share one pattern: when a connected network exists, broadcast
                // HOME_RECEVIER with a "value" extra naming the page and open the loading dialog;
                // otherwise only a long toast appears and nothing is sent.
                if (checkNetworkAvailable(ReflectionUtils.getActivity())){
                    Intent intent = new Intent("HOME_RECEVIER");
                    intent.putExtra("value", "FrmArrangeTrack");
                    sendBroadcast(intent);
                    loadingDialog.setLoadingText("加载中...").show();
                }else {
                    Toast.makeText(getApplicationContext(),"无网络，请检查网络状态",Toast.LENGTH_LONG).show();
                }
            }
        });
        map_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetworkAvailable(ReflectionUtils.getActivity())){
                    Intent intent = new Intent("HOME_RECEVIER");
                    intent.putExtra("value", "FrmDriverMapCar");
                    sendBroadcast(intent);
                    loadingDialog.setLoadingText("加载中...").show();
                }else {
                    Toast.makeText(getApplicationContext(),"无网络，请检查网络状态",Toast.LENGTH_LONG).show();
                }
            }
        });
        map_track_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetworkAvailable(ReflectionUtils.getActivity())){
                    Intent intent = new Intent("HOME_RECEVIER");
                    intent.putExtra("value", "FrmDriverAppState");
                    sendBroadcast(intent);
                    loadingDialog.setLoadingText("加载中...").show();
                }else {
                    Toast.makeText(getApplicationContext(),"无网络，请检查网络状态",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The privacy show and agree flags are set before the client is constructed, as the AMap
        // location SDK requires; they run again on each activation.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        // The listener is replaced on every activation, while the client below is created and
        // started only once, so a later activation reuses the running client.
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            try {
                mLocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Options: high-accuracy mode, a fix every 2000 ms, and address lookup so getAddress
            // can fill the location label.
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            mLocationOption.setNeedAddress(true);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();

        }
    }

    /**
     * Runs for every fix, about every 2 s. Only a fix with error code 0 updates the address and
     * coordinate labels, moves the camera and logs; the blue dot is fed while the map's listener is set.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 marks a successful fix; any other fix is ignored entirely,
            // leaving the labels and camera as they were.
            if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                df.format(date);//定位时间
                aMapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                aMapLocation.getCountry();//国家信息
                aMapLocation.getProvince();//省信息
                aMapLocation.getCity();//城市信息
                aMapLocation.getDistrict();//城区信息
                aMapLocation.getStreet();//街道信息
                aMapLocation.getStreetNum();//街道门牌号信息
                aMapLocation.getCityCode();//城市编码
                aMapLocation.getAdCode();//地区编码
                // Six fraction digits round e.g. 120.12345678 to 120.123457; latitudes and
                // longitudes stay below 1000 in size, so the formatter's grouping comma never
                // appears and parseDouble accepts the text.
                NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.US); //创建一个数值格式化对象（小数点为“.”，parseDouble 才读得懂）
                NUMBER_FORMAT.setMaximumFractionDigits(6);
                double longitude = Double.parseDouble(NUMBER_FORMAT.format(aMapLocation.getLongitude()));
                double latitude = Double.parseDouble(NUMBER_FORMAT.format(aMapLocation.getLatitude()));
                // The rounded values only feed the labels; the camera and blue dot below get the
                // unrounded coordinates.
                map_current_location.setText(aMapLocation.getAddress());
                map_longitude.setText(String.valueOf(longitude));
                map_latitude.setText(String.valueOf(latitude));
                // Recenters on each successful fix without changing the zoom.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng
                (new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                if (mListener != null) {
                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                }
                StringBuffer myMoveLocation = new StringBuffer();
                myMoveLocation.append((aMapLocation.getLatitude()) + "");
                myMoveLocation.append(aMapLocation.getLongitude());
                LogUtils.d("map_current_location  " + aMapLocation.getProvince());
                // Zoom 18 is applied once, on the first successful fix.
                if (isFirstLoc) {
                    //设置缩放级别
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                    isFirstLoc = false;
                }
            }
        }
    }
        @Override
        public void deactivate () {
            // Stops feeding the blue dot; the location client keeps running and updating the
            // labels and camera until onDestroy.
            mListener = null;
        }

        @Override
        protected void onResume () {
            super.onResume();
            // The MapView needs each lifecycle call forwarded: resume, pause, save state and
            // destroy are passed through in these methods.
            gaode_mapview.onResume();
        }

        @Override
        protected void onPause () {
            super.onPause();
            gaode_mapview.onPause();
        }

        @Override
        protected void onSaveInstanceState (Bundle outState){
            super.onSaveInstanceState(outState);
            gaode_mapview.onSaveInstanceState(outState);
        }

        @Override
        protected void onDestroy () {
            super.onDestroy();
            gaode_mapview.onDestroy();
            // Releases the location client, then both receivers registered in onCreate, then the
            // loading dialog; instance is cleared only when it still points to this screen, so a
            // newer screen's reference survives.
            mLocationClient.onDestroy();
            unregisterReceiver(mChangecarReceiver);
            unregisterReceiver(mHomeReceiver);
            loadingDialog.close();
            if (instance == this) {
                instance = null;
            }
        }

        /**
         * 接收主页面广播,关闭页面
         */
        private BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Closes the screen with the slide-out-to-right animation; the intent's contents
                // are not read.
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
            }
        };
        /**
         * 更换车辆
         */
        private BroadcastReceiver mChangecarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rereads the car code from preferences and shows it even when it equals the
                // device id, unlike onCreate.
                code = SPUtil.getString(BitmapDescriptorFactory.getContext().getApplicationContext(), "code", "");
                map_carnum.setText(code);
            }
        };

        @Override
        public boolean dispatchKeyEvent (KeyEvent event){
            // Swallows every back key event, down and up, so the system back action never closes
            // this screen; leaving it relies on other navigation such as map_back or the close
            // broadcast.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        public boolean checkNetworkAvailable (Activity activity){

                // The activity argument is not read; the check uses this screen's connectivity
                // service. It logs each network's state and type and returns true at the first
                // CONNECTED one, and false when the service is missing, the list is null or none
                // is connected.
                ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                if (connectivity == null) {
                    return false;
                }else {
                    NetworkInfo[] info = connectivity.getAllNetworkInfo();
                    if (info != null){
                        for (int i = 0; i < info.length; i++) {
                            LogUtils.d(i+"状态"+info[i].getState());
                            LogUtils.d(i+"类型"+info[i].getTypeName());
                            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                return true;
                            }
                        }
                    }
                }
            return false;
        }
}
