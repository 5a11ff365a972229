/*
 * Pages through three guide images with a ViewPager, lighting the dot of the current page and
 * showing the enter button only on the last one. Pressing that button starts MainActivity and
 * closes the guide. initData builds one page view and one dot per GUIDES entry, so the two lists
 * stay the same length. processLogic sets the adapter and then calls showPage(0) to draw the first
 * state.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: shown once per version; a dot marks the current page, and the last page enters
 * MainActivity.
 */
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] GUIDES = { R.mipmap.app_user_guide1, R.mipmap.app_user_guide2,
            R.mipmap.app_user_guide3 };
    private ViewPager app_view_pager;
    private LinearLayout app_user_guide_ll_group;
    private Button enter;
    /**
     * Page views are built once and reused; the adapter adds them to the pager and removes them as
     * they scroll in and out.
     */
    private List<ImageView> pages = new ArrayList<ImageView>();
    private List<ImageView> dots = new ArrayList<ImageView>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_guide;
    }

    @Override
    protected void init() {
        app_view_pager = (ViewPager) findViewById(R.id.app_view_pager);
        app_user_guide_ll_group = (LinearLayout) findViewById(R.id.app_user_guide_ll_group);
        enter = (Button) findViewById(R.id.enter);
    }

    @Override
    protected void setListener() {
        enter.setOnClickListener(this);
        app_view_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    @Override
    protected void initData() {
        for (int guide : GUIDES) {
            ImageView page = new ImageView(this);
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(guide);
            pages.add(page);

            ImageView dot = new ImageView(this);
            // Dot size and margins are raw pixels, so the dots look smaller on denser screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(10, 0, 10, 0);
            app_user_guide_ll_group.addView(dot, params);
            dots.add(dot);
        }
    }

    @Override
    protected void processLogic() {
        app_view_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The listener's onPageSelected does not fire for the initial page when the adapter is
        // set, so the first dot and the button state are drawn here.
        showPage(0);
    }

    private void showPage(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setBackgroundResource(i == position ? R.mipmap.app_guide_dot_white
                    : R.mipmap.app_guide_dot_black);
        }
        // With three guides the button shows only at position 2; with a single guide it would show
        // on page 0.
        enter.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MainActivity.class));
        pageSwitch();
        finish();
    }
}
