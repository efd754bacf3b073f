/*
 * Binds each task-sheet row to a swipeable list item showing description, current value,
 * completion date and remarks, plus a switch that marks the task done. Toggling the switch writes
 * back into the item objects of the list passed to the constructor, setting checkbox "1" or "0"
 * and the completion date, so the caller sees edits without a separate save step. When the adapter
 * is not editable, switches are disabled and the listener ignores changes.
 */
package com.callevo.www.cssmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class WorkorderTaskSheetAdapter extends RecyclerSwipeAdapter<WorkorderTaskSheetAdapter.SimpleViewHolder> {

    private Context mContext;
    /**
     * Same list reference the caller passed in, so the items changed by the switch listener are
     * the caller's own objects.
     */
    private ArrayList<WorkOrderTaskSheetGetSet> gsDataListing;
    /**
     * Fixed at construction; it gates both the switch's enabled state and the listener's effect
     * for every row.
     */
    private Boolean blEditable = false;

    public WorkorderTaskSheetAdapter(Context context,
                                     ArrayList<WorkOrderTaskSheetGetSet> objects,
                                     Boolean blEditable) {
        this.mContext = context;
        this.gsDataListing = objects;
        this.blEditable = blEditable;
    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workorder_task_sheet_adapter, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {

        WorkOrderTaskSheetGetSet item = gsDataListing.get(position);

        viewHolder.tvDescription.setText(item.getTaskdscp());

        viewHolder.tvCurrentValue.setText(item.getCurrentvalue());

        viewHolder.txtDateComplete.setText(item.getDatecomplete());

        viewHolder.txtRemarks.setText(item.getRemarks());

        // Clears any listener left from the row this holder showed before recycling, so the
        // setChecked calls below do not fire it and overwrite another item's date and checkbox.
        viewHolder.swSwitch.setOnCheckedChangeListener(null);
        // The item's checkbox value must be non-null; exactly "1" shows as checked, and any other
        // string shows as unchecked.
        if (item.getCheckbox().equals("1")) {
            viewHolder.swSwitch.setChecked(true);
        } else {
            viewHolder.swSwitch.setChecked(false);
        }

        if (!blEditable) {
            viewHolder.swSwitch.setEnabled(false);
        } else {
            viewHolder.swSwitch.setEnabled(true);
        }

        viewHolder.swSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Guards against changes that reach the switch while the adapter is read-only,
                // even though the switch is disabled in that case.
                if (!blEditable) {
                    return;
                }

                if (isChecked) {
                    viewHolder.txtRemarks.setEnabled(true);
                    viewHolder.txtRemarks.requestFocus();
                    viewHolder.txtDateComplete.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                    // Copies the default date shown on the WorkOrderTaskSheet screen through its
                    // static field, then stores the trimmed text in the item so the row and data
                    // agree.
                    viewHolder.txtDateComplete.setText(WorkOrderTaskSheet.txtDefaultDate.getText().toString().trim());
                    item.setDatecomplete(viewHolder.txtDateComplete.getText().toString().trim());
                    item.setCheckbox("1");
                } else {
                    viewHolder.txtRemarks.setEnabled(false);
                    viewHolder.txtDateComplete.setTextColor(mContext.getResources().getColor(R.color.colorTextUnable));
                    // Unchecking clears the remarks and date shown in the row, and blanks the
                    // item's date and sets its checkbox to "0".
                    viewHolder.txtRemarks.setText("");
                    viewHolder.txtDateComplete.setText("");
                    item.setDatecomplete("");
                    item.setCheckbox("0");
                }
            }
        });

        // Here we use the provided mItemManger to restore swipes per item's states.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return gsDataListing.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same id; the swipe library uses it to find the SwipeLayout inside
        // each item.
        return R.id.swipeWorkorderTaskSheet;
    }

    /**
     * Looks up all child views once per inflated row so that each bind only sets values.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;
        public TextView tvDescription;
        public TextView tvCurrentValue;
        public Switch swSwitch;
        public TextView txtDateComplete;
        public TextView txtRemarks;
        public LinearLayout llBackground;
        public LinearLayout bottom_wraper;

        public SimpleViewHolder(View itemView) {
            super(itemView);

            llBackground = (LinearLayout)itemView.findViewById(R.id.llBackground);
            bottom_wraper = (LinearLayout)itemView.findViewById(R.id.bottom_wraper);
            swipeLayout = (SwipeLayout)itemView.findViewById(R.id.swipeWorkorderTaskSheet);
            tvDescription = (TextView)itemView.findViewById(R.id.tvDescription);
            tvCurrentValue = (TextView)itemView.findViewById(R.id.tvCurrentValue);
            txtDateComplete = (TextView)itemView.findViewById(R.id.txtDateComplete);
            txtRemarks = (TextView)itemView.findViewById(R.id.txtRemarks);
            swSwitch = (Switch) itemView.findViewById(R.id.swSwitch);
        }
    }
}
