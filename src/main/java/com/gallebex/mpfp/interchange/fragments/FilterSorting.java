package com.gallebex.mpfp.interchange.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallebex.mpfp.common.FilterObject;
import com.gallebex.mpfp.restmodel.IndexSelection;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.seldenix.mpfpt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter and sort panel of a part list (layout pl_filter), shown in the part list's
 * layout_pl_filter as soon as it is constructed.
 * <p>
 * Filter page: each filter header the server sent with the parts (an IndexSelection) with its
 * navigation items to check. Sort page: each header ascending or descending, one at most. OK
 * applies the choice through PartList.getParts: every checked item becomes the filter input
 * IndexInputItem(item, header's indexLevelServerItemId); the sort becomes the input
 * IndexInputItem(header's indexLevelServerItemId, "ASC" or "DESC", "SORT"). OK with nothing
 * chosen, and the clear button, reload the list unfiltered (getParts with isCleared). Cancel or a
 * tap beside the panel closes it unchanged.
 */
public class FilterSorting {

	private static final String SORT = "SORT";
	private static final String ASCENDING = "ASC";
	private static final String DESCENDING = "DESC";

	/** Context of the part list's layout: the panel takes the part list's theme from it. */
	private final Context context;
	private final PartList partList;
	private final RelativeLayout layout;
	private final List<IndexSelection> headers;
	/** The selection the list was last loaded with, as the part list keeps it. */
	private final List<FilterObject> applied;
	/** Checked state of each header's navigation items. */
	private final List<boolean[]> checked = new ArrayList<boolean[]>();
	private ListView sortList;
	/** Sort row checked before the last tap, to let a second tap uncheck it. */
	private int sortRow = ListView.INVALID_POSITION;

	/**
	 * Shows the panel in layout. The part lists pass their application context, which does not
	 * carry the screens' theme, so the panel is built with the layout's own context.
	 */
	public FilterSorting(Context context, PartList partList, RelativeLayout layout,
			List<IndexSelection> filters, String tag, List<FilterObject> selected) {
		this.context = layout.getContext();
		this.partList = partList;
		this.layout = layout;
		// The part list empties its filter list when it reloads, so the panel keeps its own copy.
		this.headers = new ArrayList<IndexSelection>(filters);
		this.applied = selected;
		for (IndexSelection header : headers) {
			checked.add(new boolean[getItems(header).size()]);
		}
		Log.d("MYPLACE4PARTSTAB", "Filter and sort for " + tag + ": " + headers.size() + " headers");
		show();
	}

	private void show() {
		layout.removeAllViews();
		View panel = LayoutInflater.from(context).inflate(R.layout.pl_filter, layout, false);
		panel.setVisibility(View.VISIBLE);
		layout.addView(panel);
		layout.setVisibility(View.VISIBLE);

		final ExpandableListView filterList = (ExpandableListView) panel.findViewById(R.id.exp_lv_filter);
		final FilterAdapter filterAdapter = new FilterAdapter();
		filterList.setAdapter(filterAdapter);
		filterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				boolean[] items = checked.get(groupPosition);
				items[childPosition] = !items[childPosition];
				filterAdapter.notifyDataSetChanged();
				return true;
			}
		});

		sortList = (ListView) panel.findViewById(R.id.lv_sort);
		List<String> sortLabels = new ArrayList<String>();
		for (IndexSelection header : headers) {
			sortLabels.add(header.getIndexLevelValue() + " \u25B2");
			sortLabels.add(header.getIndexLevelValue() + " \u25BC");
		}
		sortList.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, sortLabels));
		sortList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == sortRow) {
					sortList.setItemChecked(position, false);
					sortRow = ListView.INVALID_POSITION;
				} else {
					sortRow = position;
				}
			}
		});

		preFill();
		for (int i = 0; i < headers.size(); i++) {
			filterList.expandGroup(i);
		}

		RadioGroup pages = (RadioGroup) panel.findViewById(R.id.rg_filter_sort);
		pages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean sorting = (checkedId == R.id.rb_sorting);
				filterList.setVisibility(sorting ? View.GONE : View.VISIBLE);
				sortList.setVisibility(sorting ? View.VISIBLE : View.GONE);
			}
		});
		pages.check(R.id.rb_filter);

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		};
		panel.findViewById(R.id.view_blur).setOnClickListener(close);
		panel.findViewById(R.id.btn_cancel).setOnClickListener(close);
		panel.findViewById(R.id.gsa_filter_clr_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
		panel.findViewById(R.id.gsa_filter_filter_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
	}

	/**
	 * Checks what the list was last loaded with.
	 */
	private void preFill() {
		for (FilterObject object : applied) {
			for (int h = 0; h < headers.size(); h++) {
				IndexSelection header = headers.get(h);
				if (SORT.equals(object.getTypeName())) {
					if (TextUtils.equals(header.getIndexLevelServerItemId(), object.getId())) {
						sortRow = 2 * h + (DESCENDING.equals(object.getValue()) ? 1 : 0);
						sortList.setItemChecked(sortRow, true);
					}
				} else if (TextUtils.equals(header.getIndexLevelServerItemId(), object.getTypeName())) {
					List<NavigationItem> items = getItems(header);
					for (int i = 0; i < items.size(); i++) {
						if (TextUtils.equals(items.get(i).getServerItemId(), object.getId())) {
							checked.get(h)[i] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Reloads the list with the checked filter items and the sort; with nothing chosen, unfiltered.
	 */
	private void apply() {
		ArrayList<IndexInputItem> filterItems = new ArrayList<IndexInputItem>();
		ArrayList<IndexInputItem> sortItems = new ArrayList<IndexInputItem>();
		ArrayList<FilterObject> selection = new ArrayList<FilterObject>();
		for (int h = 0; h < headers.size(); h++) {
			IndexSelection header = headers.get(h);
			List<NavigationItem> items = getItems(header);
			for (int i = 0; i < items.size(); i++) {
				if (checked.get(h)[i]) {
					NavigationItem item = items.get(i);
					filterItems.add(new IndexInputItem(item, header.getIndexLevelServerItemId()));
					selection.add(new FilterObject(header.getIndexLevelServerItemId(), item.getServerItemId(),
							item.getValue()));
				}
			}
		}
		int row = sortList.getCheckedItemPosition();
		if (row != ListView.INVALID_POSITION) {
			String sortedHeader = headers.get(row / 2).getIndexLevelServerItemId();
			String direction = (row % 2 == 0) ? ASCENDING : DESCENDING;
			sortItems.add(new IndexInputItem(sortedHeader, direction, SORT));
			selection.add(new FilterObject(SORT, sortedHeader, direction));
		}
		if (selection.isEmpty()) {
			clear();
			return;
		}
		close();
		partList.getParts(filterItems, sortItems, selection, false);
	}

	/**
	 * Reloads the list unfiltered. The part lists drop their filter only when they are handed
	 * some selection with isCleared, so the one last applied (or else the one checked now) is
	 * handed back.
	 */
	private void clear() {
		List<FilterObject> selection = applied;
		if (selection.isEmpty()) {
			selection = new ArrayList<FilterObject>();
			for (int h = 0; h < headers.size(); h++) {
				IndexSelection header = headers.get(h);
				List<NavigationItem> items = getItems(header);
				for (int i = 0; i < items.size(); i++) {
					if (checked.get(h)[i]) {
						selection.add(new FilterObject(header.getIndexLevelServerItemId(),
								items.get(i).getServerItemId(), items.get(i).getValue()));
					}
				}
			}
		}
		ArrayList<IndexInputItem> filterItems = new ArrayList<IndexInputItem>();
		ArrayList<IndexInputItem> sortItems = new ArrayList<IndexInputItem>();
		for (FilterObject object : selection) {
			IndexInputItem item = new IndexInputItem(object.getId(), object.getValue(), object.getTypeName());
			if (SORT.equals(object.getTypeName())) {
				sortItems.add(item);
			} else {
				filterItems.add(item);
			}
		}
		close();
		partList.getParts(filterItems, sortItems, new ArrayList<FilterObject>(selection), true);
	}

	private void close() {
		layout.removeAllViews();
		layout.setVisibility(View.GONE);
	}

	private static List<NavigationItem> getItems(IndexSelection header) {
		return header.getNavigationItems().getNavigationItem();
	}

	/**
	 * Headers as groups, their navigation items as checkable children.
	 */
	private class FilterAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return headers.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getItems(headers.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return headers.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getItems(headers.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
					.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
			view.setText(headers.get(groupPosition).getIndexLevelValue());
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : LayoutInflater
					.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
			view.setText(getItems(headers.get(groupPosition)).get(childPosition).getValue());
			view.setChecked(checked.get(groupPosition)[childPosition]);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
