/*
 * Shows a date picker opened at today's date and writes the chosen date into the current
 * activity's begin and end date fields. newInstance stores an identifier in the fragment
 * arguments, and onDateSet reads it back to decide which field to fill. Choosing a begin date sets
 * both fields, while choosing an end date sets only the end field.
 */
package com.callevo.www.cssmain;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Calendar.
     */
    public static Calendar cCalendar;

    /**
     * Year, Month and Day.
     */
    public static int intYear, intMonth, intDay;

    /**
     * Date Dialog.
     */
    public static DateDialog ddDateDialog;

    /**
     * Bundle.
     */
    public static Bundle bdlBundle;

    /**
     * Date.
     */
    public static String strDate;

    /**
     * Identifier.
     */
    public static String strIdentifier;

    /**
     * Begin Date.
     */
    public static EditText txtDatebegin;

    /**
     * End Date.
     */
    public static EditText txtDateend;

    /**
     * Creates a new instance.
     *
     * @param strID Identifier
     */
    static DateDialog newInstance(String strID) {
        // The identifier travels in the arguments Bundle, which the framework keeps when it
        // recreates the fragment, unlike the static fields.
        ddDateDialog = new DateDialog();
        bdlBundle = new Bundle();
        bdlBundle.putString("identifier", strID);
        ddDateDialog.setArguments(bdlBundle);
        return ddDateDialog;
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker always opens on the current date, not on any date already present in the
        // fields.
        cCalendar = Calendar.getInstance();
        intYear = cCalendar.get(Calendar.YEAR);
        intMonth = cCalendar.get(Calendar.MONTH);
        intDay = cCalendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, intYear, intMonth, intDay);
    }

    /* (non-Javadoc)
     * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker,
     * int, int, int)
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        cCalendar = Calendar.getInstance();
        // The picker's zero-based month is shifted by one, and nothing is zero-padded, so day 5
        // gives "5".
        strDate = (month + 1) + "/" + day + "/" + year;
        // Any identifier other than txtBegin or txtEnd leaves both fields unchanged; a missing
        // identifier gives null and the equals call below throws.
        strIdentifier = getArguments().getString("identifier");
        txtDatebegin = (EditText) getActivity().findViewById(R.id.txtDatebegin);
        txtDateend = (EditText) getActivity().findViewById(R.id.txtDateend);

        // Copying the begin date into the end field makes the range start and end on the same day
        // until an end date is picked.
        if(strIdentifier.equals("txtBegin")){
            txtDatebegin.setText(strDate);
            txtDateend.setText(strDate);
        }

        if(strIdentifier.equals("txtEnd")){
            txtDateend.setText(strDate);
        }
    }

}
