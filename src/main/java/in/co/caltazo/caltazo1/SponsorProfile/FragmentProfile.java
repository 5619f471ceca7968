package in.co.caltazo.caltazo1.SponsorProfile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.OtherSponsor.FragmentOtherProfile;

/**
 * The logged-in sponsor's special profile. It is FragmentOtherProfile with the arguments that
 * fragment reads set here: the id from the login preferences and the sponsor category.
 */
public class FragmentProfile extends FragmentOtherProfile {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        bundle.putString("id", getContext().getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).getString("id", ""));
        bundle.putInt("category", Config.SPONSOR);
        setArguments(bundle);
        super.onCreate(savedInstanceState);
    }
}
