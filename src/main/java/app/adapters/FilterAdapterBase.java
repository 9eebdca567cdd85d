/*
 * Abstract base for list adapters in which every instance creates its own swipe item manager,
 * built around the adapter itself.
 */
package app.adapters;

import android.widget.BaseAdapter;

import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

public abstract class FilterAdapterBase extends BaseAdapter implements SwipeAdapterInterface {

    public SwipeItemAdapterMangerImpl presenter = new SwipeItemAdapterMangerImpl(this);

}
