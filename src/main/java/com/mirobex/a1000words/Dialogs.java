/*
 * A dialog fragment that shows either a single-choice list or a message with up to three buttons,
 * built from arguments the two factory methods put in a Bundle. onCreateDialog reads the arguments
 * back; when a string array is present it fills the dialog through DlgAdapter and ViewHolder,
 * otherwise it adds the buttons that have text. Both paths report the choice through the host
 * context, which onAttach casts to IDialogReturnValue, passing the dialog, the list position or
 * button constant, and the fragment tag so one host can tell several dialogs apart.
 */
package com.mirobex.a1000words;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.fragment.app.DialogFragment;

import com.mirobex.flashcardcommon.IDialogReturnValue;

import java.util.Arrays;
import java.util.List;

public class Dialogs extends DialogFragment
{
    /**
     * Bundle keys; they only need to differ from each other, since this class both writes and
     * reads them.
     */
    private static final String TITLE_NAME = "title";
    private static final String ARRAY_NAME = "array";
    private static final String ICON = "icon";
    private static final String POSBTN = "b_positive";
    private static final String NEGBTN = "dont_b ";
    private static final String NTRLBTN = "fish";
    private static final String MESSAGE = "message";
    private static final String CHECKED_NAME = "checked";
    private static final String DISABLED_NAME = "disabled";

    private int checked_item = 0;
    /**
     * -1 matches no list position, so no row is disabled by default; checked_item 0 marks the
     * first row.
     */
    private int disabled_item = -1;

    private AlertDialog dlg;
    private String[] itemsArray;
    private IDialogReturnValue dlgReturn;

    /**
     * Builds the list variant; checked is the row shown ticked and disabled the row that can't be
     * picked, -1 for none.
     */
    public static Dialogs instantiateList(int icon, String title, String[] items, int checked, int disabled)
    {
        Dialogs dialog = new Dialogs();
        Bundle args = new Bundle();
        args.putInt(ICON,icon);
        args.putString(TITLE_NAME,title);
        args.putStringArray(ARRAY_NAME,items);
        args.putInt(CHECKED_NAME,checked);
        args.putInt(DISABLED_NAME,disabled);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Builds the button variant; a null or empty label leaves that button out. No list array is
     * stored, so onCreateDialog takes the button path.
     */
    public static Dialogs instantiateBtns(int icon, String title, String message, String b_positive, String b_negative, String b_neutral)
    {
        Dialogs dialog = new Dialogs();
        Bundle args = new Bundle();
        args.putInt(ICON,icon);
        args.putString(TITLE_NAME,title);
        args.putString(MESSAGE,message);
        args.putString(POSBTN,b_positive);
        args.putString(NEGBTN,b_negative);
        args.putString(NTRLBTN,b_neutral);

        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Defaults keep the builder calls valid when there are no arguments; absent keys read back
        // as null strings and 0 ints.
        int iconID=0;
        Bundle mArgs = getArguments();
        String b_positive="",b_neutral="",b_negative="",title = "",message = "";

        if(mArgs != null)
        {
            itemsArray = mArgs.getStringArray(ARRAY_NAME);
            checked_item = mArgs.getInt(CHECKED_NAME);
            disabled_item= mArgs.getInt(DISABLED_NAME);
            title =mArgs.getString(TITLE_NAME);
            iconID=mArgs.getInt(ICON);
            message = mArgs.getString(MESSAGE);
            b_positive=mArgs.getString(POSBTN);
            b_negative=mArgs.getString(NEGBTN);
            b_neutral=mArgs.getString(NTRLBTN);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                        .setTitle(title)
                                        .setIcon(iconID)
                                        .setMessage(message);
            if(itemsArray != null)
            {
                ArrayAdapter adapter = new DlgAdapter(getContext(), R.layout.dialog_item, Arrays.asList(itemsArray));
                // No builder listener: each row sets its own click listener in ViewHolder.bind,
                // which handles ticking, dismissing and reporting.
                builder.setAdapter(adapter,null);
            }
            else {

                if(b_positive!=null && !b_positive.equals(""))
                    builder.setPositiveButton(b_positive,mOnClickListener);
                if(b_negative!=null && !b_negative.equals(""))
                    builder.setNegativeButton(b_negative, mOnClickListener);
                if(b_neutral!=null && !b_neutral.equals(""))
                    builder.setNeutralButton(b_neutral, mOnClickListener);
            }

        dlg=builder.create();
        return dlg;
    }

    /**
     * Forwards which as the dialog gives it, i.e. DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE
     * or BUTTON_NEUTRAL, all negative, so a host can tell them from list positions, which start at
     * 0.
     */
    DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dlgReturn.OnReturnValue(dlg, which, getTag());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IDialogReturnValue; any other context throws
        // ClassCastException here.
        dlgReturn = (IDialogReturnValue)context;
    }

    /**
     * Holds one row's CheckedTextView and the list position it shows, so a reused row view is
     * rebound rather than looked up again.
     */
    class ViewHolder
    {
        CheckedTextView itemText;
        int id;
        public ViewHolder(View view)
        {
            itemText = view.findViewById(R.id.tvDialogItem);
        }
        public void bind(int id)
        {
            this.id=id;
            // Checked and enabled state are set on every bind because row views are reused and
            // would otherwise keep a previous row's state.
            if(id == checked_item)
                itemText.setChecked(true);
            else
                itemText.setChecked(false);

            // A disabled view does not run click listeners, so a reused view that still holds one
            // can't be picked.
            if(id == disabled_item)
                itemText.setEnabled(false);
            else {
                itemText.setOnClickListener(mOnClickListener);
                itemText.setEnabled(true);
            }

            itemText.setText(itemsArray[id]);
        }

        public View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getChildAt counts only the rows on screen, so the old checked row is looked up
                // from the first visible position; a row scrolled out of view is rebound anyway.
                View rowChecked = dlg.getListView().getChildAt(checked_item - dlg.getListView().getFirstVisiblePosition());
                if (rowChecked != null) ((CheckedTextView)rowChecked.findViewById(R.id.tvDialogItem)).setChecked(false);
                itemText.setChecked(true);
                // checked_item is updated before the dialog closes and the host gets the position,
                // e.g. tapping the third row reports 2.
                checked_item=id;
                getDialog().dismiss();
                dlgReturn.OnReturnValue(dlg, id, getTag());

            }
        };
    }

    class DlgAdapter extends ArrayAdapter<String>
    {
        ViewHolder holder;
        int viewResource;

        public DlgAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            viewResource=resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated without a parent; the ViewHolder is kept in the view's tag so a
            // recycled convertView is rebound in place. The holder field only holds the row bound
            // last.
            LayoutInflater vi  = LayoutInflater.from(getContext());

            if (convertView == null)
            {
                convertView = vi.inflate(viewResource, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.bind(position);
            return convertView;
        }
    }
}
