/*
 * A LinearLayoutManager whose list does not scroll vertically; the list shows all its rows at once.
 */
package com.example.qingzhou.Tool;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NoScrollLayoutManager extends LinearLayoutManager {

    public NoScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
