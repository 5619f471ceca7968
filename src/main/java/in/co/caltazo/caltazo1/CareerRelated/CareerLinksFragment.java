/*
 * Shows a fixed list of five tappable rows, each opening an in-app web view on one external job or
 * scholarship page. onCreateView wires every row to this fragment as its click listener. onClick
 * finds the tapped row by identity and passes the matching entry of urls to WebViewActivity under
 * the extra key URL.
 */
package in.co.caltazo.caltazo1.CareerRelated;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.WebViewActivity;

public class CareerLinksFragment extends Fragment implements View.OnClickListener{

    /**
     * There is one row per entry in urls, and onClick pairs them in this order.
     */
    private LinearLayout mNaukri,mIndeed,mMonster,mSportsNaukri,mBuddy;
    /**
     * onClick reads indices 0 to 4. Reordering this array changes which row opens which page.
     */
    private String[] urls = {"https://www.naukri.com/sports-jobs",
    "https://www.indeed.com/q-Sports-jobs.html",
    "https://www.monster.com/jobs/q-sports-jobs.aspx",
    "http://www.sportsnaukri.in/#page-section",
    "http://www.buddy4study.com/scholarships"};
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The rows are looked up and wired again every time the view is inflated, so the fields
        // always refer to the rows of the current view.
        View view = inflater.inflate(R.layout.fragment_career_links,container,false);
        mNaukri = view.findViewById(R.id.ll_naukri);
        mIndeed = view.findViewById(R.id.ll_indeed);
        mMonster = view.findViewById(R.id.ll_monster);
        mSportsNaukri = view.findViewById(R.id.ll_sportsNaukri);
        mBuddy = view.findViewById(R.id.ll_buddy);
        mNaukri.setOnClickListener(this);
        mIndeed.setOnClickListener(this);
        mMonster.setOnClickListener(this);
        mSportsNaukri.setOnClickListener(this);
        mBuddy.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the stored rows. A click from any other view
        // starts nothing.
        if (v==mNaukri) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("URL",urls[0]);
            startActivity(intent);

        } else if (v==mIndeed) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("URL",urls[1]);
            startActivity(intent);

        } else if (v==mMonster) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("URL",urls[2]);
            startActivity(intent);

        } else if (v==mSportsNaukri) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("URL",urls[3]);
            startActivity(intent);
        } else if (v==mBuddy) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("URL",urls[4]);
            startActivity(intent);
        }
    }
}
