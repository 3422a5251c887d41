/*
 * Overlay that asks for a dealer activation code and compares it, ignoring case, with the current
 * market's dealerCode. On a match it hides the keyboard, clears the overlay, marks the user as a
 * dealer, signals a download start, tracks the code and shows a success toast; on a mismatch it
 * shows the error on the field and as a toast. Other buttons open a mail composer or switch to the
 * language overlay.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.util.Util;

public class DealerActivationOverlay extends AOverlay {

    private EditText input;

    public DealerActivationOverlay(Context context) {
        super(context);
    }

    public DealerActivationOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DealerActivationOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(LayoutInflater inflater) {

        Track.state("0_3_Dealer_authorization").track();

        inflater.inflate(R.layout.dealer_activation, content);
        // Looked up on the whole overlay after the dealer layout has been inflated into content.
        input = (EditText) findViewById(R.id.activationInput);
        findViewById(R.id.loadButton).setOnClickListener(view -> {
            if(input.getText().toString().equalsIgnoreCase(AppModel.instance.getMarket().dealerCode)) {
                String usedcode = AppModel.instance.getMarket().dealerCode;
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard tied to the input's window before the overlay is
                // cleared.
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                input.setError(null);
                AppModel.instance.overlay.set(null);
                AppModel.instance.setDealer(true);
                AppModel.instance.startDownload.onNext(null);
                // isDealer is read after setDealer(true), so this event reports "dealer" along
                // with the matched code.
                Track.action("fullexperience").add("isdealer",AppModel.instance.isDealer()?"dealer":"non_dealer").add("dealercode", usedcode).track();
                Toast.makeText(getContext(), R.string.dealer_full_success, Toast.LENGTH_LONG).show();
            }else {
                // The same message appears inline on the field and as a long toast.
                input.setError(getResources().getString(R.string.info_dlfull_err));
                Toast.makeText(getContext(), R.string.info_dlfull_err, Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.noCode).setOnClickListener(view -> {
            // ACTION_SENDTO with a mailto URI targets mail apps; the subject is prefilled.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","app-support@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Seat AR App Code");
            Util.startActivity(getContext(), emailIntent);
        });
        findViewById(R.id.back).setOnClickListener(view -> {
            AppModel.instance.overlay.set(AppModel.Overlay.LANGUAGE);
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public boolean back() {
        return false;
    }

}
