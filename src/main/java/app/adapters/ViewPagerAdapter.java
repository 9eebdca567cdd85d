/*
 * Pages through a fixed list of prebuilt views, using each view itself as its page object.
 * instantiateItem adds the view at that position to the pager and returns it, destroyItem removes
 * it, and isViewFromObject matches pages by identity.
 */
package app.adapters;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	public ArrayList<View> views;

	public ViewPagerAdapter(ArrayList<View> views){
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View parent, int position)
	{
		((ViewPager)parent).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(View parent, int position, Object object)
	{
		((ViewPager)parent).removeView(views.get(position));
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View view) {

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public void startUpdate(View view) {

	}
}
