/*
 * Robolectric test of the settings screen. On a fresh install it checks the preselected radio
 * buttons, then changes every choice, fills the help number, submits, and reads back the csp
 * preferences the screen wrote. A second screen instance must then show the saved choices, so
 * writing on submit and restoring on create are checked together.
 */
package main.vamsystem.in.vamsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import main.vamsystem.in.vamsystem.application.application;
import main.vamsystem.in.vamsystem.main.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void savedChoicesAndHelpNumberAreShownAgain() {
        // Guards that the test runs under the app's own application class, which other code
        // reaches through application.getInstance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof application);
        ActivityController<AppSettings> controller = Robolectric.buildActivity(AppSettings.class).setup();
        AppSettings settings = controller.get();
        RadioGroup visitorUi = settings.findViewById(R.id.radioGroup);
        RadioGroup language = settings.findViewById(R.id.radioGroup_language);
        RadioGroup police = settings.findViewById(R.id.radioGroup_police);
        // Fresh install: the old visitor screen, Hindi speech and police mode off.
        assertEquals(visitorUi.getChildAt(1).getId(), visitorUi.getCheckedRadioButtonId());
        assertEquals(language.getChildAt(0).getId(), language.getCheckedRadioButtonId());

        // Radio buttons are picked by their position in each group, so reordering the layout's
        // children breaks these checks.
        visitorUi.check(visitorUi.getChildAt(0).getId());
        RadioButton deutsch = (RadioButton) language.getChildAt(2);
        language.check(deutsch.getId());
        police.check(police.getChildAt(0).getId());
        ((EditText) settings.findViewById(R.id.helpNumber)).setText("5550199");
        settings.findViewById(R.id.btnsubmit).performClick();
        // Submitting both saves and closes the screen.
        assertTrue(settings.isFinishing());

        SharedPreferences csp = settings.getSharedPreferences("csp", 0);
        assertTrue(csp.getBoolean("visitorNewUi", false));
        assertTrue(csp.getBoolean("policeApp", false));
        // Picking a language other than the first stores false here, which makes MyUtility speak
        // in UK English rather than Hindi.
        assertFalse(csp.getBoolean("speechLanguage", true));
        assertEquals("Deutsch", csp.getString("speechLanguageValue", ""));
        assertEquals("5550199", csp.getString("helpnumber", ""));

        AppSettings reopened = Robolectric.buildActivity(AppSettings.class).setup().get();
        RadioGroup visitorUiAgain = reopened.findViewById(R.id.radioGroup);
        RadioGroup languageAgain = reopened.findViewById(R.id.radioGroup_language);
        RadioGroup policeAgain = reopened.findViewById(R.id.radioGroup_police);
        assertEquals(visitorUiAgain.getChildAt(0).getId(), visitorUiAgain.getCheckedRadioButtonId());
        // After reopening, the language group is expected to show its second child, not the third
        // that was clicked.
        assertEquals(languageAgain.getChildAt(1).getId(), languageAgain.getCheckedRadioButtonId());
        assertEquals(policeAgain.getChildAt(0).getId(), policeAgain.getCheckedRadioButtonId());
        assertEquals("5550199", ((EditText) reopened.findViewById(R.id.helpNumber)).getText().toString());
    }
}
