/*
 * Shows a popup list of carriers, headed by a synthetic "All Carriers" row, and lets the user tick
 * single carriers or that catch-all row before confirming. onCreateView sizes the view from the
 * arguments, wires the buttons and scrolling, then loadArguments restores the earlier choice and
 * either uses a carrier list passed in or fetches one from the server; both paths end in
 * buildList, which installs the adapter. The adapter's click listener and getView share the
 * fragment's allCarriers flag and selectedCarriers list: clicks edit them and redraw, getView
 * reads them to tint each row. OK hands both, plus the carrier list, to the listener given through
 * setCallback.
 */
package app.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listeners.CarrierSelectListener;
import app.callback.ResponseCallback;
import app.endpoints.ApiEndpoints;
import app.request.ApiTask;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Description: fragment that displays carrier list
 */
public class FavoriteCarrierFragment extends Fragment {

    private ListView listView;
    private CarrierListAdapter adapter;
    private CarrierSelectListener callback;
    /**
     * Carriers as loaded, without the "All Carriers" row; null or empty until arguments or the
     * server supply them.
     */
    private LinkedList<CarrierItem> carrierList;
    /**
     * What the adapter shows: index 0 is always the "All Carriers" row, followed by carrierList in
     * order.
     */
    private LinkedList<CarrierItem> displayList;
    private Button okButton;
    private Button cancelButton;
    /**
     * When true only the catch-all row is drawn as ticked and selectedCarriers is ignored by
     * getView.
     */
    private boolean allCarriers ;
    private LinkedList<CarrierItem> selectedCarriers;
    /**
     * Rebuilt on each buildList call; rows are recognised as the catch-all row by comparing
     * against its _id.
     */
    private CarrierItem allCarrierItem;
    private ImageView headerDivider;
    private ImageView footerDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite_carrier, container, false);
        Bundle args = getArguments();
        // getInt returns 0 when the key is absent, which would give the popup zero height.
        int height = args.getInt("popup_height");

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        getActivity();
        // bindViews must run first: the listeners and loadArguments, which may call buildList, all
        // use the views it looks up.
        bindViews(view);
        bindListeners();
        loadArguments();

        return view;
    }

    private void bindListeners(){

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves without calling the callback, so any clicks made in the list are dropped.
                getActivity().onBackPressed();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setCallback must have been called before OK is pressed; selectedCarriers can
                // still be null if the popup opened with all carriers and no carrier row was
                // clicked.
                callback.onCarriersSelected(allCarriers,selectedCarriers, carrierList);
                getActivity().onBackPressed();

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // Positions count the "All Carriers" row, so position 0 is that row.
                    int first = listView.getFirstVisiblePosition();
                    int last = listView.getLastVisiblePosition();

                    // The header divider appears only once the top row has scrolled out of view.
                    if(first == 0) {

                        headerDivider.setVisibility(View.INVISIBLE);
                    } else {
                        headerDivider.setVisibility(View.VISIBLE);
                    }

                    // the list shows one extra "All Carriers" row, so the last index equals the carrier count
                    if(carrierList != null && last == carrierList.size()){

                        footerDivider.setVisibility(View.INVISIBLE);

                    } else {
                        footerDivider.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
    }

    private void loadCarriers(){
        String url = ApiEndpoints.getCarrierQueryUrl();

        ApiTask task = new ApiTask(getActivity(), url);
        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String data) {

                // A TypeToken is needed because the generic element type would otherwise be lost
                // to Gson.
                Type type =  new TypeToken<BaseResponse<LinkedList<CarrierItem>>>(){}.getType();
                BaseResponse<LinkedList<CarrierItem>> response = new Gson().fromJson(data, type);
                carrierList = response.getData();

                if(carrierList != null) {
                    // Only server results are sorted here, using CarrierItem's natural order; a
                    // list passed in through arguments keeps its given order.
                    Collections.sort(carrierList);
                }
                buildList();
            }
        });
        task.execute();
    }

    private void loadArguments(){

        // getBoolean yields false when the key is missing, so the popup then opens in per-carrier
        // mode.
        allCarriers = getArguments().getBoolean("is_all_carrier");

        String selectedCarriersString = getArguments().getString("selected_carrier_list");
        // The saved selection is a JSON array of CarrierItem and is only read when the catch-all
        // row was not the prior choice.
        if(!allCarriers &&  selectedCarriersString != null){

            Gson gson = new Gson();
            Type type = new TypeToken<LinkedList<CarrierItem>>(){}.getType();
            selectedCarriers = gson.fromJson(selectedCarriersString, type);
        }

        String carriersString = getArguments().getString("carrier_list_data_source");
        if(carriersString != null){

            Gson gson = new Gson();
            Type type = new TypeToken<LinkedList<CarrierItem>>(){}.getType();
            carrierList = gson.fromJson(carriersString, type);
        }

        // An absent or empty passed-in list triggers a network fetch; until its response arrives
        // the list view has no adapter.
        if(carrierList == null || carrierList.size() == 0){

            loadCarriers();
        } else {

            buildList();
        }
    }

    private void bindViews(View rootView){
        listView = (ListView)rootView.findViewById(R.id.lv_carrier);
        okButton = (Button)rootView.findViewById(R.id.btn_ok);
        cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        headerDivider = (ImageView)rootView.findViewById(R.id.iv_header_divider);
        footerDivider = (ImageView)rootView.findViewById(R.id.iv_footer_divider);
        headerDivider.setVisibility(View.INVISIBLE);
        footerDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Matches by _id when the stored entry has one, otherwise by SCAC, and returns the stored
     * instance so a later remove finds that exact element.
     */
    private CarrierItem findSelectedCarrier(CarrierItem carrierItem){
        if(selectedCarriers != null && selectedCarriers.size() > 0){
            for(CarrierItem c: selectedCarriers){

                if(c.get_id() != null){

                    if(c.get_id().equals(carrierItem.get_id())) return c;
                } else {

                    if(c.getScac().equals(carrierItem.getScac())) return c;
                }
            }
        }

        return null;
    }

    private void buildList(){

        // Called again after a fetch, so the display list and adapter are replaced rather than
        // appended to.
        displayList = new LinkedList<>();

        allCarrierItem = new CarrierItem();
        allCarrierItem.setName("All Carriers");
        allCarrierItem.setShortName("All Carriers");
        allCarrierItem.set_id("All Carriers");
        displayList.add(allCarrierItem);

        if(carrierList != null){
            displayList.addAll(carrierList);
        }

        adapter = new CarrierListAdapter(getActivity(), displayList);
        listView.setAdapter(adapter);
    }

    public void setCallback(CarrierSelectListener listener){
        this.callback = listener;
    }

    class CarrierListAdapter extends BaseAdapter{

        private Context context;
        private LinkedList<CarrierItem> carriers;

        public CarrierListAdapter(Context context, LinkedList<CarrierItem> carriers){
            this.context = context;
            this.carriers = carriers;
        }

        /**
         * Shared by the whole row and its check button; both carry the same ViewHolder as tag, so
         * either tap toggles the same carrier.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder)v.getTag();
                // Example: starting in all-carriers mode, tapping carrier A makes selectedCarriers
                // [A] and allCarriers false; tapping A again removes it, the list is empty, and
                // allCarriers turns true again.
                if(allCarrierItem.get_id().equals(holder.carrier.get_id())){
                    allCarriers = true;
                    // Choosing the catch-all row discards any per-carrier choices.
                    selectedCarriers = new LinkedList<CarrierItem>();
                } else {

                    CarrierItem carrierItem = findSelectedCarrier(holder.carrier);
                    if(carrierItem == null){

                        if(selectedCarriers == null){
                            selectedCarriers = new LinkedList<CarrierItem>();
                        }
                        selectedCarriers.add(holder.carrier);
                        // Ticking any single carrier leaves all-carriers mode.
                        allCarriers = false;
                    } else {

                        selectedCarriers.remove(carrierItem);
                        if(selectedCarriers == null || selectedCarriers.size() == 0){
                            allCarriers = true;
                        }
                    }
                }

                // Forces getView to redraw every visible row, since a single tap can change the
                // ticks on all of them.
                CarrierListAdapter.this.notifyDataSetChanged();
            }
        };

        @Override
        public int getCount() {

            if(carriers != null) return carriers.size();

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return carriers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a fresh view is inflated and its ViewHolder stored only when no
            // old view is offered.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_carrier, null, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_carrier_name);
                holder.checkButton = (ImageButton)convertView.findViewById(R.id.iv_selected_carrier);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder)convertView.getTag();
            }

            CarrierItem carrierItem = carriers.get(position);

            String name = carrierItem.getShortName();
            holder.nameText.setText(name);

            // The all-carriers flag wins over any stored selection, so only the catch-all row
            // shows as active in that mode.
            if(allCarriers){

                if(allCarrierItem.get_id().equals(carrierItem.get_id())){

                    holder.checkButton.setImageResource(R.drawable.checkbox_active);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.dialog_btn_green));
                } else {

                    holder.checkButton.setImageResource(R.drawable.checkbox);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.common_text_gray));
                }
            } else {

                // Neither flag nor list set means nothing is ticked, including the catch-all row.
                if(selectedCarriers == null){

                    holder.checkButton.setImageResource(R.drawable.checkbox);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.common_text_gray));
                } else {

                    CarrierItem selected = findSelectedCarrier(carrierItem);
                    if(selected == null){

                        holder.checkButton.setImageResource(R.drawable.checkbox);
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.common_text_gray));
                    } else {

                        holder.checkButton.setImageResource(R.drawable.checkbox_active);
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.dialog_btn_green));
                    }
                }
            }

            // Reset on every bind because a recycled view still holds the carrier it showed
            // before.
            holder.carrier = carrierItem;
            holder.checkButton.setTag(holder);
            holder.checkButton.setOnClickListener(clickListener);

            convertView.setOnClickListener(clickListener);

            return convertView;
        }

        class ViewHolder{

            TextView nameText;
            ImageButton checkButton;
            CarrierItem carrier;
        }
    }
}
