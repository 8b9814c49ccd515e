package com.Norlabex.PuzzleCamera;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static float size(Activity screen, int text) {
        return ((TextView) screen.findViewById(text)).getTextSize();
    }

    /** A+ twice, then A-: the text ends 5 % bigger than it opened. */
    private static void growAndShrink(Activity screen, int text) {
        float opened = size(screen, text);
        assertTrue(Start.menu(screen, "A+"));
        assertTrue(Start.menu(screen, "A+"));
        assertEquals(opened * 1.10f, size(screen, text), 0.01f);
        assertTrue(Start.menu(screen, "A-"));
        assertEquals(opened * 1.05f, size(screen, text), 0.01f);
    }

    @Test
    public void aboutTellsTheGameItsTextGrowsAndShrinksAndLicencesOpens() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_content)).getText().toString().contains("Version 1.6"));
        growAndShrink(about, R.id.about_content);

        assertTrue(Start.menu(about, "Licences"));
        assertEquals(Licences.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Start.menu(about, "Back"));
        assertTrue(about.isFinishing());
    }

    @Test
    public void licencesNameTheLibrariesItsTextGrowsAndShrinksAndBackCloses() {
        Licences licences = Robolectric.buildActivity(Licences.class).setup().get();
        String text = ((TextView) licences.findViewById(R.id.about_licences_content)).getText().toString();
        assertTrue(text.contains("Volley") && text.contains("Apache License, Version 2.0"));
        growAndShrink(licences, R.id.about_licences_content);

        assertTrue(Start.menu(licences, "Back"));
        assertTrue(licences.isFinishing());
    }
}
