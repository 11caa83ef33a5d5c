/*
 * Shows four swipeable pages in a ViewPager: three copies of the stash card layout and one drawer
 * content layout, each with a blank title. The private Adapter inflates a page's layout when the
 * pager asks for that position. It adds the view to the container and uses the view itself as the
 * page key, removing it again when the pager discards the page. viewGallery passes two extras from
 * this activity's launching intent on to the gallery screen.
 */
package studio.evlafen.appmystash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityStashCard extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stash_card_pager);

        // List order is page order, so index 3 is the drawer content page.
        List<AdapterModel> items = new ArrayList<AdapterModel>() {{
            add(new AdapterModel(R.layout.content_stash_card, ActivityStashCard.this.getString(R.string.text_blank)));
            add(new AdapterModel(R.layout.content_stash_card, ActivityStashCard.this.getString(R.string.text_blank)));
            add(new AdapterModel(R.layout.content_stash_card, ActivityStashCard.this.getString(R.string.text_blank)));
            add(new AdapterModel(R.layout.content_activity_drawer, ActivityStashCard.this.getString(R.string.text_blank)));
        }};

        PagerAdapter adapter = new Adapter(ActivityStashCard.this, items);
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(adapter);
    }

    private static final class Adapter extends PagerAdapter
    {
        private LayoutInflater layoutInflater;
        private final List<AdapterModel> items;

        private Adapter(Context context, List<AdapterModel> items) {
            layoutInflater = LayoutInflater.from(context);
            // A null list becomes an empty one, giving zero pages rather than a failure in
            // getCount.
            this.items = items == null ? Collections.<AdapterModel>emptyList() : items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int layoutId = items.get(position).layoutId;
            View view = layoutInflater.inflate(layoutId, container, false);
            // The view must be added to the container here; the returned view is the key that
            // isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            if (view instanceof View) {
                container.removeView((View) view);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // The base implementation reports every position as unchanged, so notifyDataSetChanged
            // does not rebuild pages already created.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).title;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    private static final class AdapterModel
    {
        private final int layoutId;
        private final String title;

        private AdapterModel(int layoutId, String title) {
            this.layoutId = layoutId;
            this.title = title == null ? "" : title;
        }
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute calls; the view is
     * not used, and missing extras are passed on as null.
     */
    public void viewGallery(View view) {
        String
                previewID = getIntent().getStringExtra("previewID"),
                previewList = getIntent().getStringExtra("previewList");
        startActivity(new Intent(this, ActivityGallery.class)
                .putExtra("previewID", previewID)
                .putExtra("previewList", previewList));
    }
}
