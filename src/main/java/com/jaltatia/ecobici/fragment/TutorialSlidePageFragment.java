/*
 * Renders one tutorial page for the position stored in its arguments. The image, title and
 * description are looked up by resource name, and one of five bullet dots is switched on to show
 * the current page. create puts the page number in the arguments, so it survives recreation, and
 * onCreate reads it back before the view is built.
 */
package com.jaltatia.ecobici.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.ConstantsMain;

public class TutorialSlidePageFragment extends Fragment {

    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    public static TutorialSlidePageFragment create(int pageNumber) {
        TutorialSlidePageFragment fragment = new TutorialSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialSlidePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tutorial_screen_slide_page, container, false);

        ImageView image = rootView.findViewById(R.id.tutorial_image);
        // Image names are 1-based while pages are 0-based, so page 0 shows tutorial_image1 and
        // page 4 shows tutorial_image5.
        image.setImageDrawable(getDrawableResourceByName("tutorial_image" + (mPageNumber + 1)));

        TextView title = rootView.findViewById(R.id.title_text);
        // Title and description names come from ConstantsMain arrays indexed by page, so each
        // array needs at least NUM_PAGES entries.
        title.setText(getStringResourceByName(ConstantsMain.tutorialTitlesIds[mPageNumber]));

        TextView text = rootView.findViewById(R.id.tutorial_text);
        text.setText(getStringResourceByName(ConstantsMain.tutorialDescIds[mPageNumber]));

        ImageView bullet1 = rootView.findViewById(R.id.bullet1);
        ImageView bullet2 = rootView.findViewById(R.id.bullet2);
        ImageView bullet3 = rootView.findViewById(R.id.bullet3);
        ImageView bullet4 = rootView.findViewById(R.id.bullet4);
        ImageView bullet5 = rootView.findViewById(R.id.bullet5);

        // Only the current page's dot is set to the on drawable; a page number outside 0 to 4
        // leaves every dot as the layout defines it.
        switch (mPageNumber){
            case 0:
                bullet1.setImageDrawable(getResources().getDrawable(R.drawable.slider_dot_on));
                break;
            case 1:
                bullet2.setImageDrawable(getResources().getDrawable(R.drawable.slider_dot_on));
                break;
            case 2:
                bullet3.setImageDrawable(getResources().getDrawable(R.drawable.slider_dot_on));
                break;
            case 3:
                bullet4.setImageDrawable(getResources().getDrawable(R.drawable.slider_dot_on));
                break;
            case 4:
                bullet5.setImageDrawable(getResources().getDrawable(R.drawable.slider_dot_on));
                break;
        }
        return rootView;
    }

    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        // getIdentifier returns 0 when no string of that name exists, and getString then throws
        // rather than returning empty text.
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    private Drawable getDrawableResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        int resId = getResources().getIdentifier(aString, "drawable", packageName);
        return getResources().getDrawable(resId);
    }
}
