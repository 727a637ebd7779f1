package com.mirobex.a1000words;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.mirobex.flashcardcommon.IBillingClientListener;
import com.mirobex.flashcardcommon.IDialogReturnValue;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Settings: each row opens a list dialog whose choice is stored and applied at once. The last row,
 * or the action "purchase", buys the removal of ads.
 */
public class PreferenceActivity extends ActivityTemplate implements IDialogReturnValue, IBillingClientListener {

    static final String ACTION_PURCHASE = "purchase";
    // One key per row, in the order of R.array.settings; rows 5 to 9 are on/off choices.
    static final String[] KEYS = {Prefs.PREFLANGCODE, Prefs.PREFACCENT, Prefs.PREFORDER, Prefs.PREFLIMIT,
            Prefs.PREFFILTER, Prefs.PREFTTSENABLED, Prefs.PREFSHOWNOTIFY, Prefs.PREFVIBRENABLED,
            Prefs.PREFREGFONT, Prefs.PREFREGFONT2};
    static final String[] LIMITS = {"3", "5", "10", "20", "30", "50"};

    PurchaseManager purchaseManager;
    boolean buy;
    ArrayAdapter<String> adapter;
    String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widget opens this screen without the start screen, so the stored settings are loaded here.
        Prefs.getInstance().updatePrefs(this);
        super.onCreate(savedInstanceState);
        titles = getResources().getStringArray(R.array.settings);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < KEYS.length) {
                    Dialogs.instantiateList(0, titles[position], items(position),
                            checked(position), -1).show(getSupportFragmentManager(), String.valueOf(position));
                } else {
                    buy();
                }
            }
        });
        showSettings();
        if (ACTION_PURCHASE.equals(getIntent().getAction())) {
            buy();
        }
    }

    private void showSettings() {
        adapter.clear();
        for (int i = 0; i < KEYS.length; i++) {
            adapter.add(titles[i] + ": " + items(i)[checked(i)]);
        }
        adapter.add(titles[KEYS.length] + (Prefs.isAdenabled(this) ? "" : " \u2713"));
    }

    private String[] items(int setting) {
        Resources res = getResources();
        switch (setting) {
            case 0:
                String[] codes = res.getStringArray(R.array.langcode);
                String[] names = new String[codes.length];
                for (int i = 0; i < codes.length; i++) {
                    names[i] = new Locale(codes[i]).getDisplayLanguage(new Locale(codes[i]));
                }
                return names;
            case 1:
                return res.getStringArray(R.array.accent);
            case 2:
                return res.getStringArray(R.array.order);
            case 3:
                return LIMITS;
            case 4:
                return res.getStringArray(R.array.filter);
            case 8:
            case 9:
                return res.getStringArray(R.array.fonts);
            default:
                return res.getStringArray(R.array.onoff);
        }
    }

    private int checked(int setting) {
        switch (setting) {
            case 0:
                // A device language that is not offered reads the third language's tables.
                int i = Arrays.asList(getResources().getStringArray(R.array.langcode)).indexOf(Prefs.langcode);
                return i < 0 ? 2 : i;
            case 1:
                return Prefs.accent;
            case 2:
                return Arrays.asList(Prefs.ORDERQUERY).indexOf(Prefs.order);
            case 3:
                return Math.max(0, Arrays.asList(LIMITS).indexOf(String.valueOf(Prefs.lim1)));
            case 4:
                return Prefs.ownFilter;
            default:
                return Boolean.parseBoolean(Prefs.readPrefs(this, KEYS[setting], "true")) ? 0 : 1;
        }
    }

    @Override
    public void OnReturnValue(Dialog dlg, int which, String tag) {
        int setting = Integer.parseInt(tag);
        String value;
        switch (setting) {
            case 0:
                value = getResources().getStringArray(R.array.langcode)[which];
                break;
            case 3:
                value = LIMITS[which];
                break;
            case 1:
            case 2:
            case 4:
                value = String.valueOf(which);
                break;
            default:
                value = String.valueOf(which == 0);
        }
        Prefs.savePrefs(this, KEYS[setting], value);
        Prefs.getInstance().updatePrefs(this);
        switch (setting) {
            case 1:
                HelpService.setLang(this);
                break;
            case 5:
                if (Prefs.ttsenabled) HelpService.createTTS(this); else HelpService.shutdownTTS(this);
                break;
            case 6:
                NotifyHelper.scheduleAlarm(this, Prefs.shownotify);
                break;
        }
        showSettings();
    }

    private void buy() {
        // A new connection asks for the SKU details again, which launch the billing flow.
        buy = true;
        if (purchaseManager != null) purchaseManager.destroy();
        purchaseManager = new PurchaseManager(this, this);
    }

    @Override
    public void onGetSku(Map<String, SkuDetails> skuDetails) {
        SkuDetails details = skuDetails.get(PurchaseManager.SKU_REMOVE_AD);
        if (buy && details != null) {
            buy = false;
            purchaseManager.getBillingClient().launchBillingFlow(this,
                    BillingFlowParams.newBuilder().setSkuDetails(details).build());
        }
    }

    // A bought removal turns the ads off and the widget on.
    @Override
    public void onPurchaseUpdate(Map<String, Purchase> purchases) {
        Purchase purchase = purchases.get(PurchaseManager.SKU_REMOVE_AD);
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchaseManager.acknowledgePurchase(purchase);
            Prefs.savePrefs(this, Prefs.ADSTATE, "false");
            Prefs.savePrefs(this, Prefs.WDG, "true");
            showSettings();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (purchaseManager != null) purchaseManager.destroy();
    }

    @Override
    int getAdView() {
        return 0;
    }

    @Override
    int getLayoutID() {
        return android.R.layout.list_content;
    }
}
