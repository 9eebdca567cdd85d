/*
 * Shows an edit form for one saved favorite passed in as JSON, where the user can change its name,
 * colour, carriers and search length in weeks, and sends the result to the server. onCreateView
 * binds the views and listeners, fills the form from the favorite, restores the stored colour and
 * starts the week-range request, whose reply fills the week spinner. The carrier picker is a child
 * screen that reports back through a callback, replacing allCarriers, selectedCarriers and
 * carriers. On OK, saveFavorite sends these fields with duration. On a matching reply it
 * broadcasts the updated favorite, asks for a list refresh, stores the colour locally and closes
 * the screen.
 */
package app.favorite.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.StringSpinnerAdapter;
import app.listeners.CarrierSelectListener;
import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.favorite.FavoriteCarrierFragment;
import app.request.ApiQueryTask;
import app.request.ApiTask;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.favorite.AddFavoriteReq;
import com.calrerix.BigSchedules.entities.favorite.EditFavoriteResponse;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.range.ScheduleRangeResponse;
import com.calrerix.BigSchedules.widget.CustomSpinner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditFavoriteFragment extends Fragment {

    public View rootView;
    public Context context;
    public ImageButton violetButton, pinkButton, yellowButton, greenButton, blueButton;
    public EditText nameEdit;
    public TextView carrierText;
    public Button okButton, cancelButton;
    public CustomSpinner departureSpinner;
    public ArrayAdapter weekAdapter;
    public StringSpinnerAdapter dropdownAdapter;
    /**
     * Parent fragment, used to push the carrier picker; onCreateView casts the parent, so the
     * parent must implement FragmentNavigator or the cast throws.
     */
    public FragmentNavigator host;
    public ScheduleRangeResponse scheduleRange;
    /**
     * Search length in weeks that saveFavorite sends; set from the week spinner and left at 0
     * until week options arrive.
     */
    public int duration;
    /**
     * Numeric strings from the range response, in the same order as the spinner rows, so a row
     * position indexes this list directly.
     */
    public List<String> weekOptions = new ArrayList<>();
    /**
     * Colour chosen through applyColor: 0 green, 1 pink, 2 violet, 3 yellow, 4 blue. It is saved
     * per favorite id after a successful save.
     */
    public int colorIndex;
    /**
     * True when the picker reported that every carrier is chosen; saveFavorite then sends carriers
     * instead of selectedCarriers.
     */
    public boolean allCarriers;
    public LinkedList<CarrierItem> selectedCarriers;
    /**
     * Full carrier list as handed back by the picker; only the picker callback assigns it.
     */
    public LinkedList<CarrierItem> carriers;
    public Favorite favorite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_favorite_main, container, false);
        host = (FragmentNavigator) getParentFragment();
        context = getActivity();
        bindViews(rootView);
        bindClickListeners();

        // The favorite arrives as JSON under this key; the code after this block and saveFavorite
        // both read favorite, so the screen expects this argument to be set.
        String favoriteItem = getArguments().getString("favorite_item");
        if (favoriteItem != null) {
            favorite = new Gson().fromJson(favoriteItem, Favorite.class);
            // A fresh list, so a favorite with null carriers gives an empty selection rather than
            // null.
            selectedCarriers = new LinkedList<>();
            if (favorite.getCarriers() != null) {
                selectedCarriers.addAll(favorite.getCarriers());
            }
            // Editing starts from the favorite's explicit carrier selection, not from the
            // all-carriers state.
            allCarriers = false;
            updateCarrierText();
            nameEdit.setText(favorite.getTemplateName());
        }

        // Local variable; applyColor copies the value into the field colorIndex, which is what
        // saveFavorite persists.
        int colorIndex = AppPrefs.getFavoriteColor(context, favorite.getId());
        applyColor(colorIndex);

        // Started after favorite is parsed, because the reply handler reads the favorite's
        // duration to preselect a row.
        loadScheduleRange();

        return rootView;
    }

    /**
     * Must run after bindViews, since every listener is attached to a view field that bindViews
     * assigns.
     */
    public final void bindClickListeners() {
        violetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyColor(2);
            }
        });

        pinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyColor(1);
            }
        });

        yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyColor(3);
            }
        });

        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyColor(0);
            }
        });

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyColor(4);
            }
        });

        carrierText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteJsonHelper.hideKeyboardFromActivity(context);
                FavoriteCarrierFragment fragment = new FavoriteCarrierFragment();
                Bundle bundle = new Bundle();
                // Hands the picker the current state as JSON, plus this screen's root height,
                // which the picker receives as popup_height.
                bundle.putBoolean("is_all_carrier", allCarriers);
                bundle.putString("selected_carrier_list", new Gson().toJson(selectedCarriers));
                bundle.putString("carrier_list_data_source", new Gson().toJson(carriers));
                int popupHeight = rootView.getHeight();
                bundle.putInt("popup_height", popupHeight);

                fragment.setArguments(bundle);
                // The picker reports back here; the three fields are replaced wholesale and the
                // carrier label is redrawn.
                fragment.setCallback(new CarrierSelectListener() {
                    @Override
                    public void onCarriersSelected(boolean allCarriers, LinkedList<CarrierItem> selectedCarriers, LinkedList<CarrierItem> carriers) {
                        EditFavoriteFragment.this.allCarriers = allCarriers;
                        EditFavoriteFragment.this.selectedCarriers = selectedCarriers;
                        EditFavoriteFragment.this.carriers = carriers;
                        updateCarrierText();
                    }
                });
                // Pushed through the parent navigator rather than this fragment's own manager.
                host.addFragment("Favorite Carrier Fragment", fragment, R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so a name made only of spaces counts as missing and shows a
                // dialog instead of saving.
                String name = nameEdit.getText().toString().trim();
                if (name.length() == 0) {
                    RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.favorite_edit_name_is_missing));
                    return;
                }

                saveFavorite();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        departureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Row positions match weekOptions because populateWeekSpinner builds the labels in
                // the same order; for example, options 2, 4, 6 and position 1 give duration 4.
                duration = Integer.parseInt(weekOptions.get(position));

                // The cast requires the selected row view to be a CheckedTextView; its label is
                // then replaced with the favorite_week plural for the chosen count.
                CheckedTextView cv = (CheckedTextView) view;
                cv.setText(context.getResources().getQuantityString(R.plurals.favorite_week, duration, duration));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        nameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Consumes Enter on key down so that it only closes the keyboard; other keys and
                // actions pass through unhandled.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    RouteJsonHelper.hideKeyboardFromActivity(context);
                    return true;
                }
                return false;
            }
        });
    }

    public final void loadScheduleRange() {
        // Fetches the default date range, whose week options drive the spinner.
        ApiTask task = new ApiTask(getActivity(), ApiEndpoints.getDefaultDateRangeUrl());
        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                Type type = new TypeToken<BaseResponse<ScheduleRangeResponse>>() {
                }.getType();
                BaseResponse<ScheduleRangeResponse> response = new Gson().fromJson(jsonString, type);
                scheduleRange = response.getData();

                // Without range data, or once the screen is gone (the dialog activity is recreated
                // on rotation), the spinner stays empty and duration keeps its default of 0.
                if (scheduleRange != null && isAdded()) {
                    populateWeekSpinner();
                }
            }
        });
        task.execute();
    }

    public final void populateWeekSpinner() {
        if (scheduleRange != null) {
            // Replaces the initial empty list; each entry must parse as an integer, because it is
            // used as a plural quantity here and later as duration.
            weekOptions = scheduleRange.getSearchWeekOptions();
            if (weekOptions != null && weekOptions.size() > 0) {
                List weeks = new ArrayList();
                int defaultIndex = 0;
                for (int i = 0; i < weekOptions.size(); i++) {
                    String weekText = weekOptions.get(i);
                    weeks.add(getResources().getQuantityString(R.plurals.search_week, Integer.valueOf(weekText), weekText));
                    // Picks the row that matches the favorite's stored duration; for example,
                    // options 2, 4, 6 and duration 4 give index 1, while a duration not in the
                    // list keeps index 0.
                    if (String.valueOf(favorite.getDuration()).equals(weekText)) {
                        defaultIndex = i;
                    }
                }

                // Two adapters over the same labels: StringSpinnerAdapter for the open dropdown,
                // and ArrayAdapter with spinner_text for the closed view.
                dropdownAdapter = new StringSpinnerAdapter(getActivity(), weeks);
                departureSpinner.setDropdownAdapter(dropdownAdapter);

                weekAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text, weeks);
                departureSpinner.setAdapter(weekAdapter);
                departureSpinner.setSelection(defaultIndex);

                // Set directly so that duration matches the preselected row, whatever the timing
                // of the selection listener.
                duration = Integer.parseInt(weekOptions.get(defaultIndex));
            }
        }
    }

    /**
     * Stores the index, resets every dot to its bordered drawable, then fills only the chosen one;
     * an index outside 0 to 4 leaves all dots bordered but is still stored.
     */
    public final void applyColor(int index) {
        colorIndex = index;
        violetButton.setImageResource(R.drawable.dot_violet_borders);
        pinkButton.setImageResource(R.drawable.dot_pink_borders);
        yellowButton.setImageResource(R.drawable.dot_yellow_borders);
        greenButton.setImageResource(R.drawable.dot_green_borders);
        blueButton.setImageResource(R.drawable.dot_blue_borders);

        switch (index) {
            case 2: //violet
                violetButton.setImageResource(R.drawable.dot_violet_20);
                break;

            case 1: //pink
                pinkButton.setImageResource(R.drawable.dot_pink_20);
                break;

            case 3: //yellow
                yellowButton.setImageResource(R.drawable.dot_yellow_20);
                break;

            case 0: //green
                greenButton.setImageResource(R.drawable.dot_green_20);
                break;


            case 4: //blue
                blueButton.setImageResource(R.drawable.dot_blue_20);
                break;

        }
    }

    public final void updateCarrierText() {
        String carriersText = RouteJsonHelper.carrierNamesText(allCarriers, selectedCarriers);
        // The helper's English label for the all-carriers case is swapped for the localized
        // string, matched without regard to case.
        if (carriersText != null && carriersText.equalsIgnoreCase("All Carriers")) {
            carriersText = getString(R.string.favorite_add_all_carriers);
        }
        carrierText.setText(carriersText);
    }


    public final void saveFavorite() {
        AddFavoriteReq req = new AddFavoriteReq();
        req.setId(favorite.getId());
        // Port pairs are not editable on this screen and are sent back as they came.
        req.setPortPairs(favorite.getPortPairs());
        req.setTemplateName(nameEdit.getText().toString().trim());
        // With all carriers chosen, the full carrier list is sent
        req.setCarriers(allCarriers ? carriers : selectedCarriers);
        req.setDuration(duration);

        // Sends the request as JSON to the URL built from the favorite's id; the listener below
        // receives the raw response text.
        ApiQueryTask queryTask = new ApiQueryTask(context, ApiEndpoints.getFavoriteItemUrl(favorite.getId()), new Gson().toJson(req), false);
        queryTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String json) {
                // A null or empty response leaves the screen open. Any other response closes a screen
                // that is still shown, even when the edited favorite is missing from the returned list.
                if (json != null && !json.isEmpty()) {
                    Type type = new TypeToken<BaseResponse<EditFavoriteResponse>>() {}.getType();
                    BaseResponse<EditFavoriteResponse> response = new Gson().fromJson(json, type);
                    EditFavoriteResponse favoriteResponse = response.getData();
                    if (favoriteResponse != null && favoriteResponse.getFavorites() != null) {
                        for(Favorite f : favoriteResponse.getFavorites()) {
                            // Only entries whose id equals the edited one trigger the broadcasts;
                            // each intent is limited to this app's package by setPackage.
                            if (f.getId().equals(favorite.getId())) {
                                Intent shareFavoriteEdit = new Intent("broadcast_favorite_item");
                                shareFavoriteEdit.putExtra("favorite_item", new Gson().toJson(f));
                                shareFavoriteEdit.setPackage(context.getPackageName());
                                context.sendBroadcast(shareFavoriteEdit);

                                // A second broadcast tells listeners to reload the favorites list.
                                Intent refresh = new Intent("broadcast_favorite_list");
                                refresh.setPackage(context.getPackageName());
                                context.sendBroadcast(refresh);

                                // The colour is kept only in local preferences keyed by id, and is
                                // not part of the request.
                                AppPrefs.saveFavoriteColor(context, f.getId(), colorIndex);
                            }
                        }
                    }
                    // The null check skips closing when the fragment has already left its
                    // activity.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }
        });
        queryTask.execute();
    }

    /**
     * this.rootView is the field that onCreateView sets just before this call, so it is the same
     * view as the parameter.
     */
    public final void bindViews(View rootView) {
        violetButton = (ImageButton) rootView.findViewById(R.id.iv_violet);
        pinkButton = (ImageButton) this.rootView.findViewById(R.id.iv_pink);
        yellowButton = (ImageButton) this.rootView.findViewById(R.id.iv_yellow);
        greenButton = (ImageButton) this.rootView.findViewById(R.id.iv_green);
        blueButton = (ImageButton) this.rootView.findViewById(R.id.iv_blue);
        nameEdit = (EditText) this.rootView.findViewById(R.id.et_name);
        carrierText = (TextView) this.rootView.findViewById(R.id.tv_carrier);
        okButton = (Button) this.rootView.findViewById(R.id.btn_ok);
        cancelButton = (Button) this.rootView.findViewById(R.id.btn_cancel);
        departureSpinner = (CustomSpinner) this.rootView.findViewById(R.id.sp_departure);
    }
}
