/*
 * Binds charging records to rows inflated from item_ble_record; each row shows the start time, end
 * time, energy and end reason behind a fixed label. The adapter keeps the caller's list object
 * itself, so changes the activity makes to that list appear once the adapter is notified.
 */
package com.rensaren.activity.main.user.user_pile.ble;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensaren.R;

import java.util.List;

/**
 * The pile's charging records, one row each; rows follow the list the activity fills.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
    private final Context context;
    private final List<RecordModel> records;

    public RecordAdapter(Context context, List<RecordModel> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView adds the row itself; parent only supplies the
        // layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ble_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecordModel record = records.get(position);
        holder.startTime.setText("开始时间：" + record.getStartDate());
        holder.endTime.setText("结束时间：" + record.getEndDate());
        holder.degree.setText("充电电量：" + record.getDegree());
        holder.reason.setText("结束原因：" + record.getReason());
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so a change to that list must go with a notify
        // call.
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView startTime, endTime, degree, reason;

        ViewHolder(View itemView) {
            super(itemView);
            // All four ids must exist in item_ble_record, or these fields stay null and
            // onBindViewHolder throws.
            startTime = itemView.findViewById(R.id.tv_start_time);
            endTime = itemView.findViewById(R.id.tv_end_time);
            degree = itemView.findViewById(R.id.tv_degree);
            reason = itemView.findViewById(R.id.tv_reason);
        }
    }
}
