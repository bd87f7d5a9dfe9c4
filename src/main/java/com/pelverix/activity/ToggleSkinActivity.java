/*
 * Lets the user pick one of a fixed set of colour themes from a recycler list. onCreate builds the
 * Skin entries, marks the one whose id matches ThemeManager's current skin id as applied, and
 * fills the adapter. Tapping an entry makes it the applied one and clears the others. applySkin
 * switches the theme and broadcasts a skin-changed event only when the chosen id differs from
 * currentSkinId.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;


import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.adapter.ToggleSkinAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Skin;
import com.pelverix.service.SettingService;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 皮肤切换
 */

public class ToggleSkinActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ToggleSkinActivity.class);
        return intent;
    }

    @InjectView(R.id.act_toggle_skin_recycler_view)
    FamiliarRecyclerView recyclerView;

    private ToggleSkinAdapter skinAdapter;

    /**
     * Id of the theme in force; it starts empty and is replaced in onCreate by ThemeManager's
     * value before any comparison.
     */
    private String currentSkinId = "";

    @Override
    protected int getContentView() {
        return R.layout.act_toggle_skin;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu m = new ActionBarMenu("主题");
        return m;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Skin> skins = new ArrayList<>();
        // The first entry has an empty id, so it is the one marked as applied when the current
        // skin id is empty.
        skins.add(createSkin(false, "", "蓝色", "#529bff", "#ffffff"));
        skins.add(createSkin(false, "pink", "粉红", "#f67c96", "#ffffff"));
        skins.add(createSkin(false, "blue", "深灰", "#3c4045", "#ffffff"));
        skins.add(createSkin(false, "orange", "橙灰", "#dddddd", "#333333"));
        skins.add(createSkin(false, "wb", "白蓝", "#ffffff", "#333333"));
        skins.add(createSkin(false, "grain", "木纹", "#ecc084", "#333333"));
        // The seasonal entry is offered only while the free tab is disabled.
        if (!MainActivity.isFreeTabEnabled()) {
            skins.add(createSkin(false, "year", "新年", "#ef4207", "#ffffff"));
        }
        currentSkinId = ThemeManager.getInstance().getCurrentSkinId();
        skinAdapter = new ToggleSkinAdapter(this);
        recyclerView.setAdapter(skinAdapter);
        for (Skin s : skins) {
            if (currentSkinId.equals(s.getSkinId())) {
                s.setApply(true);
            }
            skinAdapter.addItem(s, null, skinStateListener);
        }
        skinAdapter.notifyDataSetChanged();
    }

    private Skin createSkin(boolean apply, String skinId, String name, String bgHexColor, String textHexColor) {
        // Each swatch gets an 8 dp corner radius, converted to pixels for this screen.
        int cornerRadius = ScreenUtil.dip2px(this, 8);
        Skin skin = new Skin(apply, skinId, name, parseColor(bgHexColor), parseColor(textHexColor), cornerRadius);
        return skin;
    }

    private int parseColor(String hexColor) {
        // Color.parseColor accepts strings such as "#529bff" and throws IllegalArgumentException
        // on an unknown format, so every colour string above must be valid.
        return Color.parseColor(hexColor);
    }

    private OnAdapterItemStateChangeListener<Skin, Void> skinStateListener = new OnAdapterItemStateChangeListener<Skin, Void>() {
        @Override
        public void onStateChanged(AdapterItem<Skin, Void> skinVoidAdapterItem, View itemView, int... args) {
            // args[0] carries the tapped position; the loop sets apply on that index and clears it
            // on every other one, so at most one entry ends up marked.
            int position = args[0];
            List<AdapterItem<Skin, Void>> adapterItems = skinAdapter.getItems();
            if (adapterItems != null && adapterItems.size() != 0) {

                for (int i = 0; i < adapterItems.size(); i++) {
                    Skin skin = adapterItems.get(i).getData();
                    if (skin != null && i == position) {
                        skin.setApply(true);
                        applySkin(skin.getSkinId());
                    } else {
                        skin.setApply(false);
                    }
                }
                skinAdapter.notifyDataSetChanged();
            }
        }
    };

    private void applySkin(String skinId) {
        // Tapping the theme already in force only refreshes the marks; otherwise the theme
        // changes, every location is told through EVENT_SKIN_CHANGED, and currentSkinId is updated
        // so a repeat tap is ignored.
        if (!skinId.equals(currentSkinId)) {
            ThemeManager.getInstance().changeSkin(skinId);
            sendEvent(new BaseEvent(Location.any, SettingService.EVENT_SKIN_CHANGED));
            currentSkinId = skinId;
        }
    }
}
