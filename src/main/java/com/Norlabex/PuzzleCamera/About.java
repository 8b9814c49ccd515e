/*
 * Shows the about text in a layout whose text size is scaled for the device and can be grown or
 * shrunk from the action bar. onCreate picks a base scale from the screen size class and density,
 * then DisplayAboutText inflates the layout and applies that scale times the user's adjustment.
 * Each size menu tap changes the adjustment and repeats that call. The other menu items close the
 * screen or open the licences screen.
 */
package com.Norlabex.PuzzleCamera;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class About extends AppCompatActivity {
    private static final boolean DEBUG = false; // for testing only
    private static final String TAG = GameConst.TAG_NAME;

    private float NORMAL_BASE_DENSITY_SCALE = 1.333333333f;
    private float LARGE_BASE_DENSITY_SCALE = 1.0f;			//large device
    private float XLARGE_BASE_DENSITY_SCALE = 1.0f;			   //X-large device
    /**
     * User text-size multiplier, starting at 1 and moved by 0.05 on each size tap.
     */
    private float fDeltaSize = 1;
    private float scrDensity = 1;
    /**
     * Base text scale set in onCreate; it stays 1 for small screens and for size classes the
     * switch does not handle.
     */
    private float BaseDensity = 1;
    private int scrType = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    private void DisplayAboutText() {
        setContentView(R.layout.about);

        TextView tv1 = findViewById(R.id.about_content);

        // Because setContentView inflates a fresh layout on every call, getTextSize returns the
        // layout's original pixel size, so taps do not compound; setTextSize treats the product as
        // sp. Example: 30 px with BaseDensity 2 and fDeltaSize 1.05 gives 63 sp.
        tv1.setTextSize((tv1.getTextSize()*BaseDensity) * fDeltaSize );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scrDensity = getApplicationContext().getResources().getDisplayMetrics().density;

        scrType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (scrType) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                // Large screens: density 2.0 gives (1/2) * 1.33125 = 0.665625.
                BaseDensity = (1.0f/scrDensity) * 1.33125f;
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // Normal screens: density 2.0 gives (2/2) * 2 = 2.0, and density 3.0 gives about
                // 1.333.
                BaseDensity = (2.0f / scrDensity) * 2.0f;
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // small screens keep the default scale
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                BaseDensity = XLARGE_BASE_DENSITY_SCALE;
                break;

            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                BaseDensity = XLARGE_BASE_DENSITY_SCALE;
                break;

            default:
                break;
        }

        DisplayAboutText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_inc_text:
                fDeltaSize += 0.05f;
                DisplayAboutText();
                break;
            case R.id.action_dec_text:
                fDeltaSize -= 0.05f;
                DisplayAboutText();
                break;
            case R.id.action_picture_back:
                finish();
                break;
            case R.id.action_liesences:
                Intent licenseintent = new Intent(this,Licences.class);
                startActivity(licenseintent);
                break;
            default:
                break;
        }
        return true;
    }
}
