/*
 * Shows one of three fragments in R.id.content, chosen by the "popup_mode" intent extra. Mode 0,
 * which is also the default, shows FavoriteAddFragment; mode 1 shows FavoriteItemFragment; any
 * other value shows AddPortPairFragment. Each show method copies the intent extras that fragment
 * needs into a new argument Bundle and replaces the container's content in one transaction.
 * onCreate also resets backHandled to false.
 */
package com.calrerix.BigSchedules;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.favorite.AddPortPairFragment;
import app.favorite.add.FavoriteAddFragment;
import app.main.core.ui.favorite.item.FavoriteItemFragment;

import com.calrerix.BigSchedules.common.BaseActivity;

public class FavoriteDialogActivity extends BaseActivity {
    public FrameLayout container;
    /**
     * measureContainer sets this from the container's float Y, truncated to an int; it needs
     * bindContainer to have run first.
     */
    public int containerY;

    public FavoriteDialogActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_favorite_dialog);
        this.backHandled = false;
        this.bindContainer();
        this.initViews();
        // When the extra is missing, this reads 0, which opens the carrier fragment.
        int openMode = this.getIntent().getIntExtra("popup_mode", 0);
        if(openMode == 0) {
            this.showCarrierFragment();
        } else if(openMode == 1) {
            this.showFavoriteItemFragment();
        } else {
            this.showFavoriteFragment();
        }

    }

    public final void bindContainer() {
        this.container = (FrameLayout)this.findViewById(R.id.content);
    }

    public final void initViews() {
    }

    public void onModeChanged(int newMode) {
    }

    public void measureContainer() {
        this.containerY = (int)this.container.getY();
    }

    public final void showFavoriteFragment() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        AddPortPairFragment fragment = new AddPortPairFragment();
        Bundle bundle = new Bundle();
        // The key is stored even when the extra is null.
        bundle.putString("favorite_item", this.getIntent().getStringExtra("favorite_item"));
        fragment.setArguments(bundle);
        ft.replace(R.id.content, fragment);
        ft.commit();
    }

    public final void showCarrierFragment() {
        // Here bundle holds the transaction, ft the fragment and fragment the argument Bundle.
        FragmentTransaction bundle = this.getSupportFragmentManager().beginTransaction();
        FavoriteAddFragment ft = new FavoriteAddFragment();
        Bundle fragment = new Bundle();
        // Optional strings are copied only when present, so the fragment finds these keys absent
        // rather than null. is_all_carrier, which defaults to true, and favCount, which defaults
        // to 0, are always set.
        if(this.getIntent().getStringExtra("porID") != null) {
            fragment.putString("porID", this.getIntent().getStringExtra("porID"));
        }

        if(this.getIntent().getStringExtra("fndID") != null) {
            fragment.putString("fndID", this.getIntent().getStringExtra("fndID"));
        }

        fragment.putBoolean("is_all_carrier", this.getIntent().getBooleanExtra("is_all_carrier", true));
        if(this.getIntent().getStringExtra("selected_carrier_list") != null) {
            fragment.putString("selected_carrier_list", this.getIntent().getStringExtra("selected_carrier_list"));
        }

        if(this.getIntent().getStringExtra("selected_duration") != null) {
            fragment.putString("selected_duration", this.getIntent().getStringExtra("selected_duration"));
        }

        fragment.putInt("favCount", this.getIntent().getIntExtra("favCount", 0));
        ft.setArguments(fragment);
        bundle.replace(R.id.content, ft);
        // commit only schedules the transaction, so the fragment is attached later on the main
        // thread.
        bundle.commit();
    }

    public final void showFavoriteItemFragment() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        FavoriteItemFragment fragment = new FavoriteItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("favorite_item", this.getIntent().getStringExtra("favorite_item"));
        fragment.setArguments(bundle);
        ft.replace(R.id.content, fragment);
        ft.commit();
    }
}
