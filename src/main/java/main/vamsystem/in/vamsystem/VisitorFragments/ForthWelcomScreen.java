/*
 * Shows the visitor's closing message, built from the contact person name that the host activity
 * returns. When the page becomes visible to the user, it schedules the host activity to finish
 * after 3000 ms, unless the fragment has been detached by then.
 */
package main.vamsystem.in.vamsystem.VisitorFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.main.VisitorNewDesign;

public class ForthWelcomScreen extends Fragment {
    TextView titleText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.visitorintro_screen4, container, false);

         titleText = (TextView)rootView.findViewById(R.id.title);

        // The name is read once, when the view is created, so a later change in the activity does
        // not update this text.
        titleText.setText(((VisitorNewDesign) getActivity()).getContactperson()+" is notified, thanks for you patience. ");


        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            // The delay runs on titleText's message queue, and the time is in milliseconds: 3000
            // gives the visitor three seconds to read the message.
            titleText.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Left alone once the visitor has gone back or the screen is gone.
                    if (isAdded()) {
                        getActivity().finish();
                    }

                }
            },3000);

        }
    }
}
