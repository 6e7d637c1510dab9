/*
 * Shows a list of Info names in a ListView-style adapter and forwards taps on each row's star area
 * to an outside listener. The adapter keeps its own reference to the list it was given, so it can
 * append items and refresh the view.
 */
package cn.zalmelio.driver.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.bean.Info;

import java.util.List;

public class InfoAdapter extends ArrayAdapter<Info> {
  /**
   * This is the same list object passed to super, so changes made here are what getItem reads.
   */
  private List<Info> listInfo;
  private InfoAdapter.OnItemClickListener onViewItemClickListener;//用于监听点击哪个条目，
    boolean  clicked;

    public InfoAdapter(Context context, int resource,
                       List<Info> listInfo) {
        super(context, resource, listInfo);
        this.listInfo = listInfo;
    }
// 动态添加数据
    @Override
    public void add(Info object) {
        // Appends to the shared list directly and then calls notifyDataSetChanged itself so the
        // view redraws.
        listInfo.add(object);
        notifyDataSetChanged();
    }

        @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Info info = getItem(position);
        // A recycled row is reused as it is, and a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_top_top_list_view,
                    parent, false);
        }
       TextView  main_top_top_new=convertView.findViewById(R.id.main_top_top_new);
       LinearLayout wujiaoxing=convertView.findViewById(R.id.wujiaoxing);
        main_top_top_new.setText(info.getName());

       //调用的是对外实现的函数来实现点击事件。
        wujiaoxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("点击选中此币种"," ");
                onViewItemClickListener.onItemClick(v, info.getName(), position);
            }
        });
        return convertView;
    }


    public void setOnViewItemClickListener(InfoAdapter.OnItemClickListener onViewItemClickListener) {
        this.onViewItemClickListener = onViewItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String name,
                         int position);
    }




}
