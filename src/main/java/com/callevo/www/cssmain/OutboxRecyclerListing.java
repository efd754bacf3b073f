/*
 * Binds a list of outbox entries to swipeable rows, each showing a date, document, title, assigned
 * user and a status caption looked up through DBHelper. Tapping a row's surface writes edit mode 3
 * and the entry's item and task ids to the "spUserSettings" preferences, then opens the screen
 * chosen by the stored "strTaskdoc" value. That value comes from preferences, not from the tapped
 * entry. Swipe open and close state per position is kept by the library's mItemManger, which finds
 * each row's SwipeLayout through getSwipeLayoutResourceId.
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

public class OutboxRecyclerListing extends RecyclerSwipeAdapter<OutboxRecyclerListing.SimpleViewHolder> {
    private Context mContext;
    private ArrayList<OutboxGetSet> gsDataListing;

    /**
     * Static, so one value is shared by every instance and is overwritten each time any row is
     * bound; it only holds the status of the row being bound.
     */
    private static int intStatus;
    private ProgressDialog pdProgressDialogTableBind, pdProgressDialog;
    private static SharedPreferences spUserSettings;
    private static String strLoginUserCode;
    private static String strTaskdoc;
    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;

    // Provide a suitable constructor (depends on the kind of dataset)
    public OutboxRecyclerListing(Context context, ArrayList<OutboxGetSet> objects) {
        this.mContext = context;
        // Only the reference is stored, so later changes the caller makes to this list change what
        // getItemCount and onBindViewHolder see.
        this.gsDataListing = objects;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OutboxRecyclerListing.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outbox_recycler_listing, parent, false);
        return new SimpleViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager), populates the cardview template (row) w/ data
    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        // Preferences are read again on every bind, so the click handler uses the "strTaskdoc"
        // value from the most recent bind of any row.
        spUserSettings = mContext.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        strTaskdoc = spUserSettings.getString("strTaskdoc", "");

        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");

        spSystemProcedure = new SystemProcedure();

        dbHelper = new DBHelper(mContext);

        // get data to display, given the current position in the data set
        final OutboxGetSet item = gsDataListing.get(position);

        //populate your view with your data
        viewHolder.tvDateSubmit.setText(item.getDatesubmit());
        viewHolder.tvJobDocument.setText(item.getJobdocument());
        viewHolder.tvJobTitle.setText(item.getJobtitle());
        viewHolder.tvAssignUser.setText(item.getAssignuser());

        // An empty status counts as 0. Any other text must parse as an integer: for example "2"
        // gives 2 and shows the COMPLETED caption, while text such as "abc" makes Integer.valueOf
        // throw NumberFormatException.
        if (item.getStatus().equals(""))
        {
            intStatus = 0;
        }
        else {
            intStatus = Integer.valueOf(item.getStatus());
        }

        // Only codes 0 to 4 have captions. Any other number, such as 7 or -1, leaves the status
        // blank.
        switch(intStatus) {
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
            default:
                viewHolder.tvStatus.setText("");
        }

        // The listener goes on the surface view only, so a tap on the layer revealed by swiping
        // does not open a record.
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();

                // The dialog stays up only while this handler runs, because it is dismissed at the
                // end after startActivity has been called.
                pdProgressDialogTableBind = ProgressDialog.show(mContext, "",
                        dbHelper.getCaption(mContext,"PLEASEWAIT.."));

                viewHolder.llBackground.setBackgroundColor(Color.YELLOW);//Set bg color to yellow

                // Open the record in edit mode 3
                spUserSettings.edit().putInt("intFormEditMode",3).apply();

                // Each tap writes the item and task ids, which replace the values stored by the
                // previous tap.
                spUserSettings.edit().putInt("intItemid", item.getItemid()).apply();
                spUserSettings.edit().putInt("intTaskid", item.getTaskid()).apply();

                Intent returnIntent;

                // Only "WO", "LS" and "TE" start a screen. Any other value highlights the row and opens nothing.
                switch (strTaskdoc)
                {
                    case "WO":
                        returnIntent = new Intent(mContext, WorkOrder.class);
                        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Only the WO screen also receives "strWorkorder" set to "outbox". All
                        // three screens receive "activity" set to "Outbox".
                        returnIntent.putExtra("strWorkorder", "outbox");

                        returnIntent.putExtra("activity", "Outbox");

                        mContext.startActivity(returnIntent);
                        break;
                    case "LS":
                        returnIntent = new Intent(mContext, LeaveApproval.class);
                        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        returnIntent.putExtra("activity", "Outbox");

                        mContext.startActivity(returnIntent);
                        break;
                    case "TE":
                        returnIntent = new Intent(mContext, TaskEntry.class);
                        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        returnIntent.putExtra("activity", "Outbox");

                        mContext.startActivity(returnIntent);
                        break;
                    // An unrecognized or empty "strTaskdoc" still shows the dialog, turns the row
                    // yellow and stores the ids, but no screen is opened.
                    default:
                        break;
                }

                pdProgressDialogTableBind.dismiss();
            }
        });

        // Bind the swipe state of this row
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // The row count always follows the current size of the shared list.
        return gsDataListing.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Each row returns the same id, and it must match the SwipeLayout id looked up in
        // SimpleViewHolder so that the library and the holder work on the same view.
        return R.id.swipeOutbox;
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;
        public TextView tvDateSubmit, tvJobDocument, tvJobTitle, tvAssignUser, tvStatus;
        public ImageView imgNotice;
        public LinearLayout llBackground, bottom_wraper;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            // Every id must exist in outbox_recycler_listing. findViewById returns null for a
            // missing one, and the later setText or listener call on that view fails.
            llBackground = (LinearLayout) itemView.findViewById(R.id.llBackground);
            bottom_wraper = (LinearLayout) itemView.findViewById(R.id.bottom_wraper);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeOutbox);
            tvDateSubmit = (TextView) itemView.findViewById(R.id.tvDateSubmit);
            tvJobDocument = (TextView) itemView.findViewById(R.id.tvJobDocument);
            tvJobTitle = (TextView) itemView.findViewById(R.id.tvJobTitle);
            tvAssignUser = (TextView) itemView.findViewById(R.id.tvAssignUser);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            imgNotice = (ImageView) itemView.findViewById(R.id.imgNotice);
        }
    }
}
