/*
 * Shows two kinds of list popups over an activity and turns a tapped row into an HTTP GET whose
 * reply reaches the caller's Handler through HttpUtil.TqGetX. initPopWindow centres a popup of
 * Need rows, dims the activity window through bgAlpha, and maps rows 1 to 3 to fixed company job
 * actions on one id. tqPop drops a popup of JobCat rows below an anchor view, writes the chosen
 * name into a TextView and sends the chosen id under a parameter name the caller supplies. Both
 * popups set the window alpha back to 1 on dismiss, so the context must be an Activity.
 */
package com.garbetro.rc.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbetro.rc.R;
import com.garbetro.rc.adapter.TqAdapter;
import com.garbetro.rc.beans.JobCat;
import com.garbetro.rc.beans.Need;
import com.garbetro.rc.design.MultiListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class EjectUtil  {

    /**
     * Inflates layout, which must contain a view with id listview, and shows it centred in v's
     * window at the given width. list must really be an ArrayList, or the adapter cast throws
     * ClassCastException. Replies reach handler with what 1 on success and -1 on failure.
     */
    public static void initPopWindow(View v, int layout, final Context mContext, int width, List<Need> list, final String BaseUrl, final String tqid, final Handler handler) {
        //2.获得子布局
        View popView = LayoutInflater.from(mContext).inflate(layout, null, false);
        MultiListView listView = popView.findViewById(R.id.listview);
        final PopupWindow popWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //3.设置动画
        popWindow.setAnimationStyle(R.anim.anim_pop);
        //4.设置可触摸
        popWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views as usual.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //5.设置popup裉大背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A non-null background lets the focusable popup be closed by a touch outside it.
        popWindow.setBackgroundDrawable(dw);
        //6.show出来
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Halves the activity window's alpha while the popup is open; the dismiss listener below
        // sets it back to 1.0.
        bgAlpha(0.5f,mContext);
        //7.设置关闭popup窗是屏幕还原正常
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1.0f,mContext);
            }
        });

        listView.setAdapter(new TqAdapter<Need>((ArrayList<Need>) list, R.layout.item_eject) {
            @Override
            public void bindView(ViewHolder holder, Need obj) {
                // Rows whose id is 0 get text size 20 on the name view; other rows keep the item
                // layout's size.
                if (obj.getId()==0)
                    holder.setTextSize(R.id.name,20);
                holder.setText(R.id.name, obj.getName());
                holder.setText(R.id.code, String.valueOf(obj.getId()));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RequestParams params;
                // Only positions 1, 2 and 3 send a request. Each is a GET on BaseUrl plus a
                // different action path, with tqid as id. Any other position, such as 0, sends
                // nothing.
                switch (position) {
                    case 3:
                        params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=Company&a=jobs_display");
                        params.addParameter("id", tqid);
                        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                        break;
                    case 2:
                        params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_delete");
                        params.addParameter("id", tqid);
                        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                        break;
                    case 1:
                        params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_close");
                        params.addParameter("id", tqid);
                        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                        break;
                }
                // Runs for every tapped row, so the popup closes whether or not a request was
                // sent.
                popWindow.dismiss();
            }
        });

    }

    /**
     * Sets the alpha of the whole window, from 0 (transparent) to 1 (opaque). context must be an
     * Activity, or the cast throws ClassCastException.
     */
    public static void bgAlpha(float f,Context context){
        Window window=((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.alpha=f;
        window.setAttributes(layoutParams);
    }

    /**
     * Shows the popup full width just below v, shifted down 4 pixels. list must be an ArrayList of
     * JobCat.
     */
    public static void tqPop(View v, int layout, final Context mContext, List list, final String url, final String tp, final Handler handler, final TextView title, final List tplist) {
        //2.获得子布局
        View popView = LayoutInflater.from(mContext).inflate(layout, null, false);
        ListView listView = popView.findViewById(R.id.listview);
        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //3.设置动画
        popWindow.setAnimationStyle(R.anim.anim_pop);
        //4.设置可触摸
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //5.设置popup裉大背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popWindow.setBackgroundDrawable(dw);
        //6.show出来
        popWindow.showAsDropDown(v, 0, 4);
        //7.设置关闭popup窗是屏幕还原正常
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only sets alpha back to 1; tqPop itself never lowers it.
                bgAlpha(1f, mContext);
            }
        });

        listView.setAdapter(new TqAdapter<JobCat>((ArrayList<JobCat>) list, R.layout.item_listview) {
            @Override
            public void bindView(ViewHolder holder, JobCat obj) {
                holder.setText(R.id.name, obj.getJobs_name());
                holder.setText(R.id.code, obj.getId());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里得到的JobCat是本次点击获得的
                JobCat type = (JobCat) parent.getItemAtPosition(position);
                // The tapped JobCat's name replaces the title text, and its id is sent to url
                // under the name held in tp. For tp "type" and id 5, the GET carries type=5.
                title.setText(type.getJobs_name());
                LogUtils.LOGI("InterviewActivity",type.toString());
                RequestParams params = new RequestParams(url);
                params.addParameter(tp, type.getId());
                LogUtils.LOGI("InterviewActivity",params.toString());
                HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                popWindow.dismiss();

            }
        });

    }
}
