/*
 * Base for the adapters' holders: BaseAdapter.onBindViewHolder calls onBind on every bind, so
 * subclasses refresh their views there.
 */
package com.solvenor.pastephoto.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that fills its views from its adapter's item at its position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void onBind();
}
