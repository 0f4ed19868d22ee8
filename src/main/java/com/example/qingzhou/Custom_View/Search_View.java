/*
 * Shows a list of search strings in a two-column staggered grid and reports the one tapped.
 * set_search_msg swaps in a new array and refreshes the grid. The adapter then lays out two header
 * cells ahead of the records. The first is titled by search_form (0 gives the record heading, any
 * other value the popular heading), and the second is left blank. Tapping a record cell passes its
 * text to call_back.onSuccess with code 0.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;

public class Search_View extends RelativeLayout {
    private Context context;
    private Adapter adapter = new Adapter();
    /**
     * Starts empty, so the grid shows nothing, not even headers, until set_search_msg supplies
     * entries.
     */
    public String[] search_record = {};
    public Call_Back call_back;
    /**
     * Read at bind time, so a change shows only after the next refresh.
     */
    public int search_form = 0;

    public Search_View(Context context) {
        super(context);
    }

    /**
     * Only this constructor keeps the context and attaches the grid; the others leave the view
     * empty.
     */
    public Search_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public Search_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_search_view, this);
        RecyclerView recyc_View = view.findViewById(R.id.list_view);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyc_View.setLayoutManager(layoutManager);
        recyc_View.setAdapter(adapter);
    }

    public void set_search_msg(String[] strings) {
        // The array is kept by reference, not copied; notifyDataSetChanged makes the adapter
        // rebind every cell from it.
        search_record = strings;
        adapter.notifyDataSetChanged();
    }

    class Adapter extends RecyclerView.Adapter {
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_record, tv_title;
            View fruitView;

            public ViewHolder(View view) {
                super(view);
                fruitView = view;
                tv_record = view.findViewById(R.id.tv_record);
                tv_title = view.findViewById(R.id.tv_title);
            }
        }

        public Adapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_record, parent, false);
            Adapter.ViewHolder holder = new Adapter.ViewHolder(view);
            holder.fruitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Positions 0 and 1 are headers and are ignored. The check also rejects
                    // NO_POSITION (-1), which getAdapterPosition returns while the holder is
                    // detached or the data is being refreshed.
                    if (holder.getAdapterPosition() > 1 && call_back != null) {
                        // Adapter position maps to the array by subtracting the two headers: with
                        // three records, position 4 sends search_record[2].
                        call_back.onSuccess(0,search_record[holder.getAdapterPosition() - 2]);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Adapter.ViewHolder viewHolder = ((Adapter.ViewHolder) holder);
            // Holders are recycled, so both views' visibility is set on every bind: header cells
            // show only the title, record cells only the text.
            viewHolder.tv_title.setVisibility(position < 2 ? VISIBLE : GONE);
            viewHolder.tv_record.setVisibility(position > 1 ? VISIBLE : GONE);
            // Position 1 gets an empty title, so it fills the second column as a blank header.
            viewHolder.tv_title.setText(position > 0 ? "" : (search_form == 0 ? "搜索记录" : "大家都在搜"));

            if (position > 1) {
                Log.d("搜索记录", search_record[(position - 2)]);
                viewHolder.tv_record.setText(search_record[(position - 2)]);
            }
        }

        @Override
        public int getItemCount() {
            // Two extra slots for the headers, but only when there is at least one record: 3
            // records give 5 items, and an empty array gives 0.
            return search_record.length > 0 ? search_record.length + 2 : 0;
        }
    }
}
