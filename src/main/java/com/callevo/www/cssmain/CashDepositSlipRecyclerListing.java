/*
 * Adapts the activity's list of CashDepositSlipGetSet rows to swipeable RecyclerView items using
 * the swipe library's adapter base. Each row shows date, document number and amount, and tapping
 * its surface opens CashDepositSlipZoom in view mode for that slip. The list is held by reference,
 * not copied, so changes the activity makes to it show up in getItemCount.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class CashDepositSlipRecyclerListing extends RecyclerSwipeAdapter<CashDepositSlipRecyclerListing.SimpleViewHolder> {
    private Context mContext;
    private DBHelper dbHelper;
    private ProgressDialog pdProgressDialogTableBind;
    private ArrayList<CashDepositSlipGetSet> gsDataListing;

    public CashDepositSlipRecyclerListing(Context context, ArrayList<CashDepositSlipGetSet> objects) {
        mContext = context;
        // Shares the caller's list. Clearing it in the activity empties this adapter too.
        gsDataListing = objects;
        dbHelper = new DBHelper(mContext);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the RecyclerView attach the inflated row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cashdepositslip_recycler_listing, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int i) {
        final CashDepositSlipGetSet item = gsDataListing.get(i);

        viewHolder.tvDateAdd.setText(item.getDateadd());
        viewHolder.tvDocnum.setText(item.getDocno());
        viewHolder.tvAmount.setText(item.getAmount());
        // The listener goes on the swipe surface, not the whole item, so taps on the revealed
        // bottom view don't open the slip.
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();
                Intent goZoom = new Intent(mContext, CashDepositSlipZoom.class);
                goZoom.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Sends the row's document number, department and item id, with condition "view"
                // to mark an existing slip.
                goZoom.putExtra("docnum", item.getDocno()).putExtra("deptcode", item.getDeptcode()).putExtra("itemid", item.getItemid()).putExtra("condition", "view");
                mContext.startActivity(goZoom);
            }
        });

        // Lets the swipe library keep each position's open or closed state when the view is
        // recycled.
        mItemManger.bindView(viewHolder.itemView, i);
    }

    @Override
    public int getItemCount() {
        return gsDataListing.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the SwipeLayout id looked up in SimpleViewHolder, or the library cannot find
        // the swipe view.
        return R.id.swipeCashDeposit;
    }

    /**
     * Caches the row's views once at creation so binding doesn't look them up again.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llBackground,bottom_wraper;
        public TextView tvDocnum, tvAmount, tvDateAdd;
        public SwipeLayout swipeLayout;

        public SimpleViewHolder(View view) {
            super(view);
            llBackground=view.findViewById(R.id.llBackground);
            bottom_wraper=view.findViewById(R.id.bottom_wraper);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeCashDeposit);
            tvDateAdd=(TextView)view.findViewById(R.id.tvDateAdd);
            tvDocnum=(TextView)view.findViewById(R.id.tvDocnum);
            tvAmount = (TextView)view.findViewById(R.id.tvAmount);
        }
    }
}
