/*
 * Shows a searchable, single-choice list of carriers and hands the chosen one back through a
 * CarrierPickListener. The list comes from a JSON argument when one is given, otherwise from a
 * network request, and is sorted either way. When the entering animation ends, the fragment takes
 * over the host activity's shared toolbar. There, done reports the selection and goes back, cancel
 * hides the keyboard and goes back, and the search field filters by short name. The inner adapter
 * and the toolbar handlers share selectedCarrier and carrierList. List changes swap in a new
 * adapter, while a selection change only redraws the current one.
 */
package app.reliability;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listeners.CarrierPickListener;
import app.callback.ResponseCallback;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.request.ApiTask;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;

public class SingleCarrierFragment extends Fragment {

    public TextView titleView;
    public ListView carrierListView;
    /**
     * Full carrier list, sorted on load. Search results are built from it and cancel restores it,
     * so a filtered subset is never stored here.
     */
    public LinkedList<CarrierItem> carrierList;

    public CarrierAdapter adapter;
    public CarrierPickListener selectionListener;

    public MainActivity mainActivity;
    /**
     * Carrier marked as chosen, or null when nothing is selected. It is seeded from the arguments,
     * changed by row taps and passed to the listener on done.
     */
    public CarrierItem selectedCarrier;

    public LinearLayout actionBarLayout;
    public LinearLayout shadowLayout;

    /**
     * Result of the last non-empty query, rebuilt from scratch on each such query.
     */
    public LinkedList<CarrierItem> filteredCarriers;
    /**
     * Watcher currently attached to the activity's search field. It is kept so it can be removed
     * before a new one is added and when this view is destroyed, because the field belongs to the
     * activity and not to this fragment's view.
     */
    private TextWatcher searchWatcher;

    public SingleCarrierFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");


        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // When the framework supplies no animation but a resource id was requested, load it
        // directly so the end callback below can still fire.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {
            // Only entering animations get a listener, and the toolbar is set up when that
            // animation finishes. With no animation at all, this method never sets it up.
            anim.setAnimationListener(enter ? new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setupActivityToolbar();
                    // These fragment-level rows are hidden after the activity toolbar is
                    // configured. INVISIBLE keeps their space in the layout.
                    actionBarLayout.setVisibility(View.INVISIBLE);
                    shadowLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            } : null);
        }
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_single_carrier, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        carrierListView = (ListView) view.findViewById(R.id.lv_carrier);

        actionBarLayout = (LinearLayout) view.findViewById(R.id.ly_actionbar);
        shadowLayout = (LinearLayout) view.findViewById(R.id.ly_shadow);

        // The cast assumes the host is MainActivity; all toolbar and search code below reaches
        // through this reference.
        mainActivity = (MainActivity) getActivity();

        setTitle();

        String carrierListDataSource;
        // The arguments are read without a null check here, so the fragment must be created with
        // them. The selected item may be absent, and then it stays null.
        selectedCarrier = (CarrierItem) getArguments().getSerializable("selected_carrier_item");

        carrierListDataSource = getArguments().getString("carrier_list_data_source");
        // A JSON list passed in avoids a network call. Gson reads it into a LinkedList through the
        // TypeToken because the generic type is erased at runtime.
        if (carrierListDataSource != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<LinkedList<CarrierItem>>() {
            }.getType();
            carrierList = gson.fromJson(carrierListDataSource, type);

            if (carrierList != null) {
                // Sorting uses CarrierItem's natural ordering, so the display order comes from its
                // compareTo.
                Collections.sort(carrierList);
            }

            adapter = new CarrierAdapter(getActivity(), carrierList);
            carrierListView.setAdapter(adapter);
        }

        // Falls back to the network in three cases: no JSON was passed, it parsed to null, or it
        // held an empty array.
        if (carrierList == null || carrierList.size() == 0) {
            loadCarriers();
        }


        return view;

    }

    @Override
    public void onDestroyView() {
        // Detach the watcher from the activity's search field; otherwise typing there after this
        // view is gone would still run the filter against this fragment.
        if(searchWatcher != null && getActivity() != null) {
            ((MainActivity) getActivity()).searchEditText.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    /**
     * Fetches carriers asynchronously. The callback sorts the data and installs a fresh adapter
     * built on the new list.
     */
    public final void loadCarriers() {
        String url = ApiEndpoints.getCarrierQueryUrl();
        ApiTask task = new ApiTask(getActivity(), url);

        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseResponse<LinkedList<CarrierItem>>>() {
                }.getType();
                Gson gson = new Gson();
                BaseResponse<LinkedList<CarrierItem>> baseRsp = gson.fromJson(response, type);
                // "" after a failure dialog parses to null and leaves the list as it is.
                if (baseRsp == null) return;
                // A response whose data is null sets carrierList to null, while the list view
                // keeps its previous adapter.
                carrierList = baseRsp.getData();

                if (carrierList != null) {
                    Collections.sort(carrierList);
                    adapter = new CarrierAdapter(getActivity(), carrierList);
                    carrierListView.setAdapter(adapter);
                }
            }

        });
        task.execute();
    }

    public final void setTitle() {
        titleView.setText(getString(R.string.carrier_carrier));
    }

    /**
     * Runs resetActionBar first, then shows and wires the cancel, title, done and search controls
     * of the activity for this screen.
     */
    public final void setupActivityToolbar() {
        mainActivity.resetActionBar();

        mainActivity.cancelEditButton.setVisibility(View.VISIBLE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.titleText.setText(getString(R.string.carrier_carrier));
        mainActivity.doneButton.setVisibility(View.VISIBLE);

        mainActivity.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Select Carrier (Vessel Tracking)");
                // Reports the current selection, which may be null, together with the full
                // unfiltered list, then pops this screen.
                selectionListener.onCarrierPicked(selectedCarrier, carrierList);

                mainActivity.onBackPressed();

            }
        });

        mainActivity.cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouteJsonHelper.hideKeyboard(getActivity(), mainActivity.searchEditText);
                // Going back is delayed 100 ms after hiding the keyboard. The getActivity check
                // covers the fragment being detached within that delay.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 100);
            }
        });

        mainActivity.searchButton.setVisibility(View.VISIBLE);
        mainActivity.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters search mode: it clears any old query, which also restores the full list
                // through the watcher, shows the keyboard and swaps the title for the search bar.
                mainActivity.searchEditText.requestFocus();
                mainActivity.searchEditText.setText("");
                InputMethodManager imgr = (InputMethodManager) mainActivity.searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(mainActivity.searchEditText, 0);

                mainActivity.searchLayout.setVisibility(View.VISIBLE);
                mainActivity.searchButton.setVisibility(View.GONE);
                mainActivity.titleText.setVisibility(View.GONE);
            }
        });


        // This method runs after every enter animation, so the previous watcher is dropped to keep
        // at most one filter attached.
        if(searchWatcher != null) {
            mainActivity.searchEditText.removeTextChangedListener(searchWatcher);
        }

        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Reads the field itself rather than the callback's text, and trims it, so a query
                // of spaces alone counts as empty and shows the whole list.
                String searchValue = mainActivity.searchEditText.getText().toString().trim();

                if (searchValue.length() != 0) {
                    filteredCarriers = new LinkedList<>();
                    // With nothing loaded, the method returns before touching the adapter, so the
                    // list view keeps whatever it showed.
                    if (carrierList == null || carrierList.size() <= 0)
                        return;

                    for (CarrierItem item : carrierList) {
                        // Case-insensitive substring match on the short name. A query "aB" keeps a
                        // carrier named "XABY" because both sides are lower-cased to "ab" and
                        // "xaby".
                        if (item.getShortName().toLowerCase().contains(searchValue.toLowerCase())) {
                            filteredCarriers.add(item);
                        }
                    }

                    adapter = new CarrierAdapter(getActivity(), filteredCarriers);
                } else {
                    adapter = new CarrierAdapter(getActivity(), carrierList);
                }

                carrierListView.setAdapter(adapter);
                return;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        mainActivity.searchEditText.addTextChangedListener(searchWatcher);

        mainActivity.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mainActivity.searchLayout.setVisibility(View.GONE);
                mainActivity.searchButton.setVisibility(View.VISIBLE);
                mainActivity.titleText.setVisibility(View.VISIBLE);
                // Clearing the text triggers the watcher, which already restores the full list;
                // the explicit adapter below restores it as well.
                mainActivity.searchEditText.setText("");
                adapter = new CarrierAdapter(getActivity(), carrierList);
                carrierListView.setAdapter(adapter);

                RouteJsonHelper.hideKeyboardFromActivity(mainActivity);

            }
        });
    }

    public void setSelectionListener(CarrierPickListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Adapter over one list of carriers that renders each row as a radio-style choice against the
     * fragment's selectedCarrier. As an inner class, its taps change that field directly.
     */
    public class CarrierAdapter extends BaseAdapter {
        public class ViewHolder {
            public TextView nameText;
            public ImageButton selectButton;
            public CarrierItem carrier;
        }

        public Context context;
        public LinkedList<CarrierItem> carriers;

        public CarrierAdapter(Context context, LinkedList<CarrierItem> carriers) {
            super();

            this.context = context;
            this.carriers = carriers;
        }

        /**
         * A null list, as after a response with no data, counts as zero rows.
         */
        public int getCount() {
            if (carriers != null)
                return carriers.size();
            else
                return 0;
        }

        public Object getItem(int position) {
            return carriers.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, so ids change when the list is filtered.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled; the holder stored as the view tag saves repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_single_carrier, null, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_carrier_value);
                holder.selectButton = (ImageButton) convertView.findViewById(R.id.ib_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CarrierItem carrier = carriers.get(position);
            holder.nameText.setText(carrier.getShortName());
            // Matches by carrier ID rather than object identity, because the selection from the
            // arguments is a separate deserialized object from the parsed list items.
            if (selectedCarrier != null &&
                    selectedCarrier.getCarrierID() == carrier.getCarrierID()) {
                holder.selectButton.setImageResource(R.drawable.radio_button_active);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.dialog_btn_green));
                // The 1 versus 0.5 alpha set in these branches is the state the click listener
                // tests, so these values must stay in step with that check.
                holder.nameText.setAlpha(1f);
            } else {
                holder.selectButton.setImageResource(R.drawable.radio_button);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.common_text_gray));
                holder.nameText.setAlpha(0.5f);
            }
            holder.carrier = carrier;
            // The button and the row both carry the holder as their tag, so one shared listener
            // finds the carrier from whichever was tapped.
            holder.selectButton.setTag(holder);
            holder.selectButton.setOnClickListener(itemClickListener);
            convertView.setOnClickListener(itemClickListener);

            return convertView;
        }

        /**
         * One listener instance per adapter, shared by all rows.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();

                // A fully opaque name marks the selected carrier; tapping it again clears the selection
                if (holder.nameText.getAlpha() == 1f) {
                    selectedCarrier = null;
                } else {
                    selectedCarrier = holder.carrier;
                }

                // Redraws the rows so the old selection loses its highlight and the new one gains
                // it. Only one carrier is selected at a time.
                notifyDataSetChanged();
            }
        };
    }
}
