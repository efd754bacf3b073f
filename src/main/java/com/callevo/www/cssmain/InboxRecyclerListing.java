/*
 * Binds a list of InboxGetSet rows into swipeable inbox cards and turns a tap on a card into
 * opening a form. onBindViewHolder fills the text fields, maps the numeric status to a caption
 * looked up through DBHelper, and marks unopened items with a dot. A tap first writes the form
 * mode, item id and task id to the "spUserSettings" preferences. When the item is unopened it also
 * sends a notice insert through SystemProcedure. It then starts the activity chosen by the stored
 * "strTaskdoc" code. mItemManger, from the swipe library, keeps each row's open or closed swipe
 * state across recycling.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

/**
 * The rows are SwipeLayouts, and RecyclerSwipeAdapter's mItemManger finds the swipe view in each
 * row through getSwipeLayoutResourceId.
 */
public class InboxRecyclerListing extends RecyclerSwipeAdapter<InboxRecyclerListing.SimpleViewHolder> {

    /**
     * These are static and are re-read from preferences on every bind, so all adapter instances
     * share the last values read, and a click uses the values from the most recent bind of any
     * row, not from its own.
     */
    private static String strTaskdoc,strLoginUserCode;
    private Context mContext;
    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;
    /**
     * pdProgressDialogTableBind is shown and dismissed inside the card click handler.
     */
    private ProgressDialog pdProgressDialog,pdProgressDialogTableBind;
    /**
     * The caller's list is kept by reference, so count and binding follow it directly, and callers
     * that change it must notify the adapter.
     */
    private ArrayList<InboxGetSet> gsDataListing;

    /**
     * Caches a row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public LinearLayout llBackground,bottom_wraper;
        public TextView tvDateSubmit, tvJobDocument, tvJobTitle, tvUsercode, tvStatus;
        public ImageView imgNotice;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            llBackground = (LinearLayout) itemView.findViewById(R.id.llBackground);
            bottom_wraper = (LinearLayout) itemView.findViewById(R.id.bottom_wraper);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeInbox);
            tvDateSubmit = (TextView) itemView.findViewById(R.id.tvDateSubmit);
            tvJobDocument = (TextView) itemView.findViewById(R.id.tvJobDocument);
            tvJobTitle = (TextView) itemView.findViewById(R.id.tvJobTitle);
            tvUsercode = (TextView) itemView.findViewById(R.id.tvUsercode);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            imgNotice = (ImageView) itemView.findViewById(R.id.imgNotice);
        }
    }

    public InboxRecyclerListing(Context context, ArrayList<InboxGetSet> objects) {
        mContext = context;
        gsDataListing = objects;
    }

    @Override
    public InboxRecyclerListing.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and passing parent
        // still lets the layout parameters resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_recycler_listing, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final InboxRecyclerListing.SimpleViewHolder viewHolder, final int position) {

        // Preferences, SystemProcedure and DBHelper are fetched or created again on each bind, so
        // a settings change shows up the next time any row is bound.
        spUserSettings = mContext.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        strTaskdoc = spUserSettings.getString("strTaskdoc", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(mContext);

        // The listener below captures this item, so a click acts on the data the row was bound
        // with.
        final InboxGetSet item = gsDataListing.get(position);

        viewHolder.tvDateSubmit.setText(item.getDatesubmit());
        viewHolder.tvJobDocument.setText(item.getJobdocument());
        viewHolder.tvJobTitle.setText(item.getJobtitle());
        viewHolder.tvUsercode.setText(item.getUsercode());

        // Set Status
        switch (Integer.valueOf(item.getStatus())) {
            // Status is parsed as an integer string, so a non-numeric value throws
            // NumberFormatException; for example "2" shows the COMPLETED caption.
            case 0:
                viewHolder.tvStatus.setText(dbHelper.getCaption(mContext,"NEWEVENT"));
                break;
            case 1:
                viewHolder.tvStatus.setText(dbHelper.getCaption(mContext,"INPROGRESS"));
                break;
            case 2:
                viewHolder.tvStatus.setText(dbHelper.getCaption(mContext,"COMPLETED"));
                break;
            case 3:
                viewHolder.tvStatus.setText(dbHelper.getCaption(mContext,"CANCELED"));
                break;
            case 4:
                viewHolder.tvStatus.setText(dbHelper.getCaption(mContext,"UNRESOLVABLE"));
                break;
            // Any other number, such as 5 or -1, leaves the status blank.
            default:
                viewHolder.tvStatus.setText("");
                break;
        }

        // Set tasknotice
        if (item.getTasknotice() == 0) {
            // A tasknotice of 0 marks the item as not yet opened and shows a blue dot.
            viewHolder.imgNotice.setImageResource(R.drawable.smallbluedot);
        }

        // The listener is on the surface view only, so taps on the swiped-out bottom_wraper do not
        // open a form.
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();
                // The dialog is shown and dismissed within this one UI-thread call, so it is on
                // screen only while the handler runs.
                pdProgressDialogTableBind = ProgressDialog.show(mContext,"",dbHelper.getCaption(mContext,"PLEASEWAIT.."));
                viewHolder.llBackground.setBackgroundColor(Color.YELLOW);

                // Each apply() writes to disk in the background, but the in-memory preferences
                // change at once, so code in the same process reads the new values immediately.
                spUserSettings.edit().putInt("intFormEditMode", 3).apply();
                spUserSettings.edit().putInt("intItemid", item.getItemid()).apply();
                spUserSettings.edit().putInt("intTaskid", item.getTaskid()).apply();

                // Update tasknotice
                if (item.getTasknotice() == 0) {
                    // Escape quotes so the user code cannot break out of the SQL literal
                    String strSQLQuery = "INSERT INTO potasksnotice VALUES (" + Integer.toString(item.getTaskid()) + ", N'" + strLoginUserCode.replace("'", "''") + "')";
                    // Only unopened items send the insert; for example task 42 with user code AB'C
                    // produces VALUES (42, N'AB''C').
                    spSystemProcedure.subWSSqlDataAdapter(mContext, strSQLQuery);
                }

                // Open Form
                switch (strTaskdoc) {
                    // strTaskdoc picks the screen; an unlisted code starts nothing, so the click
                    // only saves preferences and closes the dialog.
                    case "WO":
                        Intent i = new Intent(mContext, WorkOrder.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Only WO also passes strWorkorder=inbox; TE, CS and LS pass the fixed
                        // name Inbox, while SA, RQ and EC pass the hosting context's class name.
                        i.putExtra("strWorkorder","inbox").putExtra("activity","Inbox");
                        mContext.startActivity(i);
                        break;
                    case "TE":
                        Intent iTaskjob = new Intent(mContext, TaskEntry.class);
                        iTaskjob.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        iTaskjob.putExtra("activity", "Inbox");
                        mContext.startActivity(iTaskjob);
                        break;
                    case "CS":
                        Intent iCallsheet = new Intent(mContext, RedhdCustomerService.class);
                        iCallsheet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        iCallsheet.putExtra("activity", "Inbox");
                        mContext.startActivity(iCallsheet);
                        break;
                    case "LS":
                        Intent iLeaveform = new Intent(mContext, LeaveApproval.class);
                        iLeaveform.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        iLeaveform.putExtra("activity","Inbox");
                        mContext.startActivity(iLeaveform);
                        break;
                    case "SA":
                        Intent iSales = new Intent(mContext, SalesApproval.class);
                        iSales.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        iSales.putExtra("activity", mContext.getClass().getSimpleName());
                        mContext.startActivity(iSales);
                        break;
                    case "RQ":
                        Intent iPurchase = new Intent(mContext, PurchaseApproval.class);
                        iPurchase.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        iPurchase.putExtra("activity", mContext.getClass().getSimpleName());
                        mContext.startActivity(iPurchase);
                        break;
                    case "EC":
                        Intent iExpenseClaim = new Intent(mContext, ExpensesApproval.class);
                        iExpenseClaim.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        iExpenseClaim.putExtra("activity", mContext.getClass().getSimpleName());
                        mContext.startActivity(iExpenseClaim);
                        break;
                }

                pdProgressDialogTableBind.dismiss();
            }
        });

        // Restores this row's open or closed swipe state for the new position, so it runs on every
        // bind.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return gsDataListing.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe view id from inbox_recycler_listing.
        return R.id.swipeInbox;
    }

}
