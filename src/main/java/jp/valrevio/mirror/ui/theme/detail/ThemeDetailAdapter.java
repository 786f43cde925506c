/*
 * Pages through theme ids in list order and builds a ThemeDetailPageFragment for each id. The list
 * given to the constructor is stored as is, and getThemeId returns the id at a page position.
 */
package jp.valrevio.mirror.ui.theme.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class ThemeDetailAdapter extends FragmentPagerAdapter {

    private List<Integer> mThemeIdList;

    ThemeDetailAdapter(FragmentManager fm, List<Integer> themeIdList){
        super(fm);
        this.mThemeIdList = themeIdList;
    }

    @Override
    public Fragment getItem(int position){
        int themeId = mThemeIdList.get(position);
        return ThemeDetailPageFragment.newInstance(themeId);
    }

    @Override
    public int getCount() {
        return mThemeIdList.size();
    }

    public int getThemeId(int position) {
        return mThemeIdList.get(position);
    }
}
