/*
 * A composite drop-down control that inflates a text view and an arrow image into itself. Clicking
 * anywhere on it opens or closes a PopupWindow that lists the strings given to setItemsData. The
 * popup is built fresh, with a new adapter over the current list, each time it opens, so list
 * changes appear on the next opening. Whether the popup is open is tracked only by popupWindow
 * being non-null, and both the dismiss listener and closePopWindow reset it and the arrow
 * rotation. Choosing a row writes its text into editText, reports it through ICallback if one is
 * set, then closes the popup.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.qingzhou.R;

import java.util.ArrayList;

public class XCDropDownListView extends LinearLayout {
    public TextView editText;
    public ImageView imageView;
    /**
     * Null whenever no popup is showing; the click handler in initView uses this to choose between
     * opening and closing.
     */
    public PopupWindow popupWindow = null;

    private ArrayList<String> dataList = new ArrayList<>();
    ICallback iCallback;

    public XCDropDownListView(Context context) {
        this(context, null);
    }

    public XCDropDownListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCDropDownListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching with true makes the inflated children part of this LinearLayout, so the
        // findViewById calls below can find text and btn.
        inflater.inflate(R.layout.dropdownlist_view, this, true);

        editText = findViewById(R.id.text);
        imageView = findViewById(R.id.btn);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    Log.d("下拉框", "开启下拉框");
                    showPopWindow();
                } else {
                    Log.d("下拉框", "关闭下拉框");
                    closePopWindow();
                }
            }
        });
    }

    public void showPopWindow() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dropdownlist_popupwindow, null, false);
        ListView listView = view.findViewById(R.id.listView);
        XCDropDownListAdapter adapter = new XCDropDownListAdapter(getContext(), dataList);
        listView.setAdapter(adapter);

        // Width matches this view's current width so the list lines up under it; height wraps the
        // rows.
        popupWindow = new PopupWindow(view, getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        // Runs however the popup closes, including an outside touch allowed below, so state is
        // reset the same way closePopWindow does.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imageView.setRotation(0);
                popupWindow = null;
            }
        });


        // Focusable, the popup takes the whole touch that lands outside it and closes; a tap on
        // this control then does not also reach the click handler, which would reopen the list.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(this);
        // The arrow turned 180 degrees marks the open state and is turned back to 0 on close.
        imageView.setRotation(180);
    }

    //关闭下拉视图
    public void closePopWindow() {
        Log.d("下拉框111", "关闭下拉框");
        popupWindow.dismiss();
        imageView.setRotation(0);
        popupWindow = null;
    }

    /**
     * 设置数据源
     */
    public void setItemsData(ArrayList<String> list) {
        // Only the reference is stored, so an open popup keeps its old adapter and the new list
        // shows on the next showPopWindow.
        this.dataList = list;
    }

    /**
     * 接口回调
     */
    public interface ICallback {
        void callback(String data, int position);
    }

    //内部监听
    public void setiCallback(ICallback iCallback) {
        // Optional; with none set, a selection still updates editText and closes the popup.
        this.iCallback = iCallback;
    }

    //适配器
    class XCDropDownListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context mContext;
        ArrayList<String> mData;

        public XCDropDownListAdapter(Context mContext, ArrayList<String> mData) {
            this.mContext = mContext;
            this.mData = mData;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ListItemView listItemView;
            // Rows are recycled: a row is inflated and its views cached in a ListItemView tag only
            // when convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_selectedtrade, null);
                listItemView = new ListItemView();
                // 获取控件对象
                listItemView.tv = (TextView) convertView.findViewById(R.id.tv_TradeSelect);
                listItemView.tv_FenGe = (TextView) convertView.findViewById(R.id.tv_TradeSelect_FG);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // 设置数据
            listItemView.tv.setText(mData.get(position));

            //如果是最后一个子项，则不需要再显示下面的分割线啦
            if (mData.size() == position + 1) {
                listItemView.tv_FenGe.setVisibility(View.INVISIBLE);
            } else {
                // Must be made visible again because a recycled row may last have been bound as
                // the final item.
                listItemView.tv_FenGe.setVisibility(View.VISIBLE);
            }

            //抽离出Item的数据
            final String text = mData.get(position);
            // The listener is replaced on every bind, so a recycled row reports its current text
            // and position rather than those of an earlier position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText(text);
                    if (iCallback != null) {
                        iCallback.callback(text, position);
                    }
                    closePopWindow();
                }
            });
            return convertView;
        }


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so row 2 has id 2.
            return position;
        }
    }

    // 试图容器，所以封装起来
    private static class ListItemView { //自定义控件集合
        TextView tv;
        TextView tv_FenGe;
        LinearLayout layout;
    }
}
