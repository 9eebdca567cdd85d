/*
 * Holds a dropdown row's text view, kept as that row's tag.
 */
package app.adapters;

import android.widget.TextView;

public class DropdownViewHolder {
  public TextView text;
}
