package calvizo.core.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import calvizo.core.R;

/**
 * A utility class to create an app chooser.
 * 
 * <p>
 * Supports multiple intents.
 * </p>
 */
public class MultiIntentAppChooser {

	/**
	 * A tag name for debugging.
	 */
	public static final String TAG = "intentchooserutil";
	
	/**
	 * Bundle keys shared by createChooser, which writes the arguments, and AppListDialogFragment,
	 * which reads them.
	 */
	public static final String INTENTS_KEY = "intents";
	public static final String APP_INFO_KEY = "appinfo";
	public static final String APP_INTENT_INFO_KEY = "appintentinfo";
	public static final String REQUEST_CODE_KEY = "requestcode";
	public static final String TITLE_ID_KEY = "titleid";
	
	/**
	 * Marks an unset title or request code; a negative request code starts the app without a
	 * result.
	 */
	private static final int NOT_USED = -1;
	
	/**
	 * A listener for app selection.
	 */
	public interface OnAppSelectedListener {
		
		/**
		 * Called when any app is selected.
		 * @param appInfo The information of selected app(package).
		 * @param intent The intent object for selected app.
		 */
		public void onAppSelected(ResolveInfo appInfo, Intent intent);
	}
	
	/**
	 * The app list dialog fragment.
	 */
	public static class AppListDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

		private OnAppSelectedListener mOnAppSelectedListener;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final FragmentActivity activity = getActivity();
			
			// The listener given to createChooser wins; without one, the target fragment wins over
			// the activity.
			if (null == mOnAppSelectedListener && getTargetFragment() instanceof OnAppSelectedListener)
				mOnAppSelectedListener = (OnAppSelectedListener) getTargetFragment();
			else if (null == mOnAppSelectedListener && activity instanceof OnAppSelectedListener)
				mOnAppSelectedListener = (OnAppSelectedListener) activity;
			
			final Bundle args = getArguments();
			ArrayList<ResolveInfo> items = null;
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			// createChooser always sets arguments, so the title is always set through here.
			if (args != null) {
				items = args.getParcelableArrayList(APP_INFO_KEY);
				final int titleId = args.getInt(TITLE_ID_KEY);
				
				if (NOT_USED == titleId)
					builder.setTitle(R.string.which_application);
				else
					builder.setTitle(titleId);
			}
			
			// No app list is stored when nothing resolved, so the dialog shows only a message and
			// the cancel button.
			if (null == items)
				builder.setMessage(R.string.no_applications);
			else
				builder.setAdapter(new DefaultAppListAdapter(activity, items), null);		
				
			builder.setNegativeButton(android.R.string.cancel, this);
			
			final AlertDialog dialog = builder.create();
			
			if (null != items)
				dialog.getListView().setOnItemClickListener(this);
			
			return dialog;
		}

		/**
		 * Called when an item is clicked.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Relies on the list view holding the adapter set in onCreateDialog.
			final DefaultAppListAdapter adapter = (DefaultAppListAdapter) parent.getAdapter();
			final ResolveInfo info = adapter.getItem(position);

			final Bundle args = getArguments();
			
			final HashMap<String, Intent> intentMap = (HashMap<String, Intent>) args.getSerializable(APP_INTENT_INFO_KEY);
			
			// Keyed by package name: the intent is the first one in the list that resolved to this
			// package.
			final Intent intent = intentMap.get(info.activityInfo.packageName);
			
			final int requestCode = args.getInt(REQUEST_CODE_KEY);
			
			if (null != mOnAppSelectedListener)
				mOnAppSelectedListener.onAppSelected(info, intent);
			else {
				// The intent is made explicit so it opens exactly the chosen activity; this
				// changes the intent stored in the arguments.
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				
				if (requestCode < 0)
					getActivity().startActivity(intent);
				else
					getActivity().startActivityForResult(intent, requestCode);
			}
			
			// Dismissed on both paths, whether the listener handled the choice or the app was
			// started.
			dismiss();
		}
		
		/**
		 * Called when cancel button is clicked.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the negative (cancel) button is wired to this listener.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dismiss();
				break;
			}
		}
	}

	/**
	 * A default list adapter.
	 */
	protected static class DefaultAppListAdapter extends ArrayAdapter<ResolveInfo> {

		/**
		 * A layout inflater.
		 */
		protected final LayoutInflater mLayoutInflater;

		/**
		 * The size of the app icon.
		 */
		private int mIconSize;

		/**
		 * Constructor.
		 * @param context A context.
		 * @param items Items.
		 */
		public DefaultAppListAdapter(Context context, List<ResolveInfo> items) {
			// No layout resource is passed because getView inflates its own rows; the default
			// ArrayAdapter view is never used.
			super(context, -1, items);
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mIconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (null == convertView) {
				convertView = mLayoutInflater.inflate(android.R.layout.activity_list_item, null);
				holder = new ViewHolder();

				holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
				holder.appNameView = (TextView) convertView.findViewById(android.R.id.text1);

				// Padding is in raw pixels, so its physical size varies with screen density.
				convertView.setPadding(20, 20, 20, 20);
				holder.iconView.setLayoutParams(new LinearLayout.LayoutParams(mIconSize, mIconSize));
				holder.appNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				holder.appNameView.setGravity(Gravity.CENTER_VERTICAL);

				// The holder is kept on the row so recycled rows skip findViewById.
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			final ResolveInfo item = getItem(position);
			holder.iconView.setImageDrawable(item.loadIcon(getContext().getPackageManager()));
			holder.appNameView.setText(item.loadLabel(getContext().getPackageManager()));

			return convertView;
		}

		/**
		 * View holder.
		 */
		protected static class ViewHolder {

			/**
			 * Icon view.
			 */
			ImageView iconView;

			/**
			 * Application name view.
			 */
			TextView appNameView;
		}
	}
	
	/**
	 * Creates intent chooser dialog.
	 * @param context A FragmentActivity.
	 * @param intents A list of intents.
	 * @param listener An OnAppSelected callback. <strong>null</strong> to set up automatically.
	 */
	public static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener) {
		// Neither a title nor a request code: the default title is used and the app is started
		// without a result.
		createChooser(context, intents, listener, NOT_USED, NOT_USED);
	}
	
	/**
	 * Creates intent chooser dialog.
	 * @param context A FragmentActivity.
	 * @param intents A list of intents.
	 * @param listener An OnAppSelected callback. <strong>null</strong> to set up automatically.
	 * @param titleResId Resource ID of a title.
	 */
	public static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener, int titleResId) {
		createChooser(context, intents, listener, NOT_USED, titleResId);
	}
	
	/**
	 * Creates intent chooser dialog with activity result callbacks.
	 * @param context A FragmentActivity.
	 * @param intents A list of intents.
	 * @param listener An OnAppSelected listener. To set listener to <strong>null</strong>, this activity will launch the selected application automatically.
	 * @param requestCode A request code for startActivityForResult.
	 */
	public static void createChooserForResult(Context context, List<Intent> intents, OnAppSelectedListener listener, int requestCode) {
		createChooser(context, intents, listener, requestCode, NOT_USED);
	}
	
	/**
	 * Creates intent chooser dialog with activity result callbacks.
	 * @param context A FragmentActivity.
	 * @param intents A list of intents.
	 * @param listener An OnAppSelected listener. To set listener to <strong>null</strong>, this activity will launch the selected application automatically.
	 * @param requestCode A request code for startActivityForResult.
	 * @param titleResId Resource ID of a title.
	 */
	public static void createChooserForResult(Context context, List<Intent> intents, OnAppSelectedListener listener, int requestCode, int titleResId) {
		createChooser(context, intents, listener, requestCode, titleResId);
	}
	
	/**
	 * Creates intent chooser dialog.
	 * @param context A FragmentActivity.
	 * @param intents A list of intents.
	 * @param listener An OnAppSelected listener. To set listener to <strong>null</strong>, this activity will launch the selected application automatically.
	 * @param requestCode A request code for startActivityForResult.
	 * @param titleResId Resource ID of a title.
	 */
	@SuppressWarnings("unchecked")
	private static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener, int requestCode, int titleResId) {
		

		// Both maps use the package name as key and are filled together, so they always hold the
		// same keys.
		HashMap<String, ResolveInfo> infoMap = new HashMap<String, ResolveInfo>();
		HashMap<String, Intent> intentMap = new HashMap<String, Intent>();
		
		List<ResolveInfo> list;
		
		PackageManager pm = context.getPackageManager();
		
		
		for (Intent intent : intents) { 
		
			list = pm.queryIntentActivities(intent, 0);
		
			if (false == list.isEmpty()) {
				for (ResolveInfo info : list) {
					// First match wins: earlier intents in the list, then earlier query results,
					// take precedence; later activities from the same package are dropped.
					if (false == infoMap.containsKey(info.activityInfo.packageName)) {
						infoMap.put(info.activityInfo.packageName, info);
						intentMap.put(info.activityInfo.packageName, intent);
					}
				}
			}
		
		}
		
						
		// Exactly one package resolved: no dialog is shown and the app is handled at once. context
		// must be a FragmentActivity here.
		if (1 == infoMap.size()) {

			final ResolveInfo info = infoMap.get(infoMap.keySet().iterator().next());
			// Both maps hold the same single key, so the info and the intent belong to the same
			// package.
			final Intent intent = intentMap.get(intentMap.keySet().iterator().next());
			
			if (null != listener)
				listener.onAppSelected(info, intent);
			else {
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				
				if (requestCode < 0)
					((FragmentActivity) context).startActivity(intent);
				else
					((FragmentActivity) context).startActivityForResult(intent, requestCode);
			}
			
		}
		else {

			Bundle args = new Bundle();
			
			// With no package resolved, only the title goes in the arguments and the dialog
			// reports that no app is available.
			if (infoMap.size() > 0) {
				args.putParcelableArrayList(INTENTS_KEY, new ArrayList<Intent>(intents));
				
				ArrayList<ResolveInfo> infoList = new ArrayList<ResolveInfo>(infoMap.values());
				
				// Listed alphabetically by display label, not in query order.
				Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(pm));
				args.putParcelableArrayList(APP_INFO_KEY, infoList);
				// HashMap is Serializable, so the package-to-intent map can travel in the fragment
				// arguments.
				args.putSerializable(APP_INTENT_INFO_KEY, intentMap);
								
				args.putInt(REQUEST_CODE_KEY, requestCode);
			}
			
			args.putInt(TITLE_ID_KEY, titleResId);
			showDialog(context, args, listener);
		}
	}
	
	/**
	 * Shows dialog.
	 * @param context A FragmentActivity.
	 * @param args Dialog arguments.
	 * @param listener An OnAppSelected listener, or null.
	 */
	private static void showDialog(Context context, Bundle args, OnAppSelectedListener listener){
		
		final AppListDialogFragment dialog = new AppListDialogFragment();
		dialog.setArguments(args);
		dialog.mOnAppSelectedListener = listener;
		// context must be a FragmentActivity; any other context fails this cast.
		dialog.show(((FragmentActivity) context).getSupportFragmentManager(), TAG);
	}
}
