/*
 * Fragment pager adapter that records in tags the tag of the fragment returned for each page
 * position as pages are instantiated.
 */
package ui.selection;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class TaggedPagerAdapter extends FragmentPagerAdapter {
    public FragmentManager fragmentManager;
    // tag of the fragment created for each page position
    public List<String> tags;

    public TaggedPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        tags = new ArrayList<String>();
        // Only positions 0 and 1 have slots; instantiating any other position makes tags.set throw
        // IndexOutOfBoundsException.
        for(int i = 0; i < 2; ++i)
            tags.add(null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment frag = (Fragment)super.instantiateItem(container, position);
        tags.set(position, frag.getTag());
        return frag;
    }
}
