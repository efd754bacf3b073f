/*
 * Renders rows of "ColumnN" string maps as a table in which column 0 is an unread-dot image and
 * columns 1 to 6 are text cells. Each getView inflates listview_row2 and walks the columns counted
 * from the first row's map. It sets the dot when Column0 is "0" and fills and styles the text
 * cells. The first row gets header styling and forced size 10 text only when intHeader is 1, and
 * strFields gives each text column's type for alignment.
 */
package com.callevo.www.cssmain;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter2 extends BaseAdapter {

    /**
     * ivImageView0 shows column 0, and ivImageView and tvTextView point at the cell for the
     * current column.
     */
    private ImageView ivImageView, ivImageView0;
    private TextView tvTextView, tvTextView1, tvTextView2, tvTextView3, tvTextView4, tvTextView5, tvTextView6;
    private Activity activity;
    private ArrayList<HashMap<String, String>> alArrayList;
    private static SystemProcedure spSystemProcedure;
    private String strFields[][];
    /**
     * A value of 1 makes the first row a header and also forces the text size on every row.
     */
    private int intHeader;

    public ListViewAdapter2(Activity activity, ArrayList<HashMap<String, String>> alArrayList, String strFields[][], int intHeader) {
        spSystemProcedure = new SystemProcedure();
        this.activity = activity;
        this.alArrayList = alArrayList;
        this.strFields = strFields;
        this.intHeader = intHeader;
    }

    @Override
    public int getCount() {
        return alArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return alArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = activity.getLayoutInflater().inflate(R.layout.listview_row2, null);

        ivImageView0 = (ImageView) vi.findViewById(R.id.ivImageView0);
        tvTextView1 = (TextView) vi.findViewById(R.id.tvTextView1);
        tvTextView2 = (TextView) vi.findViewById(R.id.tvTextView2);
        tvTextView3 = (TextView) vi.findViewById(R.id.tvTextView3);
        tvTextView4 = (TextView) vi.findViewById(R.id.tvTextView4);
        tvTextView5 = (TextView) vi.findViewById(R.id.tvTextView5);
        tvTextView6 = (TextView) vi.findViewById(R.id.tvTextView6);

        HashMap<String, String> hmMap = alArrayList.get(position);

        // Column count comes from the first row, and strFields needs an entry for each column
        // index above 0.
        for (int i = 0; i < alArrayList.get(0).size(); i++)
        {
            switch (i) {
                case 0:
                    ivImageView = ivImageView0;
                    break;
                case 1:
                    tvTextView = tvTextView1;
                    break;
                case 2:
                    tvTextView = tvTextView2;
                    break;
                case 3:
                    tvTextView = tvTextView3;
                    break;
                case 4:
                    tvTextView = tvTextView4;
                    break;
                case 5:
                    tvTextView = tvTextView5;
                    break;
                case 6:
                    tvTextView = tvTextView6;
                    break;
            }

            if (i == 0)
            {
                // Only Column0 equal to "0" shows the blue dot; any other value keeps the layout's
                // image, and a missing Column0 throws NullPointerException.
                if (hmMap.get("Column" + Integer.toString(i)).equals("0"))
                {
                    ivImageView.setImageResource(R.drawable.smallbluedot);
                }
            }
            else {

                // Text columns start at index 1, so Column1 fills tvTextView1.
                tvTextView.setText(hmMap.get("Column" + Integer.toString(i)));
                tvTextView.setVisibility(View.VISIBLE);

                // Header
                if (position == 0 && intHeader == 1) {
                    tvTextView.setTextColor(Color.WHITE);
                    tvTextView.setBackgroundColor(Color.GRAY);
                    tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    vi.setBackgroundColor(Color.GRAY);
                } else {
                    tvTextView.setTextColor(Color.BLACK);
                    tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                }

                // The text size is forced only when a header is used; otherwise the layout's own
                // size stays.
                if (intHeader == 1) {
                    tvTextView.setTextSize(10);
                }
                tvTextView.setPadding(5, 0, 5, 0);

                // Unlike ListViewAdapter1, percentint has no case here and keeps the layout
                // gravity; boolean centers.
                if (strFields[i][1].equals("decimal")) {
                    tvTextView.setGravity(Gravity.END);
                } else if (strFields[i][1].equals("int")) {
                    tvTextView.setGravity(Gravity.END);
                } else if (strFields[i][1].equals("boolean")) {
                    tvTextView.setGravity(Gravity.CENTER);
                }
            }
        }

        return vi;

    }

}
