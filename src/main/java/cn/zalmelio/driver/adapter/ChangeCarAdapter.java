/*
 * Binds a list of vehicles to RecyclerView rows, showing each plate number and a check icon
 * against the plate stored under "CARCODE". Each bind reads that stored value, so the marks follow
 * whatever was saved last. Taps on either check view go to one listener supplied from outside.
 * That listener must be set before any row is tapped.
 */
package cn.zalmelio.driver.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.adapter.Base.RecyclerBaseAdapter;
import cn.zalmelio.driver.adapter.Base.ViewHolder;
import cn.zalmelio.driver.bean.ChangeCarBean;
import cn.zalmelio.driver.util.SPUtil;

import java.util.List;

/**
 * Check marks are drawn only after some bound row's plate equals the saved "CARCODE". From then on
 * clicked stays true, and the row whose plate equals "CARCODE" shows ic_chack.
 */
public class ChangeCarAdapter extends RecyclerBaseAdapter<ChangeCarBean> {
    private ImageView change_car_chack;//用于显示哪个图标时钩子。
    private TextView change_car_num;  //用于显示车牌号
    private OnItemClickListener onViewItemClickListener;//用于监听点击哪个RecyclerView的条目，
    private TextView change_car_chack1;
    /**
     * Position of the row whose check view was tapped most recently; written only by the two click
     * handlers.
     */
    int clickedPosition;
    boolean clicked;
    public ChangeCarAdapter(Context context, List<ChangeCarBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected void bindDataForView(ViewHolder viewHolder, final ChangeCarBean dataItem, final int position) {
        change_car_chack= viewHolder.getView(R.id.change_car_chack);
        change_car_num= viewHolder.getView(R.id.change_car_num);
        change_car_chack1= viewHolder.getView(R.id.change_car_chack1);
        change_car_num.setText(dataItem.getCar_num_());

        // 当前保存的车牌与该条目一致时，启用选中标记
        boolean current = SPUtil.getString(getContext().getApplicationContext(),"CARCODE","").equals(dataItem.getCar_num_());
        if(current){
            clicked=true;
        }
        // While clicked is false, no background is set here, so a reused row shows the drawable it
        // had before.
        if(clicked){
            if(current){
                change_car_chack.setBackgroundResource(R.drawable.ic_chack);
            }else {
                change_car_chack.setBackgroundResource(R.drawable.ic_unchack);
            }
        }
        //调用的是对外实现的函数来实现点击事件。
        change_car_chack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("点击选中此币种"," ");
                clickedPosition=position;
                onViewItemClickListener.onItemClick(v, dataItem.getCar_num_(), position);

            }
        });
        change_car_chack1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Log.e("点击选中此币种"," ");
                clickedPosition=position;
                onViewItemClickListener.onItemClick(v, dataItem.getCar_num_(), position);

            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated with attachToRoot false because the RecyclerView attaches it
        // itself.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_changecar, parent, false);

        return new ViewHolder(itemView);
    }

    public void setOnViewItemClickListener(OnItemClickListener onViewItemClickListener) {
        this.onViewItemClickListener = onViewItemClickListener;
    }

    /**
     * Receives the tapped view, its plate number, and the adapter position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, String Car_num,
                         int position);
    }

}
