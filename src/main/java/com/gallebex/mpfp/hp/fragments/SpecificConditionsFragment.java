/*
 * Shows a list of specific conditions, each drawn as a row with a radio group of its options, and
 * lets the user pick one option per row before moving on. The chosen option index for each row is
 * kept in selectedItem, which the adapter's radio listeners write and the next button reads. On
 * next, CheckSelected turns those indexes into entries in the shared selectedSpecConds and
 * selectedSpecs lists; if every row succeeds, the host tab is asked to show index 8, otherwise an
 * error dialog appears. displaySpecConds must run after onCreateView, since it needs the list view
 * and allocates selectedItem.
 */
package com.gallebex.mpfp.hp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.resthistory.PartPossibleAnswer;
import com.gallebex.mpfp.resthistory.PartPossibleAnswers;
import com.gallebex.mpfp.resthistory.Specs;
import com.gallebex.mpfp.restquery.ItemValueSpecConds;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.restspeccond.NavigationItem;
import com.gallebex.mpfp.restspeccond.Option;
import com.gallebex.mpfp.restspeccond.Options;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class SpecificConditionsFragment extends Fragment {
    /**
     * Application context from onAttach; the adapter uses it to inflate rows and to create radio
     * buttons.
     */
    private Context mContext;
    private View parentView;
    private ListView listView;
    private Button goNext;
    /**
     * Host activity, cast in onAttach, so attaching to an activity that is not a HardPartTab
     * throws ClassCastException there.
     */
    private HardPartTab listener;
    /**
     * One slot per row of aSpecificConditionList, holding the chosen option index or -1 for none.
     * It stays null until displaySpecConds runs; CheckSelected then ends in its catch and returns
     * null, so the error dialog is shown.
     */
    private int[] selectedItem = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity.getApplicationContext();
        listener = (HardPartTab)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.specific_conditions, container, false);
        listView = parentView.findViewById(R.id.Specific_ConditionsListView);
        goNext = parentView.findViewById(R.id.Specific_Conditionsin_gonext_button);
        goNext.setOnClickListener(goNextListener);
        return parentView;
    }

    /**
     * Binds the rows and clears every selection, then records 7 as the current tab index after
     * saving the old value as the previous one.
     */
    public void displaySpecConds() {
        listView.setAdapter(new MyAdapter(mContext, R.layout.specific_conditions_child_view,
                MPFPGlobals.aSpecificConditionList));
        // A reset gives every row -1 before the rows are drawn, so no radio button starts checked.
        reloadData(true);
        TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
        TabGlobals.hpCurrentSelectionIndex = 7;
    }

    // SELECT A SPEC COND DIALOG BOX LOGIC
    private void ShowError() {
        // The dialog cannot be cancelled by back or an outside touch; its single OK button only
        // dismisses it, leaving the user on this page to finish choosing.
        AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
        errorDlg.setTitle(R.string.alert_dialog_title);
        errorDlg.setCancelable(false);
        errorDlg.setMessage(getString(R.string.spec_cndtns_msg));
        errorDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        errorDlg.setIcon(R.drawable.failure);
        errorDlg.show();
    }

    /**
     * Returns the selectedItem array itself on success, or null when a row is null or lacks an
     * item value, or when any step throws. Example: with selectedItem {1, 0, -1}, rows 0 and 1 are
     * added to selectedSpecConds, row 2 throws at option.get(-1), and null is returned; those two
     * entries remain, but selectedSpecs keeps its old value.
     */
    private int[] CheckSelected() {
        int[] ret = null;
        try {
            // Reuses the shared list when it exists and recreates it after clearList has set it to
            // null.
            if (MPFPGlobals.selectedSpecConds != null) {
                MPFPGlobals.selectedSpecConds.clear();
            } else {
                MPFPGlobals.selectedSpecConds = new ArrayList<SelectedItem>();
            }
            TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
            TabGlobals.hpCurrentSelectionIndex = 7;
            int len = MPFPGlobals.aSpecificConditionList.size();
            // to fill selectedSpecs arraylist in globals
            NavigationItem navigationItem;
            Options sOptions;
            List<Option> option;
            // Built locally and only stored in the globals once every row has passed.
            ArrayList<Specs> specsList = new ArrayList<>();

            for (int i = 0; i < len; i++) {
                navigationItem = MPFPGlobals.aSpecificConditionList.get(i);
                if (navigationItem != null && navigationItem.getItemValue() != null
                        && navigationItem.getItemValue().getClass() != null) {
                    option = navigationItem.getItemValue().getOptions() .getOption();
                    // an unselected row (-1) throws here and ends up as null
                    int j = selectedItem[i];
                    // selected 2-D array values added to global variable
                    SelectedItem selection = new SelectedItem();
                    sOptions = new Options();
                    List<Option> sOptionList = new ArrayList<Option>();
                    // Holds just the chosen option, so the stored selection carries one option
                    // rather than the whole list.
                    sOptionList.add(option.get(j));
                    sOptions.setOption(sOptionList);
                    ItemValueSpecConds selectedOption =  new ItemValueSpecConds(navigationItem.getItemValue().getValue(), sOptions);
                    selection.setItemValue(selectedOption);
                    selection.setSelectionId(j);
                    selection.setServerItemId(option.get(j).getOptionId());
                    MPFPGlobals.selectedSpecConds.add(selection);
                    // to fill selectedSpecs arraylist in globals
                    Specs specs = new Specs();
                    specs.setCode(navigationItem.getServerItemId());
                    specs.setText(navigationItem.getItemValue().getValue());
                    PartPossibleAnswer partPossibleAnswer = new PartPossibleAnswer(option.get(j).getOptionId(), option.get(j).getOptionDescription());
                    specs.setPartPossibleAnswer(partPossibleAnswer);
                    PartPossibleAnswers partPossibleAnswers = new PartPossibleAnswers();
                    List<PartPossibleAnswer> paList = new ArrayList<>();
                    // All options are copied in their original order, so the chosen answer sits at
                    // index j of this list as well.
                    for (Option o : option)
                        paList.add(new PartPossibleAnswer(o.getOptionId(), o.getOptionDescription()));
                    partPossibleAnswers.setPartPossibleAnswer(paList);
                    specs.setPartPossibleAnswers(partPossibleAnswers);
                    specsList.add(specs);
                } else {
                    // SHOW ERROR
                    return null;
                }
            }
            MPFPGlobals.selectedSpecs = specsList;
            ret = selectedItem;

        } catch (Exception e) {
            return ret;
        }
        return ret;
    }

    /**
     * Moves to tab index 8 only when every row has a valid choice; otherwise it shows the error
     * dialog.
     */
    private View.OnClickListener goNextListener = new View.OnClickListener() {

        public void onClick(View view) {

            int[] ret = CheckSelected();
            if (ret != null) {
                if (listener != null)
                    listener.show(8);
            } else {
                ShowError();
            }
        }
    };

    /**
     * When isReset is true, the array is sized to the current condition list with every slot set
     * to -1. Rebinding the adapter then redraws every row from selectedItem.
     */
    private void reloadData(boolean isReset) {
        if (isReset) {
            int len = MPFPGlobals.aSpecificConditionList.size();
            selectedItem = new int[len];
            for (int i = 0; i < len; i++)
                selectedItem[i] = -1;
        }
        listView.setAdapter(new MyAdapter(mContext, R.layout.specific_conditions_child_view,
                MPFPGlobals.aSpecificConditionList));
    }

    /**
     * Only nulls selectedSpecConds; selectedSpecs and selectedItem are left as they are, and
     * CheckSelected creates a new list on its next run.
     */
    public void clearList(boolean isClear) {
        if (isClear) {
            MPFPGlobals.selectedSpecConds = null;

        }
    }

    // Inner Classes
    public class MyAdapter extends ArrayAdapter<NavigationItem> {
        private Context mContext;
        private LayoutInflater inflater;
        private int layoutId;

        // constructor
        public MyAdapter(Context context, int textViewResourceId, List<NavigationItem> objects) {
            // Passes 0 as the resource because getView inflates layoutId itself and never uses the
            // base class's default view.
            super(context, 0, objects);
            this.mContext = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutId = textViewResourceId;
        }

        /**
         * Builds a new row on every call without reusing convertView, so each redraw creates a new
         * radio group and new buttons. The holder is not stored as a tag and only groups the views
         * for this call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NavigationItem navigtnItem = getItem(position);
            int btnId;

            List<Option> option;
            option = navigtnItem.getItemValue().getOptions().getOption();
            View view;

            view = inflater.inflate(layoutId, parent, false);
            final ViewHolder holder = new ViewHolder();

            holder.tvSpecificConditions = view.findViewById(R.id.specific_conditions_TextView);
            holder.rgSpecificConditions = view.findViewById(R.id.specific_conditions_RadioGroup);
            // The row index is stored as text in this view and read back by the checked-change
            // listener, which looks it up through the radio group.
            holder.tvListPosition = view.findViewById(R.id.specific_conditions_list_position);


            holder.tvSpecificConditions.setText(navigtnItem.getItemValue().getValue());

            holder .tvListPosition.setText(String.valueOf(position));

            // The listener is set before the buttons are added, so the check call below also fires
            // it and writes the same index back into selectedItem.
            holder.rgSpecificConditions .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                            TextView listPosition = (TextView) group.findViewById(R.id.specific_conditions_list_position);

                            int pos = Integer.parseInt(listPosition.getText().toString());

                            String val = radioButton.getText().toString().trim();

                            NavigationItem navigationItem;
                            List<Option> option;

                            List<NavigationItem> list = new ArrayList<>();
                            list.addAll(MPFPGlobals.aSpecificConditionList);
                            list.addAll(MPFPGlobals.aSpecificConditionList);
                            list.addAll(MPFPGlobals.aSpecificConditionList);

                            // For pos below the number of conditions, this is the same condition
                            // as getItem(pos) for the row.
                            navigationItem = list.get(pos);

                            if (navigationItem .getItemValue() != null && navigationItem.getItemValue().getClass() != null) {
                                option = navigationItem.getItemValue().getOptions() .getOption();

                                for (int j = 0; j < option.size(); j++) {
                                    // Matches the clicked button's trimmed text against each
                                    // trimmed description, ignoring case; the loop does not stop
                                    // at a match, so if two options have the same text, the later
                                    // one wins. Example: options "Yes" and "No" with "no " clicked
                                    // give j = 1.
                                    if ((val .equalsIgnoreCase(option.get(j).getOptionDescription().trim()))) {
                                                                        selectedItem[pos] = j;
                                                                    }
                                }
                            }
                        }
                    });

            for (int i = 0; i < option.size(); i++) {
                // The id is made by joining digits: position 2 and option 3 give "1010123", which
                // parses to 1010123.
                btnId = Integer.parseInt("10101" + position + i);
                    RadioButton radioButton = new RadioButton(mContext);
                    radioButton.setId(btnId);

                    radioButton.setMinHeight(60);
                    String val = option.get(i).getOptionDescription();

                radioButton.setText(val);
                    radioButton.setTextColor(Color.BLACK);
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

                    radioButton.setTypeface(Typeface.DEFAULT_BOLD);
                    radioButton.setShadowLayer(2F, 1F, 1F, Color.WHITE);
                    holder.rgSpecificConditions.addView(radioButton);

                    // Restores a saved choice when a row is drawn again, for example after
                    // scrolling back to it.
                    if (selectedItem[position] == i) {
                        holder.rgSpecificConditions.check(btnId);
                    }
                }
            return view;
        }
    }

    /**
     * Plain container for a row's three views; its fields are filled in each getView call.
     */
    public static class ViewHolder {
        public TextView tvSpecificConditions;
        public RadioGroup rgSpecificConditions;
        public TextView tvListPosition;
    }
}
