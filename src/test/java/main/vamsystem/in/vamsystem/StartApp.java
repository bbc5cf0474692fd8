/*
 * Launches MainActivity in Robolectric, waits until the start-up sync has filled in the company
 * name, and then prints the visible text of the screen. It also renders the window into a PNG file
 * for a look by hand.
 */
package main.vamsystem.in.vamsystem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import main.vamsystem.in.vamsystem.main.MainActivity;
import main.vamsystem.in.vamsystem.support.BackendTest;

/**
 * Starts the app in its host, Robolectric, against the backend stand-in (README: "Start"): the
 * launcher screen syncs its setup, then what it shows is printed and saved as
 * target/home-screen.png. Not a test: surefire runs it only when asked for by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends BackendTest {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so the start-up sync
        // begins here.
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView company = home.findViewById(R.id.companyName);
        // A non-empty company name is the sign that the setup answer has arrived and been shown;
        // the screen is not printed before then.
        waitUntil("the start-up sync", () -> company.getText().length() > 0);
        print(home.getWindow().getDecorView());

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from the configured qualifiers. At xhdpi
        // one dp is two pixels, so 360 dp is 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each visible TextView's text. An empty field
     * prints its hint in brackets, so an empty field hinted "Phone" prints "[Phone]", and one with
     * no hint prints "[null]". Visibility is checked only on TextViews, so the children of a
     * hidden ViewGroup are still visited.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            System.out.println(text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
