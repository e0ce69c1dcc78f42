/*
 * Builds a workbench part that edits the automatic publisher's stored settings, lists customer
 * accounts and shows the publish job queue. Saved preferences drive refreshJobSettings. It
 * replaces the single ScheduledFuture on a two-thread scheduler with either a daily fixed-rate run
 * or a fixed-delay run every N minutes. Each run, and the Run Now button, schedules one
 * JobFinderJob per customer. A self-rescheduling UI job reads that future every five seconds to
 * show the time left in the status line, and the job table is refreshed on the UI thread whenever
 * the queue manager reports a change.
 */
package com.ixdedor.client.autopublisher;

import com.ixdedor.client.autopublisher.jobs.JobFinderJob;
import com.ixdedor.client.autopublisher.jobs.JobQueueManager;
import com.ixdedor.client.autopublisher.jobs.PublishJob;
import com.ixdedor.client.autopublisher.prefs.PreferenceManager;
import com.ixdedor.client.autopublisher.prefs.SubjectSettings;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.CustomerReference;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

/**
 * A view for configuring and running the automatic publisher.
 */
public class AutoPublisherView implements JobQueueManager.IJobQueueManagerUpdateListener
{
	/**
	 * Two worker threads run the scheduled publish runnable away from the UI thread; only
	 * refreshJobSettings submits work to it, and dispose shuts it down.
	 */
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
	public static final String ID = "com.ixdedor.client.autopublisher.AutoPublisherView";

	private FormToolkit toolkit;
	private TableViewer customerAccountViewer;
	private TableViewer jobsViewer;
	private Text runEvery;
	private Text hotFolder;
	private Text archiveFolder;

	private DateTime runTime;
	private Button saveSettings;
	private Button runAt;
	private Button runEveryButton;
	private Button autoRun;
	/**
	 * Handle of the one active schedule, or null when auto run is off; refreshJobSettings replaces
	 * it and the status-line UI job reads its remaining delay.
	 */
	private ScheduledFuture<?> future;

	/**
	 * With optional injection this may be null when no active shell is available; it is the parent
	 * for the folder dialogs and the account settings dialog.
	 */
	@Inject
	@Optional
	@Named("activeShell")
	private Shell shell;

	/**
	 * Constructor
	 */
	@Inject
	public AutoPublisherView()
	{
		// Registers for queue change callbacks as soon as the part object exists; dispose removes
		// the same registration.
		JobQueueManager.getInstance().addListener(this);
	}

	@PostConstruct
	public void createPartControl(IWorkbenchWindow window, Composite parent)
	{
		// Every later widget is created through this toolkit, so it must exist before the section
		// builders run.
		toolkit = new FormToolkit(parent.getDisplay());

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().applyTo(main);
		GridLayoutFactory.swtDefaults().applyTo(main);

		createCustomerAccountAndSettingsSection(main);
		createJobsSection(main);

		// Shows the countdown to the next scheduled run, reading the shared future; it reschedules
		// itself at the end of each pass, so the message keeps updating every five seconds.
		UIJob refreshTime = new UIJob(Display.getDefault(), "Refreshing")
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				// The cast to the internal WorkbenchWindow class is what gives access to the
				// status line of the injected window.
				StatusLineManager statusLineManager = ((WorkbenchWindow) window).getStatusLineManager();
				if (future != null)
				{
					// Splits the remaining seconds into zero-padded hours, minutes and seconds:
					// 3725 seconds gives 1 hour with 125 left, then 2 minutes with 5 left, shown
					// as 01:02:05; hours of 100 or more print all their digits.
					long delay = future.getDelay(TimeUnit.SECONDS);
					long hours = delay / 3600;
					delay = delay % 3600;
					long minutes = delay / 60;
					delay = delay % 60;
					long seconds = delay;
					String time = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":"
							+ (seconds < 10 ? "0" : "") + seconds;
					statusLineManager.setMessage(MessageFormat.format("Next Run in {0}", time));
				}
				else
				{
					statusLineManager.setMessage("Not Scheduled");
				}
				schedule(5000);
				return Status.OK_STATUS;
			}
		};
		refreshTime.schedule();
		// Applies the stored preferences to the scheduler once at startup, so a saved auto run
		// setting takes effect without pressing Save Settings.
		refreshJobSettings();
	}

	/**
	 * Places the General Settings and Customer Accounts sections side by side in a two-column
	 * grid.
	 */
	private void createCustomerAccountAndSettingsSection(Composite parent)
	{
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);

		createSettingsAccount(main);
		createCustomerAccount(main);
	}

	public void setFocus()
	{
	}

	/**
	 * Stops the scheduler and any pending scheduled runs, and stops the job queue updates, when
	 * the view is disposed.
	 */
	@PreDestroy
	public void dispose()
	{
		// shutdownNow drops the waiting periodic task, so the schedule does not outlive the part.
		scheduler.shutdownNow();
		JobQueueManager.getInstance().removeListener(this);
	}

	protected void createSettingsAccount(Composite parent)
	{
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("General Settings");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		GridLayoutFactory.fillDefaults().applyTo(section);

		Composite sectionClient = toolkit.createComposite(section);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sectionClient);
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(sectionClient);

		toolkit.createLabel(sectionClient, "Hot Folder:");
		hotFolder = toolkit.createText(sectionClient, "");
		GridDataFactory.fillDefaults().grab(true, false).hint(120, -1).applyTo(hotFolder);
		Button browseHotFolder = toolkit.createButton(sectionClient, "Browse", SWT.PUSH);
		browseHotFolder.addSelectionListener(new BrowseSelectionAdapter(hotFolder));

		toolkit.createLabel(sectionClient, "Archive Folder:");
		archiveFolder = toolkit.createText(sectionClient, "");
		GridDataFactory.fillDefaults().grab(true, false).hint(120, -1).applyTo(archiveFolder);

		Button browseArchiveFolder = toolkit.createButton(sectionClient, "Browse", SWT.PUSH);
		browseArchiveFolder.addSelectionListener(new BrowseSelectionAdapter(archiveFolder));

		autoRun = toolkit.createButton(sectionClient, "Auto Run", SWT.CHECK);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(autoRun);

		runEveryButton = toolkit.createButton(sectionClient, "Run Every:", SWT.RADIO);
		GridDataFactory.swtDefaults().indent(20, -1).applyTo(runEveryButton);

		runEvery = toolkit.createText(sectionClient, "30");
		GridDataFactory.fillDefaults().hint(80, -1).applyTo(runEvery);
		toolkit.createLabel(sectionClient, "minutes");

		runAt = toolkit.createButton(sectionClient, "Run At:", SWT.RADIO);
		GridDataFactory.swtDefaults().indent(20, -1).applyTo(runAt);

		runTime = new DateTime(sectionClient, SWT.TIME | SWT.SHORT | SWT.DROP_DOWN | SWT.BORDER);
		GridDataFactory.fillDefaults().hint(80, -1).applyTo(runTime);
		toolkit.createLabel(sectionClient, "");

		// Both radio buttons are usable only while Auto Run is checked, and only the input of the
		// selected radio button is enabled. The setSelection calls that later load preferences
		// send no selection events, so this first runs on a user click.
		SelectionAdapter runTimeTypeSelectionAdapter = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				boolean autoRunSelected = autoRun.getSelection();
				runEveryButton.setEnabled(autoRunSelected);
				runAt.setEnabled(autoRunSelected);
				runTime.setEnabled(autoRunSelected && runAt.getSelection());
				runEvery.setEnabled(autoRunSelected && runEveryButton.getSelection());
			}
		};
		autoRun.addSelectionListener(runTimeTypeSelectionAdapter);
		runAt.addSelectionListener(runTimeTypeSelectionAdapter);
		runEveryButton.addSelectionListener(runTimeTypeSelectionAdapter);

		saveSettings = toolkit.createButton(sectionClient, "Save Settings", SWT.PUSH);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).span(3, 1).applyTo(saveSettings);
		saveSettings.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Saving is skipped while the workbench is shutting down.
				if (!PlatformUI.getWorkbench().isClosing())
				{
					// Every field is written to the preference store before rescheduling, because
					// refreshJobSettings reads the stored values, not the widgets.
					PreferenceManager.setHotFolder(hotFolder.getText());
					PreferenceManager.setArchiveFolder(archiveFolder.getText());
					PreferenceManager.setAutoRun(autoRun.getSelection());
					PreferenceManager
							.setRunType(runAt.getSelection() ? PreferenceManager.RunType.RUN_AT : PreferenceManager.RunType.RUN_EVERY);
					PreferenceManager.setRunTime(UIUtils.getDate(runTime));
					// The minutes text must parse as an integer; otherwise Integer.valueOf throws
					// NumberFormatException and neither save nor rescheduling is reached.
					PreferenceManager.setRunEvery(Integer.valueOf(runEvery.getText()));
					PreferenceManager.save();
					refreshJobSettings();
					// Stays disabled until the next edit, so an enabled button means there are
					// unsaved changes.
					saveSettings.setEnabled(false);
				}
			}
		});

		// Both listeners do the same thing: any edit to a field, radio button, checkbox or time
		// marks the settings as changed by enabling Save Settings.
		ModifyListener modifyListener = new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				saveSettings.setEnabled(true);
			}
		};
		SelectionAdapter selectionAdapter = new SelectionAdapter()
		{
			// Called for the radio buttons, the checkbox and the time selector
			public void widgetSelected(SelectionEvent e)
			{
				saveSettings.setEnabled(true);
			}
		};

		// The listeners are attached before the stored values are loaded below, so the setText
		// calls fire Modify events; that is why Save Settings is disabled again at the end.
		hotFolder.addModifyListener(modifyListener);
		archiveFolder.addModifyListener(modifyListener);
		runAt.addSelectionListener(selectionAdapter);
		runEveryButton.addSelectionListener(selectionAdapter);
		runEvery.addModifyListener(modifyListener);
		runTime.addSelectionListener(selectionAdapter);
		autoRun.addSelectionListener(selectionAdapter);

		hotFolder.setText(PreferenceManager.getHotFolder());
		archiveFolder.setText(PreferenceManager.getArchiveFolder());
		autoRun.setSelection(PreferenceManager.getAutoRun());

		PreferenceManager.RunType runType = PreferenceManager.getRunType();
		if (runType == PreferenceManager.RunType.RUN_AT)
		{
			runAt.setSelection(true);
		}
		else
		{
			runEveryButton.setSelection(true);
		}
		int runEveryMinutes = PreferenceManager.getRunEvery();
		// A stored value of 0 is shown as the 30 minute default.
		if (runEveryMinutes == 0)
		{
			runEveryMinutes = 30;
		}
		runEvery.setText(String.valueOf(runEveryMinutes));

		UIUtils.setDate(runTime, PreferenceManager.getRunTime());

		saveSettings.setEnabled(false);

		section.setClient(sectionClient);

	}

	protected void createCustomerAccount(Composite parent)
	{
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText("Customer Accounts");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		GridLayoutFactory.fillDefaults().applyTo(section);

		Composite sectionClient = toolkit.createComposite(section);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sectionClient);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(sectionClient);

		customerAccountViewer = new TableViewer(sectionClient, SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		toolkit.adapt(customerAccountViewer.getTable(), true, true);
		GridDataFactory.fillDefaults().hint(-1, 150).grab(true, false).applyTo(customerAccountViewer.getTable());
		customerAccountViewer.getTable().setHeaderVisible(true);
		customerAccountViewer.getTable().setLinesVisible(true);
		customerAccountViewer.setSorter(new CustomerAccountSorter());

		// Clicking the current sort column flips between SWT.UP and SWT.DOWN; clicking another
		// column makes it the sort column in ascending order. For example, a click on Studio Name
		// while Customer ID is sorted gives Studio Name, UP. Resetting the input then makes the
		// sorter run with the new settings.
		SelectionAdapter columnSelectionAdapter = new SelectionAdapter()
		{
			// Toggles the sort direction or switches the sort column
			public void widgetSelected(SelectionEvent e)
			{
				int dir;
				TableColumn sortColumn = customerAccountViewer.getTable().getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				dir = customerAccountViewer.getTable().getSortDirection();
				if (sortColumn == currentColumn)
				{
					if (dir == SWT.UP)
					{
						dir = SWT.DOWN;
					}
					else
					{
						dir = SWT.UP;
					}
				}
				else
				{
					customerAccountViewer.getTable().setSortColumn(currentColumn);
					dir = SWT.UP;
				}
				customerAccountViewer.getTable().setSortDirection(dir);
				refreshCustomerList();
			}
		};

		TableColumn column = new TableColumn(customerAccountViewer.getTable(), SWT.NULL);

		// Set the column's text
		column.setText("Customer ID");

		// Make the column resizable
		column.setResizable(true);

		// Store the column's index
		column.setData(customerAccountViewer.getTable().getColumnCount() - 1);

		// Set the column's size
		column.setWidth(100);
		column.addSelectionListener(columnSelectionAdapter);
		// Customer ID starts as the sort column; the table's initial direction is not SWT.DOWN, so
		// the sorter starts ascending.
		customerAccountViewer.getTable().setSortColumn(column);

		column = new TableColumn(customerAccountViewer.getTable(), SWT.NULL);

		// Set the column's text
		column.setText("Studio Name");

		// Make the column resizable
		column.setResizable(true);

		// Store the column's index
		column.setData(customerAccountViewer.getTable().getColumnCount() - 1);
		column.addSelectionListener(columnSelectionAdapter);

		// Set the column's size
		column.setWidth(200);

		// Set the content provider for the viewer. The input is a list
		// of customer references
		customerAccountViewer.setContentProvider(ArrayContentProvider.getInstance());

		customerAccountViewer.setLabelProvider(new CustomerLabelProvider());
		Composite buttons = toolkit.createComposite(sectionClient);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(buttons);
		GridLayoutFactory.fillDefaults().applyTo(buttons);

		final Button settings = toolkit.createButton(buttons, "Account Settings", SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(settings);

		settings.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selection = (IStructuredSelection) customerAccountViewer.getSelection();

				if (!selection.isEmpty())
				{

					// Bring up settings window

					// These must be cleared as they are static
					clearCustomerInstance();

					// The table allows single selection only, so the first element is the selected
					// customer.
					CustomerReference entry = (CustomerReference) selection.getFirstElement();

					String customerID = entry.getCustomerID();

					// The chosen customer ID is placed in the shared CustomerManager for the
					// dialog, and the shared state is cleared on both sides of the dialog so no
					// other customer's settings carry into or out of it.
					CustomerManager.getInstance().setCustID(customerID);

					SubjectSettings dialog = new SubjectSettings(shell, customerID);

					dialog.open();

					// Clear again just to be safe
					clearCustomerInstance();

				}

			}
		});

		customerAccountViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Account Settings is enabled only while a customer row is selected.
				settings.setEnabled(event.getSelection() != null && !((IStructuredSelection) event.getSelection()).isEmpty());

			}

		});

		refreshCustomerList();
		section.setClient(sectionClient);
	}

	private void createJobsSection(Composite parent)
	{
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().applyTo(main);
		Section section = toolkit.createSection(main, Section.TITLE_BAR);
		section.setText("Current Jobs");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);
		GridLayoutFactory.fillDefaults().applyTo(section);

		Composite sectionClient = toolkit.createComposite(section);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sectionClient);

		// Widths are given by weight: with weights 1 and 6, Customer ID gets one seventh of the
		// width and Processing File six sevenths, each at least 20 pixels.
		TableColumnLayout layout = new TableColumnLayout();
		sectionClient.setLayout(layout);
		jobsViewer = new TableViewer(sectionClient, SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		toolkit.adapt(jobsViewer.getTable(), true, true);
		GridDataFactory.fillDefaults().hint(-1, 150).grab(true, true).applyTo(jobsViewer.getTable());
		jobsViewer.getTable().setHeaderVisible(true);
		jobsViewer.getTable().setLinesVisible(true);
		TableColumn column = new TableColumn(jobsViewer.getTable(), SWT.NULL);

		// Set the column's text
		column.setText("Customer ID");

		// Make the column resizable
		column.setResizable(true);

		// Set the column's size
		layout.setColumnData(column, new ColumnWeightData(1, 20, true));

		column = new TableColumn(jobsViewer.getTable(), SWT.NULL);

		// Set the column's text
		column.setText("Processing File");

		// Make the column resizable
		column.setResizable(true);

		// Set the column's size
		layout.setColumnData(column, new ColumnWeightData(6, 20, true));

		jobsViewer.setContentProvider(new IStructuredContentProvider()
		{
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{}

			@Override
			public void dispose()
			{}

			@Override
			public Object[] getElements(Object inputElement)
			{
				// The queue manager's job map is the input; only its values, the jobs, become
				// rows, and any other input shows an empty table.
				if (inputElement instanceof Map<?, ?>)
				{
					return ((Map<?, ?>) inputElement).values().toArray();
				}
				return new Object[0];
			}
		});
		jobsViewer.setLabelProvider(new JobsLabelProvider());
		jobsViewer.setInput(JobQueueManager.getInstance().getJobs());
		section.setClient(sectionClient);

		Button runNow = toolkit.createButton(main, "Run Now", SWT.PUSH);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).indent(-1, 10).applyTo(runNow);
		runNow.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Runs the publish runnable directly on the UI thread, apart from any timed
				// schedule; it only schedules one JobFinderJob per customer, so the work itself
				// happens in those jobs.
				getRunnable().run();
			}
		});
	}

	/**
	 * Let the CustomerManager get clear
	 */
	protected void clearCustomerInstance()
	{
		// Used before and after the account settings dialog so its customer state starts and ends
		// empty.
		CustomerManager.getInstance().setCustID(null);

		SubjectImporterSettings.clearInstance();
	}

	private void refreshCustomerList()
	{
		// The list is fetched again on each call, so a re-sort also picks up added or removed
		// customers; the selection is then cleared.
		customerAccountViewer.setInput(AutoPublisherCustomerManager.getInstance().getCustomerList());
		customerAccountViewer.setSelection(null);
	}

	private void refreshJobSettings()
	{
		if (future != null)
		{
			// cancel(false) stops later runs but lets a run already in progress finish.
			future.cancel(false);
		}
		future = null;
		Runnable runnable = getRunnable();

		if (PreferenceManager.getAutoRun() && PreferenceManager.getRunType() == PreferenceManager.RunType.RUN_AT)
		{
			// Daily mode: the first run waits for the value from getNextScheduledRunTime,
			// converted from milliseconds to whole seconds (90,500 ms gives 90 s), then repeats at
			// a fixed rate every 86,400 seconds.
			future = scheduler.scheduleAtFixedRate(runnable,
					TimeUnit.SECONDS.convert(PreferenceManager.getNextScheduledRunTime(), TimeUnit.MILLISECONDS),
					TimeUnit.SECONDS.convert(TimeUnit.DAYS.toSeconds(1), TimeUnit.SECONDS),
					TimeUnit.SECONDS);
		}
		else if (PreferenceManager.getAutoRun())
		{
			int runEvery = PreferenceManager.getRunEvery();
			// The delay is counted from the end of one run to the start of the next. For example,
			// 30 minutes gives 1800 seconds. Nothing is scheduled for a stored value of 0 or less.
			if (runEvery > 0)
			{
				future = scheduler.scheduleWithFixedDelay(runnable,
						TimeUnit.SECONDS.convert(runEvery * 60, TimeUnit.SECONDS),
						TimeUnit.SECONDS.convert(runEvery * 60, TimeUnit.SECONDS), TimeUnit.SECONDS);
			}
		}
	}

	protected Runnable getRunnable()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// The customer list is read when the task runs, not when it is built, so each run
				// covers the customers known at that moment; an empty list schedules nothing.
				List<CustomerReference> customerList = AutoPublisherCustomerManager.getInstance().getCustomerList();
				for (CustomerReference reference : customerList)
				{
					// Each customer gets its own job, given that customer's ID and studio name.
					JobFinderJob job = new JobFinderJob(reference.getCustomerID(), reference.getStudioName());
					job.schedule();
				}
			}
		};
		return runnable;
	}

	private class CustomerLabelProvider extends LabelProvider implements
			ITableLabelProvider
	{
		/*
		 * (non-Javadoc)
		 * @see
		 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java .lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang .Object, int)
		 */
		public String getColumnText(Object element, int columnIndex)
		{

			// Column 0 shows the customer ID and column 1 the studio name; other columns or
			// element types give null, which the sorter orders by its null rules.
			if (element instanceof CustomerReference)
			{
				if (columnIndex == 0)
				{
					return ((CustomerReference) element).getCustomerID();
				}
				else if (columnIndex == 1)
				{
					return ((CustomerReference) element).getStudioName();
				}
			}

			return null;
		}
	}

	private class JobsLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/*
		 * (non-Javadoc)
		 * @see
		 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java .lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang .Object, int)
		 */
		public String getColumnText(Object element, int columnIndex)
		{

			// Column 0 shows the job's customer ID and column 1 its file path; any other column or
			// element gives null.
			if (element instanceof PublishJob)
			{
				if (columnIndex == 0)
				{
					return ((PublishJob) element).getCustomerID();
				}
				else if (columnIndex == 1)
				{
					return ((PublishJob) element).getFilePath();
				}
			}

			return null;
		}
	}

	@Override
	public void handleJobQueueManagerUpdated()
	{
		// Queue updates may arrive from any thread, and SWT widgets may only be touched on the UI
		// thread; syncExec runs the refresh there and blocks the caller until it finishes.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				jobsViewer.refresh();
			}
		});
	}

	private class BrowseSelectionAdapter extends SelectionAdapter
	{
		private Text field;

		public BrowseSelectionAdapter(Text field)
		{
			this.field = field;
		}

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			DirectoryDialog dialog = new DirectoryDialog(shell);
			String directory = dialog.open();
			// A null result means the dialog was cancelled, and the field is left unchanged.
			if (directory != null)
			{
				field.setText(directory);
				// Sends an explicit Modify event so the shared listener enables Save Settings
				// after a folder is picked.
				field.notifyListeners(SWT.Modify, null);
			}
		}
	}

	/**
	 * A simple sorter for table.
	 * 
	 */
	class CustomerAccountSorter extends ViewerSorter
	{

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object)
		 */
		public int compare(Viewer viewer, Object e1, Object e2)
		{
			int returnValue = 0;
			TableViewer table = (TableViewer) viewer;
			// The sort column's data holds the index stored when the columns were created, and the
			// label provider supplies the texts that are compared.
			int index = (Integer) table.getTable().getSortColumn().getData();
			// Use the LabelProvider to get the text of the cell
			String text1 = ((ITableLabelProvider) table.getLabelProvider()).getColumnText(e1, index);
			String text2 = ((ITableLabelProvider) table.getLabelProvider()).getColumnText(e2, index);
			// If only the first label is null the result is -1; if only the second is null, or
			// both are, the result is 1. Otherwise the texts compare ignoring case, so "apple"
			// sorts before "Banana".
			if (text1 == null)
			{
				if (text2 != null)
				{
					returnValue = -1;
				}
				else
				{
					returnValue = 1;
				}
			}
			else if ((text2 == null) && (text1 != null))
			{
				returnValue = 1;
			}
			else if (text1 instanceof String)
			{
				returnValue = text1.toLowerCase().compareTo(text2.toLowerCase());
			}
			// SWT.DOWN reverses the order by negating the result; any other direction keeps it
			// ascending.
			if (table.getTable().getSortDirection() == SWT.DOWN)
			{
				return 0 - returnValue;
			}
			return returnValue;
		}
	}

	/**
	 * Check whether the application was started with the "-reg" argument
	 * 
	 * @return TRUE if forcing registration
	 */
	private static boolean isForceRegistration()
	{
		// Returns true when any application argument equals "-reg" exactly, with case counting; no
		// arguments give false.
		String[] args = Platform.getApplicationArgs();
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-reg"))
			{
				return true;
			}
		}
		return false;
	}

}
