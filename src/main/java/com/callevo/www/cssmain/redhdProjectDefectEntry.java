/*
 * Only shows the project defect entry layout; no data or input handling runs here.
 */
package com.callevo.www.cssmain;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class redhdProjectDefectEntry extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redhd_project_defect_entry);
    }
}
