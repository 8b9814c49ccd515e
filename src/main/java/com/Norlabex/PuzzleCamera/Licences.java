/*
 * Shows the licences text and lets the user grow or shrink it from the options menu.
 * DisplayLicencesText inflates the layout again on every call, so each resize starts from the
 * layout's own text size rather than compounding. The screen density and size class read in
 * onCreate must be set before the first display, because the scale factor depends on them.
 */
package com.Norlabex.PuzzleCamera;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class Licences extends AppCompatActivity {

	private static final String TAG = GameConst.TAG_NAME;
	private static final boolean D = false;

	private float fDeltaSize = 1.0f;
    private float scrDensity = 1.0f, BaseDensity = 1.0f;
    private int scrType = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;

   @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_licences, menu);
		return true;
	}

	/**
	 * getTextSize returns pixels, while setTextSize(float) takes sp. For normal, large and xlarge
	 * screens the pixels are scaled by 2/density. At density 3, 42 px becomes 28 sp. Other screens
	 * use the pixel value itself as sp.
	 */
	private void DisplayLicencesText() {
		setContentView(R.layout.licences);
        TextView textContent = findViewById(R.id.about_licences_content);
		if(scrType == Configuration.SCREENLAYOUT_SIZE_LARGE || scrType ==
				Configuration.SCREENLAYOUT_SIZE_XLARGE ||
				scrType == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			BaseDensity = 2.0f/scrDensity;
        textContent.setTextSize(textContent.getTextSize() * BaseDensity * fDeltaSize);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Get the device screen type - size and density
        scrDensity =  getApplicationContext().getResources().getDisplayMetrics().density;
        // (Configuration.SCREENLAYOUT_SIZE_SMALL -0x01, .NORMAL -0x02, .LARGE -0x03, XLARGE -0x04)
        scrType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Runs after scrDensity and scrType are set, since the text scale is computed from them.
        DisplayLicencesText();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
            case R.id.action_picture_back:
                finish();
                return true;
            case R.id.action_inc_text:
                // Each tap changes the factor by 0.05 from its start of 1.0, and nothing here
                // bounds it.
                fDeltaSize += 0.05f;
                DisplayLicencesText();
                return true;
            case R.id.action_dec_text:
                fDeltaSize -= 0.05f;
                DisplayLicencesText();
                return true;
            default:
                break;

		}
		// Unknown items are also reported as handled.
		return true;
	}

}
