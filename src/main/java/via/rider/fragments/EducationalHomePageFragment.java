/*
 * Inflates one page of the home-page education pager and shows the community image only on the
 * last page, chosen by the page_number argument.
 */
package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import hall.georgia.R;

public class EducationalHomePageFragment extends Fragment {

    private ImageView communityImageView;

    public enum Page {
        PAGE_ONE, PAGE_TWO, PAGE_THREE, PAGE_FOUR
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_home_page, container, false);
        communityImageView = rootView.findViewById(R.id.ivPeopleCommunity);

        // Arguments must be set; a missing page_number reads as 0, the first page.
        int pageNum = getArguments().getInt("page_number", 0);
        // An index past the last page, such as 7, falls back to 0, so the image stays hidden.
        pageNum = (pageNum >= Page.values().length) ? 0 : pageNum;

        // Pages one to three fall through to one shared case that hides the image.
        switch (Page.values()[pageNum]) {
            case PAGE_ONE:
                //no break;
            case PAGE_TWO:
                //no break;
            case PAGE_THREE:
                communityImageView.setVisibility(View.GONE);
                break;
            case PAGE_FOUR:
                communityImageView.setVisibility(View.VISIBLE);
                break;
        }
        return rootView;
    }
}
