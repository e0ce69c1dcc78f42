package com.ixdedor.client.common.core.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A combo style selector where proposals are available as the
 * user types.
 *
 */
public class ProposalCombo {

	/**
	 * Letters and digits that open the proposal popup as they are typed.
	 */
	private static final String LCL = "abcdefghijklmnopqrstuvwxyz";
	private static final String UCL = LCL.toUpperCase();
	private static final String NUMS = "0123456789";

	private IStructuredContentProvider provider;
	private ILabelProvider labelProvider;
	private ViewerFilter[] filters;
	private List<Object> filteredItems;
	private Object input;
	private Combo combo;
	private Comparator<Object> sorter;

	/*
	 * Create a new Proposal combo with the specified 
	 * parent and SWT style. Be sure to add the SWT.READ_ONLY
	 * style to prevent the user from entering text
	 */
	public ProposalCombo(Composite parent, int style) {
		combo = new Combo(parent, style);
		init();
	}

	/**
	 * Set the content provider for the combo.  It
	 * is used to provide the initial set of items for the combo
	 */
	public void setContentProvider(IStructuredContentProvider provider) {
		this.provider = provider;
	}

	/**
	 * Set the label provider for the combo.
	 */
	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	/**
	 * Set a list of filters to apply to the items
	 */
	public void setFilter(ViewerFilter[] filters) {
		this.filters = filters;
	}

	/**
	 * Set a comparator to be used to sort the results
	 */
	public void setSorter(Comparator<Object> sorter) {
		this.sorter = sorter;
	}

	/**
	 * Set the input for the combo.
	 */
	public void setInput(Object input) {
		if(input == null) {
			new IllegalStateException("Input not set on the combo");
		}

		this.input = input;
		// provider and labelProvider must already be set, and filters and sorter are read only
		// here, so set them before the input.
		Object[] allItems = provider.getElements(input);

		// create the filtered list
		filteredItems = new ArrayList<Object>();

		// An item is kept only if every filter selects it. The viewer and parent arguments are
		// passed as null.
		if(filters != null && filters.length > 0) {
			for(Object item : allItems) {

				boolean include = true;

				for(ViewerFilter filter : filters) {
					if(!filter.select(null, null, item)) {
						include = false;
						break;
					}
				}

				if(include) {
					filteredItems.add(item);
				}
			}
		} else {
			filteredItems.addAll(Arrays.asList(allItems));
		}

		// sort the list
		if(sorter != null) {
			Collections.sort(filteredItems, sorter);
		}

		// get the names and put them in the 
		// combo box directly
		ArrayList<String> names = new ArrayList<String>();
		for(Object item : filteredItems) {
			names.add(labelProvider.getText(item));
		}

		String[] namesArray = names.toArray(new String[names.size()]);

		combo.setItems(namesArray);
	}

	private void init() {
		// set up our proposal provider
		IContentProposalProvider provider = new IContentProposalProvider() {

			@Override
			public IContentProposal[] getProposals(String contents, int position) {

				// shortcut.  If we don't have any
				// text entered, just return the entire
				// list of items
				ArrayList<IContentProposal> proposals = new ArrayList<IContentProposal>();

				// Matching is a case-insensitive substring test on the label, not a prefix test;
				// "an" matches "Banana".
				for(int i=0; i<filteredItems.size(); i++) {
					Object item = filteredItems.get(i);

					if(contents != null && contents.length() > 0) {
						String name = labelProvider.getText(item);				
						if(name != null && name.toLowerCase().contains(contents.toLowerCase())) {
							proposals.add(new Proposal(item));
						}

					} else {
						proposals.add(new Proposal(item));
					}
				}

				// if none of the items match, notify
				// the listeners of the combo box
				if(proposals.size() == 0) {
					combo.notifyListeners(SWT.Selection, new Event());
				}

				return proposals.toArray(new IContentProposal[proposals.size()]);
			}
		};

		// set up the label provider which returns
		// the text in the list
		ILabelProvider adapterLabelProvider = new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(element instanceof Proposal) { 
					return labelProvider.getText(((Proposal) element).getObject());
				}
					return null;		
			}		
		};

		// attach the adapter to our combo
		ContentProposalAdapter adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider, getActivationKeystroke(), getAutoactivationChars());
		// Keystrokes still reach the combo while the popup is open.
		adapter.setPropagateKeys(true);
		adapter.setLabelProvider(adapterLabelProvider);

		// used to translate the item selected to set the underlying combo box
		adapter.addContentProposalListener(new IContentProposalListener(){

			@Override
			public void proposalAccepted(IContentProposal proposal) {

				if(proposal instanceof Proposal) {
					Object item = ((Proposal) proposal).getObject();
					if(item != null) {
						// indexOf uses equals. An item no longer in the filtered list leaves
						// nothing selected and the text empty.
						int selectionIndex = filteredItems.indexOf(item);
						combo.select(selectionIndex);

						if(selectionIndex == -1) {
							combo.setText("");
						}
					}else{
						combo.setText("");
						combo.select(-1);
					}

					// need to notify any users of the combo that it has changed
					combo.notifyListeners(SWT.Selection, new Event());
				}
			}

		});
		
		// used to detect if the proposal window is closed to notify the 
		//combo of the current state
		adapter.addContentProposalListener(new IContentProposalListener2(){
			@Override
			public void proposalPopupOpened(ContentProposalAdapter adapter) {
			}

			@Override
			public void proposalPopupClosed(ContentProposalAdapter adapter) {
				// Closing the popup always fires a selection event, even when nothing was
				// accepted.
				combo.notifyListeners(SWT.Selection, new Event());
			}

		});
	}

	/**
	 * @return the SWT combo box that remains in sync with the
	 * users events
	 */
	public Combo getCombo() {
		return combo;
	}

	/**
	 * Regenerate the combo box list from the current input
	 */
	public void refresh() {
		setInput(input);
	}

	/**
	 * @return the data of the selected item in the combo,
	 * or null
	 */
	public Object getSelection() {
		// Relies on the combo items and filteredItems sharing indices.
		if(combo.getSelectionIndex() != -1) {
			return filteredItems.get(combo.getSelectionIndex());
		}
		return null;
	}

	/**
	 * Set the current selection.
	 * 
	 * @param selection
	 */
	public void setSelection(Object selection) {
		int index = filteredItems.indexOf(selection);
		combo.select(index);
	}


	/**
	 * Returns the auto-activation characters for this content proposal
	 * adapter. Whenever any one of the auto-activation characters is typed,
	 * the proposal adapter will activate the content proposal manually.
	 * 
	 * @return the lower and upper case letters, the digits and backspace
	 */
	static char[] getAutoactivationChars() {
		// Character 8 is backspace, so deleting text also refreshes the proposals.
		String delete = new String(new char[]{8});
		String allChars = LCL + UCL + NUMS + delete;
		return allChars.toCharArray();
	}

	/**
	 * Returns the keystroke that will manually activate content proposal. The
	 * keystroke can specify a character and a set of modifiers, or it can
	 * represent a key code.
	 * <p>
	 * The default is <code>Ctrl+Space</code> (the space key with keyboard
	 * modifier <code>CTRL</code>).
	 * </p>
	 * 
	 * @return the keystroke that will manually activate content proposal
	 */
	static KeyStroke getActivationKeystroke() {
		KeyStroke instance = KeyStroke.getInstance(
				new Integer(SWT.CONTROL), new Integer(' '));
		return instance;
	}

	/**
	 * Class which maps the labels in the
	 * text area to the data objects 
	 *
	 */
	class Proposal implements IContentProposal {

		Object object;

		public Proposal(Object object){
			this.object = object;
		}

		/**
		 * Label and content are null; the popup text comes from adapterLabelProvider, which labels
		 * the wrapped object.
		 */
		@Override
		public String getLabel() {
			return null;
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public int getCursorPosition() {
			return 0;
		}

		@Override
		public String getContent() {
			return null;
		}

		public Object getObject() {
			return object;
		}
	}
}
