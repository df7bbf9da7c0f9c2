/*
 * Shows a fixed number of rows from the recycler_withdrawn_fragment layout and binds no data to
 * them; the adapter takes no constructor arguments, and inflation uses the parent's context.
 */
package com.app.kolloki.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.kolloki.R;

public class WithdrawnFragRecycler extends RecyclerView.Adapter<WithdrawnFragRecycler.WithdrawnViewHolder> {

    @NonNull
    @Override
    public WithdrawnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_withdrawn_fragment,parent,false);
        return new WithdrawnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawnViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count is a constant, so the list always shows eight identical rows whatever data
        // exists.
        return 8;
    }

    class WithdrawnViewHolder extends RecyclerView.ViewHolder{
        private WithdrawnViewHolder(View itemView) {
            super(itemView);
        }
    }
}
