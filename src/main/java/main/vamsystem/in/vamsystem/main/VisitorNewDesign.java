/*
 * Runs a four-page visitor registration flow in a pager and holds the visitor's entries as public
 * string fields that next() checks before moving on. Each page change redraws the bottom indicator
 * bars and sets which controls are shown. Page 0 needs a contact person. Page 1 needs a name, a
 * 10-character phone, an address and a reason. Pages 2 and 3 pass no check in next(), and
 * nextManual() advances with no checks at all. Moving past the last page, skipping, or pressing
 * back on the first page finishes the activity.
 */
package main.vamsystem.in.vamsystem.main;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.VisitorFragments.FirstContatPersonFragment;
import main.vamsystem.in.vamsystem.VisitorFragments.ForthWelcomScreen;
import main.vamsystem.in.vamsystem.VisitorFragments.SecondSelfFragment;
import main.vamsystem.in.vamsystem.VisitorFragments.ThirdCameraFragment;
import main.vamsystem.in.vamsystem.adapter.CustomViewPager;

public class VisitorNewDesign extends AppCompatActivity {

    MyViewPagerAdapter myvpAdapter;
    TextView[] bottomBars;
    LinearLayout layoutBars, backll;
    Button skipButton, nextButton;
    CustomViewPager vp;
    /**
     * Entries start as empty strings rather than null, so the isEmpty() checks in next() work
     * before anything is set; the setters near the end replace them.
     */
    public String name = "", phone = "", address = "", contactperson = "", reason = "";
    /**
     * Runs on each page selection: it first redraws the bars for the new index, then sets the
     * controls. Skip ends up hidden on every page. The back row is hidden on page 0 and shown on
     * pages 1 and 2; on the last page it keeps whatever the previous page set.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            coloredBars(position);
            if (position == myvpAdapter.getCount() - 1) {

                skipButton.setVisibility(View.GONE);
            } else {
                System.out.println("scenn ");
                if (position == 0) {
                    backll.setVisibility(View.GONE);
                } else {
                    backll.setVisibility(View.VISIBLE);
                }

                skipButton.setVisibility(View.GONE);

            }
        }


        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitor_new_main_screen);

        vp = (CustomViewPager) findViewById(R.id.view_pager);

        layoutBars = (LinearLayout) findViewById(R.id.layoutBars);
        backll = (LinearLayout) findViewById(R.id.backll);

        // The pager opens on page 0, so the hidden back row and coloredBars(0) below set that
        // first state directly, matching what onPageSelected sets for page 0.
        backll.setVisibility(View.GONE);

        skipButton = (Button) findViewById(R.id.skip);
        nextButton = (Button) findViewById(R.id.next);

        myvpAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(myvpAdapter);

        vp.addOnPageChangeListener(viewPagerPageChangeListener);

        coloredBars(0);
    }

    /**
     * Advances one page with no input checks. From the last page the target is 3 + 1 = 4, which is
     * not below the count of 4, so the activity finishes instead.
     */
    public void nextManual() {
        int current = getItem(+1);
        if (current < myvpAdapter.getCount()) {
            vp.setCurrentItem(current);
        } else {

            launchMain();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast. On page 1 the
     * phone must be exactly 10 characters; any other length, including empty, gives the phone
     * toast even when the address or reason is also missing. Pages 2 and 3 have no branch, so the
     * button does nothing there.
     */
    public void next(View view) {

        if (vp.getCurrentItem() == 0) {
            if (!contactperson.isEmpty()) {

                int current = getItem(+1);
                if (current < myvpAdapter.getCount()) {
                    vp.setCurrentItem(current);
                } else {

                    launchMain();
                }
            } else {
                Toast.makeText(this, "Enter Contact Person Name", Toast.LENGTH_LONG).show();
            }
        } else if (vp.getCurrentItem() == 1) {

            if (name.isEmpty()) {
                Toast.makeText(this, "Enter Your Name", Toast.LENGTH_LONG).show();
            }
            else if (!phone.isEmpty() && phone.length() == 10) {
                if (address.isEmpty()) {
                    Toast.makeText(this, "Enter Your Address", Toast.LENGTH_LONG).show();

                } else if (reason.isEmpty()) {
                    Toast.makeText(this, "Select Reason", Toast.LENGTH_LONG).show();

                } else {
                    int current = getItem(+1);
                    if (current < myvpAdapter.getCount()) {
                        vp.setCurrentItem(current);
                    } else {

                        launchMain();
                    }
                }
            } else {
                Toast.makeText(this, "Enter Valid Phone No.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Steps back one page. On page 0 the target is -1, so nothing happens, whereas onBackPressed
     * finishes the activity in that case.
     */
    public void back(View view) {
        int current = getItem(-1);
        if (current >= 0) {
            vp.setCurrentItem(current);
        }
    }

    public void skip(View view) {
        launchMain();
    }

    /**
     * Rebuilds every bar on each call, removing the old views first. Both colour arrays are
     * indexed by the selected page, so each must hold at least getCount() entries. All bars take
     * the inactive colour for that page, then the selected bar gets the active colour.
     */
    private void coloredBars(int thisScreen) {
        int[] colorsInactive = getResources().getIntArray(R.array.dot_on_page_not_active);   // set not selected color ( Not selected slider bar)
        int[] colorsActive = getResources().getIntArray(R.array.dot_on_page_active);  // set selected color ( selected slider bar )
        bottomBars = new TextView[myvpAdapter.getCount()];
        layoutBars.removeAllViews();
        for (int i = 0; i < bottomBars.length; i++) {
            bottomBars[i] = new TextView(this);

            bottomBars[i].setTextSize(100);
            bottomBars[i].setText(Html.fromHtml("&#175")); // bottom sliding bars symbol
            layoutBars.addView(bottomBars[i]);
            bottomBars[i].setTextColor(colorsInactive[thisScreen]);
        }
        if (bottomBars.length > 0)
            bottomBars[thisScreen].setTextColor(colorsActive[thisScreen]);
    }


    /**
     * Returns the current index plus the offset, which may fall outside 0 to 3; callers check the
     * range.
     */
    private int getItem(int i) {
        return vp.getCurrentItem() + i;
    }

    private void launchMain() {
        finish();
    }

    /**
     * Back walks the pages in reverse, and on page 0 (target -1) leaves the activity.
     */
    public void onBackPressed() {
        int current = getItem(-1);

        if (current >= 0) {
            vp.setCurrentItem(current);
        } else {
            finish();
        }
    }


    /**
     * Re-applied on every resume: older API levels use the window flag, Jelly Bean and later use
     * the decor-view flag. Both branches need a non-null support action bar.
     */
    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        } else {
            View decorView = getWindow().getDecorView();

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }

        super.onResume();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactperson() {
        return contactperson;
    }

    public void setContactperson(String contactperson) {
        this.contactperson = contactperson;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private LayoutInflater inflater;

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment on each request. Indexes 0 to 3 map to the four pages and any
         * other index gives null, which getCount() of 4 keeps the pager from asking for.
         */
        @Override
        public Fragment getItem(int pos) {
            if (pos == 0) {
                return new FirstContatPersonFragment();
            } else if (pos == 1) {
                return new SecondSelfFragment();
            } else if (pos == 2) {
                return new ThirdCameraFragment();
            } else if (pos == 3) {
                return new ForthWelcomScreen();
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
