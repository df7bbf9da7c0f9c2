/*
 * Lists income entries from a JSONArray, one row per object showing a dollar amount and a date.
 * onBindViewHolder converts the cents field "vendorFee" to dollars and picks the output format by
 * whether the amount is a whole number of dollars.
 */
package com.app.kolloki.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.kolloki.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class IncomeFragRecycler extends RecyclerView.Adapter<IncomeFragRecycler.IncomeFragViewHolder> {

    private JSONArray jsonArray;
    private Context context;

    public IncomeFragRecycler(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public IncomeFragViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_income_fragment,parent,false);
        return new IncomeFragViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IncomeFragViewHolder holder, int position) {

        final JSONObject jsonObject = jsonArray.optJSONObject(holder.getAdapterPosition());

        // vendorFee is in cents
        double money = jsonObject.optDouble("vendorFee", 0)/100;

        // money % 1 == 0 picks the whole-dollar format: 1500 cents gives 15.0 and "$15", while
        // 1250 gives 12.5 and "$12.50"; a missing fee defaults to 0 and shows "$0". Locale.US
        // keeps the decimal separator a dot.
        holder.amount.setText(String.format(Locale.US, money % 1 == 0 ? "$%.0f" : "$%.2f", money));
        // The date is shown as the raw string from the object, without parsing.
        holder.createdAt.setText(jsonObject.optString("date"));

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class IncomeFragViewHolder extends RecyclerView.ViewHolder{

        private TextView createdAt, amount;

        private IncomeFragViewHolder(View itemView) {
            super(itemView);

            createdAt = (TextView) itemView.findViewById(R.id.rc_income_created_at);
            amount = (TextView) itemView.findViewById(R.id.rc_income_amount);

        }
    }
}
