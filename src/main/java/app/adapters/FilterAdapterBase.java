package app.adapters;

import android.widget.BaseAdapter;

public abstract class FilterAdapterBase extends BaseAdapter implements b.b.a.d.b_2, b.b.a.d.a_2 {

    /**
     * Created with this adapter before any subclass constructor body runs.
     */
    public b.b.a.c.a_2 presenter = new b.b.a.c.a_2(this);

}
