/*
 * Pairs one attribute with an SWT widget built through a form toolkit, and leaves it to subclasses
 * to build that widget and convert its state to and from a typed value. Callers construct the
 * control, call create(parent), and only then use setValue, getValue or toggleEdit, because the
 * widget is null until create runs. One listener can be registered, and the subclasses here call
 * it with the attribute and the new value.
 */
package com.ixdedor.client.catalogeditor.ui.controls;

import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AttributeControl<T>
{
	private Control control;	// actual control
	private boolean edit;
	private AbstractLabAttribute attribute;

	protected FormToolkit toolkit;
	protected IValueChangeListener<T> listener;
	/**
	 * Interface for being notified of changes performed on the attribute
	 */
	public interface IValueChangeListener<T>
	{
		public void valueChanged(AbstractLabAttribute attribute, T value);
	}

	public AttributeControl(FormToolkit toolkit, AbstractLabAttribute attribute)
	{
		this.attribute = attribute;
		this.toolkit = toolkit;
	}
	
	public FormToolkit getToolkit()
	{
		return toolkit;
	}

	public AbstractLabAttribute getAttribute()
	{
		return attribute;
	}

	public Control getControl()
	{
		return control;
	}

	public boolean isEdit()
	{
		return edit;
	}
	
	/**
	 * The widget from createControl is kept so that getControl and toggleEdit act on it, and a
	 * second call replaces the stored reference.
	 */
	public Control create(Composite parent)
	{
		control = createControl(parent);
		return control;
	}
	
	protected abstract Control createControl(Composite parent);
	public abstract void setValue(T value);
	public abstract T getValue();
	
	public void toggleEdit(boolean edit)
	{
		this.edit = edit;
		UIUtils.enableControl(edit, control);
	}
	
	public void setValueChangedListener(IValueChangeListener<T> listener)
	{
		// Only one listener is held, so setting another replaces the previous one.
		this.listener = listener;
	}
}
