package base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.NavBar;

/**
 * A fragment whose layout holds a nav bar (R.id.nav_bar). navBar exists from onCreate on, so its
 * setters may be called before the view is bound; onViewCreated binds it.
 */
public class NavBarFragment extends Fragment {
    public NavBar navBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navBar = new NavBar(requireContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navBar.bind(view);
    }
}
