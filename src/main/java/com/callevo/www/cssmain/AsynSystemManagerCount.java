/*
 * Fetches dashboard counters from a SOAP service and copies them into a SystemManagerGS holder,
 * using saved user settings as the query inputs. getMainSoap must run first: it opens the
 * spUserSettings preferences, creates the SystemProcedure and SystemManagerGS objects, and caches
 * the context, user code and product series, all in static fields that dashBoardItemCount then
 * reads. dashBoardItemCount gathers filter settings, calls subSystemManagerCounter with them,
 * stores the returned SoapObject on the holder, and walks its child items, routing each one by its
 * name to a single setter. Because every field is static, all instances share one settings object,
 * one holder and one result.
 */
package com.callevo.www.cssmain;

import android.content.Context;
import android.content.SharedPreferences;

import org.ksoap2.serialization.SoapObject;

public class AsynSystemManagerCount {
    /**
     * These fields are static, so every instance reads and writes the same objects, and a second
     * getMainSoap call replaces them for all instances.
     */
    private static SystemProcedure spSystemProcedure;
    private static Context mContext;
    private static SystemManagerGS gsSystemManager;
    private static SoapObject soDashBoard;
    private static SharedPreferences spUserSettings;
    private static String strLoginUserCode;
    private static String strProductSeries;
    private static String strCompcode;
    private static String strDeptcode;
    private static int intDashBoard;
    private static int intDashboardReading;
    private static int intIndex;

    /**
     * Must be called before dashBoardItemCount, which otherwise dereferences null settings and
     * holder fields. A missing LoginUserCode or strProductSeries key yields an empty string, which
     * is passed on to the service unchanged.
     */
    public  void getMainSoap(Context context) {
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        spSystemProcedure = new SystemProcedure();
        gsSystemManager = new SystemManagerGS();
        mContext = context;

        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strProductSeries = spUserSettings.getString("strProductSeries", "");
    }

    public void dashBoardItemCount() {
        // The cash/bank account and leave calendar criteria get no fallback, so an absent key is
        // sent as an empty string.
        String strCashBankAcctno = spUserSettings.getString("strCashBankAcctno", "");
        // Reads the same key as strCompcode below, so the service call receives that company code
        // twice, in two argument positions.
        String strCompcodeCBAP = spUserSettings.getString("strCompcode", "");
        String strLeaveCalendarCriteria = spUserSettings.getString("strLeaveCalendarCriteria", "");
        // An empty filter set is replaced by an always-true condition
        String strSysJournalFilter = spUserSettings.getString("strSystemJournalFilterSet", "");
        if (strSysJournalFilter.equals(""))
            strSysJournalFilter = "1=1";
        strCompcode = spUserSettings.getString("strCompcode", "");
        strDeptcode = spUserSettings.getString("strDeptcode", "");
        String strPaymentFilter = spUserSettings.getString("strPaymentCollectionFilterSet", "");
        if (strPaymentFilter.equals(""))
            strPaymentFilter = "1=1";
        String strTenancyStatusFilter = spUserSettings.getString("strTenancyStatusFilterSet", "");
        if (strTenancyStatusFilter.equals(""))
            strTenancyStatusFilter = "1=1";
        String strSalesInvoiceFilter = spUserSettings.getString("strSalesInvoiceFilterSet", "");
        if (strSalesInvoiceFilter.equals(""))
            strSalesInvoiceFilter = "1=1";

        // Every argument is a positional String, so the order must match subSystemManagerCounter's
        // parameter list; swapping two values still compiles but sends the wrong filter.
        soDashBoard = spSystemProcedure.subSystemManagerCounter(mContext, strCashBankAcctno, strCompcodeCBAP, strLeaveCalendarCriteria, strSysJournalFilter, strLoginUserCode, strProductSeries, strDeptcode, strCompcode, strPaymentFilter, strTenancyStatusFilter, strSalesInvoiceFilter);
        // The result is handed to the holder before the null check, so a null result also reaches
        // setSoDashBoard, and after that no counter setter runs.
        gsSystemManager.setSoDashBoard(soDashBoard);
        if (soDashBoard == null)
            return;
        intDashBoard = soDashBoard.getPropertyCount();
        // intIndex is a static field rather than a local, so after the loop its value equals the
        // property count.
        for (intIndex = 0; intIndex < intDashBoard; intIndex++) {
            SoapObject soItem = (SoapObject) soDashBoard.getProperty(intIndex);
            String strValue = soItem.getProperty("name").toString().trim();
            String strItemCounter;
            float fltAmountCounter;
            // Matches the trimmed name exactly and case-sensitively; any name not listed here
            // leaves the holder untouched.
            switch (strValue) {
                case "systemjournal":
                    // Integer.parseInt accepts only whole numbers after trimming, e.g. " 7 " gives
                    // 7. A value such as "7.0" throws NumberFormatException, which leaves the
                    // method and skips the remaining items.
                    strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                            .toString().trim();
                    gsSystemManager.setIntJournal(Integer.parseInt(strItemCounter));
                    break;
                case "leavecalendar":
                    strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                            .toString().trim();
                    gsSystemManager.setIntLeaveCalendar(Integer.parseInt(strItemCounter));
                    break;

                case "message":
                    strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                            .toString().trim();
                    gsSystemManager.setIntMessage(Integer.parseInt(strItemCounter));
                    break;

                case "cashbank":
                    // A reading flag of 0, which is also the default when the key is absent,
                    // forces the cash/bank counter to 0 without looking at the item; any other
                    // value uses the item's amount.
                    intDashboardReading = spUserSettings.getInt("intCashBankDashboardReading", 0);
                    if (intDashboardReading == 0)
                        gsSystemManager.setIntCashBank(0);

                    else {
                        fltAmountCounter = Float.parseFloat(((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("amount")
                                .toString().trim());
                        // The float-to-int cast truncates toward zero, e.g. an amount of "1234.56"
                        // becomes 1234 and "-12.7" becomes -12; large amounts can also lose
                        // precision as floats.
                        gsSystemManager.setIntCashBank((int) fltAmountCounter);
                    }
                    break;

                case "tenancystatus":
                    intDashboardReading = spUserSettings.getInt("intTenancyStatusDashboardReading", 0);
                    // Here flag 0 selects the item count and any other value selects the truncated
                    // amount, so the same setter holds either a count or a money figure depending
                    // on the saved setting.
                    if (intDashboardReading == 0) {
                        strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                                .toString().trim();
                        gsSystemManager.setIntTenancyStatus(Integer.parseInt(strItemCounter));
                    } else {
                        fltAmountCounter = Float.parseFloat(((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("amount")
                                .toString().trim());
                        gsSystemManager.setIntTenancyStatus((int) fltAmountCounter);
                    }
                    break;

                case "debtagingsummary":
                    // The debt-aging, payable, payment and sales-invoice cases follow the same
                    // flag rule, each with its own preference key.
                    intDashboardReading = spUserSettings.getInt("intDebtAgingSummaryDashboardReading", 0);
                    if (intDashboardReading == 0) {
                        strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                                .toString().trim();
                        gsSystemManager.setIntDebtAgingSummary(Integer.parseInt(strItemCounter));
                    } else {
                        fltAmountCounter = Float.parseFloat(((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("amount")
                                .toString().trim());
                        gsSystemManager.setIntDebtAgingSummary((int) fltAmountCounter);
                    }
                    break;

                case "accountpayablesummary":
                    intDashboardReading = spUserSettings.getInt("intAccountsPayableSummaryDashboardReading", 0);
                    if (intDashboardReading == 0) {
                        strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                                .toString().trim();
                        gsSystemManager.setIntAccountPayableSummary(Integer.parseInt(strItemCounter));
                    } else {
                        fltAmountCounter = Float.parseFloat(((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("amount")
                                .toString().trim());
                        gsSystemManager.setIntAccountPayableSummary((int) fltAmountCounter);
                    }
                    break;

                case "paymentcollection":
                    intDashboardReading = spUserSettings.getInt("intPaymentCollectionDashboardReading", 0);
                    if (intDashboardReading == 0) {
                        strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                                .toString().trim();
                        gsSystemManager.setIntPaymentCollection(Integer.parseInt(strItemCounter));
                    } else {
                        fltAmountCounter = Float.parseFloat(((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("amount")
                                .toString().trim());
                        gsSystemManager.setIntPaymentCollection((int) fltAmountCounter);
                    }
                    break;

                case "salesinvoice":
                    intDashboardReading = spUserSettings.getInt("intSalesInvoiceDashboardReading", 0);
                    if (intDashboardReading == 0) {
                        strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                                .toString().trim();
                        gsSystemManager.setIntSalesInvoice(Integer.parseInt(strItemCounter));
                    } else {
                        fltAmountCounter = Float.parseFloat(((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("amount")
                                .toString().trim());
                        gsSystemManager.setIntSalesInvoice((int) fltAmountCounter);
                    }
                    break;


                // Listed so the name is recognised, but nothing is stored for it.
                case "salesstatus":
                    break;

                case "meterreading":
                    // Meter reading reads no flag and always uses the item count.
                    strItemCounter = ((SoapObject) soDashBoard.getProperty(intIndex)).getProperty("itemcount")
                            .toString().trim();
                    gsSystemManager.setIntMeterReading(Integer.parseInt(strItemCounter));
                    break;
            }
        }
    }
}
