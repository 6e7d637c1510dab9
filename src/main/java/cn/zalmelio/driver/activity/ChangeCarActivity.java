/*
 * Shows the driver's bound vehicles in a one-column list and lets the driver make one of them the
 * default. On start it checks for a connected network. It then fetches the list on a worker
 * thread, cuts the reply text apart by brackets and commas into ChangeCarBean rows, and hands them
 * to the UI thread through showResponse. Tapping a row asks for confirmation, then
 * changenowcarHttp posts the plate on a worker thread. A main-looper Handler applies the result:
 * it saves the plate under "CARCODE" and "code", may notify a second server, and broadcasts
 * "Changecar". The changecarlist field is shared by the fetch thread, the adapter and that
 * Handler, which indexes it by the tapped position.
 */
package cn.zalmelio.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.net.Url;
import cn.zalmelio.driver.adapter.ChangeCarAdapter;
import cn.zalmelio.driver.bean.ChangeCarBean;
import cn.zalmelio.driver.util.DeviceIdUtil;
import cn.zalmelio.driver.util.Log.LogUtils;
import cn.zalmelio.driver.util.SPUtil;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeCarActivity extends AppCompatActivity {
    private RecyclerView change_carlist;
    private ChangeCarAdapter changecaradapter;
    private ImageView change_car_back;
    private TextView change_car_none;
    /**
     * Filled by changecarHttp on its worker thread and read later by the confirm Handler through
     * the tapped position, so a row index is only meaningful while this list matches what the
     * adapter shows.
     */
    private List<ChangeCarBean> changecarlist = new ArrayList<ChangeCarBean>();
    /**
     * Message shown in change_car_none when the list comes back empty; the fetch thread sets it
     * before showResponse reads it on the UI thread.
     */
    String tishi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_car);
        change_carlist = findViewById(R.id.change_carlist);
        change_car_none=findViewById(R.id.change_car_none);
        // The adapter starts with an empty list; rows arrive only later through showResponse and
        // replaceData.
        changecaradapter = new ChangeCarAdapter(BitmapDescriptorFactory.getContext(), new ArrayList<ChangeCarBean>());
        change_carlist.setLayoutManager(new GridLayoutManager(BitmapDescriptorFactory.getContext(), 1));
        change_carlist.setAdapter(changecaradapter);
        change_car_back=findViewById(R.id.change_car_back);
        // Listeners are attached before the fetch starts, so the adapter already has its click
        // listener when rows appear.
        onclick();
        // Without a connected network no request is made and the empty-state text is set directly
        // instead.
        if (checkNetworkAvailable(ReflectionUtils.getActivity())) {
            changecarHttp();
        }else {
            Toast.makeText(getApplicationContext(), "无网络，请检查网络状态", Toast.LENGTH_LONG).show();
            change_car_none.setText("无网络，请检查网络状态!");
        }
    }
    //设置监听
    private void onclick() {
        change_car_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // pos is the row index in the adapter; changenowcarHttp later uses it to read
        // changecarlist, so both must line up.
        changecaradapter.setOnViewItemClickListener(new ChangeCarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String car_num_,int pos) {
                LogUtils.d("点击了第" + pos + "个item"+"   "+car_num_);
                new AlertDialog.Builder(ChangeCarActivity.this)
                        .setTitle("提示")//设置对话框标题
                        .setMessage("确定将车牌号为[ "+car_num_+" ]"+"的车辆设为默认车辆吗")//设置显示的内容
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {//响应事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the change; cancelling just closes the
                        // dialog.
                        changenowcarHttp(pos, car_num_);
                    }
                }).create().show();
            }
        });
    }

    //获取绑定的车辆列表
    private void changecarHttp() {
        // Clearing first keeps a repeated fetch from appending to earlier rows; with no "sid" the
        // method stops after the toast and showResponse is never called.
        changecarlist.clear();
        if (SPUtil.getString(this, "sid", "").equals("")) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            final String url = Url.ChangeCar + SPUtil.getString(this, "sid", "");
            LogUtils.d("url是 "+url.substring(0, url.indexOf('?')));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String term1;
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(url).build();
                    Response response = null;
                    try {
                        response = client.newCall(request).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 请求失败（网络出错、超时）：列表为空，显示无网络的提示
                        tishi = "无网络，请检查网络状态!";
                        showResponse(changecarlist);
                        return;
                    }
                    String responseData = null;
                    try {
                        responseData = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A body that cannot be read is handled like a failed call: empty list
                        // plus the no-network message.
                        tishi = "无网络，请检查网络状态!";
                        showResponse(changecarlist);
                        return;
                    }
                        // 应答太短（如简短的出错应答）时没有车辆数据，提示取不出时就显示应答本身
                        String really = responseData.length() >= 21 ? responseData.substring(19,responseData.length()-2) : "";
                        LogUtils.d("点击了第" + really + "个item");
                        // tishi keeps characters 12 up to the last two; it is only displayed when
                        // no rows are parsed.
                        tishi = responseData.length() >= 14 ? responseData.substring(12,responseData.length()-2) : responseData;
                        LogUtils.d("点击了第" + tishi + "个item");

                        //按方括号拆出每一组车辆数据
                        ArrayList<String> arrayList = new ArrayList<>();
                        List<String> arrayList1 = new ArrayList<>();
                        List<String> arrayList2 = new ArrayList<>();
                        int m=0;
                        int n=0;
                        char c;
                        // Each ']' adds the text since the most recent '[', so "[[a],[b]]" yields
                        // the segments "a", "b" and "b]"; a ']' before any '[' takes the text from
                        // position 0.
                        for(int i=0;i<really.length();i++)
                        {                     //遍历每一个字符
                            c =really.substring(i,i+1).toCharArray()[0];  //得到遍历到的字符
                            if(c=='[')//找到一个[时记录位置
                            { m=i+1;  }
                            if(c==']')
                            {n=i;
                                arrayList.add(really.substring(m,n));
                                LogUtils.d(" arrayList.add(really.substring(m,n))"+"   "+really.substring(m,n));
                            }
                        }
                        String term;
                        //1：没有逗号分隔的绑定状态，0：有
                        int carnumstate=1;
                        // Segment 0 is skipped. carnumstate is never reset, so once any segment
                        // has a comma, later segments without one add nothing.
                        for(int i=1;i<arrayList.size();i++)
                        {
                            for(int j=0;j<arrayList.get(i).length();j++)
                            {
                                c =arrayList.get(i).substring(j,j+1).toCharArray()[0];  //得到遍历到的字符
                                if(c==',')
                                {
                                    LogUtils.d("carnumstate111  "+carnumstate);
                                    // The plate is the text from the second character up to the
                                    // one before the comma. For the segment "A1",null the comma is
                                    // at 4, so this gives A1, and the text after the comma, null,
                                    // marks the row as not current. A segment with several commas
                                    // adds one entry per comma.
                                    term = arrayList.get(i).substring(1,j-1);
                                    arrayList1.add(term);
                                    term1 = arrayList.get(i).substring(j+1,arrayList.get(i).length());
                                    if (term1.equals("null"))
                                    {
                                        arrayList2.add("false");

                                    } else {
                                        arrayList2.add("true");
                                        // Any status other than null makes this plate the stored
                                        // CARCODE; if several rows qualify, the last one parsed
                                        // wins.
                                        SPUtil.putString(ChangeCarActivity.this,"CARCODE",arrayList.get(i).substring(1,j-1));
                                    }
                                    carnumstate=0;
                                }
                                else {
                                    LogUtils.d(" arrayList1.add(arrayList.get(i).toString().substring(1,j-1))"+arrayList.get(i));

                                }
                            }
                            if(carnumstate==1)
                            {   arrayList1.add(arrayList.get(i).substring(1,arrayList.get(i).length()-1));}
                        }
                        LogUtils.d("carnumstate  "+carnumstate);
                        // With no binding status in the reply every row is marked not current;
                        // otherwise plates and statuses are paired by index.
                        if(carnumstate==1) {
                            for (int i = 0; i < arrayList1.size(); i++) {
                                LogUtils.d("  arrayList2.add(\"true\");             " + arrayList1.get(i) + "    " + i);
                                ChangeCarBean carinfo = new ChangeCarBean();
                                carinfo.setCar_num_(arrayList1.get(i));
                                carinfo.setCurrent_binding_("false");
                                changecarlist.add(carinfo);
                            }
                        }else{
                            for (int i = 0; i < arrayList1.size(); i++) {
                                LogUtils.d("  arrayList2.add(\"true\");   " + arrayList2.get(i)+"          "+arrayList1.get(i) + "    " + i);
                                ChangeCarBean carinfo = new ChangeCarBean();
                                carinfo.setCar_num_(arrayList1.get(i));
                                carinfo.setCurrent_binding_(arrayList2.get(i));
                                changecarlist.add(carinfo);
                            }
                        }
                        // Runs for every parse outcome, including no rows, in which case tishi is
                        // shown instead of a list.
                        showResponse(changecarlist);
                }

            }).start();
        }
    }
    //修改信息信息
    private void changenowcarHttp(int pos,String car_num_) {
        // Without a stored sid only a toast is shown and nothing is sent.
        if (SPUtil.getString(this, "sid", "").equals("")) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            final String url = Url.ChangeNowCar+SPUtil.getString(this,"sid","");
            // The chosen plate goes into head.plate_number_ of a JSON text; the body holds an
            // empty nested array.
            String dataIn = "{\"head\":" + "{\"plate_number_\":" +"\""+car_num_+"\",\"_RecordFilter_\":\"\"},\"body\":" + "[[]]" + "}";
            new Thread(new Runnable() {
                // Built on the main looper, so handleMessage runs on the UI thread and may touch
                // views and the adapter even though it is a field of the worker Runnable.
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        int postreturnstate = msg.getData().getInt("state1");
                        // Only a result of 1 from initPost applies the change; a 0 means initPost
                        // has already shown a toast.
                        if (postreturnstate == 1) {
                           // The plate is reread from changecarlist at pos rather than taken from
                           // car_num_, so the list must not have been replaced since the tap.
                           SPUtil.putString(BitmapDescriptorFactory.getContext().getApplicationContext(),"CARCODE",changecarlist.get(pos).getCar_num_());
                           changecaradapter.notifyDataSetChanged();

                            Intent updateIntent = new Intent("Changecar");
                            String DeviceId = DeviceIdUtil.getDeviceId(ChangeCarActivity.this);
                            // 还没有车牌（没存过，或存的是本机标识）时，把换上的车牌推送到采集服务器
                            String oldcode = SPUtil.getString(BitmapDescriptorFactory.getContext().getApplicationContext(),"code","");
                            if (oldcode.equals("") || oldcode.equals(DeviceId)) {
                                sendRequestWithOkHttp(DeviceId,changecarlist.get(pos).getCar_num_());
                            }
                            // code is overwritten after the check above, so the push to the second
                            // server happens only while code is still empty or equal to the device
                            // id.
                            SPUtil.putString(BitmapDescriptorFactory.getContext().getApplicationContext(),"code",changecarlist.get(pos).getCar_num_());
                            LogUtils.d("车牌号变更为   "+SPUtil.getString(BitmapDescriptorFactory.getContext().getApplicationContext(), "code", ""));
                            // The broadcast goes out after both preferences are written, so
                            // receivers of "Changecar" can read the new plate.
                            ChangeCarActivity.this.sendBroadcast(updateIntent);
                        }

                    }
                };

                @Override
                public void run() {
                    // initPost blocks on the network, which is why it runs here and not on the UI
                    // thread.
                    int result = initPost(url, dataIn);
                    Message message = new Message();
                    //创建一个bundle存放请求状态
                    Bundle data = new Bundle();
                    data.putInt("state1", result);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * The parameter shadows the field; callers here pass the field itself. Posting to the UI
     * thread lets worker threads call this.
     */
    private void showResponse(final List<ChangeCarBean> changecarlist) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changecaradapter.replaceData(changecarlist);
                changecaradapter.notifyDataSetChanged();
                // An empty list shows tishi, which holds either the no-network text or the text
                // cut from the server reply.
                if (changecarlist.size()==0)
                {
                    change_car_none.setText(tishi);
                    change_car_none.setVisibility(View.VISIBLE);
                }
                else
                {change_car_none.setVisibility(View.GONE);

                }
            }

        });
    }

    /**
     * Posts dataIn as a form field. Returns 1 for success, or 0 for an error reply or a network
     * failure. It blocks, so callers must be off the UI thread.
     */
    private int initPost(String url, String dataIn) {
        int result = 0;
        //创建OkHttpClient对象
        OkHttpClient client = new OkHttpClient();
        //创建表单请求体
        FormBody.Builder builder = new FormBody.Builder();
        //传递键值对参数
        builder.add("dataIn", dataIn);
        //创建Request对象
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        //得到Response对象
        try {
            Response response = client.newCall(request).execute();
            String responseData = response.body().string();
            LogUtils.d("response"+responseData);
            LogUtils.d("result.substring(2, 3) "+responseData.substring(2, 3));
            // A reply whose third and fourth characters are "me" is treated as an error, and its
            // characters from 12 up to the last two are shown as the message; any other reply
            // counts as success.
            if (responseData.substring(2, 4).equals("me")){
                result = 0;
                //子线程中不能直接显示Toast：交给主线程显示
                showToast(responseData.substring(12,responseData.length()-2));
            }else {
                result = 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // result stays 0 on this path.
            showToast("无网络，请检查网络状态");
        }
        return result;
    }
    /**
     * Lets worker threads such as the one in initPost show a toast by posting it to the UI thread.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChangeCarActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Returns true as soon as any reported network is CONNECTED; a missing ConnectivityManager or
     * an empty network list gives false.
     */
    public boolean checkNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi, net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    LogUtils.d(i + "状态"
                            + networkInfo[i].getState());
                    LogUtils.d(i + "类型"
                            + networkInfo[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Fires a GET built from three Url pieces with the device id, the plate and the stored "phone"
     * value. The reply is read and dropped, and any exception is only printed, so the caller gets
     * no result.
     */
    private void sendRequestWithOkHttp(String uuid, String plate) {
        //在子线程中进行网络请求

        final String url = Url.GetCarNum +uuid+Url.GetCarNumother+plate+Url.GetCarPhone+SPUtil.getString(this,"phone","");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //创建OkHttpClient对象
                    OkHttpClient client = new OkHttpClient();
                    //创建Request对象,设置URL地址,将Request对象封装为Call对象
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
