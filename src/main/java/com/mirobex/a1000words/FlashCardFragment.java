/*
 * Shows one flash card and lets the user switch between a read-only card view and an edit form
 * through the options menu. onCreate takes the card from the "Card" argument, onCreateView binds
 * the views and picks the mode, and editUI and cardUI swap which set of views is visible. saveData
 * writes the edited fields into the card, then to the local store through DBWork, then to
 * Firebase. It acts only while editMode and unsaved are both set and both required fields hold at
 * least three characters, and onPause calls it again. Text watchers report field validity to the
 * hosting FlashCardsActivity.
 */
package com.mirobex.a1000words;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.mirobex.flashcardcommon.Shaker;

/*
Flash card fragment, we can switch to card and editing modes.
Done so via Options menu.
 */

public class FlashCardFragment extends Fragment {

    /**
     * Read-only views used in card mode. The EditTexts and spinner below serve edit mode, and only
     * one of the two sets is visible at a time.
     */
    private TextView tvWord;
    private TextView tvTranslation;
    private TextView tvTranslation2;
    private TextView tvType;
    private ImageView ivSticky;
    private TextView tvTranscript;
    private EditText etWord;
    private EditText etTranslation1;
    private EditText etTranslation2;
    private EditText etTranscription;
    private Spinner spinType;
    /**
     * True while the edit form is shown. The menu handlers and saveData read it.
     */
    private boolean editMode;

    /**
     * onCreateView and the later methods dereference this card, so the fragment needs a "Card"
     * argument.
     */
    private FlashCard card = null;

    /**
     * Each editUI call creates these afresh, but they are attached to a field only when that field
     * gains focus.
     */
    private CommonTextWatcher wordWatcher;
    private CommonTextWatcher translationWatcher;
    /**
     * Set when a field gains focus or the spinner reports a selection, and cleared after any save
     * attempt. saveData does nothing while it is false.
     */
    private boolean unsaved;
    /**
     * Counts taps on the sticky image in card mode.
     */
    int tapCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onPrepareOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // Pickup the only data required
        if (arguments != null) {
            card = arguments.getParcelable("Card");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flash_card, container, false);
        // Links
        ivSticky = rootView.findViewById(R.id.ivSticky);
        tvWord = rootView.findViewById(R.id.tvWordFr);
        tvType = rootView.findViewById(R.id.tvType);
        tvTranscript = rootView.findViewById(R.id.tvTranscript);
        tvTranslation = rootView.findViewById(R.id.tvTranslation);
        tvTranslation2 = rootView.findViewById(R.id.tvTranslation2);
        etWord = rootView.findViewById(R.id.etWord);
        etTranslation1 = rootView.findViewById(R.id.etTranslation);
        etTranslation2 = rootView.findViewById(R.id.etTranslation2);
        etTranscription = rootView.findViewById(R.id.etTranscription);
        spinType = rootView.findViewById(R.id.spintype);
        // force Edit Mode for empty card
        if (card.getWord().equals("")) {
            editUI();
        } else {
            cardUI();
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.edit:
                // The same item toggles the mode. In card mode it opens the editor. In edit mode
                // it saves and leaves the editor, but only when checkFill passes; otherwise
                // nothing changes.
                if (!editMode) {
                    editUI();
                    item.setIcon(android.R.drawable.ic_menu_save);
                }
                else {
                    if (checkFill()) {
                        item.setIcon(android.R.drawable.ic_menu_edit);
                        if (getActivity() != null) {
                            ((FlashCardsActivity) getActivity()).hideKeyboard();
                            getActivity().invalidateOptionsMenu();
                        }
                        // This must run before cardUI, because saveData only saves while editMode
                        // is still true.
                        saveData();
                        cardUI();
                    }
                }
                return true;

            case R.id.delete:
                deleteData();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // The font-size buttons are disabled once Prefs.textinc reaches either limit.
        if (Prefs.textinc >= Prefs.MAXFONTINC)
            menu.findItem(R.id.inc).setEnabled(false);

        if (Prefs.textinc <= Prefs.MAXFONTDEC)
            menu.findItem(R.id.dec).setEnabled(false);

        // Delete is hidden while editing, and the edit item shows the save icon, matching the
        // toggle in onOptionsItemSelected.
        if (editMode) {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.edit).setIcon(android.R.drawable.ic_menu_save);
        }
        else {
            menu.findItem(R.id.edit).setIcon(android.R.drawable.ic_menu_edit);
            menu.findItem(R.id.delete).setVisible(true);
        }
        // Can't edit intrinsic words
        if (card.getOwn() == FlashCard.APP) {
            menu.findItem(R.id.edit).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void editUI() {
        // Don't allow editing of intrinsic card
        if (card.getOwn() != FlashCard.OWN) return;

        editMode = true;
        ivSticky.setImageResource(R.drawable.white2);

        tvWord.setVisibility(View.INVISIBLE);
        tvTranslation.setVisibility(View.INVISIBLE);
        tvTranslation2.setVisibility(View.INVISIBLE);
        tvType.setVisibility(View.INVISIBLE);
        tvTranscript.setVisibility(View.INVISIBLE);
        etWord.setVisibility(View.VISIBLE);
        etTranslation1.setVisibility(View.VISIBLE);
        etTranslation2.setVisibility(View.VISIBLE);
        etTranscription.setVisibility(View.VISIBLE);
        spinType.setVisibility(View.VISIBLE);

        etWord.setText(card.getWord());
        etTranslation1.setText(card.getTranslation1());
        etTranslation2.setText(card.getTranslation2());
        // The placeholder is not copied into the field, so if the user adds nothing, saveData
        // keeps the placeholder.
        if (!(card.getTranscription().equals(FlashCard.NOTRANSCRIPTION))) {
            etTranscription.setText(card.getTranscription());
        }

        // A word or first translation under three characters gets the error background at once,
        // using the same threshold as checkFill.
        etWord.setBackground(getResources().getDrawable(etWord.getText().length() < 3 ? R.drawable.edittext_bg_err : R.drawable.edittext_bg));
        etTranslation1.setBackground(getResources().getDrawable(etTranslation1.getText().length() < 3 ? R.drawable.edittext_bg_err : R.drawable.edittext_bg));

        //Word type
        // Spinner adapter with own style of items
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
                (getContext().getApplicationContext(), R.array.type, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinType.setAdapter(adapter);

        // Selects the card's type in the resource list, falling back to the last entry.
        spinType.setSelection(findPosition(getResources().getStringArray(R.array.type), card.getType()));

        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                unsaved = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        etWord.setOnFocusChangeListener(mOnFocusChangeListener);
        etTranslation1.setOnFocusChangeListener(mOnFocusChangeListener);
        etTranslation2.setOnFocusChangeListener(mOnFocusChangeListener);
        etTranscription.setOnFocusChangeListener(mOnFocusChangeListener);

        // Only the word and first translation get watchers. The second translation and the
        // transcription are not checked while the user types.
        wordWatcher = new CommonTextWatcher(etWord);
        translationWatcher = new CommonTextWatcher(etTranslation1);
    }

    /**
     * Exact-match linear search. For example, "verb" at index 1 returns 1, while null or an
     * unknown type returns the last index, and an empty list returns -1.
     */
    private int findPosition(String [] list, String string) {
        for (int i = 0; i < list.length; i++)
            if (list[i].equals(string))
                return i;
        // Fall back to the last entry when the type isn't found
        return list.length - 1;
    }

    // Scales the card's text views by the user's text increment

    public void resizeUI() {
        // Get sizes from blank card
        View detached = LayoutInflater.from(getContext()).inflate(R.layout.fragment_flash_card, null);
        // Converts pixel text sizes to sp. For example, 48 px at a scaledDensity of 2.0 gives 24
        // sp, and the int cast drops any fraction.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Sizes come from the freshly inflated layout, not from the live views. Sizes changed by
        // earlier auto-sizing therefore do not compound with textinc on repeated calls.
        int triplePointSize = (int) (((TextView)detached.findViewById(R.id.tvWordFr)).getTextSize()/scaledDensity);
        int pd2PointSize = (int) (((TextView)detached.findViewById(R.id.tvType)).getTextSize()/scaledDensity);
        int pdPointSize = (int) (((TextView)detached.findViewById(R.id.tvTranscript)).getTextSize()/scaledDensity);
        int duplePointSize = (int) (((TextView)detached.findViewById(R.id.tvTranslation)).getTextSize()/scaledDensity);
        float singlePointSize = ((TextView)detached.findViewById(R.id.tvTranslation2)).getTextSize();

        // Apply auto-size configuration with the increased maximum sizes
        try {
            // Each view auto-sizes in 1 sp steps from 1 sp up to its layout size plus
            // Prefs.textinc. For example, 24 sp with textinc 4 allows up to 28 sp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvType,1,pd2PointSize+Prefs.textinc, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvWord,1,triplePointSize+Prefs.textinc, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvTranscript,1,pdPointSize+Prefs.textinc, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvTranslation,1,duplePointSize+Prefs.textinc, 1, TypedValue.COMPLEX_UNIT_SP);
            // Reuses the first translation's maximum, which is read back in pixels, hence the
            // pixel unit here.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvTranslation2,1,TextViewCompat.getAutoSizeMaxTextSize(tvTranslation), 1, TypedValue.COMPLEX_UNIT_PX);
        } catch (IllegalArgumentException e) {
            // If the library rejects a configuration, the exception is logged, and the calls after
            // the failing one are skipped.
            Log.e(Prefs.LOGTAG, e.toString()) ;
        }
    }

    private void cardUI() {
        editMode = false;
        tvWord.setVisibility(View.VISIBLE);
        tvTranslation.setVisibility(View.VISIBLE);
        tvTranslation2.setVisibility(View.VISIBLE);
        tvType.setVisibility(View.VISIBLE);
        tvTranscript.setVisibility(View.VISIBLE);
        etWord.setVisibility(View.GONE);
        etTranslation1.setVisibility(View.GONE);
        etTranslation2.setVisibility(View.GONE);
        etTranscription.setVisibility(View.GONE);
        spinType.setVisibility(View.GONE);
        // Only verbs get a prefix. For example, "go" is shown as "(to) go".
        final String[] prefix = {""};

        if (card != null) {
            switch (card.getType()) {
                case "noun" : {
                    ivSticky.setImageResource(R.drawable.yellow2);
                    break;
                }
                case "verb" : {
                    ivSticky.setImageResource(R.drawable.pink2);
                    prefix[0] = "(to) ";
                    break;
                }
                case "adjective" : {
                    ivSticky.setImageResource(R.drawable.lime2);
                    break;
                }
                default: {
                    ivSticky.setImageResource(R.drawable.blue2);
                }
            }

            // The custom fonts from Prefs are applied only when the regular-font setting is off.
            if (!Prefs.regfont2) {
                tvWord.setTypeface(Prefs.tfMarker);
                tvTranslation.setTypeface(Prefs.tfUnderdog);
                tvTranslation2.setTypeface(Prefs.tfUnderdog);
            }

            tvWord.setText(String.format("%s%s", prefix[0], card.getWord()));
            tvType.setText(card.getType());
            // Wrapped in slashes, so a card without a transcription reads "/no transcription/".
            tvTranscript.setText(String.format("/%s/", card.getTranscription()));

            // When there are two translations, each gets a smaller, dark numeral label. Span end 3
            // covers "(I)" and end 4 covers "(II)", leaving the trailing space unstyled.
            if (!(card.getTranslation2().equals(""))) {
                SpannableString first = new SpannableString("(I) ");
                SpannableString second = new SpannableString("(II) ");
                first.setSpan(new RelativeSizeSpan(0.8f), 0, 3, 0);
                first.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark)), 0,3, 0);
                second.setSpan(new RelativeSizeSpan(0.8f), 0, 4, 0);
                second.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark)), 0,4, 0);
                tvTranslation.setText(TextUtils.concat(first, card.getTranslation1()));
                tvTranslation2.setText(TextUtils.concat(second, card.getTranslation2()));
            } else {
                tvTranslation.setText(card.getTranslation1());
                tvTranslation2.setText(card.getTranslation2());
            }

            // Reapplies the current font increment every time card mode is shown.
            resizeUI();

            // The word is captured here, so speech uses the text shown now. A later cardUI call
            // installs a new listener with the updated word.
            final String word = card.getWord();
            ivSticky.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ++tapCounter;
                    // The counter keeps growing across spoken taps. For the card with id 909, the
                    // fifth and later taps reset it instead of speaking.
                    if (tapCounter >= 5 && (card.getId() == 909)) {
                        tapCounter = 0;
                    } else {
                        if (getContext() != null)
                            HelpService.speak(getContext(), word);
                    }
                }
            });
        }
    }

    // Check that required fields are filled.
    private boolean checkFill() {
        // Both required fields need at least three characters. The second translation and the
        // transcription are optional.
        return etWord.getText().length() >= 3 &&
               etTranslation1.getText().length() >= 3;
    }

    // Intercept the state change
    @Override
    public void onPause() {
        super.onPause();
        // Saves when the fragment pauses, provided saveData's conditions hold at that moment.
        saveData();
    }

    public void saveData() {
        if (editMode && checkFill() && unsaved) {
            Log.d(Prefs.LOGTAG, "Saving data " + card.getWord());
            card.setOwn(FlashCard.OWN);
            String oldWord = card.getWord();
            String newWord = etWord.getText().toString();
            // What the card held before, put back if the save fails.
            String[] old = {card.getTranslation1(), card.getTranslation2(), card.getTranscription(), card.getType()};
            card.setWord(newWord);
            card.setTranslation1(etTranslation1.getText().toString());
            card.setTranslation2(etTranslation2.getText().toString());
            // A blank transcription field keeps the card's previous value instead of storing an
            // empty string.
            if (!(etTranscription.getText().toString()).equals("")) {
                card.setTranscription(etTranscription.getText().toString());
            }
            card.setType(((String)spinType.getSelectedItem()));
            String note;

            // A negative result means the word already exists; remote storage is then left
            // untouched and the card keeps what is stored.
            if (DBWork.saveCard(getContext(), card) < 0) {
                note = "Saving failed, word \"%s\" already in the list ";
                card.setWord(oldWord);
                card.setTranslation1(old[0]);
                card.setTranslation2(old[1]);
                card.setTranscription(old[2]);
                card.setType(old[3]);
            }
            else {
                // Word has been edited, need to delete old instance in Firebase
                if (!oldWord.equals("") && !oldWord.equals(newWord))
                    FirebaseHelper.deleteUserWord(oldWord);
                // Push the word to Firebase
                FirebaseHelper.saveUserWord(card);
                note = "Word \"%s\", successfully saved";
            }

            // The message names the new word on both outcomes. For example, a failed save of "cat"
            // reads "Saving failed, word "cat" already in the list".
            Toast toast = Toast.makeText(getContext(), String.format(note,newWord), Toast.LENGTH_LONG);
            // Show near the top of the screen
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 140);
            toast.show();
            // Cleared on both outcomes, so onPause does not retry a failed save until a focus
            // change or spinner selection marks the card again.
            unsaved = false;
        }
    }

    // Asks the activity to delete the current card
    public void deleteData() {
        // A card with an empty word is never handed to the activity for deletion.
        if (!card.getWord().equals("")) {
            if (getActivity() != null)
            ((FlashCardsActivity)getActivity()).deleteCard();
        }
    }

    /**
     * Shared by all four edit fields.
     */
    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Gaining focus marks the card unsaved even before any typing. Each focus gain
            // registers the field's watcher once, dropping the one added before.
            if (view.hasFocus()) {
                unsaved = true;
                switch (view.getId()) {
                    case R.id.etWord: {
                        etWord.removeTextChangedListener(wordWatcher);
                        etWord.addTextChangedListener(wordWatcher);
                        break;
                    }
                    case R.id.etTranslation: {
                        etTranslation1.removeTextChangedListener(translationWatcher);
                        etTranslation1.addTextChangedListener(translationWatcher);
                        break;
                    }
                }
            }

            // Runs on focus loss for every field this listener is attached to, including the
            // optional ones. Any of them shakes when it holds fewer than three characters.
            if (((EditText) view).getText().length() < 3 && !view.hasFocus()) {
                new Shaker(view, 50, 1).shake();
            }
        }
    };

    // Watcher keeps track of changes in words
    class CommonTextWatcher implements TextWatcher {

        /**
         * The field whose colour and background this watcher changes.
         */
        private EditText editText;

        private CommonTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // A findWord result above zero means the text matches a stored word, and below zero
            // means it does not. A result of exactly zero passes neither test, so the field keeps
            // its previous styling. Each branch reports checkFill to the activity's pager.
            if (editable.length() < 3 || DBWork.findWord(getContext(),editable.toString()) > 0) {
                editText.setTextColor(0xffff0000);
                editText.setBackground(getResources().getDrawable(R.drawable.edittext_bg_err));
                if (getActivity() != null)
                    ((FlashCardsActivity)getActivity()).setPagerState(checkFill());
            }
            // Long enough and not yet in the list
            if (editable.length() >= 3 && DBWork.findWord(getContext(),editable.toString()) < 0) {
                editText.setTextColor(0xff000000);
                editText.setBackground(getResources().getDrawable(R.drawable.edittext_bg));
                if (getActivity() != null)
                    ((FlashCardsActivity)getActivity()).setPagerState(checkFill());
            }

            // Once word typed in, also check the translation and add another dummy card
            if (editable.length() == 3 && checkFill() && unsaved) {
                // The length test is exact, so the request repeats each time this field passes
                // through three characters. For example, deleting "cats" down to "cat" triggers it
                // again.
                if (getActivity() != null)
                    ((FlashCardsActivity)getActivity()).addDummyCard();
            }
        }
    }
}
